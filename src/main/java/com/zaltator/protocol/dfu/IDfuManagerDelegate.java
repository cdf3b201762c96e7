package com.zaltator.protocol.dfu;

public interface IDfuManagerDelegate {
    /** 0 正在打开DFU模式，1 打开成功，4 打开失败，5 没有连接设备，6 正在同步数据 */
    void onOpenDfuStateChanged(int opState);

    /** 0 正在搜索DFU目标，1 搜索结束，2 找到目标，3 没有找到目标 */
    void onScannerStateChanged(int state);
}
