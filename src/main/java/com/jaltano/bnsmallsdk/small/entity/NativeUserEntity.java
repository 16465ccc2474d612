/*
 * Pairs a package name with a uid; it exposes setters only, with no getters.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 本地缓存的用户：包名与uid
 */
public class NativeUserEntity {

    private String packgeName;
    private String uid;

    public void setPackgeName(String packgeName) {
        this.packgeName = packgeName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
