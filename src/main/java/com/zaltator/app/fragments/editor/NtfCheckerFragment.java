/*
 * Dialog that edits the notification mask with a title and a CircleChecker holding one item per
 * bit. The checker is filled from the model's ancsMask once the activity exists. On confirm, the
 * checked mask is read back, stored in the model and passed to AncsHelper.setAncsMask before the
 * base class finishes.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ralnovan.ancs.AncsHelper;

import com.zaltator.app.widgets.CircleChecker;

public class NtfCheckerFragment extends EditorDialogFragment
{

    public NtfCheckerCellModel ntfCheckerCellModel;

    private TextView mTitleTV;
    private CircleChecker mCircleChecker;

    @Override
    protected void loadContentLayout() {
        this.mTitleTV = createDefaultTitleTextView(getContext());
        mContentLayout.addView(this.mTitleTV, -1, -2);

        mCircleChecker = new CircleChecker(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // These margins are raw pixel values, not dp.
        params.topMargin = 16;
        params.rightMargin = 16;
        params.leftMargin = 16;
        mContentLayout.addView(mCircleChecker, params);
        // Items are added for bits 0 to 3 and 6 to 10; bits 4 and 5 get no item.
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1 << 1));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1 << 2));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1 << 3));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1 << 6));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1 << 7));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1 << 8));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1 << 9));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1 << 10));
        mCircleChecker.requestLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a model, neither the title nor the check mask is set here.
        if (ntfCheckerCellModel != null) {
            mTitleTV.setText(ntfCheckerCellModel.getTitleText());
            mCircleChecker.setCheckMask(ntfCheckerCellModel.ancsMask);
        }
    }

    @Override
    protected void onPositiveAction() {
        // The model is updated before the mask is saved through AncsHelper, so both hold the same
        // value.
        ntfCheckerCellModel.ancsMask = mCircleChecker.getCheckMask();
        AncsHelper.setAncsMask(getContext(), ntfCheckerCellModel.ancsMask);
        super.onPositiveAction();
    }
}
