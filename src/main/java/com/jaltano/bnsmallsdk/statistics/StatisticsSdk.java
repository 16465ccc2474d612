/*
 * Builds statistics records for game events, ad events, ad errors and play duration. It turns
 * every value into a string, stamps the queue time and hands the record to BnQueueFileManager,
 * which stores and uploads it. Duration is tracked in durStartTime: init or durStart sets it, and
 * durEnd sends one record with the elapsed time and resets it to 0. leaveStart and leaveEnd only
 * write the leave timestamp to preferences.
 */
package com.jaltano.bnsmallsdk.statistics;

import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计：游戏事件、广告事件、游戏时长、离开时间。记录经BnQueueFileManager排队上传
 */
public class StatisticsSdk {

    private static StatisticsSdk statisticsSdk;
    // 本次游玩开始的时间，0表示没有在计时
    private long durStartTime = 0;

    public static StatisticsSdk getInstance() {
        if (statisticsSdk == null) {
            synchronized (StatisticsSdk.class) {
                if (statisticsSdk == null) {
                    statisticsSdk = new StatisticsSdk();
                }
            }
        }
        return statisticsSdk;
    }

    /**
     * Lets the caller seed the start time; passing 0 makes the next durEnd send nothing.
     */
    public synchronized void init(long startTime) {
        durStartTime = startTime;
    }

    /**
     * 广告记录：广告参数加事件
     */
    private static HashMap<String, Object> adRecord(HashMap<String, Object> uploadParams, String event) {
        // Copies uploadParams so the caller's map stays unchanged; a null map gives a record
        // holding only the type and event.
        HashMap<String, Object> record = new HashMap<>();
        if (uploadParams != null) {
            record.putAll(uploadParams);
        }
        record.put(Constant.UPLOAD_TYPE, Constant.UPLOAD_AD);
        record.put(Constant.UPLOAD_EVENT, event);
        return record;
    }

    public void uploadAd(HashMap<String, Object> uploadParams, String event, Map<String, String> extra) {
        HashMap<String, Object> record = adRecord(uploadParams, event);
        if (extra != null) {
            record.put(Constant.UPLOAD_EXTRA, extra);
        }
        upload(record);
    }

    public void uploadAdError(int code, String msg, HashMap<String, Object> uploadParams) {
        HashMap<String, Object> record = adRecord(uploadParams, Constant.ERR);
        // ERR serves both as the event name and as the key that holds the numeric code.
        record.put(Constant.ERR, code);
        record.put(Constant.MSG, msg);
        upload(record);
    }

    public void uploadGame(HashMap<String, Object> params) {
        // params must not be null, because the HashMap copy constructor throws on null.
        HashMap<String, Object> record = new HashMap<>(params);
        // Any type key supplied by the caller is overwritten with "game".
        record.put(Constant.UPLOAD_TYPE, "game");
        upload(record);
    }

    /**
     * 回到游戏：清除离开时间
     */
    public void leaveStart() {
        SharePreUtils.putString(Constant.LEAVE_TIME, "0");
    }

    /**
     * 离开游戏：记下离开时间，下次初始化时算离线时长
     */
    public void leaveEnd() {
        SharePreUtils.putString(Constant.LEAVE_TIME, TimeUtil.unixTimeString());
    }

    public synchronized void durStart() {
        durStartTime = TimeUtil.unixTime();
    }

    public synchronized void durEnd() {
        // Nothing is sent without a start time, which also stops a second durEnd from sending a
        // duplicate record.
        if (durStartTime <= 0) {
            return;
        }
        HashMap<String, Object> record = new HashMap<>();
        record.put(Constant.UPLOAD_TYPE, Constant.UPLOAD_DUR);
        record.put(Constant.UPLOAD_EVENT, Constant.UPLOAD_DUR);
        // Elapsed time in TimeUtil.unixTime units: a start of 1000 and an end of 1060 give 60.
        record.put(Constant.DUR, TimeUtil.unixTime() - durStartTime);
        durStartTime = 0;
        upload(record);
    }

    /**
     * 每个值都转成字符串，extra转成json
     */
    private void upload(HashMap<String, Object> record) {
        HashMap<String, String> data = new HashMap<>();
        for (Map.Entry<String, Object> entry : record.entrySet()) {
            Object value = entry.getValue();
            // Nested maps such as extra become JSON text. Other values go through String.valueOf,
            // so a null value becomes the text "null".
            data.put(entry.getKey(), value instanceof Map ? JsonUtils.toJson(value) : String.valueOf(value));
        }
        // ST records when the record was queued, not when it is finally sent.
        data.put(Constant.ST, TimeUtil.unixTimeString());
        BnQueueFileManager.getInstance().add(data);
    }
}
