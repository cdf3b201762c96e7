/*
 * Two int codes naming a hand: 0 left, 1 right.
 */
package com.zaltator.protocol.annotations;

public @interface BHUesdHandType {
    int LEFT_HADN = 0x00;
    int RIGHT_HAND = 0x01;
}
