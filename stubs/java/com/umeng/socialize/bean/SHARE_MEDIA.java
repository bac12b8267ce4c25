// Stand-in for the share SDK's com.umeng.socialize.bean.SHARE_MEDIA (no registry serves the
// SDK): the platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA
}
