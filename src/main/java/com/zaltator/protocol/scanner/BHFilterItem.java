/*
 * One scan-filter entry: a name prefix to match, a DFU name and the device type it maps to. It is
 * passed between Android components through Parcelable.
 */
package com.zaltator.protocol.scanner;

import android.os.Parcel;
import android.os.Parcelable;

public class BHFilterItem implements Parcelable {

    public String matching;
    public String dfuMatching;
    public String deviceType;

    public BHFilterItem() {
    }

    public BHFilterItem(String matching, String dfuMatching, String deviceType) {
        this.matching = matching;
        this.dfuMatching = dfuMatching;
        this.deviceType = deviceType;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them. Parcel fields are
     * positional, so reordering either side alone swaps the values.
     */
    protected BHFilterItem(Parcel in) {
        matching = in.readString();
        dfuMatching = in.readString();
        deviceType = in.readString();
    }

    public static final Creator<BHFilterItem> CREATOR = new Creator<BHFilterItem>() {
        @Override
        public BHFilterItem createFromParcel(Parcel in) {
            return new BHFilterItem(in);
        }

        @Override
        public BHFilterItem[] newArray(int size) {
            return new BHFilterItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matching);
        dest.writeString(dfuMatching);
        dest.writeString(deviceType);
    }
}
