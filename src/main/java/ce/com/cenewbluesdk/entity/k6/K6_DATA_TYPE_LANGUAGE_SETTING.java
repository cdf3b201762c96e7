/*
 * Captures the value of BleSystemUtils.getSystemLanguageStatus() once, at construction, as one
 * byte and sends it as data type 0x67; there is no setter, so a later change to that value needs a
 * new instance.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.uitl.BleSystemUtils;

import java.io.Serializable;

public class K6_DATA_TYPE_LANGUAGE_SETTING extends BaseDevCommand implements Serializable {
    byte lan;

    public K6_DATA_TYPE_LANGUAGE_SETTING() {
        // The & 0xff keeps only the low eight bits of the returned value, so 259 would be stored
        // as 3.
        lan = (byte) (BleSystemUtils.getSystemLanguageStatus() & 0xff);
    }

    public static int getItemSize() {
        int i = 1;
        return i;
    }

    public byte[] getBytes() {
        int i = 0;
        byte[] data=new byte[getItemSize()];
        data[i++] = this.lan;
        return data;
    }

    @Override
    public CEDevData toCEDevData() {
        CEDevData cedv = new CEDevData();
        cedv.setDevType(1);
        cedv.setDataType(0x67);//103
        cedv.setData(getBytes());
        cedv.setItemLength(getItemSize());
        cedv.setDataValid(1);
        return cedv;
    }

}
