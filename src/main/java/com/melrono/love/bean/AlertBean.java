package com.melrono.love.bean;

/**
 * The ad / pop-up entry of api/index/detail. Java, because callers read is_alert both as a field
 * and as a method.
 */
public class AlertBean {
    public int job_id;
    public String job_name;
    public int is_alert;
    public int is_show_wx;
    public String video_url;
    public String url;
    /** Set by the client, not sent by the server. */
    public int adult;

    /**
     * Returns the field unchanged, so both ways of reading is_alert always agree.
     */
    public int is_alert() {
        return is_alert;
    }
}
