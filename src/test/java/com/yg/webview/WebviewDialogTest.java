/*
 * Robolectric tests of WebviewDialog, which shows a page in a window added through the host
 * activity's window manager and reports page events to a WebEvent. The listener records each event
 * as a string in events, so the order of finish, error and close can be checked. Sizes are tried
 * in dp, as fractions of the screen and full screen, together with the back key, the page,
 * progress and close views, and the hint shown for a bad URL.
 */
package com.yg.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltetia.p5000.MainActivity;
import com.veltetia.p5000.Portal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewDialogTest {
    private static final String PAGE = "https://portal.example/float.html";

    private final List<String> events = new ArrayList<>();
    /**
     * Only load errors, finish and close are recorded; permission requests and web calls are
     * ignored.
     */
    private final WebEvent webEvent = new WebEvent() {
        @Override public void onLoadError(int errorCode) { events.add("error " + errorCode); }
        @Override public void onLoadFinish() { events.add("finish"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void needPermissions(String[] permissions) { }
        @Override public void webCall(String message) { }
    };

    /**
     * The views currently added to the host's window manager; the dialog's window is among them
     * while it is open.
     */
    private static List<View> windowViews(MainActivity host) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The page loads in a window of its own; a finished page's close button removes it. */
    private ViewGroup.LayoutParams showAndClose(MainActivity host, WebviewDialog dialog) {
        WebView webView = dialog.getWebView();
        View window = webView.getRootView();
        // The WebView's root view is the dialog window, which must be among the host's window
        // views while shown and gone after close.
        assertTrue(windowViews(host).contains(window));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        View close = window.findViewById(com.veltetia.p5000.R.id.viewClose);
        // The close view becomes visible when the page finishes, with both flags true as passed
        // here.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(windowViews(host).contains(window));
        assertTrue(events.contains("close"));
        return webView.getLayoutParams();
    }

    @Test
    public void showsDialogInDpInPercentAndFullScreen() throws Exception {
        MainActivity host = Portal.startAgreed().get();
        DisplayMetrics metrics = host.getResources().getDisplayMetrics();

        ViewGroup.LayoutParams dp = showAndClose(host, WebviewDialog.showDialog(host, PAGE, 300, 200, true, true, webEvent));
        // Passed 300 and 200, the dialog is sized in dp scaled by density: at density 2, 300 dp
        // would be 600 pixels.
        assertEquals((int) (300 * metrics.density), dp.width);
        assertEquals((int) (200 * metrics.density), dp.height);

        ViewGroup.LayoutParams percent = showAndClose(host, WebviewDialog.showDialog(host, PAGE, 0.5, 0.25, true, true, webEvent));
        // Passed 0.5 and 0.25, the size is that fraction of the screen in pixels, truncated: half
        // of a 1080-pixel width is 540.
        assertEquals((int) (metrics.widthPixels * 0.5), percent.width);
        assertEquals((int) (metrics.heightPixels * 0.25), percent.height);

        ViewGroup.LayoutParams full = showAndClose(host, WebviewDialog.showDialogFullScreen(host, PAGE, true, true, webEvent));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.height);
    }

    @Test
    public void backKeyGoesBackWhenEnabled() throws Exception {
        MainActivity host = Portal.startAgreed().get();
        WebviewDialog dialog = WebviewDialog.showDialog(host, PAGE, 300, 200, true, false, webEvent);
        WebView webView = dialog.getWebView();
        shadowOf(webView).setCanGoBack(true);
        // Robolectric's WebView hands no key to its listener: call the listener as View does
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // Back on key down is consumed and calls goBack once the WebView reports history.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        dialog.onDestroy();
    }

    @Test
    public void pageEventsShowPageAndReport() throws Exception {
        MainActivity host = Portal.startAgreed().get();
        WebviewDialog dialog = WebviewDialog.showDialogFullScreen(host, PAGE, false, false, webEvent);
        WebView webView = dialog.getWebView();
        View window = webView.getRootView();
        // The page stays invisible until it finishes loading; then it shows, the progress view
        // goes, and with both flags false the close view stays invisible.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, window.findViewById(com.veltetia.p5000.R.id.progressLoading).getVisibility());
        assertEquals(View.INVISIBLE, window.findViewById(com.veltetia.p5000.R.id.viewClose).getVisibility());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", PAGE);
        // Events arrive in order, and the error code reaches the listener unchanged.
        assertEquals(List.of("finish", "error -2"), events);
        dialog.onDestroy();
    }

    @Test
    public void invalidUrlShowsGenericError() throws Exception {
        MainActivity host = Portal.startAgreed().get();
        // A string that is not a URL shows the 页面加载出错 hint instead of a page, and the hint's
        // cancel button reports close.
        WebviewDialog.showDialog(host, "not a url", 300, 200, false, false, webEvent);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("页面加载出错", ((TextView) hint.findViewById(com.veltetia.p5000.R.id.tvDes)).getText().toString());
        hint.findViewById(com.veltetia.p5000.R.id.btnCancel).performClick();
        assertTrue(events.contains("close"));
    }
}
