/*
 * Fixes the base command to code 0x66 and name SEND_USER_INFO_k6, adding no behaviour.
 */
package ce.com.cenewbluesdk.proxy.command;

import ce.com.cenewbluesdk.proxy.MessageSender;

/**
 * 发送用户信息命令
 */
public class SendUserInfoCommand extends BleCommand {
    public SendUserInfoCommand(MessageSender sender) {
        super(0x66, "SEND_USER_INFO_k6", sender);
    }
}
