/*
 * Shows the agreement page in a WebView and records the user's choice under the preference
 * "xie-yi". Tapping textView4 stores "disagree" and returns CODE_EXIT, which makes MainActivity
 * finish; tapping the button stores "ok" and returns CODE_AGREE_XIE_YI, which makes MainActivity
 * re-check the flag and start. The back key is swallowed, so the screen closes only through one of
 * these two choices.
 */
package com.veltetia.p5000;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltetia.p5000.classes.Constants;
import com.veltetia.p5000.classes.PrefUtils;

public class XieYiActivity extends AppCompatActivity {

    private static final String TAG = XieYiActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xie_yi);

        WebView webView = findViewById(R.id.webView);
        TextView textView4 = findViewById(R.id.textView4);
        Button button = findViewById(R.id.button);

        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "onClick: 用户不同意协议,退出");
                PrefUtils.setContext(XieYiActivity.this);
                // "disagree" is still not "ok", so the next launch shows this screen again.
                PrefUtils.putString("xie-yi", "disagree");

                setResult(Constants.CODE_EXIT);
                finish();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setContext(XieYiActivity.this);
                PrefUtils.putString("xie-yi", "ok");

                // The result code is set before finish so MainActivity receives it in
                // onActivityResult.
                setResult(Constants.CODE_AGREE_XIE_YI);
                finish();
            }
        });

        webView.loadUrl("https://portal.example/app-ysxy.html");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "dispatchKeyEvent: 本页面禁止按钮事件返回");
            // Returning true consumes both down and up events, so back neither closes the screen
            // nor sets a result.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
