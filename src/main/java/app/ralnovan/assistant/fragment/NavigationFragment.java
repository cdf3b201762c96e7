/*
 * Hosts a stack of child ASFragments inside a swipe-back container and works like a navigation
 * controller. The root fragment is added first, at the bottom of the child back stack.
 * pushFragment, popFragment and popToFragment then change that stack, keep mCurTopFragment in
 * step, and show or hide an optional bottom tab bar and an optional support navigation bar for the
 * fragment that becomes visible. NavigationLayout sets child margins around those bars and decides
 * who gets swipe gestures, and NavSwipeBackListener slides the previous fragment and the bars
 * during a drag and pops when the drag completes. A back stack listener, registered only between
 * onResume and onPause, refreshes the top fragment, shows the tab bar on return to the root, and
 * finishes this fragment when the stack empties.
 */
package app.ralnovan.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.anims.SimpleAnimationListener;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.utils.ViewUtils;
import app.ralnovan.assistant.widget.NavigationBar;
import app.ralnovan.assistant.widget.SwipeBackLayout;

public class NavigationFragment extends ASFragment{

    private static final String TAG = "NavigationFragment";
    private static final boolean DEFAULT_SWIPE_BACK_ENABLE = true;
    private static final float DEFAULT_PARALLAX = 0.3f;

    private NavigationBar mSupportNavigationBar = null;
    private NavigationLayout mNavigationLayout = null;

    private ASFragment mRootFragment = null;
    /**
     * Tracked by hand and assigned before each transaction commits, because commits and pops run
     * later and the fragment manager's view of the top lags behind. NavigationLayout reads it
     * while views are added.
     */
    private ASFragment mCurTopFragment = null;

    private Drawable mBackIcon;
    private CharSequence mBackTitle;
    private boolean mAutoCreateBackButton = true;

    /**
     * Fraction of the previous fragment's width that it is shifted left while it is revealed by a
     * swipe. 0.3 means it starts 30% of its width off to the left.
     */
    private float mSwipeParallax = DEFAULT_PARALLAX;

    /**
     * The fragment which you pass as the {@code rootFragment} argument will be wrapped in a new {@link NavigationFragment}.
     * @param rootFragment the fragment which is about to be wrapped
     * @return a new {@link NavigationFragment}
     */
    public static NavigationFragment wrapWithRootFragment(@NonNull ASFragment rootFragment) {
        NavigationFragment fragment = new NavigationFragment();
        fragment.setRootFragment(rootFragment);
        return fragment;
    }

