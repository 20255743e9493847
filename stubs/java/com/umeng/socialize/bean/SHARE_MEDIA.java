/*
 * Stand-in for the Umeng sign-in SDK (com.umeng.socialize), a sign-in service that is not rebuilt
 * here: the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN
}
