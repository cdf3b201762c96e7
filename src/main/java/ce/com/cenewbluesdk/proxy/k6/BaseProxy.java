/*
 * Base for handlers that each take one data type. process parses the raw device bytes and stops if
 * parsing gives null or if onMessage or handle returns true. Otherwise it calls forward and then
 * send. cmd and msgId share one field, as do tag and action, so either naming sets the same value.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.proxy.MessageSender;

/**
 * 设备数据接收处理器的基类：一个处理器处理一种数据类型。
 * 处理流程 {@link #process}：parse → onMessage / handle（返回 true 表示已处理完）→ forward / send（送往监听）。
 * 子类有两种写法：cmd/tag + onMessage/forward，或 msgId/action + handle/send，各只覆盖自己那一对。
 */
public abstract class BaseProxy<T> {

    protected MessageSender sender;
    /**
     * Both fields hold the same sender instance, so subclasses may use either name.
     */
    protected MessageSender messageSender;
    private int cmd;
    private String tag;

    public BaseProxy(MessageSender sender) {
        this.sender = sender;
        this.messageSender = sender;
    }

    public int getCmd() {
        return cmd;
    }

    protected void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getMsgId() {
        return cmd;
    }

    protected void setMsgId(int msgId) {
        this.cmd = msgId;
    }

    public String getTag() {
        return tag;
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    protected void setAction(String action) {
        this.tag = action;
    }

    protected abstract T parse(byte[] data);

    public T parse(CEDevData data) {
        return parse(data.getData());
    }

    public boolean onMessage(T message) {
        return false;
    }

    public boolean handle(T message) {
        return false;
    }

    protected boolean forward(T message) {
        return false;
    }

    protected boolean send(T message) {
        return false;
    }

    public final void process(CEDevData data) {
        T message = parse(data);
        // Short-circuit order means handle runs only when onMessage returned false.
        if (message == null || onMessage(message) || handle(message)) {
            return;
        }
        // Both calls run. Each subclass overrides only the one it uses, and the other returns
        // false.
        forward(message);
        send(message);
    }
}
