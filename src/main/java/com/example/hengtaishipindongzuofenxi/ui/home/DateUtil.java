package com.example.hengtaishipindongzuofenxi.ui.home;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 当前时间,如 "2024-05-01 08:30:00"
     */
    public static String getNowDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }
}
