/*
 * Public-field holder describing an available update for a device type: its version, build, file
 * name, size and download address.
 */
package com.zaltator.protocol.features.update;

public class FmUpdateData {

    public String DeviceType;
    public String DeviceSubType;
    public int    Version;
    public String Build;
    public String FileName;
    public int    FileSize;
    public String FileURL; // 下载地址
}
