/*
 * Fixes the base command to code 0x69 and name SEND_WEATHER_STRUCT_k6, nothing more.
 */
package ce.com.cenewbluesdk.proxy.command;

import ce.com.cenewbluesdk.proxy.MessageSender;

public class SendWeatherCommand extends BleCommand {

    public SendWeatherCommand(MessageSender sender) {
        super(0x69, "SEND_WEATHER_STRUCT_k6", sender);
    }

}
