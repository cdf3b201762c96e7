/*
 * Two int codes for gender: 0 male, 1 female.
 */
package com.zaltator.protocol.annotations;

public @interface BHGenderType {
    int GENDER_MALE = 0x00;
    int GENDER_FEMALE = 0x01;

}
