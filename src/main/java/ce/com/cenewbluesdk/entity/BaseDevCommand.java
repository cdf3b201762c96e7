/*
 * Base type for commands sent to the device; each command serialises itself into one CEDevData
 * packet.
 */
package ce.com.cenewbluesdk.entity;

import java.io.Serializable;

/**
 * 发往设备的命令：每个命令把自己打包成一个 CEDevData
 */
public abstract class BaseDevCommand implements Serializable {
    public abstract CEDevData toCEDevData();
}
