/*
 * Creates, edits or deletes one training-plan row in the u_xunlian table over JDBC. Its mode comes
 * from the "xid" extra: "0" or no extras means a new plan, and any other value loads that row for
 * editing. For editing, requestData runs selectPlan on a worker thread, which leaves the
 * connection, statement and result set in fields. Message 23 then reads them on the main thread.
 * Save and delete also run on worker threads and post codes 22 (insert), 24 (update) or 32
 * (delete) to the handler, which shows a toast and on success reopens jihuabiao. The shared cache
 * mydata.list88 gains an entry after a successful insert and loses the matching x_id after a
 * delete.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.DBUtil;
import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.datepicker.DayAndPrice;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class jihuabiao_add extends AppCompatActivity {

    /**
     * Shared between threads: selectPlan and the delete runnable assign conn and stmt on worker
     * threads, and handler case 23 reads rs and closes all three.
     */
    Connection conn;
    Statement stmt;
    ResultSet rs;
    Spinner lx_spinner;
    /**
     * Labels for the type spinner; the chosen label is saved as-is in x_type, and a loaded row's
     * x_type is matched back against these.
     */
    String[] spinnerarray=new String[]{"跑步","游泳","骑行","登山","快走","篮球","羽毛球","乒乓球","排球","其它"};


    LinearLayout ll_result;
    EditText et_Trainingcontent,et_Trainingresults,et_gettime;

    /**
     * Both are forwarded back to jihuabiao; the save threads overwrite x_date with the entered
     * date and mord with "d" before the database call.
     */
    String mord,x_date;//传递过来的参数，用于从后端或前端（前端传过去的是m,为了加载效率）
    /**
     * "0" means add mode; any other value is the x_id bound as the parameter of the select, update
     * and delete statements.
     */
    String xid="0";
    /**
     * Set in onCreate when xid is not "0"; the save button then calls updateok instead of
     * insertok.
     */
    boolean editing=false;
    /**
     * Filled only by the spinner's item-selected listener and stays empty until that listener
     * runs.
     */
    String selectedType="";
    //设置默认日期为当前日期，
    private int mCurrYear;// 当前年
    /**
     * Kept 1-based (Calendar.MONTH + 1), so it is converted back to 0-based for DatePickerDialog.
     */
    private int mCurrMonth; // 当前月
    private int mCurrDay;  // 当前日
    /**
     * Created and shown only in edit mode, and dismissed once message 23 has been handled.
     */
    private SweetDialog dialog;

    //声明一个handler变量
    private Handler handler = new Handler() {
        // Runs on the main looper because the handler is built while the activity is constructed.
        // arg1 holds the new id for 22, the updated row count for 24, and the deleted row count or
        // -1 for 32.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                // arg1 is the id returned by insertok, which is 0 when the insert failed, so any
                // nonzero id counts as success.
                if (message.what == 22) {//添加返回的值
                    if (message.arg1 == 0) {
                        Toast.makeText(jihuabiao_add.this, "训练计划添加失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(jihuabiao_add.this, "训练计划添加成功", Toast.LENGTH_SHORT).show();
                        // Reopens the list screen instead of only finishing, passing the entered
                        // date as both x_date and wherestr.
                        Intent intent = new Intent(jihuabiao_add.this, jihuabiao.class);
                        intent.putExtra("mord", mord);
                        intent.putExtra("x_date", x_date);
                        intent.putExtra("wherestr", x_date);
                        startActivity(intent);
                        finish();
                    }
                } else if (message.what == 23) {
                    try {
                        // The query selects "top 1", so this body runs at most once; with no
                        // matching row the fields keep their defaults.
                        while (rs.next()) {
                            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
                            String mytime="";
                            try {
                                // parse reads the leading yyyy-MM-dd part and ignores any trailing
                                // time text, and format then prints the date alone. Any parse
                                // failure leaves the field empty.
                                mytime=myFmt.format(myFmt.parse(rs.getString("x_trainingtime")));
                            }catch (Exception ex){
                            }

                            et_gettime.setText(mytime);

                            String lx=rs.getString("x_type");
                            // Hands the stored type label to the mydata helper so the spinner
                            // shows that entry.
                            mydata.setSpinnerItemSelectedByValue(lx_spinner,lx);

                            et_Trainingcontent.setText(rs.getString("x_content"));
                            et_Trainingresults.setText(rs.getString("x_content2"));
                        }
                        // Closes the resources that selectPlan opened on the worker thread; they
                        // stay open until this message arrives.
                        rs.close();
                        stmt.close();
                        conn.close();
                    } catch (Exception ex) {
                        Toast.makeText(jihuabiao_add.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Runs even when reading the row failed, so the loading dialog is always
                    // dismissed here.
                    try{
                        if(null!=dialog){
                            dialog.dismiss();
                        }
                    }catch (Exception ex) {
                        Toast.makeText(jihuabiao_add.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }else if (message.what == 24) {
                    if (message.arg1 == 0) {
                        Toast.makeText(jihuabiao_add.this, "训练计划修改失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(jihuabiao_add.this, "训练计划修改成功", Toast.LENGTH_SHORT).show();
                        // Sets result code 1 for a caller waiting on this activity, then also
                        // starts jihuabiao directly.
                        setResult(1,new Intent());
                        Intent intent = new Intent(jihuabiao_add.this, jihuabiao.class);
                        intent.putExtra("mord", mord);
                        intent.putExtra("x_date", x_date);
                        intent.putExtra("wherestr", x_date);
                        startActivity(intent);
                        finish();
                    }

                }else if (message.what == 32) {
                    // Only the -1 set by an exception stops here; a count of 0 deleted rows still
                    // counts as success and navigates away.
                    if (message.arg1 < 0) {//删除出错，留在本页
                        Toast.makeText(jihuabiao_add.this, "训练计划删除失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //删除后，删除缓存数据中的数据
                    for (int i = 0; i < mydata.list88.size(); i++) {
                        if(mydata.list88.get(i).x_id.equals(xid)){
                            mydata.list88.remove(i);
                            break;
                        }
                    }

                    Intent intent = new Intent(jihuabiao_add.this, jihuabiao.class);
                    // Sends mord "m" instead of the current mord, plus action "delete", along with
                    // the date.
                    intent.putExtra("mord", "m");
                    intent.putExtra("action","delete");
                    intent.putExtra("x_date", x_date);
                    intent.putExtra("wherestr", x_date);
                    startActivity(intent);
                    finish();
                }
            }catch (Exception ex){
                Toast.makeText(jihuabiao_add.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home/up arrow starts jihuabiao with the current mord and date instead of only
        // popping this activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                //点击左上角图标时关闭这个Activity，也可以实现返回
                Intent intent = new Intent(this, jihuabiao.class);
                intent.putExtra("mord", mord);
                intent.putExtra("x_date", x_date);
                intent.putExtra("wherestr", x_date);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jihuabiao_add);
        setTitle("添加训练计划");

        //显示左上角的返回按钮
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // 获取当前的年月日
        final Calendar c = Calendar.getInstance();
        mCurrYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so month index 0 is stored as 1.
        mCurrMonth = c.get(Calendar.MONTH) + 1;
        mCurrDay = c.get(Calendar.DAY_OF_MONTH);

        et_gettime=findViewById(R.id.et_gettime);
        //默认为当前时间
        et_gettime.setText(mCurrYear + "-" + mCurrMonth + "-" + mCurrDay);
        //默认时间选择
        et_gettime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are 0-based: mCurrMonth 3 is passed as 2, and a picked index
                // of 2 is stored back as 3.
                new DatePickerDialog(jihuabiao_add.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        mCurrYear = year;
                        mCurrMonth = month+1;
                        mCurrDay = day;

                        String str=String.format("%d-%d-%d",mCurrYear,mCurrMonth, mCurrDay);
                        et_gettime.setText(str);
                    }
                }, mCurrYear, mCurrMonth-1, mCurrDay).show();
            }
        });

        lx_spinner=findViewById(R.id.lx_spinner);
        ArrayAdapter<String> adapter =new ArrayAdapter<>(this,R.layout. support_simple_spinner_dropdown_item,spinnerarray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lx_spinner.setAdapter(adapter);
        lx_spinner.setSelection(0);//默认选中这个
        lx_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //选择条件
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the label text; this is what gets written to x_type when saving.
                selectedType=lx_spinner.getSelectedItem().toString();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ll_result=findViewById(R.id.ll_result);//训练结果

        et_Trainingcontent=findViewById(R.id.et_Trainingcontent);
        et_Trainingresults=findViewById(R.id.et_Trainingresults);

        final Button bu_delete = findViewById(R.id.bu_delete);
        // Hidden by default and shown only in edit mode, further down in onCreate.
        bu_delete.setVisibility(View.GONE);
        bu_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出提示框
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(jihuabiao_add.this);
                alertDialogBuilder.setTitle("提示");
                alertDialogBuilder
                        .setMessage("确定删除本训练计划吗？删除后将不能恢复。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The JDBC work runs off the main thread, because Android does not
                                // allow network access on the UI thread.
                                Runnable deleteRunnable=  new Runnable(){
                                    public void run(){
                                        //执行耗时的方法
                                        String str = "delete FROM [u_xunlian] WHERE x_id =?";
                                        conn = DBUtil.getSQLConnection();
                                        // Stays -1 only if preparing or executing throws;
                                        // otherwise it holds the number of deleted rows.
                                        int deleted = -1;//-1：删除出错
                                        try {
                                            PreparedStatement ps = conn.prepareStatement(str);
                                            stmt = ps;
                                            ps.setString(1, xid);
                                            deleted = ps.executeUpdate();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (conn != null) conn.close();//连同语句一起关闭
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        Message message = Message.obtain();
                                        message.what = 32;
                                        message.arg1 = deleted;
                                        // Posts the result to the main-thread handler, which
                                        // handles case 32.
                                        handler.sendMessage(message);
                                    }

                                };

                                Thread deleteThread=new Thread(deleteRunnable);
                                deleteThread.start();//启动线程
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alertDialog=alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        final Button bu_serveok=findViewById(R.id.bu_serveok);
        bu_serveok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the views on the UI thread and captures them as finals, so the worker
                // thread never touches the widgets.
                final String et_gettime1=et_gettime.getText().toString();
                final String et_Trainingcontent1=et_Trainingcontent.getText().toString();
                // Only the content is required; the date text and the type are not checked here.
                if(TextUtils.isEmpty(et_Trainingcontent1)){
                    Toast.makeText(jihuabiao_add.this,"训练内容不能为空!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Copies the type at click time so a later spinner change cannot affect this save.
                final String finalLeibievalue =selectedType;
                if(editing){
                    //修改
                    final String et_Trainingresults1=et_Trainingresults.getText().toString();
                    Thread valueThread = new Thread() {
                        public void run() {
                            try {
                                // These fields are overwritten before the update, so the handler's
                                // navigation in case 24 uses the newly entered date.
                                x_date=et_gettime1;
                                mord="d";
                                //添加线程，执行请求
                                int i =updateok(et_Trainingcontent1,finalLeibievalue,et_Trainingresults1,et_gettime1);

                                Message message = Message.obtain();
                                message.what = 24;
                                message.arg1 = i;
                                handler.sendMessage(message);
                            } catch (Exception ex) {
                                // Looper.prepare and loop give this worker thread a looper so the
                                // Toast can be shown from it; loop then keeps the thread running.
                                Looper.prepare();
                                Toast.makeText(jihuabiao_add.this, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                Looper.loop();
                            }

                        }
                    };
                    valueThread.start();

                }else {
                    //新增
                    Thread valueThread = new Thread() {
                        public void run() {
                            try {
                                x_date=et_gettime1;
                                mord="d";
                                //添加线程，执行请求
                                int i =insertok(et_Trainingcontent1,finalLeibievalue,et_gettime1);

                                //增加到缓存中
                                //从字符转化为时间
                                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = null;
                                try {
                                    // If the text does not parse, date stays null and setTime
                                    // throws. The outer catch then shows the error, and no message
                                    // 22 is sent even though insertok has already run.
                                    date = simpleDateFormat1.parse(et_gettime1);
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                Calendar c = Calendar.getInstance();
                                c.setTime(date);//取出时间
                                int year=c.get(Calendar.YEAR);
                                int month=c.get(Calendar.MONTH)+1;
                                int day=c.get(Calendar.DAY_OF_MONTH);

                                // Builds the cache entry from the type label, the parsed year,
                                // month and day, and the new id as a string.
                                DayAndPrice myunit=new DayAndPrice(finalLeibievalue,year,month,day,String.valueOf(i));
                                if (i != 0) mydata.list88.add(myunit);//添加失败(0)时不进缓存

                                Message message = Message.obtain();
                                message.what = 22;
                                message.arg1 = i;
                                handler.sendMessage(message);
                            } catch (Exception ex) {
                                Looper.prepare();
                                Toast.makeText(jihuabiao_add.this, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                Looper.loop();
                            }

                        }
                    };
                    valueThread.start();

                }
            }
        });


        // With no extras, xid stays "0" and the form keeps today's date in add mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            xid = extras.getString("xid","0");
            mord = extras.getString("mord");
            x_date = extras.getString("x_date");
            // Any xid other than "0" switches to edit mode: it shows the results section and the
            // delete button, then loads the row.
            if(!"0".equals(xid)){
                editing=true;
                ll_result.setVisibility(View.VISIBLE);//如果非空，表示数据修改，显示训练结果
                bu_delete.setVisibility(View.VISIBLE);
                setTitle("编辑训练计划");
                try{
                    dialog = DialogUtil.createLoadingDefault(jihuabiao_add.this, "正在加载");
                    dialog.show();
                    //启动线程请求
                    requestData();
                }catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }else{//如果是新增，将时间转化为传回来的时间
                // Add mode requires an x_date extra in yyyy-MM-dd form. If it is missing or
                // unparsable, date stays null and setTime(null) throws.
                final Calendar c1 = Calendar.getInstance();
                //从字符转化为时间
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = simpleDateFormat1.parse(x_date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                c1.setTime(date);//取出时间

                mCurrYear=c1.get(Calendar.YEAR);
                mCurrMonth=c1.get(Calendar.MONTH)+1;
                // Calendar.DATE is the same field as DAY_OF_MONTH, so this matches the day read
                // elsewhere.
                mCurrDay=c1.get(Calendar.DATE);

                et_gettime.setText(mCurrYear + "-" + mCurrMonth + "-" + mCurrDay);

            }
        }

    }



    //选择数据
    private void requestData(){
        // Waits 200 ms, then runs selectPlan, which leaves rs open for the handler's case 23 to
        // read and close.
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(200);
                    selectPlan();
                    Message message = Message.obtain();
                    message.what = 23;
                    handler.sendMessage(message);
                } catch (Exception ex) {
                    Looper.prepare();
                    Toast.makeText(jihuabiao_add.this, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }
        }.start();
    }

    public void selectPlan() {
        try {

            // Uses SQL Server's "top 1" and bracket quoting, bound to the xid field.
            String str = "select top 1 * from  [u_xunlian]   where [u_xunlian].x_id=?";
            conn=DBUtil.getSQLConnection();
            PreparedStatement ps = conn.prepareStatement(str);
            stmt = ps;
            ps.setString(1, xid);
            //提出数据
            rs = ps.executeQuery();

        }catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    //添加训练信息
    public int insertok(String content,String lx,String mx_date){
        try {
            // Loads the jTDS driver by class name and connects with the mydata URL and user name.
            // The password is joined from three mydata parts, so DBUtil is not used here.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String sqluserPwd=mydata.sqluserPwd1+mydata.sqluserPwd2+mydata.sqluserPwd3;
            Connection con= DriverManager.getConnection(mydata.dbURL,mydata.sqluserName,sqluserPwd);
            if(con!=null){
                int id=0;
                try{
                    // RETURN_GENERATED_KEYS makes getGeneratedKeys yield the new identity x_id. It
                    // is returned as id, or 0 when no row was inserted or anything throws.
                    PreparedStatement ps =con.prepareStatement("INSERT INTO [u_xunlian]  (x_uid,x_content,x_type,x_trainingtime)  VALUES " +
                                    "(?,?,?,?)",
                            Statement.RETURN_GENERATED_KEYS);
                    //同时获得sql server自增的记录ID
                    ps.setString(1,mydata.userid);
                    ps.setString(2,content);
                    ps.setString(3,lx);
                    ps.setString(4,mx_date);
                    if (ps.executeUpdate() > 0) {
                        ResultSet rs = ps.getGeneratedKeys();
                        rs.next();
                        id = rs.getInt(1);
                    }
                    ps.close();

                }catch(Exception ex){
                    // The finally block still closes the connection before this 0 is returned.
                    return 0;
                }
                finally{
                    con.close();
                }
                return id;
            }
        }catch(Exception ex){
        }
        return 0;
    }



    //修改
    public int updateok(String content,String lx,String result,String mx_date){
        // Returns the number of rows updated for the current xid, or 0 on any exception.
        // x_content2 is written even when the results text is empty.
        try {
            //有结果时同步更新结果数据
            String sql="update [u_xunlian] set x_content=?,x_content2=?,x_type=?,x_trainingtime=?" +
                    "  WHERE x_id=?";

            Connection con=DBUtil.getSQLConnection();
            try{
                PreparedStatement ps=con.prepareStatement(sql);
                ps.setString(1,content);
                ps.setString(2,result);
                ps.setString(3,lx);
                ps.setString(4,mx_date);
                ps.setString(5,xid);
                int i=ps.executeUpdate();
                ps.close();
                return i;
            }finally{
                if(con!=null){
                    con.close();
                }
            }
        } catch (Exception e1) {
            // Failures are only logged under the tag "mtj", and the caller sees them as a return
            // of 0.
            Log.i("mtj","同步数据库表【"+e1.getMessage()+"】失败。");
        }
        return 0;
    }

}
