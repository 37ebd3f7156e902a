/*
 * Runs the app once under Robolectric and walks the chain of activities it starts, recording each
 * screen as text and as a PNG. start prepares the device with the permission, settings, provider,
 * and installed and pre-selected apps. It builds the first intent from system properties with
 * firstIntent, then loops: resolve, build and set up the activity, idle, show the window and any
 * open dialog, and take the next started intent. show prints visible texts with printTexts before
 * drawing, and idle advances both real and looper time.
 */
package com.oplus.obteRo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;
import com.oplus.obteRo.workbench.appchoose.bean.Type;
import com.oplus.obteRo.workbench.utils.SelectedAppPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start under Robolectric, its host here (not a test: surefire leaves it out unless
 * asked by name). Robolectric creates the Application from the manifest; this starts the launcher
 * activity, or the one named by -Dstart.component=pkg/.Cls or -Dstart.action=..., with extras from
 * -Dstart.extras=key=s:text,key=i:3,key=b:true; it follows up to three activities that each one
 * starts, prints each screen's visible texts and writes a PNG of it to -Dstart.out (target/screens).
 * Like a device's user it grants the post-notification permission first, and installs the
 * launcher apps named by -Dstart.apps=pkg,pkg (the app chooser lists them); the launcher's
 * favourites provider is its stand-in. -Dstart.selected=pkg,pkg installs those apps and saves them as
 * the apps chosen earlier in the app chooser (the workbench shows them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Host.deviceSettings();
        Host.callProvidersAs(app.getPackageName());
        Robolectric.setupContentProvider(com.android.launcher.OplusFavoritesProvider.class,
                "com.android.launcher.OplusFavoritesProvider");
        // An unset property yields one empty entry, which the isEmpty check skips; names are
        // trimmed, so spaces after commas are allowed.
        for (String pkg : prop("start.apps", "").split(",")) {
            if (!pkg.isEmpty()) Host.installLauncherApp(pkg.trim());
        }
        // The user's earlier choice in the app chooser, saved as the chooser saves it.
        List<AppInfo> selected = new ArrayList<>();
        for (String pkg : prop("start.selected", "").split(",")) {
            if (pkg.isEmpty()) continue;
            Host.installLauncherApp(pkg.trim());
            // The label is the text after the last dot, so com.example.notes becomes notes; a name
            // with no dot keeps the whole name, since lastIndexOf gives -1.
            selected.add(new AppInfo(Type.NORMAL, pkg.trim(), pkg.trim() + ".MainActivity",
                    pkg.substring(pkg.lastIndexOf('.') + 1), null, true, 0));
        }
        // The chooser prefs are written only when at least one app was named; otherwise they are
        // left untouched.
        if (!selected.isEmpty()) {
            SelectedAppPrefsUtils.saveSelectedAppList(app, selected);
            SelectedAppPrefsUtils.saveHasSetApp(app, true);
        }
        File out = new File(prop("start.out", "target/screens"));
        out.mkdirs();

        Intent intent = firstIntent(app);
        // Step 1 is the first screen and steps 2 to 4 follow the activities it starts, so at most
        // four screens are recorded.
        for (int step = 1; intent != null && step <= 4; step++) {
            ResolveInfo resolveInfo = app.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo == null) {
                System.out.println("No activity for " + intent);
                return;
            }
            // Only this app's activities can be built here, so the walk stops at the first intent
            // that resolves to another package.
            if (!app.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                System.out.println("== Another app is started: " + intent);
                return;
            }
            Class<? extends Activity> cls = Class.forName(resolveInfo.activityInfo.name).asSubclass(Activity.class);
            System.out.println("== Screen " + step + ": " + cls.getName() + "  (" + intent + ")");
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            show(activity.getWindow().getDecorView(), new File(out, step + "-" + cls.getSimpleName() + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                show(dialog.getWindow().getDecorView(), new File(out, step + "-" + cls.getSimpleName() + "-dialog.png"));
            }
            System.out.println("finishing: " + activity.isFinishing());
            // The activity's own started intents are checked first, then the application's, since
            // a screen may start the next one through either context.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static Intent firstIntent(Application app) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String component = prop("start.component", "");
        String action = prop("start.action", "");
        if (!component.isEmpty()) {
            intent.setComponent(ComponentName.unflattenFromString(component));
        } else if (!action.isEmpty()) {
            intent.setAction(action).setPackage(app.getPackageName());
        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        for (String extra : prop("start.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            // Each entry needs a key, an equals sign, a type letter and a colon. For count=i:3, eq
            // is 5, the type is charAt(6), 'i', and the value is substring(8), "3". Shorter
            // entries, including the empty one from an unset property, are skipped.
            if (eq < 0 || extra.length() < eq + 3) continue;
            String key = extra.substring(0, eq);
            String value = extra.substring(eq + 3);
            // Any letter other than i or b, s included, stores the value as a string; a
            // non-numeric i value throws NumberFormatException and ends the run.
            switch (extra.charAt(eq + 1)) {
                case 'i': intent.putExtra(key, Integer.parseInt(value)); break;
                case 'b': intent.putExtra(key, Boolean.parseBoolean(value)); break;
                default: intent.putExtra(key, value);
            }
        }
        return intent;
    }

    private static void show(View root, File png) throws Exception {
        printTexts(root, "  ");
        // A view not yet laid out reports 0, so a 1080 by 1920 canvas is used instead, since
        // createBitmap rejects a zero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  PNG: " + png.getPath());
    }

    private static void printTexts(View view, String indent) {
        // Returning on a non-visible view skips its whole subtree, so hidden children are never
        // printed; all texts share one indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    /**
     * Twenty rounds give about one second on the looper clock and one second of real time, so work
     * on other threads can post its result before the screen is drawn.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // Advances the main looper's clock too, so screens that post their dialog or finish
            // with a delay (EmptyTransparentActivity, CardDialogActivity) get there.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String prop(String name, String def) {
        String value = System.getProperty(name);
        return value == null ? def : value;
    }
}
