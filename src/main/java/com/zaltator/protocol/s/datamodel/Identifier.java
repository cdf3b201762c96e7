/*
 * A LitePal row holding the paired watch's series as a single integer, later read back to choose
 * between the two protocols.
 */
package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * 所绑定手表的系列：1 为 K6（Z），其余为 BH（S）
 */
public class Identifier extends LitePalSupport {
    private int identifier;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }
}
