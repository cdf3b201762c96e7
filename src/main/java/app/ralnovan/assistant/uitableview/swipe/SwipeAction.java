package app.ralnovan.assistant.uitableview.swipe;

/** A button revealed by swiping a row: an id for the delegate, a title and a style (0 normal, 1 destructive). */
public class SwipeAction {
    private final int mActionId;
    private CharSequence mTitle;
    private int mActionStyle;

    public SwipeAction(int actionId) {
        mActionId = actionId;
    }

    public int getActionId() {
        return mActionId;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public int getActionStyle() {
        return mActionStyle;
    }

    public void setActionStyle(int actionStyle) {
        mActionStyle = actionStyle;
    }
}
