/*
 * Holds the target filter lists and returns the first one whose target equals the name. It returns
 * null for a null name, a null list or no match.
 */
package com.zaltator.protocol.scanner;

import java.util.ArrayList;

public class BHFilterModel {
    public ArrayList<BHFilterTargetItem> filters;

    public BHFilterTargetItem findTarget(String name) {
        if (null == name || filters == null) return null;
        for (BHFilterTargetItem targetModel : filters) {
            if (name.equals(targetModel.target)) {
                return targetModel;
            }
        }
        return null;
    }
}
