/*
 * A plain mutable carrier for an int tag, command and extension codes, one extra int and an
 * optional payload. The four-argument constructor leaves obj null.
 */
package com.zaltator.protocol.core;

public class BHMessage {
    public int what;
    public int cmd;
    public int ext_cmd;
    public int arg3;
    public Object obj;

    public BHMessage(){}

    public BHMessage(int what, int cmd, int ext_cmd, int arg3){
        this.what = what;
        this.cmd = cmd;
        this.ext_cmd = ext_cmd;
        this.arg3 = arg3;
    }

    public BHMessage(int what, int cmd, int ext_cmd, int arg3, Object data){
        this.what = what;
        this.cmd = cmd;
        this.ext_cmd = ext_cmd;
        this.arg3 = arg3;
        this.obj = data;
    }
}
