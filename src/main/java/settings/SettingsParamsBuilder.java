/*
 * Checks and holds a broadcast target read from a Bundle under the literal keys action,
 * packageName and className. Builder.build is the only way to get an instance. It lets one through
 * only when at least one of action and package is non-empty, and it copies className as found,
 * which may be null.
 */
package settings;

import android.os.Bundle;

/**
 * The broadcast target that ApiProxy.buildBundle packs for ANDROID_BROADCAST: action, package and
 * class name, each optional.
 */
public final class SettingsParamsBuilder {
    private final String action;
    private final String packageName;
    private final String className;

    private SettingsParamsBuilder(String action, String packageName, String className) {
        this.action = action;
        this.packageName = packageName;
        this.className = className;
    }

    public String getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public static final class Builder {
        /**
         * Throws IllegalArgumentException when there is no bundle or it names neither an action
         * nor a package, since such an intent would reach nobody.
         */
        public SettingsParamsBuilder build(Bundle bundle) {
            if (bundle == null) {
                throw new IllegalArgumentException("broadcast bundle is null");
            }
            String action = bundle.getString("action");
            String packageName = bundle.getString("packageName");
            // Null and empty count alike: action "com.example.PING" with no package passes, while
            // action "" with a null package throws.
            if ((action == null || action.isEmpty()) && (packageName == null || packageName.isEmpty())) {
                throw new IllegalArgumentException("broadcast action and packageName are both empty");
            }
            return new SettingsParamsBuilder(action, packageName, bundle.getString("className"));
        }
    }
}
