/*
 * Bundles an int swit value with a list of K6_NoDisturb items into one Serializable object; the
 * constructor and setList store the caller's list reference, so later edits to that list show
 * here.
 */
package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;
import java.util.ArrayList;

public class K6NoDisturbSummary implements Serializable {

    ArrayList<K6_NoDisturb> list;
    int swit;

    public K6NoDisturbSummary(int onoff,ArrayList<K6_NoDisturb> list) {
        this.swit = onoff;
        this.list=list;
    }

    public ArrayList<K6_NoDisturb> getList() {
        return list;
    }

    public int getSwit() {
        return swit;
    }

    public void setList(ArrayList<K6_NoDisturb> list) {
        this.list = list;
    }

    public void setSwit(int swit) {
        this.swit = swit;
    }

}
