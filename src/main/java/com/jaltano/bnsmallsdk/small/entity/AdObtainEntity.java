/*
 * Gson target for the ad-slot reply of MainModel.showAd: the display type, the ad network id, and
 * that network's slot id. All three are read through getters.
 */
package com.jaltano.bnsmallsdk.small.entity;

import java.io.Serializable;

/**
 * 广告位数据：type 1视频 2banner 3开屏；adunion_id 1穿山甲 2广点通
 */
public class AdObtainEntity implements Serializable {

    private int type;
    private int adunion_id;
    private String adunion_adid;

    public int getType() {
        return type;
    }

    public int getAdunion_id() {
        return adunion_id;
    }

    public String getAdunion_adid() {
        return adunion_adid;
    }
}
