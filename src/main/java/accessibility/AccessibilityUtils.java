package accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Utilities for accessibility.
 */
public abstract class AccessibilityUtils {
    /**
     * Separator for entries in Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES.
     */
    static final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(
            ':');
    /**
     * Gets the components of the enabled accessibility services.
     *
     * @param context The context to use for retrieving the services.
     * @return The components of the enabled services, or an empty set if the
     * setting is not present.
     */
    public static Set<ComponentName> getEnabledAccessibilityServices(Context context) {
        final String setting = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // An absent setting gives an immutable empty set, so callers must not add to the result.
        if (setting == null) {
            return Collections.emptySet();
        }
        final Set<ComponentName> componentNames = new HashSet<>();
        // The one splitter is shared by all calls; setString rewinds it, so each call walks its
        // own setting string from the start.
        final TextUtils.SimpleStringSplitter splitter = colonSplitter;
        splitter.setString(setting);
        while (splitter.hasNext()) {
            final String componentNameString = splitter.next();
            final ComponentName enabledService = ComponentName.unflattenFromString(
                    componentNameString);
            // Entries that do not parse, such as an empty entry between two colons, give null and
            // are dropped.
            if (enabledService != null) {
                componentNames.add(enabledService);
            }
        }
        return componentNames;
    }

    /**
     * Checks whether touch exploration is currently enabled.
     *
     * @param context The context to use for checking.
     * @return Whether touch exploration is enabled.
     */
    private static boolean isTouchExplorationActive(Context context) {
        final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        // All three checks must pass; a missing manager counts as not active.
        return (manager != null) && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * Checks whether a screen reader is active.
     *
     * @param context The context to use for checking.
     * @return Whether a screen reader is active.
     */
    public static boolean isScreenReaderActive(Context context) {
        // Both must hold: the service is listed as enabled and touch exploration is on. Either one
        // alone gives false.
        return (isTalkBackEnabled(context) && isTouchExplorationActive(context));
    }

    /**
     * Checks whether TalkBack is among the enabled accessibility services.
     */
    private static boolean isTalkBackEnabled(Context context) {
        Set<ComponentName> enabledComponents = AccessibilityUtils.getEnabledAccessibilityServices(
                context);
        if (enabledComponents == null || enabledComponents.isEmpty()) {
            return false;
        }
        for (ComponentName eachComponent : enabledComponents) {
            // Matches on package name only, so any service class in that package counts.
            if (TextUtils.equals(eachComponent.getPackageName(), "com.google.android.marvin.talkback")) {
                return true;
            }
        }
        return false;
    }
}
