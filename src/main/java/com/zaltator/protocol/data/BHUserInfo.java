/*
 * Holds a user's profile and device settings (goals, reminder windows and rings, heart alarms and
 * wrist-lift lighting) and converts the settings to and from a little-endian byte record.
 * parseWithBytes and getDataBytes walk the same field order, so a field added to one must be added
 * to the other at the same position. The static isAbyx flag, shared by every instance, decides
 * whether parsing takes exactly three trailing black bytes or all that remain. Name, birthday,
 * height, gender and portrait path live only in the object and are not part of the record.
 */
package com.zaltator.protocol.data;

import androidx.annotation.Nullable;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.s.S_Tools;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHUserInfo extends BaseSportInfo implements Cloneable {
    private static byte RING_DEFAULT = 33;
    private static final String DEFAULT_NAME = "abc123";
    private static final long DEFAULT_BIRTHDAY = 1483117500;

    /**
     * A process-wide switch shared by every instance. In parseWithBytes it makes black take all
     * remaining bytes rather than exactly three.
     */
    public static boolean isAbyx=false;

    public String userName;
    public int age;
    public int height;
    /**
     * 允许是空值
     */
    @Nullable
    public String portraitPath;

    public long birthday;

    /**
     * Trailing bytes of the record, three by default. Their length sets how many bytes
     * getDataBytes appends after userAge.
     */
    public byte[] black = new byte[3];
    public byte unitSet = 0;
    public int weight = 65;
    public int walkStride = 65;
    public int runStride = 85;
    /**
     * Serialized as two bytes, low byte first.
     */
    public int stepsGoal = 8000;            //lsb first
    public int caloriesGoal = 2000;
    public int distanceGoal = 40;

    public byte stepsReachRing;
    public byte caloriesReachRing;
    public byte distanceReachRing;
    public byte callRemindSet;
    public byte callRemindStartHour;
    public byte callRemindEndHour;
    public byte callRemindRing;
    public byte messageRemindSet;
    public byte messageRemindStartHour;
    public byte messageRemindEndHour;
    public byte messageRemindRing;
    public byte restingHeartSet;
    public byte restingHeartStartHour;
    public byte restingHeartEndHour;
    public byte heartRemindSet;
    public int highHeartAlarm;
    public int lowHeartAlarm;
    public byte heartRemindRing;
    public byte sedentaryRemindSet;
    public byte sedentaryRemindStartHour;
    public byte sedentaryRemindEndHour;
    public byte sedentaryRemindRing;
    public byte rollToLightSet;
    public byte rollToLightStartHour;
    public byte rollToLightEndHour;
    public byte watchSelect;
    public byte batterLevel;
    public byte userAge;
    public int userGender;
    public int usedHand;
    public int sleepGoal;

    /**
     * Fills in the reminder, alarm, lighting and profile defaults that a freshly built object
     * serializes with. Weight, strides and goals get their defaults from the field initializers.
     */
    public BHUserInfo() {
        stepsReachRing = caloriesReachRing = distanceReachRing = RING_DEFAULT;
        callRemindSet = 1;
        callRemindStartHour = 0;
        callRemindEndHour = 23;
        callRemindRing = RING_DEFAULT;

        messageRemindSet = 1;
        messageRemindStartHour = 9;
        messageRemindEndHour = 20;
        messageRemindRing = RING_DEFAULT;

        restingHeartSet = 0;
        restingHeartStartHour = 0;
        restingHeartEndHour = 23;
        heartRemindSet = 1;
        highHeartAlarm = 160;
        lowHeartAlarm = 95;
        heartRemindRing = RING_DEFAULT;

        sedentaryRemindSet = 0;
        sedentaryRemindStartHour = 8;
        sedentaryRemindEndHour = 18;
        sedentaryRemindRing = RING_DEFAULT;

        rollToLightSet = 1;
        rollToLightStartHour = 7;
        rollToLightEndHour = 22;

        watchSelect = 0;

        batterLevel = 0;
        userAge = 22;
        userName = DEFAULT_NAME;
        userGender = 0;
        height = 170;
        birthday = DEFAULT_BIRTHDAY;

        sleepGoal = 7;

        if (!S_Tools.is_S_OR_Z) {
            usedHand = 0;
        }
    }

    @Override
    public void parseWithBytes(byte[] in) {
        ByteBuffer buffer = ByteBuffer.wrap(in);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Reads the same 37-byte prefix that getDataBytes writes, then the trailing bytes. If the
        // record is shorter than needed, the exception is printed and unread fields keep their
        // previous values.
        try {
            unitSet = buffer.get();
            weight = getUint8(buffer.get());
            walkStride = getUint8(buffer.get());
            runStride = getUint8(buffer.get());
            // Goals are read as two-byte values, matching the putShort calls in getDataBytes.
            stepsGoal = getUint16(buffer.getShort());
            caloriesGoal = getUint16(buffer.getShort());
            distanceGoal = getUint8(buffer.get());

            stepsReachRing = buffer.get();
            caloriesReachRing = buffer.get();
            distanceReachRing = buffer.get();

            callRemindSet = buffer.get();
            callRemindStartHour = buffer.get();
            callRemindEndHour = buffer.get();
            callRemindRing = buffer.get();

            messageRemindSet = buffer.get();
            messageRemindStartHour = buffer.get();
            messageRemindEndHour = buffer.get();
            messageRemindRing = buffer.get();

            restingHeartSet = buffer.get();
            restingHeartStartHour = buffer.get();
            restingHeartEndHour = buffer.get();

            heartRemindSet = buffer.get();
            highHeartAlarm = getUint8(buffer.get());
            lowHeartAlarm = getUint8(buffer.get());
            heartRemindRing = buffer.get();

            sedentaryRemindSet = buffer.get();
            sedentaryRemindStartHour = buffer.get();
            sedentaryRemindEndHour = buffer.get();
            sedentaryRemindRing = buffer.get();

            rollToLightSet = buffer.get();
            rollToLightStartHour = buffer.get();
            rollToLightEndHour = buffer.get();

            watchSelect = buffer.get();
            batterLevel = buffer.get();
            userAge = buffer.get();

            // In the default mode exactly black.length bytes are copied into the existing array,
            // so a record shorter than that throws and is caught below. In Abyx mode the array is
            // replaced by one sized to the rest of the record.
            if(!isAbyx){
                buffer.get(black);
            }
            else{
                black=new byte[buffer.remaining()];
                buffer.get(black);
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    public byte[] getDataBytes() {
        // A 64-byte scratch buffer. The fixed part takes 37 bytes, so black must be at most 27
        // bytes long or put overflows.
        ByteBuffer buffer = ByteBuffer.allocate(0x40);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(unitSet);
        buffer.put(toUint8(weight));
        buffer.put(toUint8(walkStride));
        buffer.put(toUint8(runStride));
        buffer.putShort(toShort(stepsGoal));
        buffer.putShort(toShort(caloriesGoal));
        buffer.put(toUint8(distanceGoal));

        buffer.put(stepsReachRing);
        buffer.put(caloriesReachRing);
        buffer.put(distanceReachRing);

        buffer.put(callRemindSet);
        buffer.put(callRemindStartHour);
        buffer.put(callRemindEndHour);
        buffer.put(callRemindRing);

        buffer.put(messageRemindSet);
        buffer.put(messageRemindStartHour);
        buffer.put(messageRemindEndHour);
        buffer.put(messageRemindRing);

        buffer.put(restingHeartSet);
        buffer.put(restingHeartStartHour);
        buffer.put(restingHeartEndHour);

        buffer.put(heartRemindSet);
        buffer.put(toUint8(highHeartAlarm));
        buffer.put(toUint8(lowHeartAlarm));
        buffer.put(heartRemindRing);

        buffer.put(sedentaryRemindSet);
        buffer.put(sedentaryRemindStartHour);
        buffer.put(sedentaryRemindEndHour);
        buffer.put(sedentaryRemindRing);

        buffer.put(rollToLightSet);
        buffer.put(rollToLightStartHour);
        buffer.put(rollToLightEndHour);

        buffer.put(watchSelect);
        buffer.put(batterLevel);
        buffer.put(userAge);

        if(!isAbyx){
            buffer.put(black);
        }
        else{
            // In Abyx mode a null black is tolerated and nothing is appended.
            if(black!=null){
                buffer.put(black);
            }
        }

        ((Buffer) buffer).flip();
        // flip sets the limit to the number of bytes written, so the output is 37 bytes plus
        // black's length, which is 40 with the default three-byte black.
        byte[] out = new byte[buffer.limit()];
        buffer.get(out);
        ((Buffer) buffer).clear();
        return out;
    }

    /**
     * Makes a shallow copy through Object.clone, so the clone shares the same black array and
     * changes to its contents show in both objects. If cloning fails, it prints the error and
     * returns null.
     */
    @Override
    public BHUserInfo clone() {
        BHUserInfo bhUserInfo = null;
        try {
            bhUserInfo = (BHUserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return bhUserInfo;
    }

    /**
     * Compares the profile fields kept outside the record, then the serialized bytes, which cover
     * every setting written by getDataBytes. portraitPath, age, usedHand and sleepGoal are not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BHUserInfo)) return false;
        if (this == obj) return true;
        BHUserInfo another = (BHUserInfo) obj;
        return userName.equals(another.userName)
                && (userGender == another.userGender)
                && (userAge == another.userAge)
                && (birthday == another.birthday)
                && (height == another.height)
                && ProtocolUtils.equals(getDataBytes(), another.getDataBytes());
    }
}
