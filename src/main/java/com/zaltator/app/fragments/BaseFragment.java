/*
 * A base fragment that links a layout's title bar to three overridable click hooks and offers one
 * reusable progress dialog. `onAttach` caches the activity and fragment manager for subclasses.
 * The title bar is looked up by id in both view-created callbacks, and the standard callback also
 * sets its status-bar fill and makes this fragment its delegate. By default the left button pops
 * the fragment, using the navigation fragment when attached and back-press otherwise.
 */
package com.zaltator.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ralnovan.assistant.fragment.ASFragment;

import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.protocol.core.BHDataManager;
import com.shirajo.ctfit.R;

/**
 * Subclasses get click routing by overriding `onLeftTitleClicked`, `onMainTitleClicked` and
 * `onRightTitleClicked` rather than by handling the title bar themselves.
 */
public abstract class BaseFragment extends ASFragment
        implements UITitleBar.ITitleBarDelegate{


    protected Activity mActivity;
    protected UITitleBar titleBar;
    protected ProgressDialog progressDialog = null;
    protected FragmentManager fragmentManager;
    protected FragmentActivity fragmentActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields hold the same activity; they are filled on attach so subclasses can use them
        // in later callbacks.
        mActivity = getActivity();

        fragmentActivity = getActivity();
        fragmentManager = getFragmentManager();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        titleBar = findViewById(R.id.fragment_base_titleBar);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up again only if the `ASFragment` hook has not already set it; a layout without
        // this id leaves the title bar unconfigured.
        if (titleBar == null) {
            titleBar = findViewById(R.id.fragment_base_titleBar);
        }
        if (titleBar != null) {

            titleBar.setFillStatusBar(true);

            titleBar.setTitleBarDelegate(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives subclasses a hook that runs after the activity is created.
        onFragmentCreated();
    }

    public void showProgressWithMessage(int rsId) {
        showProgressWithMessage(rsId,true);
    }

    public void showProgressWithMessage(int rsId,boolean cancelable) {
        // One dialog is created lazily and reused; the cancelable flag is updated on every call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.setCancelable(cancelable);

        // If the dialog is already showing, its message stays unchanged; use
        // `changeProgressDialogMessage` to update it.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(rsId));
            progressDialog.show();
        }
    }

    public void changeProgressDialogMessage(int rsId) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(rsId));
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public BHDataManager getDataManager(){
        return BHDataManager.getInstance();
    }

    public void onPageSelected() {

    }

    public void onPageDeselected() {

    }

    protected void onMainTitleClicked() {

    }

    protected void onRightTitleClicked() {

    }

    protected void onLeftTitleClicked() {

        // Default back behaviour for the left button; subclasses that override this hook replace
        // it.
        popOut();
    }

    protected void onFragmentCreated() {}


    protected int getColor(int colorId) {
        return ContextCompat.getColor(requireContext(), colorId);
    }

    protected Drawable getDrawable(int resourceId) {
        // Uses `requireContext`, so this throws `IllegalStateException` when called while the
        // fragment is not attached.
        return ContextCompat.getDrawable(requireContext(), resourceId);
    }

    @Override
    public void didClickedTitle(View titleBar, int clickedType) {

        // 1: 标题, 2: 左侧按钮, 4: 右侧按钮
        switch (clickedType) {
            case UITitleBar.LEFT:
                onLeftTitleClicked();
                break;
            case UITitleBar.TITLE:
                onMainTitleClicked();
                break;
            case UITitleBar.RIGHT:
                onRightTitleClicked();
                break;
        }
    }

    public void popOut(){
        // Pops with the flag `true` inside a navigation fragment; otherwise it falls back to the
        // back-press path.
        if(isAttachedToNavigationFragment()){
            requireNavigationFragment().popFragment(true);
        }else{
            onBackPressed();
        }
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        // Declines the navigation bar; the title bar comes from the layout instead.
        return false;
    }
}
