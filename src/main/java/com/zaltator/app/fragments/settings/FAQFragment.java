/*
 * Shows a bundled FAQ page in a WebView, picking the HTML asset that matches the device's default
 * locale and falling back to English. The navigation bar carries a share button that passes the
 * tap to the host activity.
 */
package com.zaltator.app.fragments.settings;

import android.graphics.drawable.Drawable;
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
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.shirajo.ctfit.R;

import java.util.Locale;

public class FAQFragment extends BaseFragment {
    private WebView mWebView;
    /**
     * Static, so the chosen asset path is shared by all instances; getAppLanHtml overwrites it
     * before each load.
     */
    private static String LanHtmlPath;

    @Override
    protected int getLayoutId() {
        return R.layout.faqfragment_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = findViewById(R.id.faq_webView);
        // The page to load is read from the field that getAppLanHtml sets, not from its return
        // value.
        getAppLanHtml();
        mWebView.loadUrl(LanHtmlPath);
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setTitle(R.string.setting_faq);
        Drawable shareIcon = getResources().getDrawable(R.drawable.btn_action_share);
        navigationBar.setRightButtonDrawable(shareIcon);
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                FragmentActivity fragmentActivity = getActivity();
                // Sharing goes to MainActivity2 when AppUtils.isSwatch is set and to MainActivity
                // otherwise; any other host ignores the tap.
                if(AppUtils.isSwatch) {
                    if (fragmentActivity instanceof MainActivity2) {
                        MainActivity2 mainActivity2 = (MainActivity2) fragmentActivity;
                        mainActivity2.onShareAction();
                    }
                }else {
                    if (fragmentActivity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) fragmentActivity;
                        mainActivity.onShareAction();
                    }
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /**
     * Resets the path to the English asset, then replaces it on the first matching language. Only
     * the Chinese checks also require a country code.
     */
    private static String getAppLanHtml() {
        String cnLanguage = Locale.getDefault().getLanguage();
        String cnVaration = Locale.getDefault().getCountry();
        LanHtmlPath = "file:///android_asset/faq_setting_en.html";
        // Example: language zh with country HK matches neither Chinese branch nor any later one,
        // so the English page loads.
        if (cnLanguage.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && "CN".equals(cnVaration)) {
            LanHtmlPath = "file:///android_asset/faq_setting_zh.html";
        } else if (cnLanguage.equals(Locale.TRADITIONAL_CHINESE.getLanguage()) && "TW".equals(cnVaration)) {
            LanHtmlPath = "file:///android_asset/faq_setting_zh_TW.html";
        } else if (cnLanguage.equals(BHLanguageHelper.LOCALE_SPANISH.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_es.html";
        } else if (cnLanguage.equals(Locale.ITALIAN.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_it.html";
        } else if (cnLanguage.equals(Locale.FRENCH.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_fr.html";
        } else if (cnLanguage.equals(Locale.GERMAN.getLanguage())) {
            LanHtmlPath = "file:///android_asset/faq_setting_de.html";
        } else if (cnLanguage.equals(Locale.JAPANESE.getLanguage())) {
            // Japanese maps to the file with the jp suffix, not the language code ja.
            LanHtmlPath = "file:///android_asset/faq_setting_jp.html";
        }else if(cnLanguage.equals(Locale.KOREAN.getLanguage())){

        }else if(cnLanguage.equals(BHLanguageHelper.LOCALE_PORTUGUESE.getLanguage())){
            // Portuguese is the last language with its own page. The empty branches for Korean and
            // the remaining BHLanguageHelper locales keep the English default.
            LanHtmlPath = "file:///android_asset/faq_setting_pt.html";
        }else if(cnLanguage.equals(BHLanguageHelper.LOCALE_SWEDISH.getLanguage())){

        }else if(cnLanguage.equals(BHLanguageHelper.LOCALE_RUSSIAN.getLanguage())){

        }else if(cnLanguage.equals(BHLanguageHelper.LOCALE_TURKEY.getLanguage())){

        }else if(cnLanguage.equals(BHLanguageHelper.LOCALE_THAI.getLanguage())){

        }else if(cnLanguage.equals(BHLanguageHelper.LOCALE_VIETNAMESE.getLanguage())){

        }else if(cnLanguage.equals(BHLanguageHelper.LOCALE_ARAB.getLanguage())){

        }
        // Returns the same value just stored in LanHtmlPath.
        return LanHtmlPath;
    }
}
