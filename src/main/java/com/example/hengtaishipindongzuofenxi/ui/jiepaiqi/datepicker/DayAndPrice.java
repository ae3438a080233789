/*
 * A record with public fields for one day that has a training plan. CalendarView puts a dot on
 * each listed day whose year and month match the month it shows.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.datepicker;

/**
 * 日历上有训练计划的一天(month 从 1 开始)
 */
public class DayAndPrice {
    public String type;//计划类别
    public int year;
    /**
     * CalendarView compares this with its 0-based month plus one, so March is stored as 3.
     */
    public int month;
    public int day;
    public String x_id;//计划编号

    public DayAndPrice(String type, int year, int month, int day, String x_id) {
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.x_id = x_id;
    }
}
