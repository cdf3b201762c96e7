/*
 * Matches an incoming result code against one expected command code; on a match it passes the
 * state to an optional listener, then sends a message built from the command name and that state.
 */
package ce.com.cenewbluesdk.proxy.command;

import ce.com.cenewbluesdk.proxy.K6BleDataResult;
import ce.com.cenewbluesdk.proxy.MessageSender;

/**
 * 基础蓝牙命令类
 */
public class BleCommand {
    K6BleDataResult listener;

    int code;//预期code 值
    String name;//预期 key 值
    MessageSender sender;

    public BleCommand(int code, String name, MessageSender sender) {
        this.code = code;
        this.name = name;
        this.sender = sender;
    }

    protected String getName() {
        return this.name;
    }

    protected void setCode(int code) {
        this.code = code;
    }

    /**
     * 代理监听
     */
    public void setListener(K6BleDataResult<Integer> listener) {
        this.listener = listener;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Returns false with no listener call and no message sent when the code differs.
     */
    protected boolean handleResult(int code, int state) {
        if (matchesCode(code)) {
            if (listener != null) listener.bleDataResult(state);
            sender.sendMeg(sender.createMessage(getName(), state));
            return true;
        }
        return false;
    }

    protected boolean matchesCode(int code) {
        return code == this.code;
    }

    protected boolean matchesName(String key) {
        // A null key or a null name never matches.
        if (key == null) return false;
        if (this.name == null) return false;
        return key.equals(this.name);
    }
}
