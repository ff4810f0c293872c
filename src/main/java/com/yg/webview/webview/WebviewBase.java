/*
 * Hosts either an inflated WebView layout or a caller-supplied WebView and drives it in a fixed
 * order: the constructor configures it, init checks connectivity and then either loads the
 * subclass's URL or shows a retry dialog, and finishView destroys it and takes it off the window.
 * Views are attached through WindowManager and tracked in a static list that all instances share.
 * The inner WebViewClient and WebChromeClient forward page events to abstract hooks and start file
 * pickers; the host activity must pass their results to onActivityResult, which hands them back to
 * the page.
 */
package com.yg.webview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.yg.webview.R;
import com.yg.webview.WebEvent;
import com.yg.webview.WebviewDef;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class WebviewBase extends FrameLayout {
    private final static String TAG = WebviewBase.class.getName();
    /**
     * Static, so it holds the views added by every instance, and finishView on any one instance
     * removes them all from the window.
     */
    private static final ArrayList<View> viewList = new ArrayList<>();
    protected Context context;
    protected Activity activity;
    protected WebView webView;
    protected ProgressBar progressLoading;
    protected ImageButton closeBtn;

    protected WebviewInfo webviewInfo;
    protected WebEvent webEvent;
    protected View view;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    /**
     * Built on the first network failure and reused by later calls; onDestroy dismisses it.
     */
    private Dialog dialogNetwork;

    public WebviewBase(Activity activity, WebviewInfo webviewInfo, WebEvent webEvent) {
        super(activity);

        this.webviewInfo = webviewInfo;
        this.webEvent = webEvent;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        this.activity = activity;
        this.context = activity.getApplicationContext();

        // Use the WebView supplied by the caller if there is one, otherwise inflate the layout
        if (webviewInfo.getWebView() != null) {
            // In this branch the window gets the supplied WebView's root view, and the close
            // button and progress bar are new widgets outside any layout, so later visibility
            // changes on them show nothing.
            webView = this.webviewInfo.getWebView();
            view = webView.getRootView();
            closeBtn = new ImageButton(activity);
            progressLoading = new ProgressBar(activity);
        } else {
            // The layout is found by name at runtime in the host app's package and inflated
            // directly into this FrameLayout.
            int layoutId = context.getResources().getIdentifier("web_fragment_webview", "layout", activity.getPackageName());
            view = LayoutInflater.from(activity).inflate(layoutId, this);
            webView = view.findViewById(R.id.webView);

            closeBtn = view.findViewById(R.id.viewClose);
            progressLoading = view.findViewById(R.id.progressLoading);
        }

        // Settings and the back-key handler are applied in the constructor, so they are in place
        // even if init never loads a page.
        webviewSettings();

        setBack();
    }

    /**
     * Only closes the network dialog; the WebView itself is released by finishView.
     */
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (dialogNetwork != null) {
            dialogNetwork.dismiss();
        }
    }

    /**
     * Add view to window
     */
    protected void addView() {
        Log.i(TAG, "->addView: windowManager=" + windowManager + " view=" + view + " layoutParams=" + layoutParams + " activity=" + activity);
        // Nothing is added once the activity is finishing, and layoutParams is passed as it stands
        // at call time; a view joins viewList only after WindowManager accepts it.
        if (windowManager != null && !activity.isFinishing()) {
            try {
                Log.i(TAG, "->addView");
                windowManager.addView(view, layoutParams);
                viewList.add(view);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "->addView error:" + e.getMessage());
            }
        }
    }

    /**
     * remove view from window
     */
    protected void finishView() {
        Log.i(TAG, "finishView");
        if (webView != null) {
            // The WebView is destroyed and nulled first, so the null checks in hideWebView,
            // showWebView and webviewSettings keep later calls from touching it.
            webView.destroy();
            webView = null;
        }

        if (windowManager != null) {
            Log.i(TAG, "finishView.removeView");
            try {
                if (viewList.size() != 0) {
                    Log.i(TAG, "finishView.removeView viewList.size()=" + viewList.size());
                    Iterator<View> iterator = viewList.iterator();
                    // Each view leaves the window and the list in the same step; if a removal
                    // throws, the views not yet reached stay in the list.
                    while (iterator.hasNext()) {
                        windowManager.removeView(iterator.next());
                        iterator.remove();
                    }
                    Log.i(TAG, "finishView.removeView clear viewList");
                    viewList.clear();
                } else {
                    Log.e(TAG, "finishView.removeView error:viewList==null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "finishView.removeView error:" + e.getMessage());
            }
        }
    }

    /**
     * check network
     */
    public static boolean isOnline(Context c) {
        // Returns false when the system gives no ConnectivityManager, when there is no active
        // network, or when that network is not connected.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Init process.
     */
    protected void init() {
        Log.i(TAG, "->init");
        try {
            // Offline, the retry dialog appears and nothing loads; online, the subclass supplies
            // the URL. Any exception is logged rather than thrown.
            if (!isOnline(context)) {
                showDialogNetworkError();
            } else {
                setUpWebView(getURLRequest());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * now view is just full screen
     */
    public void setFullScreen() {
        Log.i(TAG, "->setFullScreen");
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fixed size , cannot zoom in / out
     *
     * @param w Width in dp
     * @param h Height in dp
     */
    public void setSize(int w, int h) {
        Log.i(TAG, "->setSize width:" + w + " height:" + h);
        // Converts dp to pixels with the display density and truncates, so 300 dp at density 2.0
        // gives 600 px.
        w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, view.getResources().getDisplayMetrics());
        h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, view.getResources().getDisplayMetrics());

        // The WebView's existing params are edited and set again so that the new size takes
        // effect, which requires the WebView to already have params.
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = w;
        params.height = h;
        webView.setLayoutParams(params);
    }

    /**
     * Based on the percentage of screen size, Cannot zoom in / out
     *
     * @param wRatio Width percent (0.0 to 1.0)
     * @param hRatio Height percent (0.0 to 1.0)
     */
    public void setSize(double wRatio, double hRatio) {
        Log.i(TAG, "->setSize widthPercent:" + wRatio + " heightPercent:" + hRatio);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // COMPLEX_UNIT_PX returns its input unchanged, so each side is the screen size times the
        // ratio, truncated; a 1080-pixel-wide screen with wRatio 0.5 gives 540.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * hRatio), view.getResources().getDisplayMetrics());
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * wRatio), view.getResources().getDisplayMetrics());

        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = w;
        params.height = h;
        webView.setLayoutParams(params);
    }

    private void setBack() {
        webView.setOnKeyListener((view, keyCode, keyEvent) -> {
            // While back-key handling is on, every back key event is consumed and steps back in
            // history when there is history; with it off, the key passes on to other handlers.
            if (webviewInfo.isEnableBackkey()) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Hide web view
     */
    protected void hideWebView() {
        Log.i(TAG, "->hideWebView");
        if (webView != null) {
            // INVISIBLE keeps the views' layout space, so the frame keeps its size while they are
            // hidden.
            webView.setVisibility(View.INVISIBLE);
        }
        if (closeBtn != null) {
            closeBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show web view
     */
    protected void showWebView() {
        Log.i(TAG, "->showWebView");
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (closeBtn != null) {
            closeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show Network error dialog
     */
    protected void showDialogNetworkError() {
        Log.i(TAG, "->showDialogNetworkError");
        // The dialog is built only once and later calls reuse it; WebHintDialog shows it as it is
        // created.
        if (dialogNetwork == null) {
            Log.i(TAG, "->showDialogNetworkError dialogNetwork == null");
            // Cancel tears the views down through finishView, and retry hands control to the
            // subclass's clickConnectAgain; the dialog dismisses itself on either button.
            dialogNetwork = WebHintDialog.showDialog(activity, context.getString(R.string.web_check_connect_internet),
                context.getString(R.string.web_cancel),
                context.getString(R.string.web_try_again),
                new WebHintDialog.YGSDKOnClickListener() {
                    @Override
                    public void onClick() {
                        // ** on click cancel **
                        Log.d(TAG, "onClick: Cancel");
                        finishView();
                    }
                },
                new WebHintDialog.YGSDKOnClickListener() {
                    @Override
                    public void onClick() {
                        // ** on click try again **
                        clickConnectAgain();
                    }
                });
            // Back and outside touches cannot close it, so the user has to choose a button.
            dialogNetwork.setCancelable(false);
        } else {
            Log.i(TAG, "->showDialogNetworkError dialogNetwork != null");
            // Shows the existing dialog again after 500 ms if it is not on screen; new Handler()
            // binds to the calling thread's Looper, so this must run on a thread that has one,
            // such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!dialogNetwork.isShowing()) {
                        dialogNetwork.show();
                    }
                }
            }, 500);
        }
    }

    /**
     * Supplies the URL that init loads when the device is online.
     */
    protected abstract String getURLRequest();

    protected abstract void onViewCreated();

    /**
     * Its result goes back to WebView for each navigation, and true stops WebView from loading
     * that URL itself.
     */
    protected abstract boolean onShouldOverrideUrlLoading(WebView view, String url);

    protected abstract void onPageStarted(WebView view, String url, Bitmap favicon);

    protected abstract void onPageFinished(WebView view, String url);

    /**
     * Called only from the four-argument onReceivedError of the inner client.
     */
    protected abstract void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    protected abstract void onJavaScriptInteract(String name, String data);

    /**
     * Called when the user taps retry in the network dialog.
     */
    protected abstract void clickConnectAgain();

    /**
     * init setting webview
     */
    public void webviewSettings() {
        // Returns early when there is no WebView, for example after finishView has destroyed it.
        if (webView == null) {
            return;
        }

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //A secure page loads nothing over plain http
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);

        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);

        //location
        String db = activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // Geolocation data is kept in the app's private directory named database;
        // onGeolocationPermissionsShowPrompt decides which origins get a location.
        webSettings.setGeolocationDatabasePath(db);
        webSettings.setGeolocationEnabled(true);

        // Each call resets the layer type, hardware on KitKat and later and software before that,
        // replacing any layer type set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * init web view
     *
     * @param url Url to target
     */
    private void setUpWebView(String url) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The clients are installed before loadUrl so that events from the first page reach the
        // subclass hooks.
        webView.setWebViewClient(new DialogWebViewClient());
        webView.setWebChromeClient(new YGSDKWebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webviewSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The debugging switch is process-wide, not per WebView; on KitKat and later the
            // software layer set here lasts only until the webviewSettings call below sets the
            // hardware layer again.
            WebView.setWebContentsDebuggingEnabled(false);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.loadUrl(url);
        // loadUrl returns before the page has loaded, so hiding the view right afterwards keeps it
        // hidden until onPageFinished shows it.
        hideWebView();

        webView.getSettings().setSavePassword(false);
        // With LOAD_NO_CACHE every load goes to the network, and neither passwords nor form data
        // are saved.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webviewSettings();
        if (url != null) {
            Log.d("URL_WEBVIEW", url + " ");
        }
    }

    //************************************************************************
    // **** For WebView Client
    // *** ************************************************************************
    private class DialogWebViewClient extends WebViewClient {
        /**
         * Hides the close button during navigation when there is no info or close is enabled;
         * onPageFinished shows it again under the same condition, and with close disabled the
         * button is not touched.
         */
        private boolean onShouldOverrideUrlLoading(WebView view, String url) {
            if (webviewInfo == null) {
                closeBtn.setVisibility(View.INVISIBLE);
            } else if (webviewInfo.isShowCloseBtn()) {
                closeBtn.setVisibility(View.INVISIBLE);
            }
            return WebviewBase.this.onShouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "[1] shouldOverrideUrlLoading Redirect URL: " + url);
            // The String overload and the request overload both lead to one handler, so subclasses
            // get a single path on every API level.
            return onShouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            Log.i(TAG, "[2] shouldOverrideUrlLoading Redirect URL: " + uri.toString());
            return onShouldOverrideUrlLoading(view, uri.toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "onReceivedError: errorCode=" + errorCode + ",description=" + description + ",failingUrl=" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The default handling runs first, then the subclass hook.
            WebviewBase.this.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.e(TAG, "->onReceivedHttpError: view.getUrl()=" + view.getUrl() + " errorResponse.getReasonPhrase()=" + errorResponse.getReasonPhrase());
            super.onReceivedHttpError(view, request, errorResponse);
            try {
                Log.e(TAG, "->onReceivedHttpError Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                // Only an error for the page's own URL counts, not one for a subresource; before
                // Marshmallow the reason text is searched for 404, 500 or Error, and later
                // versions compare the status code. The outcome is only logged, and the subclass
                // is not told.
                if (Uri.parse(view.getUrl()).equals(request.getUrl())) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (errorResponse.getReasonPhrase().contains("404") || errorResponse.getReasonPhrase().contains("500") || errorResponse.getReasonPhrase().contains("Error")) {
                            Log.e(TAG, "onReceivedHttpError: resp=" + errorResponse.getReasonPhrase());
                        }
                    } else {
                        final int statusCode = errorResponse.getStatusCode();
                        if (404 == statusCode || 500 == statusCode) {
                            Log.e(TAG, "onReceivedHttpError: statusCode=" + statusCode);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "->onReceivedHttpError catch e.getMessage:" + e.getMessage());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "Webview onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);

            WebviewBase.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "Webview onPageFinished: " + url);
            super.onPageFinished(view, url);

            // When loading completes, the WebView hidden by setUpWebView is shown and the progress
            // bar is removed.
            webView.setVisibility(View.VISIBLE);
            progressLoading.setVisibility(View.GONE);

            if (webviewInfo == null) {
                closeBtn.setVisibility(View.VISIBLE);
            } else if (webviewInfo.isShowCloseBtn()) {
                closeBtn.setVisibility(View.VISIBLE);
            }
            WebviewBase.this.onPageFinished(view, url);
        }
    }

    //************************************************************************
    // **** For WebChrome Client
    // *** ************************************************************************
    private class YGSDKWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.i("YGSDKWebChromeClient", "openFileChooser 3.0+");
            WebviewBase.this.uploadFile = uploadMsg;
            openFileChooseProcess(WebviewDef.FILECHOOSER_RESULTCODE, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
            Log.i("YGSDKWebChromeClient", "openFileChooser <3.0");
            WebviewBase.this.uploadFile = uploadMsgs;
            openFileChooseProcess(WebviewDef.FILECHOOSER_RESULTCODE, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i("YGSDKWebChromeClient", "openFileChooser >4.1.1");
            WebviewBase.this.uploadFile = uploadMsg;
            openFileChooseProcess(WebviewDef.FILECHOOSER_RESULTCODE, null);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.i(TAG, "openFileChooser >=5.0:" + filePathCallback.toString());
            // Stores the array callback for onActivityResult; returning true tells WebView that
            // this callback will be answered.
            WebviewBase.this.uploadFiles = filePathCallback;
            openFileChooseProcess(WebviewDef.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, fileChooserParams);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            //Granted to the opened page's own origin alone, not to another site or its frames
            Uri page = Uri.parse(webviewInfo.getUrl());
            Uri asking = Uri.parse(origin);
            callback.invoke(origin, page.getHost() != null && page.getHost().equalsIgnoreCase(asking.getHost())
                && page.getScheme().equalsIgnoreCase(asking.getScheme()) && page.getPort() == asking.getPort(), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // The default result is returned unchanged, and each console message is logged with
            // its line number and source.
            boolean result = super.onConsoleMessage(consoleMessage);
            Log.d(TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return result;
        }
    }

    /**
     * Pending picker callbacks that onActivityResult answers and then clears, so a second result
     * for the same request finds null and returns.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Path of the last image file from createImageFile, read back when the thumbnail request
     * returns.
     */
    String mCurrentPhotoPath;

    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        Uri result = null;

        Log.d(TAG, TAG + " # onActivityResult # requestCode=" + requestCode + " # resultCode=" + resultCode);

        // A cancelled pick or a missing intent gives the single-URI callback null.
        if (requestCode == WebviewDef.FILECHOOSER_RESULTCODE) {
            if (uploadFile == null) {
                return;
            }
            if (resultIntent == null || resultCode != Activity.RESULT_OK) {
                result = null;
            } else {
                result = resultIntent.getData();
            }
            uploadFile.onReceiveValue(result);
            uploadFile = null;
        } else if (requestCode == WebviewDef.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (uploadFiles == null) {
                return;
            }
            if (resultIntent == null || resultCode != Activity.RESULT_OK) {
                result = null;
            } else {
                result = resultIntent.getData();
            }
            // The array callback gets one URI, or an empty array when the pick was cancelled, so
            // the page still receives an answer.
            if (result != null) {
                Log.v(TAG, TAG + " # result.getPath()=" + result.getPath());
                uploadFiles.onReceiveValue(new Uri[]{result});
            } else {
                uploadFiles.onReceiveValue(new Uri[0]);
            }
            uploadFiles = null;
        } else if (requestCode == WebviewDef.REQUEST_GET_THE_THUMBNAIL) {
            File file = new File(mCurrentPhotoPath);
            // On success the photo is announced to the media scanner and handed to the page; on
            // cancel the empty file made by createImageFile is deleted.
            if (resultCode == Activity.RESULT_OK) {
                Uri contentUri = Uri.fromFile(file);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                activity.sendBroadcast(mediaScanIntent);
                Uri fileUri = Uri.fromFile(file);
                uploadFiles.onReceiveValue(new Uri[]{fileUri});
                uploadFiles = null;
            } else {
                Log.v(TAG, TAG + " # file=" + file.exists());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void openFileChooseProcess(int requestCode, WebChromeClient.FileChooserParams params) {
        String type = "*/*";
        try {
            type = params.getAcceptTypes()[0];
        } catch (Exception e) {
        }
        if (type.isEmpty()) {
            type = "*/*";
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        // The request code decides which branch of onActivityResult answers the pending callback.
        activity.startActivityForResult(Intent.createChooser(i, "Upload File"), requestCode);
    }

    /**
     * call take picture
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The capture starts only if some app can handle it; the photo is written to the file from
        // createImageFile, and the result returns under REQUEST_GET_THE_THUMBNAIL.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {

            Uri photoURI = null;
            try {
                photoURI = Uri.fromFile(createImageFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            activity.startActivityForResult(takePictureIntent, WebviewDef.REQUEST_GET_THE_THUMBNAIL);
        }
    }

    /**
     * create Imagefile for web
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
            .format(new Date());
        // Names follow JPEG_yyyyMMdd_HHmmss_, followed by a unique part that createTempFile adds
        // and then .jpg, inside external storage plus FILE_SAVE_PATH; missing folders are created
        // first.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + WebviewDef.FILE_SAVE_PATH);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        );
        // The path is kept so that onActivityResult can find the photo.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
