/*
 * Shows a static help page from the fragment_unable_connect layout, with a titled navigation bar
 * that fills the status bar and with the support navigation bar hidden.
 */
package com.zaltator.app.fragments.supper;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.shirajo.ctfit.R;

public class UnableConnectFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unable_connect;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.supper_connect);
        bar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }


}
