package com.jaltano.bnsmallsdk.share.entity;

/**
 * 分享方式：0微信 1朋友圈 2QQ 3QQ空间
 */
public class ShareViewEntity {

    public String name;
    public int type;
}
