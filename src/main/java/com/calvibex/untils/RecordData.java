/*
 * A serializable record of one recording: its file path, a time string and a duration string, plus
 * an id. getName derives a display name from the path.
 */
package com.calvibex.untils;

import java.io.Serializable;

public class RecordData implements Serializable {
    /**
     * The constructor does not set the id, so it stays "" until setId is called.
     */
    private String m_id = "";
    private String m_path = "";
    private String m_time = "";
    private String m_duringTime = "";

    public RecordData(String path, String time, String duringTime) {
        m_path = path;
        m_time = time;
        m_duringTime = duringTime;
    }


    public String getPath() {
        return m_path;
    }

    public String getName() {
        String name = "unknow";
        // Takes the text after the last '/': "a/b/rec.amr" gives "rec.amr", and "a/b/" gives "b"
        // because split drops trailing empty parts. A null or empty path returns "unknow".
        if (m_path != null && m_path.length() > 0) {
            String[] names = m_path.split("/");
            name = names[names.length - 1]; // 取最后一个

        }

        return name;
    }


    public void setPath(String path) {
        this.m_path = path;
    }


    public String getTime() {
        return m_time;
    }


    public void setTime(String time) {
        this.m_time = time;
    }


    public String getDuringTime() {
        return m_duringTime;
    }


    public void setDuringTime(String duringTime) {
        this.m_duringTime = duringTime;
    }


    public String getId() {
        return m_id;
    }


    public void setId(String id) {
        this.m_id = id;
    }


}
