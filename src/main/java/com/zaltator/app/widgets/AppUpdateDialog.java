/*
 * A non-cancelable update prompt showing a title, release-notes text and an update button, with a
 * close button that dismisses it. init sets the layout, sizes the window, then looks up the views
 * the setters use.
 */
package com.zaltator.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.shirajo.ctfit.R;

public class AppUpdateDialog extends Dialog {

    private TextView mContentTitleTextView;

    private TextView mContentTextView;

    private Button mUpdateBtn;

    public AppUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // Back presses and outside taps don't close it; the close button's dismiss does.
        setCancelable(false);
        setContentView(R.layout.dialog_appupdate);

        setDialogWindowAttr(this);

        mContentTitleTextView = findViewById(R.id.appupdate_tv_contentTitle);
        mContentTextView = findViewById(R.id.appupdate_tv_updateContent);
        mUpdateBtn = findViewById(R.id.dialog_btn_positive);

        findViewById(R.id.appUpdate_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setDialogWindowAttr(Dialog dlg) {
        Window window = dlg.getWindow();

        if (window == null) {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The margin is a fraction of screen width: 24 dp at density 3 on a 1080 px screen gives
        // 72 / 1080 ≈ 0.067. The float cast keeps integer division from yielding 0.
        lp.horizontalMargin = (float) DimensionUtils.dp2px(getContext(), 24)
                / getContext().getResources().getDisplayMetrics().widthPixels;

        dlg.getWindow().setAttributes(lp);
    }

    public void setUpdateContent(String updateContent) {
        // 每个分号后换行
        String result = updateContent;
        if(!TextUtils.isEmpty(result)) {
            // Example: "a;b" becomes "a;\nb". Null or empty text is passed to setText unchanged.
            result = result.replace(";", ";\n");
        }
        mContentTextView.setText(result);
    }

    public void setUpdateBtnClickListener(View.OnClickListener listener) {
        // A null listener is ignored, leaving any earlier one in place.
        if(listener != null) {
            mUpdateBtn.setOnClickListener(listener);
        }
    }
}
