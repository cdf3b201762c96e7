/*
 * Groups the workout rows of one day. structList starts as null and is returned as is.
 */
package com.zaltator.protocol.s.datamodel;

import java.util.List;

/**
 * 一天的锻炼记录
 */
public class SportStructToday {
    public List<SportStruct> structList;

    public List<SportStruct> getStructList() {
        return structList;
    }
}
