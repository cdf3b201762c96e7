package app.ralnovan.assistant.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.widget.NavigationBar;

import java.lang.ref.WeakReference;

/**
 * Base of every screen: builds its view (from {@link #getLayoutId()} or in code, with an optional
 * {@link NavigationBar} on top), tells when it appears to and disappears from the user, and works
 * with the {@link NavigationFragment} it was pushed to: results by request code, back presses,
 * the bottom bar of the tab it lives in and the push/pop animations.
 */
public abstract class ASFragment extends Fragment {

    private static final long ANIMATION_DURATION = 300;
    private static final float PARALLAX = 0.3f;

    protected View mContentView;
    protected boolean mHidesBottomBarWhenPushed = false;
    protected WeakReference<ITabBarHost> mTabBarHostWeak;

    private NavigationBar mNavigationBar;
    private boolean mHidesBackButton = false;
    private String mBackStackName;
    private boolean mViewAppeared = false;

    private int mRequestCode;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Bundle mResultData;
    private ASFragment mFragmentCallback;

    private boolean mOpenEnterAnimated = true;
    private boolean mOpenExitAnimated = true;
    private boolean mCloseEnterAnimated = true;
    private boolean mCloseExitAnimated = true;

    /* VIEW */

    /** @return the layout of this screen, or 0 to build it in {@link #onCreateViewInProgram(ViewGroup, Bundle)}. */
    @LayoutRes
    protected int getLayoutId() {
        return 0;
    }

    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        View content = layoutId != 0 ? inflater.inflate(layoutId, container, false)
                : onCreateViewInProgram(container, savedInstanceState);
        if (shouldCreateNavigationBar()) {
            mNavigationBar = onCreateNavigationBar();
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(mNavigationBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (content != null)
                layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            content = layout;
        }
        mContentView = content;
        return content;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mNavigationBar != null) {
            onNavigationBarCreated(mNavigationBar);
            NavigationFragment navigationFragment = getNavigationFragment();
            if (navigationFragment != null)
                navigationFragment.configureNavigationBar(this);
        }
        onViewCreated();
    }

    /** Called once the view exists: {@link #findViewById(int)} works from here on. */
    protected void onViewCreated() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContentView = null;
        mNavigationBar = null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mContentView == null ? null : (T) mContentView.findViewById(id);
    }

    /* NAVIGATION BAR */

    protected boolean shouldCreateNavigationBar() {
        return false;
    }

    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(requireContext());
    }

    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
    }

    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    /** The bar that the {@link NavigationFragment} keeps above all its children, if it has one. */
    @Nullable
    public NavigationBar getSupportNavigationBar() {
        NavigationFragment navigationFragment = getNavigationFragment();
        return navigationFragment != null ? navigationFragment.getSupportNavigationBar() : null;
    }

    public boolean shouldHideSupportNavigationBar() {
        return false;
    }

    public boolean isHidesBackButton() {
        return mHidesBackButton;
    }

    public void setHidesBackButton(boolean hides) {
        mHidesBackButton = hides;
    }

    /* APPEARANCE */

    /** The fragment became visible to the user (resumed, shown, current page, and its parent visible). */
    protected void onViewAppeared() {
    }

    protected void onViewDisappeared() {
    }

    public boolean isViewAppeared() {
        return mViewAppeared;
    }

    private boolean isVisibleToUser() {
        if (!isResumed() || isHidden() || !getUserVisibleHint())
            return false;
        Fragment parent = getParentFragment();
        if (parent instanceof ASFragment)
            return ((ASFragment) parent).mViewAppeared;
        return parent == null || (parent.isResumed() && !parent.isHidden() && parent.getUserVisibleHint());
    }

    private void updateAppearance() {
        boolean visible = isVisibleToUser();
        if (visible == mViewAppeared)
            return;
        mViewAppeared = visible;
        if (visible)
            onViewAppeared();
        else
            onViewDisappeared();
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof ASFragment)
                    ((ASFragment) child).updateAppearance();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAppearance();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateAppearance();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateAppearance();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateAppearance();
    }

    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(action);
    }

    /** The arguments bundle, created and set when the fragment has none yet. */
    @NonNull
    public Bundle Arguments() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    /* NAVIGATION */

    /** The tag and back stack name of this fragment: its class name made unique. */
    public String getBackStackName() {
        if (mBackStackName == null)
            mBackStackName = getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
        return mBackStackName;
    }

    /** The id of the view that holds this fragment's child fragments. */
    public int getChildContainerId() {
        return mContentView != null ? mContentView.getId() : View.NO_ID;
    }

    /** The nearest {@link NavigationFragment} among the parents, or null. */
    @Nullable
    public NavigationFragment getNavigationFragment() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof NavigationFragment)
                return (NavigationFragment) parent;
            parent = parent.getParentFragment();
        }
        return null;
    }

    @NonNull
    public NavigationFragment requireNavigationFragment() {
        NavigationFragment navigationFragment = getNavigationFragment();
        if (navigationFragment == null)
            throw new IllegalStateException("Fragment " + this + " is not attached to a NavigationFragment.");
        return navigationFragment;
    }

    public boolean isAttachedToNavigationFragment() {
        return getNavigationFragment() != null;
    }

    /** @return true if the back press was consumed. */
    public boolean onBackPressed() {
        return dispatchChildBackPressed();
    }

    protected boolean dispatchChildBackPressed() {
        return false;
    }

    /** Closes this screen: popped from its NavigationFragment, or from the back stack it is on top of. */
    public void finish() {
        NavigationFragment navigationFragment = getNavigationFragment();
        if (navigationFragment != null) {
            navigationFragment.popFragment(true);
            return;
        }
        if (!isAdded())
            return;
        FragmentManager fm = getParentFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0 && getBackStackName().equals(fm.getBackStackEntryAt(count - 1).getName()))
            fm.popBackStack();
    }

    /* RESULTS */

    public void presentFragmentForResult(int requestCode, @NonNull ASFragment fragment) {
        requireNavigationFragment().pushFragmentForResult(requestCode, fragment, true);
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public void setFragmentCallback(ASFragment callback) {
        mFragmentCallback = callback;
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, @Nullable Bundle data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    /** Receives the result of a fragment pushed for result, when that fragment finishes. */
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
    }

    /** Called by the NavigationFragment before this fragment is popped; hands the result back. */
    @CallSuper
    protected void onFinish() {
        ASFragment callback = mFragmentCallback;
        mFragmentCallback = null;
        if (callback != null)
            callback.onFragmentResult(mRequestCode, mResultCode, mResultData);
    }

    /* BOTTOM BAR */

    public void setHidesBottomBarWhenPushed(boolean hides) {
        mHidesBottomBarWhenPushed = hides;
    }

    public void setupTabBarHost(ITabBarHost host) {
        mTabBarHostWeak = new WeakReference<>(host);
    }

    @Nullable
    public TabBar getBottomBar() {
        ITabBarHost host = mTabBarHostWeak != null ? mTabBarHostWeak.get() : null;
        return host != null ? host.getTabBar() : null;
    }

    public boolean hasBottomBar() {
        return getBottomBar() != null;
    }

    /* ANIMATIONS */

    public void setOpenEnterAnimated(boolean animated) {
        mOpenEnterAnimated = animated;
    }

    public void setOpenExitAnimated(boolean animated) {
        mOpenExitAnimated = animated;
    }

    public void setCloseEnterAnimated(boolean animated) {
        mCloseEnterAnimated = animated;
    }

    public void setCloseExitAnimated(boolean animated) {
        mCloseExitAnimated = animated;
    }

    /** Start and end of the horizontal slide, in widths: push slides in from the right, pop back out to it. */
    private static float[] slideFractions(int transit, boolean enter) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            return enter ? new float[]{1f, 0f} : new float[]{0f, -PARALLAX};
        return enter ? new float[]{-PARALLAX, 0f} : new float[]{0f, 1f};
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        boolean animated;
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            animated = enter ? mOpenEnterAnimated : mOpenExitAnimated;
        else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            animated = enter ? mCloseEnterAnimated : mCloseExitAnimated;
        else
            return super.onCreateAnimator(transit, enter, nextAnim);
        float[] fractions = slideFractions(transit, enter);
        float width = getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator animator = ObjectAnimator.ofFloat((View) null, View.TRANSLATION_X,
                fractions[0] * width, fractions[1] * width);
        animator.setDuration(animated ? ANIMATION_DURATION : 0);
        return animator;
    }

    /** The animation of the bottom (or support) bar when this fragment is pushed or popped; null for none. */
    @Nullable
    public Animation onCreateBottomBarAnimation(int transit, boolean enter, boolean animated) {
        if (!animated)
            return null;
        float[] fractions = slideFractions(transit, enter);
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fractions[0], Animation.RELATIVE_TO_SELF, fractions[1],
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }
}
