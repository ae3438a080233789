/*
 * Lists a user's training plans from a remote database reached through JDBC, filtered by a date
 * picked on a calendar. onCreate wires the add button and the calendar, builds a first month or
 * day filter (optionally from intent extras) and calls onsetdb. onsetdb runs getsqldb_content on a
 * new thread, which refills the static dataList and posts what=2 with its result code to a
 * Handler, so showList runs on the main thread. The fields mord and x_date hold the current filter
 * and are passed to jihuabiao_add when adding or opening a plan.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.datepicker.CalendarView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class  jihuabiao extends AppCompatActivity {
    /**
     * Static, like dataList, so the static query method and other screens share the same
     * references.
     */
    public static      ListView  main_listview;
    TextView tv_nodata,tv_getdate;
   /**
    * Rebuilt by every getsqldb_content call; showList reads whatever list the latest call left
    * here.
    */
   public static List<ItemBean> dataList;
    private  static CalendarView calendarView;
    /**
     * Datepart for DateDiff: "m" matches rows in the same month as x_date, "d" matches the same
     * day.
     */
    String    mord;
    /**
     * Built as year-month-day without zero padding; Calendar months are 0-based, so MONTH 2 on day
     * 5 gives "...-3-5".
     */
    String    x_date;
    Handler myhandler;
    /**
     * Set when a date click or a query thread starts and cleared when the result arrives, so
     * onCreate skips its own query if one was already requested.
     */
    boolean selectdatayes=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_jihuabiao);
        this.setTitle("训练计划");
        TextView tv_butadd=findViewById(R.id.tv_butadd);
        tv_butadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free users are capped: once mydata.list88 holds novipadd or more entries, a
                // toast is shown instead of opening the add screen; registered users always go
                // straight to jihuabiao_add with the current x_date.
                if(mydata.regio == false) {
                    // free version: limit on the number of plans
                    if(mydata.list88.size() >= Integer.parseInt( mydata.novipadd))
                    {
                        Toast.makeText(jihuabiao.this, "免费版本只可添加"+mydata.novipadd+"条", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("x_date", x_date);
                        intent.setClass(jihuabiao.this, jihuabiao_add.class);

                        startActivity(intent);
                    }
                }
                else{
                    Intent intent = new Intent();
                    intent.putExtra("x_date", x_date);
                    intent.setClass(jihuabiao.this, jihuabiao_add.class);

                    startActivity(intent);
                }
            }



        });

        tv_nodata =findViewById(R.id.tv_nodata);
        tv_getdate =findViewById(R.id.tv_getdate);
        calendarView = findViewById(R.id.calendarView);

        // Hands the plan list to the calendar only when it has entries.
        if(mydata.list88.size()>0) {
            calendarView.setListDayAndPrice(mydata.list88);  // 将得到的数据传入本活动中
        }


        final Calendar calendar = Calendar.getInstance();
        // Starts with a month filter on today, so the first load lists the whole current month.
        mord="m";
        x_date=calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
        tv_getdate.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月"+calendar.get(Calendar.DAY_OF_MONTH)+"日");

        TextView tv_Refresh_date=findViewById(R.id.tv_Refresh_date);
        tv_Refresh_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the filter to the month of the date captured in onCreate; it does not
                // call onsetdb itself.
                mord="m";
                x_date=calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
                calendarView.showToday();
            }
        });

        calendarView.setDateViewClick(new CalendarView.DateViewClick() {

            @Override
            public void dateClick() {

                // A select day of 0 means a whole month was picked, so the filter uses the first
                // of that month with "m"; otherwise it uses the exact day with "d".
                if (calendarView.getSelectDay() == 0) {
                    tv_getdate.setText(calendarView.getSelectYear() + "-"
                            + (calendarView.getSelectMonth() + 1));
                    mord="m";

                    x_date=calendarView.getSelectYear() + "-"
                        + (calendarView.getSelectMonth() + 1)+"-1";

                } else {
                    mord="d";

                    x_date=calendarView.getSelectYear() + "-"
                            + (calendarView.getSelectMonth() + 1) + "-"
                            + calendarView.getSelectDay();

                    tv_getdate.setText(calendarView.getSelectYear() + "-"
                            + (calendarView.getSelectMonth() + 1) + "-"
                            + calendarView.getSelectDay());
                }
                selectdatayes=true;

                    // Builds a DateDiff condition that is appended after the user id check, for
                    // example " and DateDiff(d,x_trainingtime,'...-3-5')=0".
                    String wherestr = " and DateDiff(" + mord + ",x_trainingtime,'" + x_date + "')=0";
                    onsetdb(wherestr);
            }
        });


        main_listview = findViewById(R.id.main_listview);

        // Extras may come from a screen that wants this list reopened on a given date and
        // datepart.
        Bundle bundle_ss = this.getIntent().getExtras();
        String wherestr= " and DateDiff(" + mord + ",x_trainingtime,'" + x_date + "')=0";
        if(bundle_ss!=null)
        {
           wherestr = bundle_ss.getString("wherestr");
           String extra_date = bundle_ss.getString("x_date");
           String extra_mord = bundle_ss.getString("mord");
           String action= bundle_ss.getString("action");
           // A non-empty wherestr extra only switches this branch on; the condition is rebuilt
           // from mord and x_date, and then from extra_date and extra_mord if the date parses as
           // yyyy-MM-dd.
           if(!TextUtils.isEmpty(wherestr)) {
               wherestr = " and DateDiff(" + mord + ",x_trainingtime,'" + x_date + "')=0";
               SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
               Date date = null;
               try {
                   date = format.parse(extra_date);
                   // Any mord other than "m" or "d" keeps the default condition, but the calendar
                   // still moves to the parsed date.
                   if ("m".equals(extra_mord) || "d".equals(extra_mord)) {
                       wherestr = " and DateDiff(" + extra_mord + ",x_trainingtime,'" + format.format(date) + "')=0";
                   }
                   Calendar cal = Calendar.getInstance();
                   cal.setTime(date);
                   int year = cal.get(Calendar.YEAR);
                   int month = cal.get(Calendar.MONTH);
                   int day = cal.get(Calendar.DAY_OF_MONTH);
                   // 显示到你的calendar view 上
                   calendarView.showDay(year, month, day);
               } catch (ParseException e) {
                   e.printStackTrace();
               }

           }
        }
        // Skipped when a query was already requested during setup, so the list does not load
        // twice.
        if(!selectdatayes) {
             onsetdb(wherestr);
        }



    }

    public  void onsetdb(String wherestr)
    {
        // A new Handler is created on each call and stored in myhandler, which the worker thread
        // reads when it posts its result.
        myhandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:


                        break;
                    case 1:

                        break;
                    case 2:  // query finished, show the result
                        showList();
                        selectdatayes=false;
                        // getsqldb_content returns 2 only on success; any other code still shows
                        // the list, which is then the empty list made before the failure.
                        if (msg.arg1 != 2) {//查询出错，不当作没有计划
                            Toast.makeText(jihuabiao.this, "训练计划加载失败", Toast.LENGTH_SHORT).show();
                        }

                        break;

                }
            }
        };

        // Without an active network nothing is queried and no message is posted, so the list keeps
        // its previous contents.
        if(isConnectIsNormal() )
        {
            Runnable   queryRunnable = new Runnable() {
                @Override
                public void run() {
                    // Marks the query as running; the Handler clears it once the result is shown.
                    selectdatayes=true;
                    int conOk = getsqldb_content(wherestr);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = conOk;

                    myhandler.sendMessage(msg);

                }
            };
            new Thread(queryRunnable).start();
        }
    }



    /**
     * Shows the empty-state text when the query returned no rows, binds the rows to the ListView
     * and sets the click handler.
     */
    public  void showList()
    {
         if(dataList.size()> 0)
         {
             tv_nodata.setVisibility(View.GONE);
         }
         else{
             tv_nodata.setVisibility(View.VISIBLE);
         }
           final List<ItemBean> shown = dataList;//this screen's rows; another list screen's query replaces dataList
           myAdapter adapter = new myAdapter(dataList, this);//新建并配置Adapter
           main_listview.setAdapter(adapter);//添加并且显示
          main_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Rows with an empty id are ignored; otherwise the plan opens in jihuabiao_add with
               // the current filter and date label, and this screen finishes.
               String  xid=  shown.get(position).gettid();

                 if(!TextUtils.isEmpty(xid)) {
                     overridePendingTransition(0, 0);
                     Intent intent = new Intent();
                     intent.setClass(jihuabiao.this, jihuabiao_add.class);
                     intent.putExtra("xid", xid);
                     intent.putExtra("mord", mord);
                     intent.putExtra("x_date", x_date);
                     intent.putExtra("getdate",tv_getdate.getText());
                     startActivity(intent);
                     finish();
                 }

              }
          });
       }

    //////////
    public static int getsqldb_content(String wherestr) {
        // Stays 0 unless every step up to closing the connection succeeds, then becomes 2.
        int conOk = 0;
        Connection con = null;
        ResultSet rs;
        try {
            // A null filter, or the literal text "null", becomes empty, which lists every plan of
            // the user.
            if (wherestr == null || "null".equals(wherestr)) {
                wherestr = "";
            }
            // Replaced before connecting, so a failed query leaves an empty list instead of the
            // previous rows.
            dataList = new ArrayList<ItemBean>();
            //设置数据库连接变量
            String password = mydata.sqluserPwd1 + mydata.sqluserPwd2 + mydata.sqluserPwd3;
            String dbURL = mydata.dbURL;
            String userName = mydata.sqluserName;
            con = DriverManager.getConnection(dbURL, userName, password);
            // Rows come newest id first, so with the free limit only the highest ids are kept.
            String sql = "Select * from  [u_xunlian]  where x_uid=" + mydata.userid +wherestr+ " order by x_id desc";
            Statement stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            int i = 0;
            while (rs.next()) {
                String xId = rs.getString("x_id");
                String content = rs.getString("x_content");
                String content2 = rs.getString("x_content2");
                String type = rs.getString("x_type");
                String trainingTime = rs.getString("x_trainingtime");
                // i both numbers the rows from 1 for display and counts them against the free
                // limit; with novipadd 3 the loop stops after the third row.
                i++;
                dataList.add(new ItemBean(String.valueOf(i), type, xId,content,content2,trainingTime));
                // free version only loads a limited number of rows
                if(mydata.regio == false && i  >= Integer.parseInt(mydata.novipadd))
                {
                    break;
                }
            }
            rs.close();
            stmt.close();
            con.close();
            conOk = 2;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (con != null) con.close();//连同语句和结果集一起关闭
            } catch (Exception ex) {
            }
        }
        return conOk;
    }

    ////////
    private boolean isConnectIsNormal() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // Any active network that reports itself available counts as connected; its type name is
        // only logged.
        if (info != null && info.isAvailable()) {

            String name = info.getTypeName();

            Log.i("通了没！", "当前网络名称：" + name);

            return true;

        } else {

            Log.i("通了没！", "没有可用网络");

            return false;

        }

    }
    ////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
