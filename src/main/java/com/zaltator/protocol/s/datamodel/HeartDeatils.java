package com.zaltator.protocol.s.datamodel;

/**
 * 一天的心率详情
 */
public class HeartDeatils {
    /**
     * The lowest, highest and average values of the day, kept alongside the per-slot array.
     */
    public int lowestHeart;
    public int highestHeart;
    public int averHeart;
    //每 10 分钟一格：hour * 6 + min / 10
    public int[] allHeartData = new int[144];

    /**
     * Returns the live array, not a copy, so changes made through it change this object.
     */
    public int[] getStaticHearts() {
        return allHeartData;
    }
}
