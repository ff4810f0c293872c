/*
 * Robolectric tests of the app's start-up flow through the launcher activity. A first start hands
 * off to the agreement screen, whose answer is stored under "xie-yi" and decides between loading
 * the portal and closing. Later tests start already agreed and drive permission results, tel:
 * links and the back key, reading stored answers back from the same preferences file. Helpers
 * answer the agreement, answer the last permission request, and build the settings dialog that a
 * denied CALL_PHONE leads to.
 */
package com.veltetia.p5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltetia.p5000.classes.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * Reads the preferences file directly rather than through PrefUtils, so setContext is not
     * needed; null means the key was never written, unlike PrefUtils.getString, which gives an
     * empty string.
     */
    private static String saved(String key) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.SP_NAME, 0).getString(key, null);
    }

    /** Also the app's start in its host: README runs this test alone. */
    @Test
    public void firstStartOpensAgreement() throws Exception {
        // No agreement is stored yet, so the launcher activity is expected to start the agreement
        // screen for a result instead of loading the portal.
        MainActivity main = Portal.launch().get();

        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(XieYiActivity.class.getName(), next.intent.getComponent().getClassName());
        XieYiActivity xieYi = Robolectric.buildActivity(XieYiActivity.class, next.intent).setup().get();
        assertEquals("https://portal.example/app-ysxy.html", shadowOf(Portal.webView(xieYi)).getLastLoadedUrl());

        // Back on the agreement screen is consumed (true) and does not finish it, so the screen
        // stays until one of its answers is pressed.
        assertTrue(xieYi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(xieYi.isFinishing());
        System.out.println("Started " + main.getClass().getName() + ", showing " + xieYi.getClass().getName());
    }

    /** Answers the agreement screen that the first start opens and hands its result back. */
    private static MainActivity answerAgreement(int viewId) throws Exception {
        MainActivity main = Portal.launch().get();
        // The request intent is kept because receiveResult finds the pending request by this
        // intent before delivering the result.
        Intent xieYiIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        XieYiActivity xieYi = Robolectric.buildActivity(XieYiActivity.class, xieYiIntent).setup().get();
        // viewId picks the answer: R.id.button agrees and R.id.textView4 disagrees, as the two
        // tests below show.
        xieYi.findViewById(viewId).performClick();
        assertTrue(xieYi.isFinishing());
        // Hands the agreement screen's result code back to main, as the system does after that
        // screen finishes.
        shadowOf(main).receiveResult(xieYiIntent, shadowOf(xieYi).getResultCode(), null);
        return main;
    }

    @Test
    public void agreeingOpensPortalAndLasts() throws Exception {
        // Agreeing stores "ok", loads Portal.URL with mixed content never allowed, and asks for
        // permissions under request code 100.
        MainActivity main = answerAgreement(R.id.button);
        assertEquals("ok", saved("xie-yi"));
        assertEquals(Portal.URL, shadowOf(Portal.webView(main)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, Portal.webView(main).getSettings().getMixedContentMode());
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);

        // A second launch finds "ok" stored and goes straight to the portal, with no agreement
        // screen between.
        MainActivity later = Portal.launch().get();
        assertEquals(Portal.URL, shadowOf(Portal.webView(later)).getLastLoadedUrl());
    }

    @Test
    public void disagreeingClosesApp() throws Exception {
        // Disagreeing stores "disagree" and finishes the launcher activity.
        MainActivity main = answerAgreement(R.id.textView4);
        assertEquals("disagree", saved("xie-yi"));
        assertTrue(main.isFinishing());
    }

    /**
     * Calls the activity's callback directly with one grant result per requested permission, in
     * request order; 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED.
     */
    private static void answerPermissions(Activity main, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantedPermissionsArePassed() throws Exception {
        MainActivity main = Portal.startAgreed().get();
        // Five results, all granted, answer the start-up request and give the 权限允许 toast.
        answerPermissions(main, 0, 0, 0, 0, 0);
        assertEquals("权限允许", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedLocationIsRememberedAndToastedLater() throws Exception {
        MainActivity main = Portal.startAgreed().get();
        // Only the first result is denied, and "dis-agree" lands under ACCESS_COARSE_LOCATION, so
        // the first permission requested at start-up is coarse location.
        answerPermissions(main, -1, 0, 0, 0, 0);
        assertEquals("权限拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals("dis-agree", saved(Manifest.permission.ACCESS_COARSE_LOCATION));

        // The next start finds the stored denial, shows a toast about it and requests no
        // permission at all.
        MainActivity later = Portal.launch().get();
        assertEquals("定位权限已被拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(later).getLastRequestedPermission());
    }

    /** Denies CALL_PHONE through a tel: link, then opens a second tel: link: the settings dialog. */
    private static AlertDialog callPhoneSettingsDialog(MainActivity main) {
        WebView webView = Portal.webView(main);
        // The first tel: link asks for CALL_PHONE; once the denial is stored as "dis-agree", the
        // second tel: link shows the dialog leading to app settings instead of asking again.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        answerPermissions(main, -1);
        assertEquals("dis-agree", saved(Manifest.permission.CALL_PHONE));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void deniedCallPhoneShowsSettingsDialog() throws Exception {
        MainActivity main = Portal.startAgreed().get();
        AlertDialog dialog = callPhoneSettingsDialog(main);
        // The toast count is taken first, so the check below proves that the negative button adds
        // exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so that work posted by the click runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("权限拒绝", ShadowToast.getTextOfLatestToast());

        // The dialog is built again on the same activity to try the positive button, which opens
        // this package's details page in system settings and finishes the activity.
        callPhoneSettingsDialog(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.veltetia.p5000", settings.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsDialogDismissedByBackIsBuiltAgainForNextScreen() throws Exception {
        // The denial stays stored, so a new activity's first tel: link shows the settings dialog
        // at once; assertNotSame checks that it is a new dialog, not the one dismissed on the
        // first activity.
        AlertDialog first = callPhoneSettingsDialog(Portal.startAgreed().get());
        first.onBackPressed();
        WebView next = Portal.webView(Portal.launch().get());
        shadowOf(next).getWebViewClient().shouldOverrideUrlLoading(next, "tel:10086");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        again.cancel();
    }

    /** Instrumented, so that MainActivity reads the clock that idleFor moves. */
    @Test
    @Config(instrumentedPackages = "com.veltetia.p5000")
    public void backKeyGoesBackThenExitsOnSecondPress() throws Exception {
        MainActivity main = Portal.startAgreed().get();
        ShadowWebView webView = shadowOf(Portal.webView(main));
        // With history available, only the back key, not volume up, is expected to call goBack.
        webView.setCanGoBack(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, webView.getGoBackInvocations());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals(1, webView.getGoBackInvocations());

        webView.setCanGoBack(false);
        // With no history, the first back only toasts 再按一次退出. A press exactly 2000 ms later is
        // outside the exit window, so it leaves the activity open and starts a new window. A press
        // 1000 ms after that one finishes the activity.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void lifecycleReachesWebView() throws Exception {
        // setup has already resumed the activity, so the WebView's onResume has run; pause and
        // destroy are expected to reach the WebView as well.
        ActivityController<MainActivity> controller = Portal.startAgreed();
        ShadowWebView webView = shadowOf(Portal.webView(controller.get()));
        assertTrue(webView.wasOnResumeCalled());
        controller.pause();
        assertTrue(webView.wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(webView.wasDestroyCalled());
    }
}
