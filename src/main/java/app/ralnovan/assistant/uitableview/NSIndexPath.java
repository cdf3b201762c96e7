package app.ralnovan.assistant.uitableview;

import androidx.annotation.NonNull;

/**
 * The place of a row in a {@link UITableView}: its section and its row within that section.
 * Two index paths are equal when both numbers are.
 */
public class NSIndexPath {
    public final int section;
    public final int row;

    public NSIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NSIndexPath)) {
            return false;
        }
        NSIndexPath other = (NSIndexPath) o;
        return section == other.section && row == other.row;
    }

    @Override
    public int hashCode() {
        return 31 * section + row;
    }

    @NonNull
    @Override
    public String toString() {
        return "NSIndexPath{section=" + section + ", row=" + row + "}";
    }
}
