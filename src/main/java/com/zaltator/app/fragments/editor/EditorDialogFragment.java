package com.zaltator.app.fragments.editor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ralnovan.assistant.fragment.ASFragment;

import com.zaltator.app.assistant.Dimens;
import com.shirajo.ctfit.R;

/**
 * 对话框式编辑器的基类：上方内容区，下方取消、确定按钮；确定时把结果交给打开它的页面。
 */
public class EditorDialogFragment extends DialogFragment {
    protected LinearLayout mContentLayout;
    protected View mNegativeButton;
    protected View mPositiveButton;
    protected Bundle mResultData;

    private TextView mTitleTextView;
    private int mRequestCode;
    private ASFragment mTarget;

    /**
     * Only the top padding is set, so the title sits directly on the content below it.
     */
    public static TextView createDefaultTitleTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);
        int padding = Dimens.dp16(context);
        textView.setPadding(padding, padding, padding, 0);
        return textView;
    }

    /**
     * The params are FrameLayout.LayoutParams, so this button only lays out as intended inside a
     * FrameLayout.
     */
    public static ImageButton nextButton(Context context, int offset) {
        return pageButton(context, R.drawable.ic_editor_next, R.string.btn_next, Gravity.END, offset);
    }

    public static ImageButton preButton(Context context, int offset) {
        return pageButton(context, R.drawable.ic_editor_pre, R.string.btn_previous, Gravity.START, offset);
    }

    private static ImageButton pageButton(Context context, int drawableRes, int wordRes, int gravity, int offset) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(drawableRes);
        button.setContentDescription(context.getText(wordRes));
        button.setBackground(null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL);
        // The offset becomes a margin only on the edge the button is pinned to: the start margin
        // for START, the end margin for END.
        params.setMarginStart(gravity == Gravity.START ? offset : 0);
        params.setMarginEnd(gravity == Gravity.END ? offset : 0);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * target must not be null, since its parent fragment manager is used for show(). The result
     * goes to target.onFragmentResult with this requestCode.
     */
    public void showForResult(int requestCode, ASFragment target) {
        mRequestCode = requestCode;
        mTarget = target;
        show(target.getParentFragmentManager(), getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout = new LinearLayout(getContext());
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(mContentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Called after mContentLayout is attached, so subclasses fill an empty, already-placed
        // content area.
        loadContentLayout();
        // Overrides must assign both mNegativeButton and mPositiveButton; the next lines add them
        // to the layout without a null check.
        loadActionLayout();
        LinearLayout actionLayout = new LinearLayout(getContext());
        // Zero width and weight 1 on both buttons splits the row into two equal halves.
        actionLayout.addView(mNegativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actionLayout.addView(mPositiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rootLayout.addView(actionLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return rootLayout;
    }

    protected void loadContentLayout() {
    }

    protected void loadActionLayout() {
        Button negativeButton = new Button(getContext());
        negativeButton.setText(R.string.btn_cancel);
        negativeButton.setOnClickListener(v -> dismiss());
        mNegativeButton = negativeButton;
        Button positiveButton = new Button(getContext());
        positiveButton.setText(R.string.btn_sure);
        positiveButton.setOnClickListener(v -> onPositiveAction());
        mPositiveButton = positiveButton;
    }

    /** 默认标题，首次取用时加在内容区顶部 */
    public TextView getTitleTextView() {
        // Needs mContentLayout, so call it only after onCreateView. Index 0 keeps the title on top
        // even if content was added first.
        if (mTitleTextView == null) {
            mTitleTextView = createDefaultTitleTextView(getContext());
            mContentLayout.addView(mTitleTextView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return mTitleTextView;
    }

    /**
     * mResultData is passed as is and may be null. With no target, the dialog just dismisses.
     */
    protected void onPositiveAction() {
        if (mTarget != null) {
            mTarget.onFragmentResult(mRequestCode, Activity.RESULT_OK, mResultData);
        }
        dismiss();
    }
}
