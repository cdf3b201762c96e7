/*
 * Hosts a bottom tab bar over swipeable pages by using a TabViewController as its whole view.
 * Subclasses register tabs in onCreateTabs, which runs once the activity exists and before commit
 * builds the pager adapter, and back presses reach the current tab's fragment first.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class TabFragment extends ASFragment {

    protected TabViewController mTabViewController;

    /**
     * No layout resource id is given; the view is built in code by onCreateViewInProgram.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTabViewController = new TabViewController(getContext(), getChildFragmentManager());
        return mTabViewController;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onCreateTabs(mTabViewController);

        mTabViewController.commit();
    }

    protected abstract void onCreateTabs(TabViewController controller);

    @Override
    public boolean onBackPressed() {
        return mTabViewController.performOnBackPressed() || super.onBackPressed();
    }
}
