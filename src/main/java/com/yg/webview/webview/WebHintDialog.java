/*
 * Builds a two-button message dialog from a shared layout and shows it, filling its text and
 * buttons from the arguments and running optional callbacks when a button is tapped; the caller
 * gets back a dialog that is already on screen.
 */
package com.yg.webview.webview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yg.webview.R;

public class WebHintDialog {
    private static final String TAG = "WebHintDialog";
    public static Dialog showDialog(Context context, String content, String textcancel, String texttry, final YGSDKOnClickListener onClickCancel, final YGSDKOnClickListener onClickOk) {
        final Dialog mDialog = new Dialog(context, R.style.webThemeDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.web_dialog_generic);
        mDialog.show();

        View lineHorizontal = mDialog.findViewById(R.id.vDivider2);
        // ** update content
        TextView ygsdkTextContent = mDialog.findViewById(R.id.tvDes);
        // A null or empty content keeps whatever text the layout gives tvDes.
        if (!TextUtils.isEmpty(content)) {
            ygsdkTextContent.setText(content);
        }

        // ** update button and trigger listener
        Button ygsdkButtonOK = mDialog.findViewById(R.id.btnOk);
        // A missing label hides that button and also the shared divider, so the divider shows only
        // when both buttons have labels.
        if(!TextUtils.isEmpty(texttry)){
            ygsdkButtonOK.setText(texttry);
        }
        else {
            lineHorizontal.setVisibility(View.GONE);
            ygsdkButtonOK.setVisibility(View.GONE);
        }
        ygsdkButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK callback runs before the dialog is dismissed, whereas cancel dismisses
                // first; either callback may be null.
                if (onClickOk != null) onClickOk.onClick();
                mDialog.dismiss();
            }
        });

        Button ygsdkButtonCancel = mDialog.findViewById(R.id.btnCancel);
        if(!TextUtils.isEmpty(textcancel)){
            ygsdkButtonCancel.setText(textcancel);
        }
        else {
            lineHorizontal.setVisibility(View.GONE);
            ygsdkButtonCancel.setVisibility(View.GONE);
        }
        ygsdkButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (onClickCancel != null) onClickCancel.onClick();
            }
        });

        return mDialog;
    }

    /**
     * interface for YGSDK onClick
     */
    public interface YGSDKOnClickListener {
        /**
         * Called with no arguments when the matching button is tapped.
         */
        void onClick();
    }
}
