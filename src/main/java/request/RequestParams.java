/*
 * Immutable value describing a messenger target, built only through the nested Builder from a
 * Bundle. The builder checks the bundle and package name, copies the optional fields as they are,
 * and the getters hand them back unchanged.
 */
package request;

import android.os.Bundle;

/**
 * The messenger service to reach, as ApiProxy.buildBundle packs it for ANDROID_MESSENGER: package,
 * class, optional action, the message code ("msgWhat") and the protocol version.
 */
public final class RequestParams {
    private final String packageName;
    private final String action;
    private final String className;
    private final int what;
    private final int version;

    /**
     * Private, so every instance passes the Builder's checks.
     */
    private RequestParams(String packageName, String action, String className, int what, int version) {
        this.packageName = packageName;
        this.action = action;
        this.className = className;
        this.what = what;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAction() {
        return action;
    }

    public String getClassName() {
        return className;
    }

    public int getWhat() {
        return what;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Holds no state, so one Builder can build any number of requests.
     */
    public static final class Builder {
        /**
         * Throws IllegalArgumentException without a bundle or a package name.
         */
        public RequestParams build(Bundle bundle) {
            if (bundle == null) {
                throw new IllegalArgumentException("messenger bundle is null");
            }
            String packageName = bundle.getString("packageName");
            // An empty string is rejected the same as a missing key.
            if (packageName == null || packageName.isEmpty()) {
                throw new IllegalArgumentException("messenger packageName is empty");
            }
            // action and className stay null when absent; a missing msgWhat or version becomes 0.
            return new RequestParams(packageName, bundle.getString("action"), bundle.getString("className"),
                    bundle.getInt("msgWhat", 0), bundle.getInt("version", 0));
        }
    }
}
