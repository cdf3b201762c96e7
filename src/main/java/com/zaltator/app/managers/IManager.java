/*
 * Lifecycle contract: begin observing in onStart, release in onStop.
 */
package com.zaltator.app.managers;

public interface IManager {
    void onStart();
    void onStop();
}
