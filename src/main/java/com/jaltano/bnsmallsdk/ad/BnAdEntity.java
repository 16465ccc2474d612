/*
 * Carries one ad request through the SDK: the game's ad slot id and parameters, and later the ad
 * data the server returned for it. It is Serializable so the splash page can receive it through an
 * Intent bundle. Its upload map feeds the statistics calls of the ad managers.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 一次广告请求：游戏传入的广告位与参数，加上服务器返回的广告数据
 */
public class BnAdEntity implements Serializable {

    private final String adpos_id;
    private final HashMap<String, Object> params;
    /**
     * Stays null until setObtainData runs; the splash page treats a null here as failure.
     */
    private AdObtainEntity adObtainEntity;

    public BnAdEntity(String adpos_id, HashMap<String, Object> params) {
        this.adpos_id = adpos_id;
        this.params = params;
    }

    public String getAdpos_id() {
        return adpos_id;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public String getExtra() {
        // Takes the EXTRA entry in string form, so a value of 5 becomes "5"; it gives null when
        // the params or that entry are missing.
        Object extra = params == null ? null : params.get(Constant.EXTRA);
        return extra == null ? null : String.valueOf(extra);
    }

    public void setObtainData(AdObtainEntity adObtainEntity) {
        this.adObtainEntity = adObtainEntity;
    }

    public AdObtainEntity getAdObtainEntity() {
        return adObtainEntity;
    }

    /**
     * 统计上报用的广告参数：广告位、广告联盟、联盟广告位
     */
    public HashMap<String, Object> getUploadParams() {
        // A new map is built on each call, so callers may add their own keys to it.
        HashMap<String, Object> upload = new HashMap<>();
        upload.put(Constant.UPLOAD_AD, adpos_id);
        // Before the server data is set, only the ad slot key is present.
        if (adObtainEntity != null) {
            upload.put(Constant.UPLOAD_ADUNION, adObtainEntity.getAdunion_id());
            upload.put(Constant.UPLOAD_ADUNIONAD, adObtainEntity.getAdunion_adid());
        }
        return upload;
    }
}
