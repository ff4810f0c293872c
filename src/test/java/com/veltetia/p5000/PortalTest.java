package com.veltetia.p5000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yg.webview.WebviewDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    /**
     * Hands url to the WebViewClient as if the page navigated; every link here, a plain https one
     * too, is expected to be taken over (true), and the looper is idled so posted work runs.
     */
    private static void open(MainActivity main, String url) {
        WebView webView = Portal.webView(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksDialAskPlayVideoOrLoad() throws Exception {
        MainActivity main = Portal.startAgreed().get();

        open(main, "tel:10086");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // The text after permissions: is a ;-separated list of permission names, requested in the
        // order given.
        open(main, "permissions:android.permission.CAMERA;android.permission.READ_CONTACTS");
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // The videoUrl value is percent-decoded before it goes into VideoActivity's videoUrl
        // extra: %3A%2F%2F becomes ://.
        open(main, "customer://videoUrl=https%3A%2F%2Fcdn.example%2Fa.mp4");
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://cdn.example/a.mp4", video.getStringExtra("videoUrl"));

        // An ordinary https link loads in the same WebView rather than being handed to another
        // app.
        open(main, "https://portal.example/next.html");
        assertEquals("https://portal.example/next.html", shadowOf(Portal.webView(main)).getLastLoadedUrl());
    }

    @Test
    public void mapLinkLaunchesInstalledMapOrItsStorePage() throws Exception {
        MainActivity main = Portal.startAgreed().get();
        // Only Amap is installed, so choosing Amap starts its route while choosing Baidu Map falls
        // back to a store page.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(main.getPackageManager()).installPackage(amap);
        String link = "mapto://?fromlat=30.1&fromlng=120.2&tolat=31.3&tolng=121.4&tolocaltionname=west";

        open(main, link);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser offers four items; index 1 is Amap and index 0 Baidu Map.
        assertEquals(4, shadowOf(chooser).getItems().length);
        shadowOf(chooser).clickOnItem(1);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // fromlat/fromlng become slat/slon, tolat/tolng become dlat/dlon, and tolocaltionname
        // becomes dname; the link has no start name, so sname is the text null.
        assertEquals("amapuri://route/plan/?sourceApplication=com.veltetia.p5000&slat=30.1&slon=120.2"
                + "&sname=null&dlat=31.3&dlon=121.4&dname=west&dev=0&t=0", route.getDataString());

        open(main, link);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("您尚未安装百度地图,请先安装地图", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Sets or clears the active network on the ConnectivityManager shadow; null means no active
     * network.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts the portal offline and returns the hint dialog's view of the given button. */
    private static WebView startOfflineAndPress(int button) throws Exception {
        // Offline at start, the activity shows the hint dialog instead of loading; connectivity is
        // restored before the button is pressed so that a retry can load.
        setOnline(false);
        WebView webView = Portal.webView(Portal.startAgreed().get());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("网络连接失败，请检查网络后重试", ((TextView) hint.findViewById(R.id.tvDes)).getText().toString());
        setOnline(true);
        hint.findViewById(button).performClick();
        return webView;
    }

    @Test
    public void offlineHintCancelClosesAndTryAgainLoads() throws Exception {
        // btnOk retries and loads Portal.URL.
        assertEquals(Portal.URL, shadowOf(startOfflineAndPress(R.id.btnOk)).getLastLoadedUrl());
        // btnCancel destroys the WebView before it ever loads a page, and the activity still
        // consumes back afterwards.
        WebView closed = startOfflineAndPress(R.id.btnCancel);
        assertTrue(shadowOf(closed).wasDestroyCalled());
        assertEquals(null, shadowOf(closed).getLastLoadedUrl());
        MainActivity main = (MainActivity) closed.getContext();
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void fileUploadReturnsPickOrNothingAndLocationIsGranted() throws Exception {
        MainActivity main = Portal.startAgreed().get();
        WebView webView = Portal.webView(main);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Uri picked = Uri.parse("content://media/1");
        Uri[][] received = new Uri[1][];

        // With null params the picker still starts, as ACTION_CHOOSER under the Android 5 request
        // code; an OK result's data URI becomes the single element handed to the callback.
        chrome.onShowFileChooser(webView, uris -> received[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebviewDef.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received[0]);

        // A cancelled pick hands the callback an empty array rather than null.
        chrome.onShowFileChooser(webView, uris -> received[0] = uris, null);
        chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, received[0].length);

        chrome.onShowFileChooser(webView, uris -> received[0] = uris, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {""}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", pick.getType());

        boolean[] allowed = new boolean[1];
        // Geolocation is allowed for the portal's origin and refused for another host.
        chrome.onGeolocationPermissionsShowPrompt("https://portal.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
        chrome.onGeolocationPermissionsShowPrompt("https://ads.example/", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
    }
}
