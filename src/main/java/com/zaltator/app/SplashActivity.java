/*
 * Launch screen. It goes straight to the main screen once privacy consent is stored, or else shows
 * the consent dialog first. Declining closes this screen.
 */
package com.zaltator.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltator.app.main.PrivacyDialogNew;
import com.zaltator.app.utils.AppUtils;

/**
 * 启动页：首次启动先同意隐私协议，再进入主界面（Swatch首页为MainActivity2）。
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserDefaults.isPrivacyAgreed(this)) {
            enterMainActivity();
            return;
        }
        new PrivacyDialogNew(this, accept -> {
            if (accept) {
                // Saved before leaving, so later launches skip the dialog.
                UserDefaults.setPrivacyAgreed(true, this);
                enterMainActivity();
            } else {
                finish();
            }
        }).show();
    }

    private void enterMainActivity() {
        startActivity(new Intent(this, AppUtils.isSwatch ? MainActivity2.class : MainActivity.class));
        // Finishing keeps Back from returning to this screen.
        finish();
    }
}
