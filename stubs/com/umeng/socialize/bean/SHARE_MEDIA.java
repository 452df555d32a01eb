// Stand-in for UMeng share's platform enum (not served): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { WEIXIN, QQ, FACEBOOK }
