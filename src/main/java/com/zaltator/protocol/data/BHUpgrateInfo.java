/*
 * Holds a list of upgrade entries, each describing one file by version, device type, name, size,
 * download path, date, notes and whether the update is mandatory.
 */
package com.zaltator.protocol.data;

import java.util.List;

/**
 * @brief 蓝牙升级信息数据结构体
 * <p>
 */

public class BHUpgrateInfo {
    /**
     * This is a non-static inner class, so each item needs an enclosing BHUpgrateInfo to be
     * created.
     */
    public class BHUpgradeItem {
        public String Version;
        public String DeviceType;                   //设备类型
        public String DeviceSubType;                //设备子类型
        public String FileName;                     //文件名
        public String Build;
        public String FileSize;                     //文件大小
        public String FileURL;                      //文件下载路径
        public String UpdateDate;                   //更新日期
        public String UpdateContent;                //更新内容
        public boolean UpdateMandatory;             //是否强制更新
    }

    public List<BHUpgradeItem> UpgradeTable;
}