    /* Basic lifecycle stuff */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag belongs to the navigation fragment itself. When mForceHideBottomBarWhenPushed
        // is true, shouldShowBottomBar reads this value in place of each child's own flag.
        setHidesBottomBarWhenPushed(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected final int getLayoutId() {
        // Returns 0 and is final; the view here is built in code by onCreateViewInProgram.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mNavigationLayout = new NavigationLayout(getContext());
        // A generated id is needed because getChildContainerId returns this id, and every child
        // transaction adds its fragment into this layout.
        mNavigationLayout.setId(View.generateViewId());
        mNavigationLayout.setSwipeEnable(true);
        mNavigationLayout.addSwipeListener(new NavSwipeBackListener());
        return mNavigationLayout;
    }

    @Override
    @CallSuper
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) { // 第一次创建
            if (mRootFragment != null) {
                setupRootFragment(mRootFragment);
            }
        } else { // 其它情况：资源被释放
            // The fields are not saved with the instance state, so root and top are rebuilt from
            // the restored child back stack.
            mRootFragment = fetchRootFragment();
            mCurTopFragment = getTopFragment();
        }
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        // The listener is attached only while resumed, so back stack changes made while paused do
        // not update mCurTopFragment or trigger finish() through it.
        getChildFragmentManager().addOnBackStackChangedListener(childBackStackListener);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
    }

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(childBackStackListener);
    }

    @Override
    public boolean onBackPressed() {
        if (dispatchChildBackPressed())
            return true;
        else
            return super.onBackPressed();
    }

    @Override
    protected boolean dispatchChildBackPressed() {
        // With one entry only the root is left, so this returns false and the parent's handling
        // applies. Otherwise the top fragment may consume the press itself; if it does not, the
        // top is popped with animation, and the press counts as handled either way.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            if (!mCurTopFragment.onBackPressed()) {
                popFragment(true);
            }
            return true;
        }
        return false;
    }

    public float getSwipeParallax() {
        return mSwipeParallax;
    }

    public void setSwipeParallax(float parallax) {
        mSwipeParallax = parallax;
    }

    //======= END: Basic lifecycle stuff ===============

    private boolean isAttachedToViewPager() {
        return mNavigationLayout.getParent() != null && mNavigationLayout.getParent() instanceof ViewPager;
    }

    private void requestParentDisallowInterceptTouchEvent() {
        // Asking the direct parent to stop intercepting lets this layout keep the horizontal drag
        // when an enclosing ViewPager would otherwise take it.
        ViewParent parent = mNavigationLayout.getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }


    /* Packaging stuff for children fragments to interact with */
    public boolean hasSupportNavigationBar() {
        return (mSupportNavigationBar != null);
    }

    @Nullable
    @Override
    public NavigationBar getSupportNavigationBar() {
        return mSupportNavigationBar;
    }

    public void setSupportNavigationBar(@Nullable NavigationBar supportNavigationBar) {
        mSupportNavigationBar = supportNavigationBar;
    }

    public void setAutoCreateBackButton(boolean auto) {
        mAutoCreateBackButton = auto;
    }

    public Drawable getBackIcon() {
        return mBackIcon;
    }

    public void setBackIcon(Drawable backIcon) {
        mBackIcon = backIcon;
    }

    public CharSequence getBackTitle() {
        return mBackTitle;
    }

    public void setBackTitle(CharSequence backTitle) {
        mBackTitle = backTitle;
    }

    /*package*/void configureNavigationBar(@NonNull ASFragment childFragment) {
        // The back button is added only when auto creation is on, the child is not the root, and
        // the child does not hide it. The bar's existing drawable and title are kept; our icon or
        // the default drawable fills a missing drawable, and mBackTitle fills a missing title only
        // when mBackTitle is non-empty.
        if (mAutoCreateBackButton && childFragment != mRootFragment && !childFragment.isHidesBackButton()) {
            NavigationBar navigationBar = childFragment.getNavigationBar();
            if (navigationBar != null) {
                if (navigationBar.getBackButtonDrawable() == null) {
                    if (mBackIcon != null)
                        navigationBar.setBackButtonDrawable(mBackIcon);
                    else
                        navigationBar.setBackButtonDrawable(R.drawable.as_btn_toolbar_back);
                }
                if (TextUtils.isEmpty(navigationBar.getBackButtonTitle()) && !TextUtils.isEmpty(mBackTitle)) {
                    navigationBar.setBackButtonTitle(mBackTitle);
                }
                // The click pops the top fragment with animation, which is the same as a back
                // press that the child does not consume.
                navigationBar.setBackButtonOnClickListener(onBackListener);
            }
        }
    }

    @Override
    public int getChildContainerId() {
        return mNavigationLayout.getId();
    }


    /* FRAGMENT TRANSACTIONS */
    //======================

    /**
     * When the fragment is recreated by the fragment manager, call this method to get the NavigationFragment's root fragment.<br/>
     * Because NavigationFragment has no *really* root fragment to support used scenarios.
     * @return The root fragment.
     */
    protected ASFragment fetchRootFragment() {
        FragmentManager fm = getChildFragmentManager();
        // Entry 0 is the root because setupRootFragment adds the root first and uses its back
        // stack name both as the fragment tag and as the entry name. Returns null when the stack
        // is empty or no fragment has that tag.
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry bottomEntry = fm.getBackStackEntryAt(0);
            if (fm.findFragmentByTag(bottomEntry.getName()) != null) {
                return (ASFragment) fm.findFragmentByTag(bottomEntry.getName());
            }
        }
        return null;
    }

    /**
     * Assign a fragment as the root fragment(like an adapter).<br>
     * This method should be called before {@link #onActivityCreated(Bundle)}.<br>
     * @param rootFragment the root fragment.
     */
    protected void setRootFragment(@NonNull ASFragment rootFragment) {
        // Only the first call has any effect; later calls keep the root that was set first.
        if (mRootFragment == null) {
            mRootFragment = rootFragment;
        }
    }

    public ASFragment getRootFragment() {
        return mRootFragment;
    }

    private void setupRootFragment(@NonNull ASFragment rootFragment) {
        // mCurTopFragment is set before the commit so that NavigationLayout.willAddView, which
        // runs when the root's view is added, sees the root as the top and sets its margins from
        // it.
        mCurTopFragment = rootFragment;
        rootFragment.setOpenEnterAnimated(false);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The tag and the back stack entry share one name. fetchRootFragment, getPreFragment and
        // popToFragment rely on this to find fragments by entry name.
        ft.add(getChildContainerId(), rootFragment, rootFragment.getBackStackName());
        // The root takes a back stack entry of its own, which is why the pop methods treat a count
        // of 1 as "only the root left" and a count of 0 as "finish".
        ft.addToBackStack(rootFragment.getBackStackName());
        ft.commitAllowingStateLoss();
        // Set after the add so the root always counts as showing the bottom bar.
        rootFragment.setHidesBottomBarWhenPushed(false);
    }

    /**
     * Push a {@link ASFragment} to the navigation controller.
     * @return the identifier of the committed transaction.
     */
    public int pushFragment(@NonNull ASFragment targetFragment, boolean animated) {
        // Order matters: the previous top is hidden in the same transaction, and mCurTopFragment
        // is switched before the commit so the new child's view gets margins for the new top.
        // Returns the commit id from commitAllowingStateLoss, which still commits after the state
        // has been saved.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ASFragment prevFragment = mCurTopFragment;
        ft.hide(prevFragment);
        prevFragment.setOpenExitAnimated(animated);

        mCurTopFragment = targetFragment;
        targetFragment.setOpenEnterAnimated(animated);
        ft.add(getChildContainerId(), targetFragment, targetFragment.getBackStackName());
        ft.addToBackStack(targetFragment.getBackStackName());
        int transactionId = ft.commitAllowingStateLoss();
        // Bar updates compare the old and new top right away, while the fragment change itself
        // runs later.
        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_OPEN, prevFragment, targetFragment, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(FragmentTransaction.TRANSIT_FRAGMENT_OPEN, prevFragment, targetFragment, animated);
        }
        return transactionId;
    }

    public void pushFragmentForResult(int requestCode, @NonNull ASFragment fragment, boolean animated) {
        fragment.setRequestCode(requestCode);
        // The callback must be the current top; it is captured before pushFragment replaces
        // mCurTopFragment.
        fragment.setFragmentCallback(mCurTopFragment);
        pushFragment(fragment, animated);
    }


    /**
     * Pop the top fragment from the navigation controller.<br/>
     * @return true if the topFragment has been popped, false if nothing has been done.
     */
    public boolean popFragment(boolean animated) {
        FragmentManager fm = getChildFragmentManager();
        // Stack size 1 means only the root is left, so it is never popped here. Returns false in
        // that case and true after a pop has been queued.
        if (fm.getBackStackEntryCount() <= 1) {
            Log.d(TAG, "popFragment: disallow popping the root fragment");
            return false;
        }
        ASFragment fragmentToExit = mCurTopFragment;
        fragmentToExit.setCloseExitAnimated(animated);
        fragmentToExit.onFinish();  // Animations should be interrupted().
        fm.popBackStack();
        // popBackStack only queues the pop, so the count has not dropped yet and getPreFragment
        // still returns the entry below the leaving top. With 3 entries it reads index 1, which is
        // the fragment that reappears.
        ASFragment reenterFragment = getPreFragment();
        reenterFragment.setCloseEnterAnimated(animated);
        mCurTopFragment = reenterFragment;

        // when popping at backStack size(onBackToRoot) == 1, perform some animations
        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, fragmentToExit, reenterFragment, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, fragmentToExit, reenterFragment, animated);
        }
        return true;
    }

    public void popToFragment(@NonNull ASFragment targetFragment, boolean animated) {
        String stackName = targetFragment.getBackStackName();
        popToFragment(stackName, animated);
    }

    public void popToFragment(@NonNull String backStackName, boolean animated) {
        FragmentManager fm = getChildFragmentManager();
        // The name is looked up as a fragment tag, which works because push and setup use the back
        // stack name as the tag. Nothing happens when the name is unknown or the target is already
        // on top.
        ASFragment targetFragment = (ASFragment) fm.findFragmentByTag(backStackName);
        if (targetFragment == null) {
            Log.e(TAG, "popToFragment: Fragment with name [" + backStackName + "] is not found in the back stack.");
            return;
        }
        if (targetFragment == mCurTopFragment)
            return;
        targetFragment.setCloseEnterAnimated(animated);

        ASFragment currentFragment = mCurTopFragment;
        currentFragment.setCloseExitAnimated(animated);
        currentFragment.onFinish();
        mCurTopFragment = targetFragment;
        // Flags 0 pops every entry above the named one and keeps the named entry, so the target
        // stays as the new top. Only the current top gets onFinish and the close-exit flag.
        fm.popBackStack(backStackName, 0);
        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, currentFragment, targetFragment, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, currentFragment, targetFragment, animated);
        }
    }

    public void popToRoot(boolean animated) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Nothing happens when only the root is left or no root has been set.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            if (mRootFragment != null)
                popToFragment(mRootFragment, animated);
        }
    }

    public void onBackToRootFragment() {
        // try to show bottom bar if it is hidden.
        if (hasBottomBar()) {
            // Called from the back stack listener when the count reaches 1, so returning to the
            // root brings a hidden tab bar back.
            mTabBarHostWeak.get().showTabBar(true, true);
        }
    }
    
    public ASFragment getTopFragment(){
        // Finds the child fragment by the id of mContentView, which ASFragment supplies, not by
        // back stack order.
        return (ASFragment) getChildFragmentManager().findFragmentById(mContentView.getId());
    }

    public ASFragment getPreFragment() {
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 1) {
            // The top is at count - 1, so the fragment under it is at count - 2. With 2 entries
            // this is index 0, the root. Returns null for 0 or 1 entries.
            int idx = count - 2;    // cur -- pre
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(idx);
            return (ASFragment) fm.findFragmentByTag(entry.getName());
        } else {
            return null;
        }
    }

    /* BOTTOM BAR HANDLING */
    /**
     * <b>THIS EXTREMELY IMPORTANT FLAG WILL DOMINATE ALL CHILDREN.</b>
     * @return whether the tab bar will be hidden after the navigation controller is pushed.
     */
    public boolean isForceHideBottomBarWhenPushed() {
        return mForceHideBottomBarWhenPushed;
    }

    public void setForceHideBottomBarWhenPushed(boolean force) {
        mForceHideBottomBarWhenPushed = force;
    }

    /**
     * Defaults to true, so by default the navigation fragment's own hide flag decides for every
     * non-root child.
     */
    private boolean mForceHideBottomBarWhenPushed = true;

    private int getTabBarHeight() {
        return hasBottomBar() ? mTabBarHostWeak.get().getTabBarHeight() : 0;
    }

    private boolean shouldShowBottomBar(ASFragment targetFragment) {
        if (targetFragment == mRootFragment) {
            return true;
        }
        // The root always shows the bar. Example: with force true and this fragment's flag set to
        // true in onCreate, every non-root child returns false and hides the bar. With force
        // false, each child's own flag decides.
        return mForceHideBottomBarWhenPushed ? !mHidesBottomBarWhenPushed : !targetFragment.mHidesBottomBarWhenPushed;
    }

    private boolean needsShowBottomBar(ASFragment targetFragment) {
        // True only when the bar is hidden and the target wants it. needsHideBottomBar is the
        // mirror case: the bar is showing and a non-root target does not want it. When both are
        // false the bar is left as it is.
        return getBottomBar().isHidden() && (targetFragment == mRootFragment || shouldShowBottomBar(targetFragment));
    }

    private boolean needsHideBottomBar(ASFragment targetFragment) {
        return !getBottomBar().isHidden() && (targetFragment != mRootFragment && !shouldShowBottomBar(targetFragment));
    }

    private void updateBottomBar(int transit, ASFragment prevFragment, ASFragment currentFragment, boolean animated) {
        // Showing uses the entering fragment's animation, and hiding uses the leaving fragment's
        // animation. Either animation may be null, and it is passed as is to the tab bar host.
        if (needsShowBottomBar(currentFragment)) {
            Animation anim = currentFragment.onCreateBottomBarAnimation(transit, true, animated);
            mTabBarHostWeak.get().showTabBar(true, anim);
        } else if (needsHideBottomBar(currentFragment)) {
            Animation anim = prevFragment.onCreateBottomBarAnimation(transit, false, animated);
            if (anim != null)
                anim.setAnimationListener(new SimpleAnimationListener() {
                    // The bar is captured when the listener is created, so the view that gets GONE
                    // at the end is the one that was hidden.
                    final TabBar target = getBottomBar();
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                });
            mTabBarHostWeak.get().showTabBar(false, anim);
        }
    }

    /* SUPPORT NAVIGATION BAR */
    private int getSupportNavBarHeight() {
        if (mSupportNavigationBar == null)
            return 0;
        // A height of 0 means the bar has not been laid out yet. Measuring with UNSPECIFIED gives
        // its natural height, so margins can be set before the first layout.
        if (mSupportNavigationBar.getHeight() == 0)
            mSupportNavigationBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mSupportNavigationBar.getMeasuredHeight();
    }

    private boolean shouldShowSupportNavBar(ASFragment targetFragment) {
        return !targetFragment.shouldHideSupportNavigationBar();
    }

    private boolean needsShowSupportNavBar(ASFragment targetFragment) {
        // Reads mSupportNavigationBar without a null check, so callers test
        // hasSupportNavigationBar first. True when the bar is not VISIBLE and the target does not
        // ask to hide it.
        return !(mSupportNavigationBar.getVisibility() == View.VISIBLE) && !targetFragment.shouldHideSupportNavigationBar();
    }

    private boolean needsHideSupportNavBar(ASFragment targetFragment) {
        // The double negation reduces to "the bar is VISIBLE", so this is true when the bar shows
        // and the target asks to hide it.
        return !(mSupportNavigationBar.getVisibility() != View.VISIBLE) && targetFragment.shouldHideSupportNavigationBar();
    }

    private void animateSupportNavigationBar(int transit, ASFragment prevFragment, ASFragment currentFragment, boolean animated) {
        if (needsShowSupportNavBar(currentFragment)) {
            // The same animation factory used for the bottom bar supplies the top bar's animation.
            // The bar is made visible first so that the animation can run on it.
            Animation anim = currentFragment.onCreateBottomBarAnimation(transit, true, animated);
            mSupportNavigationBar.setVisibility(View.VISIBLE);
            if (anim != null)
                mSupportNavigationBar.startAnimation(anim);
        } else if (needsHideSupportNavBar(currentFragment)) {
            Animation anim = prevFragment.onCreateBottomBarAnimation(transit, false, animated);
            if (anim != null) {
                // When animated, the bar stays visible until the animation ends and is then set
                // GONE. With no animation it is set GONE right away.
                anim.setAnimationListener(new SimpleAnimationListener() {
                    final View target = mSupportNavigationBar;
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                });
                mSupportNavigationBar.startAnimation(anim);
            } else{
                mSupportNavigationBar.setVisibility(View.GONE);
            }

        }
    }

    /* Back Button */
    private View.OnClickListener onBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same path as a back press that the child leaves to the navigation fragment:
            // popFragment refuses to pop the root.
            popFragment(true);
        }
    };

    /* Swipe back stuff */
    private boolean mRootSwipeEnable = DEFAULT_SWIPE_BACK_ENABLE;
    /**
     * Keeps mCurTopFragment in line with the fragment manager after any change, including pops
     * triggered outside these methods.
     */
    private FragmentManager.OnBackStackChangedListener childBackStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getChildFragmentManager();
            int backStackEntryCount = fm.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                mCurTopFragment = getTopFragment();
            }
            // A count of 0 means the root entry itself was popped, so the whole navigation
            // fragment finishes.
            if (backStackEntryCount == 1) {
                onBackToRootFragment();
            } else if (backStackEntryCount == 0) {
                finish();
            }
        }
    };

    public boolean isSwipeBackEnable() {
        return mNavigationLayout != null && mNavigationLayout.isSwipeEnable();
    }

    public void setSwipeBackEnable(boolean enable) {
        if (mNavigationLayout != null)
            mNavigationLayout.setSwipeEnable(enable);
    }

    public boolean isRootSwipeEnable() {
        return mRootSwipeEnable;
    }

    /**
     * Whether the root fragment can be swiped to finish this {@link NavigationFragment}.
     * @param rootSwipeEnable true to allow swiping back from the root fragment
     */
    public void setRootSwipeEnable(boolean rootSwipeEnable) {
        mRootSwipeEnable = rootSwipeEnable;
    }

    class NavigationLayout extends SwipeBackLayout {

        public NavigationLayout(Context context) {
            super(context);
            setEdgeTrackingEnabled(1);
        }

        void willAddView(View child, ViewGroup.LayoutParams params) {
            // params must be FrameLayout.LayoutParams or null; null gets the default layout
            // params.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // Margins come from the current top fragment at the moment of adding. Example: a 56 px
            // tab bar with 0 bottom padding gives bottomMargin 56; when the bar is absent or not
            // wanted the margin is 0.
            if (hasBottomBar() && shouldShowBottomBar(mCurTopFragment)) { // avoid the bottom bar overlaps the bar.
                lp.bottomMargin = getTabBarHeight() + getPaddingBottom();
            } else {
                lp.bottomMargin = 0;
            }
            if (hasSupportNavigationBar() && shouldShowSupportNavBar(mCurTopFragment)) {
                lp.topMargin = getSupportNavBarHeight() + getPaddingTop();
            } else {
                lp.topMargin = 0;
            }
            child.setLayoutParams(lp);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            willAddView(child, params);
            // willAddView has replaced the child's params, so those are passed on in place of the
            // original ones.
            super.addView(child, index, child.getLayoutParams());
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Inside a ViewPager, a non-root top keeps the gesture by stopping the pager from
            // intercepting, while the root returns false so the pager can page. Outside a pager,
            // the root gives up the gesture only when root swipe is disabled.
            if (isAttachedToViewPager()) {
                if (mCurTopFragment != mRootFragment) {
                    requestParentDisallowInterceptTouchEvent();
                    return super.onInterceptTouchEvent(ev);
                }
                return false;
            } else if (mCurTopFragment == mRootFragment && !mRootSwipeEnable) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isAttachedToViewPager()) {
                if (mCurTopFragment != mRootFragment) {
                    requestParentDisallowInterceptTouchEvent();
                    super.onTouchEvent(event);
                    // Returning true keeps the rest of the gesture coming to this layout even if
                    // the swipe logic would not consume it.
                    return true;
                }
                return false;
            } else if (mCurTopFragment == mRootFragment && !mRootSwipeEnable) {
                return false;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the previous fragment and the bars along with a swipe-back drag. On a completed drag
     * it pops the top fragment; a cancelled drag undoes the preparation.
     */
    class NavSwipeBackListener extends SwipeBackLayout.SimpleSwipeBackListener {

        // Fields for bar's movement
        int mBottomBarMovement = MOVE_NONE;
        int mTopBarMovement = MOVE_NONE;
        static final int MOVE_NONE = 0;
        static final int MOVE_ENTER = 1;
        static final int MOVE_EXIT = 2;

        /**
         * The tab bar's elevation before the swipe, restored by bringTabBarToFront after it was
         * lowered to -1.
         */
        float mOriginalElevation;

        ASFragment preFragment = null;
        View preFragmentView = null;

        private void checkBarsMovement(ASFragment fragmentToEnter) {
            mBottomBarMovement = MOVE_NONE;
            if (hasBottomBar() && fragmentToEnter != null) {
                TabBar bottomBar = mTabBarHostWeak.get().getTabBar();
                // Elevation is saved before any change so that both a reset and a finish can
                // restore it.
                mOriginalElevation = bottomBar.getElevationCompat();
                boolean showing = !bottomBar.isHidden();
                boolean shouldShow = shouldShowBottomBar(fragmentToEnter);
                // Example: the bar is showing and the fragment underneath hides it, giving
                // MOVE_EXIT, so the bar slides away with the top. If the bar is hidden and the
                // fragment underneath wants it, the result is MOVE_ENTER.
                if (showing && !shouldShow)
                    // should hide the bottom bar, so when swiping it should be moved.
                    mBottomBarMovement = MOVE_EXIT;
                else if (!showing && shouldShow)
                    // should show the bar.
                    mBottomBarMovement = MOVE_ENTER;
            }
            mTopBarMovement = MOVE_NONE;
            if (hasSupportNavigationBar() && fragmentToEnter != null) {
                if (needsShowSupportNavBar(fragmentToEnter)) {
                    mTopBarMovement = MOVE_ENTER;
                } else if (needsHideSupportNavBar(fragmentToEnter)) {
                    mTopBarMovement = MOVE_EXIT;
                }
            }
        }

        private void bringTabBarToFront(TabBar tabBar) {
            // From Lollipop on, the z-order comes from elevation, so a negative value draws the
            // bar under sibling views; older versions reorder the view instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                tabBar.setElevationCompat(mOriginalElevation);
            else
                tabBar.bringToFront();
        }

        private void sendTabBarToBack(TabBar tabBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                tabBar.setElevationCompat(-1);
            else
                tabBar.sendToBack();
        }

        @Override
        public void onSwipeStarted(int edgeFlags) {
            // prepare to move to left
            preFragment = getPreFragment();
            if (preFragment != null && preFragment.getView() != null) {
                preFragmentView = preFragment.getView();
                preFragmentView.setVisibility(View.VISIBLE);
            }
            checkBarsMovement(preFragment);
            // An entering bar is made visible but placed behind the dragged top fragment, so it
            // appears only as the top moves away. An exiting top bar is brought in front so it
            // moves with the top.
            if (mBottomBarMovement == MOVE_ENTER) {
                TabBar bar = getBottomBar();
                bar.setVisibility(View.VISIBLE);
                sendTabBarToBack(bar);
            }
            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.setVisibility(View.VISIBLE);
                ViewUtils.sendToBack(mSupportNavigationBar);
            } else if (mTopBarMovement == MOVE_EXIT) {
                ViewUtils.bringToFront(mSupportNavigationBar);
            }
        }

        @Override
        public void onSwipePositionChanged(@NonNull View target, int left, int top, float progress) {
            float translationX = 0;
            if (progress > 0 && preFragmentView != null) {
                // Example: width 1080, progress 0.5 and parallax 0.3 give -1080 × 0.5 × 0.3 =
                // -162, and at progress 1 the offset is 0. Math.min keeps the offset at or left of
                // 0, and at progress 0 the offset stays 0.
                translationX = Math.min(0, -preFragmentView.getWidth() * (1 - progress) * mSwipeParallax);
            }
            if (preFragment != null && preFragment.getView() != null) {
                preFragment.getView().setX(translationX);
            }
            if (mBottomBarMovement == MOVE_ENTER) {
                TabBar bar = getBottomBar();
                bar.setX(translationX);
            } else if (mBottomBarMovement == MOVE_EXIT) {
                TabBar bar = getBottomBar();
                bar.setX(target.getX());
            }
            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.setX(translationX);
            } else if (mTopBarMovement == MOVE_EXIT) {
                mSupportNavigationBar.setX(target.getX());
            }
        }

        @Override
        public void onSwipeReset() {
            // hide the preFragmentView view and content.
            if (preFragmentView != null) {
                // A cancelled swipe hides the revealed fragment again and undoes only the bars
                // made visible at the start. The bar undo runs only when a previous view was
                // captured.
                preFragmentView.setVisibility(View.GONE);
                if (mBottomBarMovement == MOVE_ENTER) {
                    TabBar bar = getBottomBar();
                    bar.setVisibility(View.GONE);
                    bringTabBarToFront(bar);
                }
                if (mTopBarMovement == MOVE_ENTER) {
                    mSupportNavigationBar.setVisibility(View.GONE);
                    mSupportNavigationBar.bringToFront();
                }
            }
            // Cleared in every case so that the next swipe starts from getPreFragment again.
            preFragmentView = null;
            preFragment = null;
        }

        @Override
        public void onSwipeFinished() {

            // The drag has already moved the bars into place, so the final state is applied
            // without animation and the x offsets go back to 0.
            if (mBottomBarMovement == MOVE_ENTER) {
                TabBar bar = getBottomBar();
                bringTabBarToFront(bar);
                bar.show(false);
            } else if (mBottomBarMovement == MOVE_EXIT) {
                TabBar bar = getBottomBar();
                bar.hide(false);
                bar.setX(0);
            }
            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.bringToFront();
                mSupportNavigationBar.setVisibility(View.VISIBLE);
            } else if (mTopBarMovement == MOVE_EXIT) {
                mSupportNavigationBar.setVisibility(View.GONE);
                mSupportNavigationBar.setX(0);
            }

            if (preFragment != null) {
                // The fragment underneath is already on screen, so its close-enter animation is
                // turned off before the pop.
                preFragment.setCloseEnterAnimated(false);
                preFragment = null;
                preFragmentView = null;
            }

            // A completed swipe on the root can only happen when root swipe is enabled outside a
            // ViewPager, and it finishes the whole navigation fragment. Otherwise the top is
            // popped without animation.
            if (getTopFragment() != mRootFragment) { // still has ChildFragment(s)
                popFragment(false);
            } else {    // no ChildFragment, just finish child.
                finish();
            }
        }
    }

}
