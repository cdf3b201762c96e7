/*
 * Dialog for editing the remark name of a track identified by its record time. create stores the
 * time and current name in the arguments, and onCreate reads them back; loadContentLayout then
 * builds a title, a grey tip line showing that time and an edit field prefilled with the name. On
 * the positive action the edited text and the time are packed into the result bundle before the
 * base class's handling runs.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.fragments.editor.EditorDialogFragment;
import com.shirajo.ctfit.R;

public class RemarkEditorFragment extends EditorDialogFragment {
    private static final String ARGUMENT_DATE = "ARGUMENT_DATE";
    /**
     * Public so that whoever receives the result bundle can read the edited name under this key;
     * the date goes into the same bundle under the private key.
     */
    public static final String ARGUMENT_MARK_NAME = "ARGUMENT_MARK_NAME";

    /**
     * Stays 0 when no arguments exist; it is passed to DateFormat.format as epoch milliseconds.
     */
    private long mTrackDate = 0;
    private String mMarkName = null;

    private EditText mEditText;
    private TextView mTipTv;

    public static RemarkEditorFragment create(long date, String name){
        RemarkEditorFragment instance = new RemarkEditorFragment();
        Bundle bundle = instance.getArguments();
        // A newly constructed fragment has no arguments, so a fresh Bundle is attached before the
        // values are put in.
        if (bundle == null) {
            bundle = new Bundle();
            instance.setArguments(bundle);
        }
        bundle.putLong(ARGUMENT_DATE, date);
        bundle.putString(ARGUMENT_MARK_NAME, name);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null){
            mTrackDate = bundle.getLong(ARGUMENT_DATE);
            mMarkName= bundle.getString(ARGUMENT_MARK_NAME);
        }
    }

    @Override
    protected void loadContentLayout() {
        TextView titleTv = createDefaultTitleTextView(getContext());
        titleTv.setBackgroundResource(R.color.color_agps_result_header_bg);
        titleTv.setText(R.string.agps_remark_name);
        mContentLayout.addView(titleTv);

        mTipTv = new TextView(getContext());
        mTipTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightGray));
        mTipTv.setTextSize(13);
        // The pattern's kk gives the hour as 1 to 24, so a record at midnight shows as 24:00:00.
        mTipTv.setText(TextUtils.concat(getString(R.string.agps_record), ": ", DateFormat.format("yyyy-MM-dd kk:mm:ss", mTrackDate)));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The chained assignment gives left, right and top the same 16dp, leaving the bottom
        // margin at 0.
        params.leftMargin = params.rightMargin = params.topMargin = Dimens.dp16(getContext());
        mContentLayout.addView(mTipTv, params);

        int padding = Dimens.dp8(getContext());
        mEditText = new EditText(getContext());
        mEditText.setBackgroundColor(0xffefeff4);
        mEditText.setHint(R.string.agps_remark_hint);
        // A null name leaves the field empty so only the hint shows.
        mEditText.setText(mMarkName);
        mEditText.setPadding(padding, padding, padding, padding);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = Dimens.dp16(getContext());
        // The top margin reuses the 8dp padding value, half the tip line's 16dp.
        params.topMargin = padding;
        mContentLayout.addView(mEditText, params);
    }

    @Override
    protected void loadActionLayout() {
        super.loadActionLayout();
        mNegativeButton.setBackgroundResource(R.drawable.agps_btn_dialog_cancel);
        mPositiveButton.setBackgroundResource(R.drawable.agps_btn_dialog_save);
    }

    @Override
    protected void onPositiveAction() {
        // The text is read at the moment of confirmation, so an empty field yields an empty name
        // rather than the old one.
        mMarkName = mEditText.getText().toString();
        mResultData = new Bundle();
        mResultData.putLong(ARGUMENT_DATE, mTrackDate);
        mResultData.putString(ARGUMENT_MARK_NAME, mMarkName);
        // The result bundle is filled before the superclass call so it is already in place when
        // the base positive handling runs.
        super.onPositiveAction();
    }
}
