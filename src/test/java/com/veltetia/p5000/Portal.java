/*
 * Starts the app in tests through the launch intent that the package manager reports, optionally
 * after storing the agreement answer, and finds an activity's WebView. Each start idles the main
 * looper, so work the activity posts while starting has run before a test asserts.
 */
package com.veltetia.p5000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.veltetia.p5000.classes.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a launcher does: the activity that the manifest's launcher intent names. */
public class Portal {
    /**
     * The address the tests expect the portal to load once the agreement is stored.
     */
    public static final String URL = "https://portal.example/?platform=android";

    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        // The launcher class comes from the manifest rather than a fixed name; the cast to
        // MainActivity holds only while the launcher is MainActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.veltetia.p5000");
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<MainActivity> controller =
                (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A start after the agreement was accepted once. */
    public static ActivityController<MainActivity> startAgreed() throws ClassNotFoundException {
        // setContext must come before putString; "ok" under xie-yi makes the launch skip the
        // agreement screen.
        PrefUtils.setContext(RuntimeEnvironment.getApplication());
        PrefUtils.putString("xie-yi", "ok");
        return launch();
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }
}
