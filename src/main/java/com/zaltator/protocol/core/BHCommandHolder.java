/*
 * Holds one outgoing command for the manager: its cmd and ext_cmd bytes, the packets to send, an
 * operation id and a callback. Reply payload is gathered in a lazily created ByteBuffer while the
 * command runs, and a timeout thread started on send is interrupted when the command finishes.
 * onCommandFinish turns the buffer into a BHMessage for the callback and then drops it, so a
 * second finish would send no data.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.core.interfaces.ICommandCallback;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BHCommandHolder {
    /**
     * NONE marks a command the manager completes without a reply; NORMAL, the default, waits for
     * matching packets or the timeout.
     */
    public static final int COMMANDRESPONSE_NONE = 0x1101;
    public static final int COMMANDRESPONSE_NORMAL = 0x1102;
    private static final int BUFFER_ALLOCATE_NORMAL = 512;
    private static final int BUFFER_ALLOCATE_BIGGER = 2048;
    private ICommandCallback callback;
    private ByteBuffer byteBuffer = null;
    private Thread timeOutThread = null;
    public List<byte[]> packets;
    public byte cmd;
    public byte ext_cmd;
    public int operationId;
    public int responseType = COMMANDRESPONSE_NORMAL;
    public static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId, byte[] data, ICommandCallback callback) {
        BHCommandHolder cmdHolder = new BHCommandHolder();
        cmdHolder.cmd = cmd;
        cmdHolder.ext_cmd = ext_cmd;
        cmdHolder.operationId = operationId;
        cmdHolder.packets = new ArrayList<>();
        // The single array becomes a one-element packet list.
        cmdHolder.packets.add(data);
        cmdHolder.callback = callback;
        return cmdHolder;
    }

    public static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId, List<byte[]> data, ICommandCallback callback) {
        BHCommandHolder cmdHolder = new BHCommandHolder();
        cmdHolder.cmd = cmd;
        cmdHolder.ext_cmd = ext_cmd;
        cmdHolder.operationId = operationId;
        // The caller's list itself is kept, not a copy.
        cmdHolder.packets = data;
        cmdHolder.callback = callback;
        return cmdHolder;
    }

    /**
     * Created only once per command: command 0x89 gets 2048 bytes, any other 512, and later calls
     * keep the existing buffer.
     */
    public void initializeByteBuffer() {
        if (byteBuffer == null) {
            // 多笔同步数据使用较大的缓冲区
            if (cmd == (byte) 0x89) {
                byteBuffer = ByteBuffer.allocate(BUFFER_ALLOCATE_BIGGER);
            } else {
                byteBuffer = ByteBuffer.allocate(BUFFER_ALLOCATE_NORMAL);
            }
        }
    }

    public boolean isMatchForCMD(byte cmd, byte ext) {
        boolean isMatch = false;
        if (this.cmd == cmd && this.ext_cmd == ext) isMatch = true;
        return isMatch;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public void putToBuffer(byte[] value, int start, int len) {
        if (byteBuffer == null) {
            initializeByteBuffer();
        }
        // ByteBuffer.put throws BufferOverflowException if len exceeds the space left, which is
        // why the manager checks remaining() first.
        byteBuffer.put(value, start, len);
    }

    public void onCommandSended(Runnable runnable) {
        timeOutThread = new Thread(runnable);
        timeOutThread.start();
    }

    private void onCommandResponded() {
        if (timeOutThread != null) {
            timeOutThread.interrupt();
            timeOutThread = null;
        }
    }

    /**
     * Stops the timeout thread even without a callback. Example: three payload bytes put, flip
     * sets limit 3, and a 3-byte copy goes out as obj with the result in arg3.
     */
    public void onCommandFinish(int result) {
        onCommandResponded();
        if (callback != null) {
            BHMessage message = new BHMessage();
            message.what = operationId;
            message.cmd = cmd;
            message.ext_cmd = ext_cmd;
            message.arg3 = result;
            if (byteBuffer != null) {
                byteBuffer.flip();
                byte[] data = new byte[byteBuffer.limit()];
                byteBuffer.get(data);
                message.obj = data;
                byteBuffer.clear();
                byteBuffer = null;
            }
            callback.onCommandCallBack(message);
        }
    }

    /**
     * Timeout and cancel both finish with result 1, the manager's failure code.
     */
    public void onCommandTimeOut() {
        onCommandFinish(1);
    }

    public void cancel() {
        onCommandFinish(1);
    }

    public byte getCmd() {
        return cmd;
    }

    public byte getExt_cmd() {
        return ext_cmd;
    }
}
