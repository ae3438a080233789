/*
 * Shows a calendar screen. The header first shows the calendar's date as year and month; picking a
 * day replaces that with the full year, month and day and repeats the text in a short toast.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.os.Bundle;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class xunlianjihua extends AppCompatActivity {
    CalendarView calendarView;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xunlianjihua);
        TextView tvMonth = findViewById(R.id.cv_date_txt);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        Calendar calendar= Calendar.getInstance();
        currentYear=calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to give months 1 to 12.
        currentMonth=calendar.get(Calendar.MONTH)+1;
        currentDay=calendar.get(Calendar.DATE);
        calendarView = this.findViewById(R.id.calenderView);
        // getDate returns the calendar's date in epoch milliseconds, formatted with the year-month
        // pattern built above.
        tvMonth.setText(sdf.format(new Date(calendarView.getDate())));
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // month 从0开始计数
                tvMonth.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                // The same date text as the header is shown briefly as a toast.
                Toast.makeText(xunlianjihua.this,  year + "年" + (month + 1) + "月" + dayOfMonth + "日",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
