package app.ralnovan.assistant.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.helper.ActivityHelper;

/**
 * An activity whose content is a {@link TabViewController}: pages with a tab bar at the bottom.
 * Subclasses add the tabs in {@link #onCreateTabs(TabViewController)}.
 */
public abstract class TabActivity extends AppCompatActivity {

    protected TabViewController mTabViewController;
    private final ActivityHelper mBackHelper = new ActivityHelper();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabViewController = new TabViewController(this, getSupportFragmentManager());
        mTabViewController.setId(R.id.as_tab_view_controller);
        setContentView(mTabViewController);
        onCreateTabs(mTabViewController);
        mTabViewController.commit();
    }

    protected abstract void onCreateTabs(TabViewController tabViewController);

    /**
     * Called when no fragment took the back press.
     * @return true to finish the activity.
     */
    protected boolean shouldOnBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // fragments put over the tabs (the activity's back stack) come first, then the current tab
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (!mBackHelper.dispatchBackPressed(getSupportFragmentManager()))
                super.onBackPressed();
            return;
        }
        if (mTabViewController != null && mTabViewController.performOnBackPressed())
            return;
        if (shouldOnBack())
            finish();
    }
}
