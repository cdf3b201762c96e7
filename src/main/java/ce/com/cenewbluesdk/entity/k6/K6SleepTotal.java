/*
 * Nests a list of K6SleepItems, each holding its own list of K6_Sleep objects; every field is
 * public and toString prints the nested lists.
 */
package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;
import java.util.ArrayList;

public class K6SleepTotal implements Serializable {

    public ArrayList<K6SleepItems> mK6SleepItems;
    /**
     * Assigned on its own; nothing here keeps it equal to the size of mK6SleepItems.
     */
    public int totalItems;

    @Override
    public String toString() {
        return "K6SleepTotal{" +
                ", totalItems=" + totalItems +
                ", mK6SleepItems=" + mK6SleepItems +
                '}';
    }

    public static class K6SleepItems implements Serializable {
        public ArrayList<K6_Sleep> datas;

        @Override
        public String toString() {
            return "K6SleepItems{" +
                    ", datas=" + datas +
                    '}';
        }
    }
}
