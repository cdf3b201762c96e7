/*
 * Shows a privacy policy page bundled in the app's assets in a WebView. It picks the HTML file by
 * product flavor and, for some flavors, by the device language. The navigation bar gets a title
 * and a share button that forwards to the host activity's share action. onViewCreated finds the
 * WebView and calls getAppLanHtml, which stores the chosen asset URL in a static field. It then
 * loads that field.
 */
package com.zaltator.app.fragments.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.shirajo.ctfit.R;

import java.util.Locale;

public class PrivacyFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated from the fragment_privacy_polciy layout; null until then.
     */
    private WebView mWebView;
    /**
     * Static, so one value is shared by every instance; it holds whichever path getAppLanHtml
     * chose last and is read by loadUrl right after being set.
     */
    private static String LanHtmlPath;

    public PrivacyFragment() {

    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_app_privacy_agreement);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        // The share button only acts when the host activity matches the class expected for the
        // current AppUtils.isSwatch value; any other host makes the click a no-op.
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // isSwatch selects MainActivity2; otherwise MainActivity handles sharing.
                if (AppUtils.isSwatch) {
                    if (activity instanceof MainActivity2) {
                        ((MainActivity2) activity).onShareAction();
                    }
                } else {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onShareAction();
                    }
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_polciy;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = findViewById(R.id.privacy_webView);
        // The returned path is ignored; the call is needed for its side effect of setting
        // LanHtmlPath, so it must run before loadUrl.
        getAppLanHtml();
        mWebView.loadUrl(LanHtmlPath);
    }

    /**
     * Checks the flavors in a fixed order and the first match wins; a build matching none gets the
     * ctfit page. Example: an Abyx build on a device whose default language is German sets
     * privacy-de.html.
     */
    private static String getAppLanHtml() {
        if (ProductConfig.isTencent()) {
            // Only the language part of the default locale is compared, so any Chinese region
            // (zh_CN, zh_TW) selects the Chinese page.
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // The English Tencent page is the default, replaced below only for Chinese.
            LanHtmlPath = "file:///android_asset/tencent-privacy-policy.html";
            if (language.equals(Locale.CHINESE.getLanguage())) {
                LanHtmlPath = "file:///android_asset/tencent-privacy-policy_zh.html";
            }
        }else if (ProductConfig.isAbyxFlavor()){
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Abyx has German and French pages; every other language falls back to privacy.html.
            if (language.equals(Locale.GERMAN.getLanguage())) {
                LanHtmlPath = "file:///android_asset/privacy-de.html";
            } else if (language.equals(Locale.FRENCH.getLanguage())) {
                LanHtmlPath = "file:///android_asset/privacy-fr.html";
            } else {
                LanHtmlPath = "file:///android_asset/privacy.html";
            }
        } else if (ProductConfig.isOmniWatch()){
            LanHtmlPath = "file:///android_asset/oaxis-privacy-terms_in.html";
        } else if (ProductConfig.isYirsurFlavor()){
            LanHtmlPath = "file:///android_asset/yirsur-privacy-policy.html";
        }else if(ProductConfig.isWeltbild()){
            LanHtmlPath = "file:///android_asset/wbfit-privacy-policy.html";
        } else if(ProductConfig.isTinwooFlavor()){
            LanHtmlPath = "file:///android_asset/tinwoo-privacy-policy.html";
        } else if(ProductConfig.isMtkFlavor()){
            LanHtmlPath = "file:///android_asset/mtkband-privacy-policy.html";
        } else if(ProductConfig.isSmartWatch()){
            LanHtmlPath = "file:///android_asset/smartwatch-privacy-policy.html";
        }else if(ProductConfig.isManspro()){
            LanHtmlPath = "file:///android_asset/manspro-privacy-policy.html";
        }else if(ProductConfig.isWrangler()){
            LanHtmlPath = "file:///android_asset/wrangler-privacy-policy.html";
        }else{
            LanHtmlPath = "file:///android_asset/ctfit-privacy-policy.html";
        }
        return LanHtmlPath;
    }
}
