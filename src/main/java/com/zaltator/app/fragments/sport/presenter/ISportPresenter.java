/*
 * Lifecycle and date-selection contract that every sport presenter implements, so one view can
 * drive any of them.
 */
package com.zaltator.app.fragments.sport.presenter;

import androidx.annotation.NonNull;

import com.zaltator.app.widgets.DateBar;

/**
 * description: 运动 presenter 接口
 */
public interface ISportPresenter {

    void onStart();

    void onStop();

    void onDateChanged(@NonNull DateBar dateBar);

}
