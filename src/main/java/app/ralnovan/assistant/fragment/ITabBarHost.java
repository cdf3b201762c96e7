package app.ralnovan.assistant.fragment;

import android.view.animation.Animation;

import app.ralnovan.assistant.tabbar.TabBar;

/** Owner of the bottom {@link TabBar} that the fragments of its tabs show and hide. */
public interface ITabBarHost {

    TabBar getTabBar();

    int getTabBarHeight();

    void showTabBar(boolean show, boolean animated);

    void showTabBar(boolean show, Animation animation);
}
