/*
 * Gates the app behind a stored agreement flag, then hosts the web portal and routes its
 * callbacks. onCreate calls xieYi, which runs init when the preference "xie-yi" equals "ok" and
 * otherwise opens XieYiActivity for a result. onActivityResult then finishes on CODE_EXIT, or
 * re-runs xieYi on CODE_AGREE_XIE_YI, which now finds "ok". init asks for permissions, fills a
 * WebviewInfo around the layout's WebView and shows a WebviewDialog wired to webEvent. The dialog
 * is forwarded pause, resume, destroy and activity results, and the back key first walks web
 * history, then needs a second press within 1.5 seconds to exit.
 */
package com.veltetia.p5000;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yg.webview.WebEvent;
import com.yg.webview.WebviewDef;
import com.yg.webview.WebviewDialog;
import com.yg.webview.webview.WebviewInfo;
import com.veltetia.p5000.classes.Constants;
import com.veltetia.p5000.classes.PermissionsUtils;
import com.veltetia.p5000.classes.PrefUtils;
import com.veltetia.p5000.classes.UrlUtils;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getName();
    private static final String url = "https://portal.example/?platform=android";

    private WebviewInfo webviewInfo;
    private WebviewDialog webviewDialog;

    /**
     * Time in milliseconds of the last unconfirmed back press; 0 means no press is pending.
     */
    private Long exitInterval = 0L;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Web view result codes go to the dialog, which is null until init has run, so such a
        // result arriving before agreement is dropped here.
        if (WebviewDef.isWebviewResultCode(requestCode)) {
            if (webviewDialog != null) {
                webviewDialog.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (resultCode == Constants.CODE_EXIT) {
            finish();
        } else if (resultCode == Constants.CODE_AGREE_XIE_YI) {
            xieYi();
        }
    }

    /**
     * Callbacks from the web view; only permission requests and custom-scheme calls do anything.
     */
    private WebEvent webEvent = new WebEvent() { //自定义webView事件
        @Override
        public void onLoadFinish() {}

        @Override
        public void onLoadError(int errCode){
        }

        @Override
        public void needPermissions(String[] permissions){
            getPermissions(permissions);
        }

        @Override
        public void onClose(){
        }

        @Override
        public void webCall(String url){
            Log.d(TAG, "webCall: " + url);
            String videoUrl = (String) UrlUtils.getCustomerArgsValue(url, "videoUrl");
            if (videoUrl != null) {
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                startActivity(intent);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        xieYi();
    }

    private void xieYi() {
        // PrefUtils is given a context before each read or write; XieYiActivity does the same
        // before storing the flag.
        PrefUtils.setContext(this);
        String agreeXieyiStr = PrefUtils.getString("xie-yi");
        // Any value other than "ok", including null on first launch or "disagree", reopens the
        // agreement screen.
        if (agreeXieyiStr != null && agreeXieyiStr.equals("ok")) {
            init();
        } else {
            //打开隐私协议进行选择
            Intent intent = new Intent(MainActivity.this, XieYiActivity.class);
            // Request code 0 is never checked on return; onActivityResult acts on the result code
            // alone.
            startActivityForResult(intent, 0);
        }
    }

    private void init() {
        // The outcome only shows a toast, so init goes on to build the web view whether or not
        // these are granted.
        getPermissions(new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        });

        webviewInfo = new WebviewInfo();
        webviewInfo.setUrl(url);
        webviewInfo.setFullScreen(true);
        webviewInfo.setEnableBackkey(false);

        webviewInfo.setWebView(findViewById(R.id.webView));
        webviewDialog = WebviewDialog.showDialog(this, webviewInfo, webEvent);
    }

    private void getPermissions(String[] permissions) {
        PermissionsUtils.getInstance().checkPermissions(this, permissions, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissions() {
                Toast.makeText(MainActivity.this, "权限允许", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void forbidPermissions() {
                Toast.makeText(MainActivity.this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionsUtils receives the grant results for requests it started in
        // getPermissions.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private int getColor(){
        return Color.parseColor("#80000000");
    }

    private void showStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webviewInfo !=null){
            webviewDialog.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webviewInfo !=null){
            webviewDialog.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webviewInfo !=null){
            webviewDialog.onDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
       super.onWindowFocusChanged(isFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are acted on, so one press of back counts once instead of twice for
        // down and up.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }

        WebView webView = webviewDialog.getWebView();
        // While the page has history, back navigates it and the exit timer is left untouched.
        if (webView != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // Example: a press at t=10000 stores 10000 and shows the hint; a press at 10900 gives 900,
        // under 1500, and finishes; a press at 12000 instead gives 2000, so 12000 becomes the new
        // start and the hint shows again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Long time = System.currentTimeMillis();
            if (exitInterval == 0) {
                exitInterval = time;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            } else {
                long intervalTime = time - exitInterval;
                // The lower bound rejects a negative difference, which is treated like a slow
                // second press and restarts the timer.
                if (intervalTime > 0 && intervalTime < 1500) {
                    finish();
                } else {
                    exitInterval = time;
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                }
            }

            // Back is consumed on this path, so the default activity back behaviour never runs.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
