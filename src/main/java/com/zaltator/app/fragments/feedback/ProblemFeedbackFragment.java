/*
 * Feedback page with a text field and a send button. On click, the trimmed text is checked and
 * then handed to a mail app through an ACTION_SENDTO intent, using the page title as the subject
 * and the text as the body.
 */
package com.zaltator.app.fragments.feedback;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.shirajo.ctfit.R;

/**
 * 问题反馈：写下问题，交给邮件App发送。
 */
public class ProblemFeedbackFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_problem_feedback;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.setting_proplem_feedback_title);
        // The page draws its own bar over the status bar, and shouldHideSupportNavigationBar hides
        // the shared one.
        bar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        EditText problemEditText = findViewById(R.id.problemFeedback_editText);
        findViewById(R.id.problemFeedback_button_send).setOnClickListener(v -> {
            String problem = problemEditText.getText().toString().trim();
            // Text of only spaces is empty after trim, so a toast is shown and nothing is sent.
            if (TextUtils.isEmpty(problem)) {
                ToastUtils.toast(getContext(), R.string.feedback_empty);
                return;
            }
            // SENDTO with a bare "mailto:" matches only mail apps. No recipient is set, so the
            // user fills one in.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_proplem_feedback_title));
            intent.putExtra(Intent.EXTRA_TEXT, problem);
            // Checking resolveActivity first avoids ActivityNotFoundException when no app can
            // handle the intent, and shows a toast instead.
            if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastUtils.toast(getContext(), R.string.feedback_no_mail_app);
            }
        });
    }
}
