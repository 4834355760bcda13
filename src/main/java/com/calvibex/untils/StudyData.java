/*
 * A plain serializable data object whose fields are set once through the constructor and then read
 * or replaced through matching getters and setters. Nothing here computes or combines values;
 * Serializable lets the whole object go through Java serialization.
 */
package com.calvibex.untils;

import java.io.Serializable;

/**
 * Serializable holder of a date split into year, month and day, plus m_minute and m_seatCount. No
 * field is range-checked.
 */
public class StudyData implements Serializable {

    /**
     * The "" default is always replaced by the constructor's id argument, which may be null.
     */
    private String m_id = "";
    private int m_year = 0;
    private int m_month = 0;
    private int m_day = 0;
    private int m_minute = 0;
    private int m_seatCount = 0;

    /**
     * The explicit super() only calls Object's constructor, the same as the implicit call would;
     * the fields are then assigned in declaration order.
     */
    public StudyData(String id, int year, int month, int day, int minute, int seatCount) {
        super();
        this.m_id = id;
        this.m_year = year;
        this.m_month = month;
        this.m_day = day;
        this.m_minute = minute;
        this.m_seatCount = seatCount;
    }


    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        this.m_id = id;
    }

    public int getYear() {
        return m_year;
    }

    public void setYear(int year) {
        this.m_year = year;
    }

    public int getMonth() {
        return m_month;
    }

    public void setMonth(int month) {
        this.m_month = month;
    }

    public int getDay() {
        return m_day;
    }

    public void setDay(int day) {
        this.m_day = day;
    }

    public int getMinute() {
        return m_minute;
    }

    public void setMinute(int minute) {
        this.m_minute = minute;
    }

    public int getSeatCount() {
        return m_seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.m_seatCount = seatCount;
    }


}
