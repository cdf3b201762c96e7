/*
 * Shows a help page whose one button reflects whether notification monitoring access is granted. A
 * tap asks NotificationUtils for that access using a fixed request code. When a result with that
 * code comes back, the label is set again from the permission state as it now stands.
 */
package com.zaltator.app.fragments.supper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.NotificationUtils;
import com.shirajo.ctfit.R;

public class UnableMessageFragment extends BaseFragment {

    private TextView textView;

    /**
     * Passed with the request and compared in onActivityResult to recognise the result that
     * belongs to this screen.
     */
    private static final int REQUEST_CODE_AUTHORITY = 6280;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unable_message;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.supper_push_message);
        bar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        textView = findViewById(R.id.message_push_button);
        // Chooses the label from the current grant state, so the button matches reality each time
        // the view is built.
        if (!NotificationUtils.checkNotificationAuthority(mActivity.getApplicationContext())) {
            textView.setText(R.string.supper_whitelist_settings);
        } else {
            textView.setText(R.string.supper_push_message_settings_restart);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment, and the result is handled by its onActivityResult under
                // REQUEST_CODE_AUTHORITY.
                NotificationUtils.requestAuthorityForMonitoringNotifications(UnableMessageFragment.this, REQUEST_CODE_AUTHORITY);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUTHORITY) {
            // resultCode is ignored; the permission is checked again, so the label follows what
            // the user actually chose in settings.
            if (NotificationUtils.checkNotificationAuthority(mActivity.getApplicationContext())) {
                textView.setText(R.string.supper_push_message_settings_restart);
            } else {
                textView.setText(R.string.supper_whitelist_settings);
            }
        }
    }
}
