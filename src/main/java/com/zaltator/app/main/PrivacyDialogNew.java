/*
 * Shows a modal privacy-policy dialog that cannot be cancelled. A WebView loads a bundled HTML
 * file picked by product flavor and locale, and a button below it closes the dialog. The page
 * calls the JavaScript bridge to pass its accept checkbox state. The bridge stores that state in
 * mAgreed and switches the button between cancel and submit labels. Tapping the button dismisses
 * the dialog and reports mAgreed to the Callback.
 */
package com.zaltator.app.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zaltator.product.ProductConfig;
import com.shirajo.ctfit.R;

import java.util.Locale;

public class PrivacyDialogNew extends Dialog {

    private Callback mCallback;
    /**
     * Volatile because the JavaScript bridge writes it off the UI thread, while the click listener
     * reads it on the UI thread.
     */
    private volatile boolean mAgreed = false;
    private Button mSubmitBtn, mAgree, mDecline;
    private WebView mWebView;

    public PrivacyDialogNew(@NonNull Context context, @NonNull Callback callback) {
        super(context);
        mCallback = callback;
        // Back presses and outside touches cannot close the dialog, so the button is the normal
        // way out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView(getContext()));
        // Dismisses the dialog first, then reports mAgreed, which is still false if the page never
        // called setAcceptChecked.
        mSubmitBtn.setOnClickListener(v -> {
            dismiss();
            if (mCallback != null)
                mCallback.onSubmit(mAgreed);
        });
        setupWebView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    private View onCreateView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mWebView = new WebView(context);
        // A height of zero with weight 1 lets the WebView take all the vertical space left above
        // the button.
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        webViewParams.weight = 1;
        linearLayout.addView(mWebView, webViewParams);

        mSubmitBtn = new Button(context);
        mSubmitBtn.setAllCaps(false);
        // Starts with the cancel label, matching the initial mAgreed value of false.
        mSubmitBtn.setText(R.string.btn_cancel);
        linearLayout.addView(mSubmitBtn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return linearLayout;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // JavaScript must be enabled for the page to call the Android bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(fetchPrivacyFile());
        // Exposed to page scripts as the global Android object, so the page calls
        // Android.setAcceptChecked(true or false).
        mWebView.addJavascriptInterface(new MyJsInterface(), "Android");
    }

    private String fetchPrivacyFile() {
        // Only the language code is compared, except in the Tencent branch, which also checks the
        // country.
        String language = Locale.getDefault().getLanguage();

        // Flavors are checked in this order and the first match wins. Any build matching none of
        // them gets the ctfit policy.
        if (ProductConfig.isAbyxFlavor()) {
            if (language.equals(Locale.GERMAN.getLanguage())) {
                return "file:///android_asset/privacy-de-out.html";
            } else if (language.equals(Locale.FRENCH.getLanguage())) {
                return "file:///android_asset/privacy-fr-out.html";
            } else {
                return "file:///android_asset/privacy-out.html";
            }

        } else if (ProductConfig.isTencent()) {
            // For example, zh-CN gets the Chinese file, while zh-TW or en-US both get the default
            // Tencent file.
            if (language.equals(Locale.CHINESE.getLanguage())
                    && "CN".equals(Locale.getDefault().getCountry())) {
                return "file:///android_asset/tencent-privacy-policy-out_zh.html";
            } else {
                return "file:///android_asset/tencent-privacy-policy-out.html";
            }
        } else if (ProductConfig.isOmniWatch()) {
            return "file:///android_asset/oaxis-privacy-terms.html";
        } else if (ProductConfig.isYirsurFlavor()) {
            return "file:///android_asset/yirsur-privacy-policy-out.html";
        } else if (ProductConfig.isWeltbild()) {
            return "file:///android_asset/wbfit-privacy-policy-out.html";
        } else if (ProductConfig.isTinwooFlavor()) {
            return "file:///android_asset/tinwoo-privacy-policy-out.html";
        } else if (ProductConfig.isMtkFlavor()) {
            return "file:///android_asset/mtkband-privacy-policy-out.html";
        } else if (ProductConfig.isSmartWatch()) {
            return "file:///android_asset/smartwatch-privacy-policy-out.html";
        } else if (ProductConfig.isManspro()) {
            return "file:///android_asset/manspro-privacy-policy-out.html";
        } else if (ProductConfig.isWrangler()) {
            return "file:///android_asset/wrangler-privacy-policy-out.html";
        } else {
            return "file:///android_asset/ctfit-privacy-policy-out.html";
        }
    }

    @Override
    public void show() {
        // Resizes the window after super.show so the dialog fills the screen in both directions.
        super.show();
        adjustWidth();
    }

    private void adjustWidth() {
        Window window = getWindow();
        // getWindow can return null, and in that case the default size is kept.
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }


    class MyJsInterface {
        @JavascriptInterface
        public void setAcceptChecked(boolean accepted) {
            // Methods marked with JavascriptInterface run on a WebView background thread, so the
            // flag is set directly and the label change is posted to the UI thread.
            mAgreed = accepted;
            mSubmitBtn.post(() -> {
                if (accepted) {
                    mSubmitBtn.setText(R.string.all_btn_submit);
                } else {
                    mSubmitBtn.setText(R.string.btn_cancel);
                }
            });
        }
    }

    public interface Callback {
        /**
         * Receives the value of mAgreed at the moment the button was tapped.
         */
        void onSubmit(boolean accept);
    }
}
