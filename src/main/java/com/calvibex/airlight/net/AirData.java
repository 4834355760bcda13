/*
 * One stored reading with time parts and measurements, all strings; UdpService fills every field
 * except m_id before inserting it.
 */
package com.calvibex.airlight.net;

/**
 * 对应数据库里面的表单
 */
public class AirData {
    public String m_id; //保存的id号

    public String m_year;
    public String m_month;
    public String m_day;
    public String m_hour;
    public String m_minute;

    public String m_pm25;
    public String m_airAqi;
    public String m_airVoc;
    public String m_temperature;
    public String m_humidity;
}
