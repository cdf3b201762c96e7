/*
 * Runs device commands one at a time over BleProfileService: addCommand queues a BHCommandHolder
 * and starts a worker thread that, whenever no command is busy, takes the head of the queue and
 * sends it. Incoming packets whose first two bytes match the running command are gathered into its
 * buffer until the last-packet flag; the command then finishes with a result code and isBusy is
 * cleared so the next one goes out. Packets that do not match, or that arrive with no command
 * running, are assembled separately and passed to the notify listener. Timeouts, the no-reply
 * delay and clear() also end the running command.
 */
package com.zaltator.protocol.core;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.util.CommandName;
import com.zaltator.protocol.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BHCommandManager {

    /**
     * Milliseconds (20 seconds) a command needing a reply may wait before it is finished with
     * result 1.
     */
    private static final int BH_COMMAND_TIMEOUT = 20000;

    @IntDef({REQUESTRESULT_SUCCESS, REQUESTRESULT_FAIL_NOTCONNECTED, REQUESTRESULT_FAIL_SYNCING, REQUESTRESULT_FAIL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestResult {
    }

    /**
     * Return values of addCommand; only SUCCESS means the command was queued.
     */
    public static final int REQUESTRESULT_SUCCESS = 0;
    public static final int REQUESTRESULT_FAIL_NOTCONNECTED = 1;
    public static final int REQUESTRESULT_FAIL_SYNCING = 2;
    public static final int REQUESTRESULT_FAIL = 3;


    @IntDef({COMMAND_FLAG_NORMAL, COMMAND_FLAG_FIRST, COMMAND_FLAG_CLEAR, COMMAND_FLAG_SYNCCHECK})
    @Retention(RetentionPolicy.SOURCE)
    @interface BHCommandEnqueueFlag {
    }

    /**
     * Placement rules for addCommand: NORMAL at the tail, FIRST at the head, CLEAR replaces the
     * whole queue, SYNCCHECK goes to the tail unless data sync is running.
     */
    static final int COMMAND_FLAG_NORMAL = 0;
    static final int COMMAND_FLAG_FIRST = 1;
    static final int COMMAND_FLAG_CLEAR = 2;
    static final int COMMAND_FLAG_SYNCCHECK = 3;

    private BleProfileService mUartBinder;
    private final ArrayList<BHCommandHolder> mCommandQueue;
    /**
     * Volatile because the worker loop reads it outside mLock; true from taking a command until it
     * completes.
     */
    private volatile boolean isBusy = false;
    /**
     * Guards the running command and the send and receive steps; queue changes lock mCommandQueue
     * instead.
     */
    private final Object mLock = new Object();
    private BHCommandHolder mExecutingCommandHolder;
    /**
     * The push message being assembled across packets; null when none is in progress.
     */
    private ByteBuffer mNotifyIndicationBuffer = null;
    /**
     * Weak, so the manager does not keep the listener alive; once it is collected, pushes are
     * logged and dropped.
     */
    private WeakReference<IBHNotifyIndication> mNotifyIndication = null;
    private Thread mThread;

    BHCommandManager(BleProfileService uartBinder) {
        mUartBinder = uartBinder;
        mCommandQueue = new ArrayList<>();
    }

    public void close() {
        clear();
        mUartBinder = null;
    }

    /**
     * The running command is told it timed out, so its callback still fires with result 1; queued
     * commands are dropped without any callback.
     */
    public void clear() {
        synchronized (mCommandQueue) {
            mCommandQueue.clear();
            isBusy = false;
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandTimeOut();
                mExecutingCommandHolder = null;
            }
        }
    }

    boolean isBusy() {
        return isBusy;
    }

    void setNotifyIndication(IBHNotifyIndication indication) {
        mNotifyIndication = new WeakReference<>(indication);
    }

    int addCommand(@BHCommandEnqueueFlag int enqueueFlag, @NonNull BHCommandHolder commandHolder) {
        // A disconnected device is refused before the queue is touched.
        if (!mUartBinder.isConnected()) {
            return REQUESTRESULT_FAIL_NOTCONNECTED;
        }
        synchronized (mCommandQueue) {
            switch (enqueueFlag) {
                case COMMAND_FLAG_FIRST: // 将请求命令放在队列头，优先发送
                    mCommandQueue.add(0, commandHolder);
                    break;
                case COMMAND_FLAG_CLEAR: // 清空队列中的现有请求命令，只缓存这一条请求命令
                    mCommandQueue.clear();
                    mCommandQueue.add(commandHolder);
                    break;
                case COMMAND_FLAG_SYNCCHECK: // 正在同步数据时拒绝该请求
                    if (mUartBinder.isSyncingData()) {
                        return REQUESTRESULT_FAIL_SYNCING;
                    }
                    mCommandQueue.add(commandHolder);
                    break;
                case COMMAND_FLAG_NORMAL: // 将请求命令放到队尾，等待发送
                    mCommandQueue.add(commandHolder);
                    break;
            }

            // Checked under the same lock the worker holds when it sets mThread to null on exit,
            // so a command added just as the worker stops still gets a new worker.
            if (mThread == null || !mThread.isAlive()) {
                mThread = null;
                mThread = new Thread(new RequestRunnable());
                mThread.start();
            }
        }
        return REQUESTRESULT_SUCCESS;
    }

    /**
     * Takes from the head, so the queue is first in, first out except where FIRST or CLEAR placed
     * a command.
     */
    private BHCommandHolder poll() {
        synchronized (mCommandQueue) {
            if (mCommandQueue.size() > 0) {
                return mCommandQueue.remove(0);
            } else {
                Logger.d("The command queue is empty.");
                return null;
            }
        }
    }

    private void nextCommand() {
        synchronized (mLock) {
            if (isBusy) {
                Logger.d("The command queue is busy.");
                return;
            }
            BHCommandHolder commandHolder = poll();
            if (commandHolder == null) {
                return;
            }
            // Set before sending so the worker loop does not take a second command while this one
            // waits.
            isBusy = true;
            onCMDRequest(commandHolder);
        }
    }

    private void onCMDRequest(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            // These send steps nest under mLock on the worker thread; the lock is reentrant, so
            // one thread holds it through the whole send.
            mExecutingCommandHolder = commandHolder;
            onCMDSending(commandHolder);
        }
    }

    private void onCMDSending(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            mUartBinder.onCommandSend(commandHolder);
            onCMDSendFinished(commandHolder);
        }
    }

    private void onCMDSendFinished(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            // A no-reply command completes with result 0 after one second, but only if it is still
            // the running one, so a late timer cannot finish a later command.
            if(commandHolder.responseType == BHCommandHolder.COMMANDRESPONSE_NONE) {
                // 无需回复的指令，延时后直接视为完成
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            synchronized (mLock) { if (mExecutingCommandHolder == commandHolder) onCMDCompleted(
                                    (byte) 0
                            ); }
                        }
                    }
                }).start();
            } else {
                // Otherwise the holder starts the 20-second timeout thread, which finishing the
                // command interrupts.
                commandHolder.onCommandSended(getTimeOutRunnable());
            }}
    }

    void onDataReceived(@Nullable byte[] data) {
        // Packets are laid out as byte 0 cmd, 1 ext, 2 flag, 3 payload length, payload from byte
        // 4, so anything shorter than 4 bytes is dropped.
        if (isEmptyBytes(data)) {
            Logger.e("The received data is empty.");
            return;
        }
        if (data.length < 4) {
            Logger.e("The received data is shorter than the packet header.");
            return;
        }

        if (mExecutingCommandHolder != null) {
            // 判断是否为当前请求指令回复手环的数据
            final byte cmd = data[0], ext = data[1];

            // The name lookup here only feeds a log line.
            String cmdToString = CommandName.cmdToString(cmd, ext);
            if (cmdToString.equals("当天训练数据"))
            {
                Logger.d("当天训练数据");
            }
            if (mExecutingCommandHolder.isMatchForCMD(cmd, ext)) {
                onCMDReceiving(data);
            } else {
                // 指令不符，手环发送的推送消息。
                Logger.e("onCMDReceiving: 手环返回数据与当前请求指令不符。");
                onNotify(data);
            }
        } else {
            onNotify(data); // 用于捕获可能存在的推送
        }
    }

    private void onCMDReceiving(@NonNull byte[] receivedData) {
        synchronized (mLock) {
            // len is a signed byte, so a length field of 0x80 or more reads negative and
            // hasPayload rejects it.
            byte cmd = receivedData[0],
                    ext = receivedData[1],
                    flag = receivedData[2],
                    len = receivedData[3];
            // 第一位为1时候，<0，超出byte最大值
            boolean isLastpkt = BHCommands.isLastPacket(flag);
            boolean isFirstpkt = BHCommands.isFirstPacket(flag);

            // A fault in any reply packet ends the whole command with result 1 instead of waiting
            // for the timeout.
            if (!hasPayload(receivedData, len)) {
                Logger.e("onCMDReceiving: 数据包长度字段与实际长度不符。");
                onCMDCompleted((byte) 1);
                return;
            }

            byte retCode = 0;
            if (isFirstpkt){
                String s = CommandName.cmdToString(cmd, ext);
                Logger.logObject(s +" 接收数据 First Packet：",
                        StringUtils.bytesToHexString(receivedData));
            }
            // 读指令 对数据进行提取 校验指令是否为读
            if (BHCommands.isReadCMD(cmd)) {
                // A read reply with length 2 and flag 0x81 carries an id and a value; hasPayload
                // already proved bytes 4 and 5 exist. Id 0 makes the value data for the buffer,
                // any other id makes it the return code. Example: payload 00 05 stores 05; payload
                // 01 03 gives code 3 and no data.
                if (len == 2 && flag == (byte) 0x81) {
                    byte func_id = receivedData[4];
                    byte func_value = receivedData[5];
                    if (func_id == 0x00) {
                        mExecutingCommandHolder.initializeByteBuffer();
                        if (!mExecutingCommandHolder.getByteBuffer().hasRemaining()) {
                            Logger.e("onCMDReceiving: 接收缓冲区已满。");
                            onCMDCompleted((byte) 1);
                            return;
                        }
                        mExecutingCommandHolder.getByteBuffer().put(func_value);
                    } else {
                        retCode = func_value;
                    }
                } else {
                    // Other read replies append their whole payload (len 6 copies bytes 4 to 9),
                    // after a space check that ends the command with 1 instead of overflowing.
                    mExecutingCommandHolder.initializeByteBuffer();
                    if (mExecutingCommandHolder.getByteBuffer().remaining() < len) {
                        Logger.e("onCMDReceiving: 接收缓冲区已满。");
                        onCMDCompleted((byte) 1);
                        return;
                    }
                    mExecutingCommandHolder.putToBuffer(receivedData, 4, len);
                }
            } else {
                // Non-read commands carry a return code in byte 4; a zero length still passes
                // hasPayload, so the byte's presence is checked here.
                if (receivedData.length <= 4) {
                    Logger.e("onCMDReceiving: 数据包缺少返回码。");
                    onCMDCompleted((byte) 1);
                    return;
                }
                retCode = receivedData[4];
            }
            // Only the last packet completes the command; earlier ones just add data, so a lost
            // last packet leaves it to the timeout.
            if (isLastpkt) {
                if (!isFirstpkt) {
                    String s = CommandName.cmdToString(cmd, ext);
                    Logger.logObject(s +"接收数据Last Packet：",
                            StringUtils.bytesToHexString(receivedData));
                }
                onCMDCompleted(retCode);
            }
        }
    }

    /**
     * Clearing isBusy lets the worker loop send the next queued command.
     */
    private void onCMDCompleted(byte result) {
        synchronized (mLock) {
            // command finished, reset command manager
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandFinish(result);
                mExecutingCommandHolder = null;
            }
            isBusy = false;
        }
    }
    private void onCmdInterrupt() {
        if (mExecutingCommandHolder != null) {
            Logger.w("指令被打断: " + CommandName.parseCMDName(mExecutingCommandHolder));
        }
        onCMDCompleted((byte) 1);
    }

    /**
     * Same reset as onCMDCompleted, but through onCommandTimeOut, so the callback gets result 1.
     */
    private void onCMDTimeOut() {
        synchronized (mLock) {
            // command finished, reset command manager
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandTimeOut();
                mExecutingCommandHolder = null;
            }
            isBusy = false;
        }
    }

    /**
     * With no listener, nothing is buffered. A first packet starts a fresh 256-byte buffer, a
     * packet arriving with no buffer is ignored, and a bad length discards the whole message. The
     * last packet sends the gathered payload with that packet's cmd and ext, then resets the
     * buffer.
     */
    private void onNotify(@Nullable byte[] data) {
        Logger.logObject("推送数据：", StringUtils.bytesToHexString(data));
        synchronized (mLock) {
            if (mNotifyIndication != null) {
                IBHNotifyIndication notifyIndication = mNotifyIndication.get();
                if (notifyIndication == null) {
                    Logger.w("IBHNotifyIndication is null.");
                    return;
                }
                byte cmd = data[0], ext = data[1], flag = data[2], len = data[3];
                boolean isLastpkt = BHCommands.isLastPacket(flag);
                if (BHCommands.isFirstPacket(flag)) {
                    mNotifyIndicationBuffer = null;
                    mNotifyIndicationBuffer = ByteBuffer.allocate(256);
                }
                if (mNotifyIndicationBuffer == null) {
                    return;
                }
                if (!hasPayload(data, len) || mNotifyIndicationBuffer.remaining() < len) {
                    Logger.e("onNotify: 推送数据包长度无效。");
                    mNotifyIndicationBuffer = null;
                    return;
                }
                mNotifyIndicationBuffer.put(data, 4, len);

                if (isLastpkt) {
                    mNotifyIndicationBuffer.flip();
                    byte[] revData = new byte[mNotifyIndicationBuffer.limit()];
                    mNotifyIndicationBuffer.get(revData);
                    BHMessage revMsg = new BHMessage();
                    revMsg.cmd = cmd;
                    revMsg.ext_cmd = ext;
                    revMsg.obj = revData;
                    notifyIndication.onNotifyDataReceived(revMsg);

                    mNotifyIndicationBuffer.clear();
                    mNotifyIndicationBuffer = null;
                }
            }
        }
    }

    /**
     * Loops without sleeping while a command is outstanding and calls nextCommand whenever isBusy
     * is false; it exits only when the queue is empty and nothing is busy, clearing mThread under
     * the queue lock.
     */
    private class RequestRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                synchronized (mCommandQueue) { if (mCommandQueue.size() == 0 && !isBusy) { mThread = null; break; } }
                if (!isBusy) {
                    nextCommand();
                }
            }
            Logger.d("指令请求全部发送完成");
        }
    }

    private boolean isEmptyBytes(byte[] data) {
        if (data == null) {
            return true;
        }
        return !(data.length > 0);
    }

    /**
     * True when len is non-negative and fits after the 4-byte header. Example: a 10-byte packet
     * allows len up to 6; len 7 fails.
     */
    private boolean hasPayload(byte[] data, int len) {
        return len >= 0 && data.length - 4 >= len;
    }

    /**
     * An interrupt during the sleep means the command already finished; the flag is restored and
     * checked so that case returns instead of timing out the command.
     */
    private Runnable getTimeOutRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(BH_COMMAND_TIMEOUT);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                if (Thread.currentThread().isInterrupted()) {
                    //  说明当前的线程被打断了
                    return;
                }
                onCMDTimeOut();
            }
        };
    }
}
