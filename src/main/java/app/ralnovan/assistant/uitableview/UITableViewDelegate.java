package app.ralnovan.assistant.uitableview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

/** Hears what the user does with the rows of a {@link UITableView}. Every method does nothing by default. */
public abstract class UITableViewDelegate {

    public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
    }

    /**
     * @return true (the default) when the long click was handled, so that no click follows it when the finger is lifted
     * (screens that open a dialog here and return super's value rely on that).
     */
    public boolean onTableViewCellLongClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
        return true;
    }

    /** Asked in a selection mode before a clicked row becomes the selected one. */
    public boolean shouldSelectCellAtIndexPath(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
        return true;
    }

    public void onTableViewCellSelected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
    }

    public void onTableViewCellDeselected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
    }

    /** No stock accessory of this table is a button, so the table itself never calls it. */
    public void onAccessoryViewClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
    }

    /**
     * Swiping a row to the left shows its actions. A delegate either gives the actions
     * ({@link #trailingSwipeActions}, {@link #didSelectSwipeAction}) or just a delete action
     * ({@link #titleForDeleteSwipeAction}, {@link #didSelectDeleteSwipeAction}).
     */
    public abstract static class SwipeDelegate {

        public boolean canSwipeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            return true;
        }

        /** The row's actions, first one at the far end; by default a single delete action when it has a title. */
        @Nullable
        public SwipeActionsConfiguration trailingSwipeActions(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            CharSequence title = titleForDeleteSwipeAction(tableView, indexPath);
            if (title == null) {
                return null;
            }
            SwipeAction deleteAction = new SwipeAction(0);
            deleteAction.setActionStyle(1);
            deleteAction.setTitle(title);
            SwipeActionsConfiguration configuration = new SwipeActionsConfiguration();
            configuration.addSwipeAction(deleteAction);
            return configuration;
        }

        /** By default the only action is the delete action. */
        public void didSelectSwipeAction(@NonNull UITableView tableView, @NonNull SwipeAction action, @NonNull NSIndexPath indexPath) {
            didSelectDeleteSwipeAction(tableView, indexPath);
        }

        @Nullable
        public CharSequence titleForDeleteSwipeAction(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            return null;
        }

        public void didSelectDeleteSwipeAction(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
        }
    }
}
