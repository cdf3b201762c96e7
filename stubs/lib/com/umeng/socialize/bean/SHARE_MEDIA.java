// Stand-in for Umeng's share SDK (com.umeng.socialize.bean.SHARE_MEDIA), not the real library: the
// platforms this app shares to through it.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    INSTAGRAM
}
