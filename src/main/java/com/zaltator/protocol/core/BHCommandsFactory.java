/*
 * Builds the outgoing device commands, each wrapped in a BHCommandHolder. Every frame is a 4-byte
 * header (command, subcommand, packet index, payload length) followed by the payload. Short
 * requests fit in one frame with index 0x81. Longer payloads are cut into chunks of at most 16
 * bytes with indexes 1, 2, 3 and so on, and the last index has 0x80 added. Each builder passes the
 * same command and subcommand to BHCommandHolder.create along with an operation id and callback,
 * and several then override responseType. All methods are static and keep no state, so they can be
 * called in any order.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BHCommandsFactory {
    /**
     * Builds one frame: the header bytes command, subCommand, index and pack_len, then all of
     * data. pack_len is written as given and never compared with data.length, so callers must pass
     * the matching count. A 3-byte payload yields a 7-byte array.
     */
    private static byte[] createOnePacket(byte command, byte subCommand, byte index, byte pack_len, byte[] data){
        ByteBuffer packet = ByteBuffer.allocate(4 + data.length);
        packet.put(command);
        packet.put(subCommand);
        packet.put(index);
        packet.put(pack_len);
        packet.put(data);
        // array() returns the backing array holding the whole frame. The clear() that follows only
        // resets position and limit and does not erase the bytes already returned.
        byte[] one_packet = packet.array();
        ((Buffer) packet).clear();
        return one_packet;

    }

    // Splits data into 16-byte packets; the last packet's index has its high bit set
    private static ArrayList<byte[]>  createPackets(byte command, byte subCommand, byte[] data){

        // len counts the bytes still unsent, and number is the packet count rounded up. For
        // example, 40 bytes give 3 packets, while an empty array gives 0 packets and an empty
        // list.
        int len = data.length;
        int number = (int) Math.ceil(len / 16.0);
        ArrayList<byte[]> packets = new ArrayList<>();
        byte[] one_packet;
        int arrayCopyStartIndex = 0;
        for (int i = 0; i < number; i++) {
            byte pack_len = (byte) 0x10;
            byte index = (byte)(0xFF & (i + 1));

            // On the last pass len holds the remainder. For 40 bytes that is 8, and the index
            // becomes 3 | 0x80 = 0x83. A length that is a multiple of 16 leaves exactly 16 here.
            if(i == number - 1){
                pack_len = (byte) (len & 0xFF);
                index = (byte)(index | 0x80);
            }

            // Subtracting before the next pass keeps len equal to the bytes left, which the last
            // pass relies on. arrayCopyStartIndex advances by the same amount, so the chunks are
            // consecutive and do not overlap.
            len = len - pack_len;
            byte[] packet = new byte[pack_len];
            System.arraycopy(data, arrayCopyStartIndex, packet, 0, pack_len);
            one_packet = createOnePacket(command, subCommand, index, pack_len, packet);
            packets.add(one_packet);
            arrayCopyStartIndex += pack_len;
        }
        return packets;
    }

    static BHCommandHolder createConnectCMD(ICommandCallback callback){
        // A fixed 8-byte payload sent in a single frame with index 0x81, packet 1 flagged as last.
        // The operation id passed on is the literal 1.
        byte[] id_bytes = {1, 2, 3, 4,5,6,7,8};
        byte[] one_packet = createOnePacket((byte) 0x01, (byte) 0x5A, (byte) 0x81, (byte) 8, id_bytes);
        return BHCommandHolder.create((byte) 0x01, (byte) 0x5A, 1, one_packet, callback);
    }

    static BHCommandHolder createReadDateCMD(ICommandCallback callback) {
        // Read requests carry one placeholder zero byte. Their command byte is the matching write
        // command with the high bit set, for example 0x82 here against 0x02 in createWriteDateCMD.
        byte[] one_packet = createOnePacket((byte) 0x82, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x82, (byte) 0x00, BHCommands.OperationID_DeviceTime_READ, one_packet, callback);
    }

    static BHCommandHolder createWriteDateCMD(byte[] bytes, ICommandCallback callback) {
        // The whole array goes into one frame without splitting, so the length byte is
        // bytes.length cut to 8 bits.
        byte[] one_packet = createOnePacket((byte) 0x02, (byte) 0x00, (byte) 0x81, (byte)bytes.length, bytes);
        return BHCommandHolder.create((byte) 0x02, (byte) 0x00, BHCommands.OperationID_DeviceTime_WRITE, one_packet, callback);
    }

    static BHCommandHolder createSetSpeedCMD(byte speed, ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x03, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{speed});
        // Only speed 1 selects OperationID_HighSpeed_Open. Every other value, including 0, selects
        // OperationID_HighSpeed_Close, and the raw speed byte is sent either way.
        return BHCommandHolder.create((byte) 0x03, (byte) 0x00, speed == 1 ? BHCommands.OperationID_HighSpeed_Open : BHCommands.OperationID_HighSpeed_Close, one_packet, callback);
    }

    static BHCommandHolder createReadAlarmCMD(ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x84, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x84, (byte) 0x00, BHCommands.OperationID_Alarm_READ, one_packet, callback);
    }

    static BHCommandHolder createWriteAlarmCMD(byte[] alarmBytes, ICommandCallback callback) {
        // Alarm data goes through createPackets, so the holder receives a list of frames rather
        // than a single array.
        ArrayList<byte[]> packets = createPackets((byte) 0x04, (byte) 0x00, alarmBytes);
        return BHCommandHolder.create((byte) 0x04, (byte) 0x00, BHCommands.OperationID_Alarm_WRITE, packets, callback);
    }

    static BHCommandHolder createReadUserInfoCMD(ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x85, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x85, (byte) 0x00, BHCommands.OperationID_UserInfo_READ, one_packet, callback);
    }

    static BHCommandHolder createWriteUserInfoCMD(byte[] bytes, ICommandCallback callback) {
        ArrayList<byte[]> packets = createPackets((byte) 0x05, (byte) 0x00, bytes);
        return BHCommandHolder.create((byte) 0x05, (byte) 0x00, BHCommands.OperationID_UserInfo_WRITE, packets, callback);
    }

    static BHCommandHolder createReadDeviceInfoCMD(ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x86, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x86, (byte) 0x00, BHCommands.OperationID_DeviceInfo_READ, one_packet, callback);
    }

    //Drink && Weather
    static BHCommandHolder createReadDrinkInfoCMD(ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x8D, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x8D, (byte) 0x00, BHCommands.OperationID_DrinkInfo_READ, one_packet, callback);
    }

    static BHCommandHolder createWriteDrinkInfoCMD(byte[] bytes, ICommandCallback callback) {
        ArrayList<byte[]> packets = createPackets((byte) 0x0D, (byte) 0x00, bytes);
        return BHCommandHolder.create((byte) 0x0D, (byte) 0x00, BHCommands.OperationID_DrinkInfo_WRITE, packets, callback);
    }

    static BHCommandHolder createWriteWeatherInfoCMD(byte[] bytes, ICommandCallback callback) {
        // Both weather writes use command 0x12. Subcommand 0x00 here and 0x01 in
        // createWriteWeather24HourCMD tell them apart.
        ArrayList<byte[]> packets = createPackets((byte) 0x12, (byte) 0x00, bytes);
        return BHCommandHolder.create((byte) 0x12, (byte) 0x00, BHCommands.OperationID_WeatherInfo_WRITE, packets, callback);
    }

    static BHCommandHolder createWriteWeather24HourCMD(byte[] bytes, ICommandCallback callback) {
        ArrayList<byte[]> packets = createPackets((byte) 0x12, (byte) 0x01, bytes);
        return BHCommandHolder.create((byte) 0x12, (byte) 0x01, BHCommands.OperationID_Weather24Hour_WRITE, packets, callback);
    }

    static BHCommandHolder createAgpsEnterIntoCMD(byte b, ICommandCallback callback) {
        // Operation id 16 is the command byte 0x10 in decimal. createAgpsCloseCMD sends the same
        // command with payload 1, so the payload byte alone separates entering from closing.
        byte[] one_packet = createOnePacket((byte) 0x10, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{b});
        return BHCommandHolder.create((byte) 0x10, (byte) 0x00, 16, one_packet, callback);
    }

    static BHCommandHolder createAgpsCloseCMD(ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x10, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{1});
        return BHCommandHolder.create((byte) 0x10, (byte) 0x00, 16, one_packet, callback);
    }

    static BHCommandHolder createUnbondDeviceCMD(ICommandCallback callback) {
        // The payload comes from BHDeviceInfoExtension and is sent in one frame. Command 0x06/0x00
        // is shared with the DFU, test-screen, test-heart and close builders, which differ only in
        // these payload bytes and the operation id.
        byte[] bytes = BHDeviceInfoExtension.getUnbondBytes();
        byte[] one_packet = createOnePacket((byte) 0x06, (byte) 0x00, (byte) 0x81, (byte)bytes.length, bytes);
        BHCommandHolder cmd = BHCommandHolder.create((byte) 0x06, (byte) 0x00, BHCommands.OperationID_UNBIND, one_packet, callback);
        // responseType is overwritten with COMMANDRESPONSE_NONE after create returns. Builders
        // that skip this step keep whatever create set.
        cmd.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return cmd;
    }

    public static BHCommandHolder craeteOpenDFUCMD(ICommandCallback callback) {
        byte[] bytes = BHDeviceInfoExtension.getUpgradeBytes();
        byte[] one_packet = createOnePacket((byte) 0x06, (byte) 0x00, (byte) 0x81, (byte)bytes.length, bytes);
        // The frame layout matches createUnbondDeviceCMD; only the payload from getUpgradeBytes
        // and OperationID_RESET differ.
        BHCommandHolder cmd = BHCommandHolder.create((byte) 0x06, (byte) 0x00, BHCommands.OperationID_RESET, one_packet, callback);
        cmd.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return cmd;
    }

    static BHCommandHolder createReadRecordDateCMD(ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x88, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x88, (byte) 0x00, BHCommands.OperationID_RecordsDate_READ, one_packet, callback);
    }

    static BHCommandHolder createReadSportTotalInfoCMD(byte i, ICommandCallback callback) {
        // Sport reads share command 0x89 and vary the subcommand. Total uses i + 0x00, while the
        // other four OR a type code from 0x01 to 0x04 into i. With i = 0x10 the subcommands run
        // 0x10 to 0x14. The operation id -119 is 0x89 read as a signed byte.
        byte[] one_packet = createOnePacket((byte) 0x89, (byte)(i + 0x00), (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x89, (byte)(i + 0x00), -119, one_packet, callback);
    }

    static BHCommandHolder createReadSportWalkInfoCMD(byte i, ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x89, (byte)(i | 0x01), (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x89, (byte)(i | 0x01), -119, one_packet, callback);
    }

    static BHCommandHolder createReadSportHeartInfoCMD(byte i, ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x89, (byte)(i | 0x02), (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x89, (byte)(i | 0x02), -119, one_packet, callback);
    }

    static BHCommandHolder createReadSportSleepInfoCMD(byte i, ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x89, (byte)(i | 0x03), (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x89, (byte)(i | 0x03), -119, one_packet, callback);
    }

    static BHCommandHolder createReadExerciseInfoCMD(byte i, ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x89, (byte)(i | 0x04), (byte) 0x81, (byte) 1, new byte[]{0});
        return BHCommandHolder.create((byte) 0x89, (byte)(i | 0x04), -119, one_packet, callback);
    }

    static BHCommandHolder createMessageNotifyCMD(byte[] bytes, ICommandCallback callback) {

        // This is the same chunking as createPackets, done by hand. 35 bytes give quotient 2 and
        // remainder 3, so number is 3 and the frames carry 16, 16 and 3 bytes. An empty array
        // yields no frames.
        int sub_data_length = 16;
        int quotient = bytes.length / sub_data_length;
        int number = (bytes.length % sub_data_length == 0) ? quotient : quotient + 1;

        byte[] one_packet;
        ArrayList<byte[]> packets = new ArrayList<>();

        ByteBuffer table_bytebuffer = ByteBuffer.wrap(bytes);

        for (int i = 0; i < number; i++) {
            byte pack_len = (byte) 0x10;
            byte index = (byte) (i + 1);

            if(i == number - 1){
                // For 35 bytes the last index is 3 + 0x80 = 0x83, and pack_len is 35 - 2 * 16 = 3.
                index = (byte) (index + 0x80);
                pack_len = (byte) (bytes.length - i * sub_data_length);
            }

            byte[] packet = new byte[pack_len];
            // get(packet) fills the chunk from the buffer's current position and advances it, so
            // each pass takes the next pack_len bytes in order.
            table_bytebuffer.get(packet);
            one_packet = createOnePacket((byte) 0x07, (byte) 0xA5, index, pack_len, packet);
            packets.add(one_packet);
        }

        return BHCommandHolder.create((byte) 0x07, (byte) 0xA5, BHCommands.OperationID_NOTIFY_MESSAGE, packets, callback);
    }

    /**
     * Same as createMessageNotifyCMD except for subcommand 0x0A and OperationID_NOTIFY_CALLING.
     */
    static BHCommandHolder createCallingNotifyCMD(byte[] bytes, ICommandCallback callback) {

        int sub_data_length = 16;
        int quotient = bytes.length / sub_data_length;
        int number = (bytes.length % sub_data_length == 0) ? quotient : quotient + 1;

        byte[] one_packet;
        ArrayList<byte[]> packets = new ArrayList<>();

        ByteBuffer table_bytebuffer = ByteBuffer.wrap(bytes);

        for (int i = 0; i < number; i++) {
            byte pack_len = (byte) 0x10;
            byte index = (byte) (i + 1);

            if(i == number - 1){
                index = (byte) (index + 0x80);
                pack_len = (byte) (bytes.length - i * sub_data_length);
            }

            byte[] packet = new byte[pack_len];
            table_bytebuffer.get(packet);
            one_packet = createOnePacket((byte) 0x07, (byte) 0x0A, index, pack_len, packet);
            packets.add(one_packet);
        }

        return BHCommandHolder.create((byte) 0x07, (byte) 0x0A, BHCommands.OperationID_NOTIFY_CALLING, packets, callback);
    }

    public static BHCommandHolder createOpenGpsCmd() {
        // Open and stop send the same command 0x0C/0x00 with payload 0 or 1. Operation id 12 is
        // 0x0C in decimal, and no callback is attached.
        byte[] one_packet = createOnePacket((byte) 0x0C, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{0});
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x0C, (byte) 0x00, 12, one_packet, null);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }

    public static BHCommandHolder createStopGpsCmd() {
        byte[] one_packet = createOnePacket((byte) 0x0C, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{1});
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x0C, (byte) 0x00, 12, one_packet, null);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }

    static BHCommandHolder createFindDeviceCmd() {
        // Shares command 0x0C with the GPS and photograph builders and is selected by subcommand
        // 0x04.
        byte[] one_packet = createOnePacket((byte) 0x0C, (byte) 0x04, (byte) 0x81, (byte) 1, new byte[]{0});
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x0C, (byte) 0x04, 12, one_packet, null);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }

    public static BHCommandHolder createResroreFactoryCMD() {
        byte[] one_packet = createOnePacket((byte) 0x0B, (byte) 0xFB, (byte) 0x81, (byte) 1, new byte[]{0});
        // Operation id 11 matches command 0x0B, and no callback is attached.
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x0B, (byte) 0xFB, 11, one_packet, null);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }

    /**
     * 手动测量
     */
    public static BHCommandHolder createInstantMeasureCMD(ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x91, (byte) 0x00, (byte) 0x81, (byte) 1, new byte[]{0});
        // -111 is 0x91 read as a signed byte, matching the command.
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x91, (byte) 0x00, -111, one_packet, callback);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }

    /**
     * 采样
     */
    public static BHCommandHolder creatHeartTestCMD(ICommandCallback callback) {
        // Heart and blood sampling share command 0x11 and operation id 17, which is 0x11 in
        // decimal. Subcommand 0x01 or 0x02 picks the test.
        byte[] one_packet = createOnePacket((byte) 0x11, (byte) 0x01, (byte) 0x81, (byte) 1, new byte[]{0});
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x11, (byte) 0x01, 17, one_packet, callback);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }
    /**
     * 采样
     */
    public static BHCommandHolder creatBlootTestCMD(ICommandCallback callback) {
        byte[] one_packet = createOnePacket((byte) 0x11, (byte) 0x02, (byte) 0x81, (byte) 1, new byte[]{0});
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x11, (byte) 0x02, 17, one_packet, callback);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }

    static BHCommandHolder createPhotographCMD(ICommandCallback callback, boolean open) {
        // A true open selects subcommand 0x02, otherwise 0x03. The payload stays a single zero
        // byte.
        byte subCmd = open ? (byte) 0x02 : (byte) 0x03;
        byte[] one_packet = createOnePacket((byte) 0x0C, subCmd, (byte) 0x81, (byte) 1, new byte[]{0});
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x0C, subCmd, 12, one_packet, callback);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }

    //BLE inner
    public static BHCommandHolder createTestScreenCMD(ICommandCallback callback) {
        byte[] bytes = BHDeviceInfoExtension.getTestScreen();
        byte[] one_packet = createOnePacket((byte) 0x06, (byte) 0x00, (byte) 0x81, (byte)bytes.length, bytes);
        return BHCommandHolder.create((byte) 0x06, (byte) 0x00, BHCommands.OperationID_TEST_SCREEN, one_packet, callback);
    }

    public static BHCommandHolder createTestHeartCMD(ICommandCallback callback) {
        // Unlike the test-screen and close builders, this one also sets COMMANDRESPONSE_NONE.
        byte[] bytes = BHDeviceInfoExtension.getTestHeartRate();
        byte[] one_packet = createOnePacket((byte) 0x06, (byte) 0x00, (byte) 0x81, (byte)bytes.length, bytes);
        BHCommandHolder holder = BHCommandHolder.create((byte) 0x06, (byte) 0x00, BHCommands.OperationID_TEST_HEART, one_packet, callback);
        holder.responseType = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }

    public static BHCommandHolder createCloseCMD(ICommandCallback callback) {
        byte[] bytes = BHDeviceInfoExtension.getCloseBytes();
        byte[] one_packet = createOnePacket((byte) 0x06, (byte) 0x00, (byte) 0x81, (byte)bytes.length, bytes);
        return BHCommandHolder.create((byte) 0x06, (byte) 0x00, BHCommands.OperationID_TEST_CLOSE, one_packet, callback);
    }
}
