package app.ralnovan.assistant.uitableview.swipe;

import java.util.ArrayList;
import java.util.List;

/** The actions of a swiped row, the first one at the far end; a full swipe may perform the first one. */
public class SwipeActionsConfiguration {
    private final List<SwipeAction> mSwipeActions = new ArrayList<>();
    private boolean mPerformFirstActionWithFullSwipe;

    public void addSwipeAction(SwipeAction action) {
        mSwipeActions.add(action);
    }

    public List<SwipeAction> getSwipeActions() {
        return mSwipeActions;
    }

    public boolean isPerformFirstActionWithFullSwipe() {
        return mPerformFirstActionWithFullSwipe;
    }

    public void setPerformFirstActionWithFullSwipe(boolean performFirstActionWithFullSwipe) {
        mPerformFirstActionWithFullSwipe = performFirstActionWithFullSwipe;
    }
}
