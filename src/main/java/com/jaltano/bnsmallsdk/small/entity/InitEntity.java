/*
 * Gson target for the init reply. It holds the share and ad app ids, a time string that setTime
 * can overwrite, and a nested Update block with a state, a type, a message and a link. Any field
 * is null when the JSON lacks it.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 初始化数据
 */
public class InitEntity {

    private String adcsj_appid;
    private String wxshare_appid;
    private String qqshare_appid;
    private String time;
    private Update update;

    public String getAdcsj_appid() {
        return adcsj_appid;
    }

    public String getWxshare_appid() {
        return wxshare_appid;
    }

    public String getQqshare_appid() {
        return qqshare_appid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Update getUpdate() {
        return update;
    }

    /**
     * Maps the nested "update" object; every value is kept as a string, exactly as sent.
     */
    public static class Update {
        private String state;
        private String update_type;
        private String msg;
        private String link;

        public String getState() {
            return state;
        }

        public String getUpdate_type() {
            return update_type;
        }

        public String getMsg() {
            return msg;
        }

        public String getLink() {
            return link;
        }
    }
}
