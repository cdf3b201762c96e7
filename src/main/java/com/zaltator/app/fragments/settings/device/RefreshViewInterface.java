/*
 * Callback for anything that can redraw its view on request.
 */
package com.zaltator.app.fragments.settings.device;

public interface RefreshViewInterface {
    void refreshView();
}
