/*
 * Builds the account tab: it shows the signed-in user's name, dates and avatar from the static
 * fields of mydata, wires the settings, sharing, logout and account-deletion entries, and opens a
 * bottom dialog where a membership package is chosen and paid for with WeChat Pay. onCreateView
 * fetches the package list once and splits it into four parallel lists plus listItems, all indexed
 * by the same position. showBottomDialog reads the chosen position from those lists, and wxPay
 * turns it into a signed order request and hands the result to the WeChat SDK through wxApi. The
 * dialog field and the tuijianmatongguo flag are shared between the dialog, the referral-code
 * check and the pay step. showBottomDialog therefore depends on onCreateView having filled the
 * lists and created wxApi.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;
import com.example.hengtaishipindongzuofenxi.ui.DBHelper;
import com.example.hengtaishipindongzuofenxi.wxapi.Constants;
import com.example.hengtaishipindongzuofenxi.wxapi.MD5;
import com.example.hengtaishipindongzuofenxi.wxapi.WeChatField;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most view fields are assigned in onCreateView and read again in onStart, so onStart depends on
 * the view having been created first.
 */
public class NotificationsFragment extends Fragment {

    /**
     * Created near the end of onCreateView; the logout and account-deletion handlers use it to
     * empty the f_user table, and they can only fire after creation.
     */
    private DBHelper dbHelper;
    private NotificationsViewModel notificationsViewModel;
    /**
     * The registration-date, name and value views are refreshed both in onCreateView and in
     * onStart, so a change to mydata made by another screen shows up when the fragment restarts.
     */
    TextView user_name,tv_deluser2,tv_fankui,tt_tuijianma,tv_tcname,tv_shareright2,tv_QQ,tv_WX,tv_logexit,tv_bug2,tv_reg_title,tv_regend,tv_reg,tv_gg,user_val,tv_shareright,tv_copy,textView5,tv_tuijian;
    ImageView h_head,user_line,imgV_vip1,imgV_vip2;
    LinearLayout ll_user,ll_reg1,ll_reg2,ll_tuijianma;
    ImageView im_wxlog;
    /**
     * Built over listItems in showBottomDialog; it also carries the highlighted row through
     * setSelectID.
     */
    private ListViewAdapter listViewAdapter;
    /**
     * One map per package with the keys title, price, title2 and tcid, in the same order as the
     * four string lists below.
     */
    private List<Map<String, Object>> listItems;
    /**
     * Created and registered in onCreateView; wxPay sends the final PayReq through it.
     */
    private IWXAPI wxApi;
    ListView mListView;
    /**
     * Shared by showUserAgreement and showBottomDialog, which both assign it, so dismiss() acts on
     * whichever of the two was opened last; wxPay also dismisses it once the payment request has
     * been sent.
     */
    Dialog dialog;
    /**
     * Cleared every time showBottomDialog opens and set to true only when the server answers "ok"
     * for a pasted referral code; the pay button reads it to decide whether the discount applies.
     */
    boolean tuijianmatongguo=false;

    /**
     * Opens the URL and decodes the bitmap on a new thread, because Android forbids network access
     * on the main thread, then passes the bitmap to showImg.
     */
    private void requestImg(final URL imgUrl)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(imgUrl.openStream());
                    showImg(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Posts the bitmap to the UI thread, since views may only be changed there, and sets it on the
     * header image.
     */
    private void showImg(final Bitmap bitmap)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                h_head.setImageBitmap(bitmap);
            }
        });
    }
    /**
     * Reads the agreement text from the asset named by mydata.assetFileName("u") and shows it in a
     * custom dialog sized to the screen minus 100 px in width and 200 px in height; for example, a
     * 1080 x 2340 display gives a 980 x 2140 window. Any exception ends the method quietly without
     * a dialog.
     */
    public void showUserAgreement() {
        String text="";
        try{
            text=initAssets(mydata.assetFileName("u"));

            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_xieyi_yinsi_style, null, false);
            TextView tv_title=dialogView. findViewById(R.id. tv_title);
            tv_title.setText("用户使用协议及隐私政策");
            // When isoppo is true the title names only the user agreement, and onCreateView shows
            // a separate privacy link (tv_yinsi3) instead.
            if(mydata.isoppo()){
                tv_title.setText("用户使用协议");
            }
            TextView tv_content =  dialogView.findViewById(R.id. tv_content);
            tv_content.setText(text);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setView(dialogView);
            // show() creates the window, so the size below is applied to the live window after it
            // exists; setting it on the builder beforehand would have no window to act on.
            dialog = builder.show();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            layoutParams.width = manager.getDefaultDisplay().getWidth() - 100;
            layoutParams.height = manager.getDefaultDisplay().getHeight() - 200;
            dialog.getWindow().setAttributes(layoutParams);
            // A transparent window background lets the rounded background of the inflated layout
            // show instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Button tv_cancle = (Button) dialogView.findViewById(R.id.tv_cancle);
            // The single button is relabelled "确定" and only closes the dialog.
            tv_cancle.setText("确定");
            tv_cancle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

        }catch(Exception ex ) {
        }
    }
    /**
     * Opens the named asset and returns its text through getString; on IOException it returns
     * null, which TextView.setText shows as empty.
     */
    public String initAssets(String s) {
        InputStream inputStream = null;
        try {
            inputStream = getActivity().getAssets().open(s);
            return getString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Decodes the stream as UTF-8 and rebuilds it line by line, adding "\n" after every line, so
     * "\r\n" line ends become "\n" and non-empty text always ends with a newline; for example,
     * "a\r\nb" becomes "a\nb\n". An empty stream gives "".
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    SortedMap<String, String> taocan = new TreeMap<>();
    /**
     * stringList, stringList22, stringList33 and stringList44 are parallel: entry i holds the
     * label "name【price元】", the price, the name and the package id of the same package, matching
     * listItems.get(i).
     */
    List<String> stringList = new ArrayList<>();
    List<String> stringList22 = new ArrayList<>();
    List<String> stringList33 = new ArrayList<>();
    List<String> stringList44 = new ArrayList<>();
    /**
     * Inflates the layout, sets visibility from the mydata flags, attaches every click handler,
     * loads the package list and the avatar, and finally opens the purchase dialog if
     * mydata.xianshigoumaichuangkou asks for it.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        notificationsViewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        TextView tv_technicalsupport=(TextView) root.findViewById(R.id.tv_technicalsupport);
        tv_tcname=(TextView) root.findViewById(R.id.tv_tcname);
        tt_tuijianma=(TextView) root.findViewById(R.id.tt_tuijianma);
        imgV_vip1=(ImageView) root.findViewById(R.id.imgV_vip1);
        imgV_vip2=(ImageView) root.findViewById(R.id.imgV_vip2);
        ll_user=(LinearLayout) root.findViewById(R.id.ll_user);
        Button bu_tuijianma=root.findViewById(R.id.bu_tuijianma);
        TextView tt_tuijianmacopy=(TextView) root.findViewById(R.id.tt_tuijianmacopy);
        // Both the copy label and the code text forward to bu_tuijianma, so all three targets copy
        // the code the same way.
        tt_tuijianmacopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bu_tuijianma.performClick();
            }
        });
        tt_tuijianma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bu_tuijianma.performClick();
            }
        });
        TextView  tv_yinsi3=(TextView) root.findViewById(R.id.tv_yinsi3);
        // Shows the privacy text from the asset named by mydata.assetFileName("s") in the same
        // layout and size as showUserAgreement, but keeps the button's own label.
        tv_yinsi3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=initAssets(mydata.assetFileName("s"));

                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_xieyi_yinsi_style, null, false);
                TextView tv_title=dialogView. findViewById(R.id. tv_title);
                tv_title.setText("隐私政策");
                TextView tv_content =  dialogView.findViewById(R.id. tv_content);
                tv_content.setText(str);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setView(dialogView);
                // This local dialog shadows the field, so the privacy dialog is never stored in
                // the dialog field and cannot be closed through it.
                Dialog dialog = builder.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                layoutParams.width = manager.getDefaultDisplay().getWidth() - 100;
                layoutParams.height = manager.getDefaultDisplay().getHeight() - 200;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                Button  tv_cancle =(Button) dialogView.findViewById(R.id.tv_cancle);

                tv_cancle.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
            }
        });
        h_head=root.findViewById(R.id.h_headaa);
        ll_tuijianma=(LinearLayout) root.findViewById(R.id.ll_tuijianma);
        tv_tuijian=(TextView) root.findViewById(R.id.tv_tuijian);
        TextView tv_chaquanxian=(TextView) root.findViewById(R.id.tv_chaquanxian);
        tv_chaquanxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app-details page, where permissions can be checked, for the
                // package name written here; the package name must match the application id for
                // the right page to open.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.example.hengtaishipindongzuofenxi", null);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        TextView  tv_yinsizhengce=(TextView) root.findViewById(R.id.tv_yinsizhengce);
        tv_yinsizhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });
        // With isoppo, the agreement and the privacy policy become two separate links.
        if(mydata.isoppo()){
            tv_yinsi3.setVisibility(View.VISIBLE);
            tv_yinsizhengce.setText("《用户使用协议》");
        }
        tv_QQ=(TextView)root.findViewById(R.id.tv_QQ);
        tv_QQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies a fixed contact number with the legacy setText clipboard call and tells
                // the user to add it as a friend.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText("123456789");
                Toast.makeText(getActivity(), "复制成功,请打开QQ加好友和我们联系.", Toast.LENGTH_SHORT).show();
            }
        });
        tv_WX=(TextView)root.findViewById(R.id.tv_WX);
        tv_WX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts MainActivityFankui with data=wxkf; tv_fankui starts the same activity
                    // with no extra and tv_buglog with data=buylog, so the extra selects the page
                    // it shows.
                    Intent intent = new Intent(getActivity(), MainActivityFankui.class);
                    intent.putExtra("data", "wxkf");//要传递的数据
                    startActivity(intent);
                }catch (Exception ex){}
            }
        });
        LinearLayout  ll_gg =(LinearLayout) root.findViewById(R.id.ll_gg);
        tv_gg=(TextView)root.findViewById(R.id.tv_gg);
        // The announcement row is hidden when mydata.gg_str is empty.
        if(!"".equals(mydata.gg_str)){
            tv_gg.setText(mydata.gg_str);
        }else{
            ll_gg.setVisibility(View.GONE);
        }
        tv_reg_title=(TextView)root.findViewById(R.id.tv_reg_title);
        // With regio set, the date label reads as a purchase time instead of a registration time.
        if(mydata.regio){
            tv_reg_title.setText("购买时间：");
        }
        textView5=(TextView)root.findViewById(R.id.textView5);
        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent =new Intent(getActivity(),paoyouqun.class);
                startActivity(intent);
            }
        });
        TextView textView38=(TextView)root.findViewById(R.id.textView38);
        textView38.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BuyokActivity.class);
                startActivity(intent);
            }
        });
        ImageView imageView4=(ImageView)root.findViewById(R.id.imageView4);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView5.performClick();
            }
        });

        TextView tv_regxxx=(TextView)root.findViewById(R.id.tv_regxxx);
        ll_reg1=(LinearLayout)root.findViewById(R.id.ll_reg1);
        ll_reg2=(LinearLayout)root.findViewById(R.id.ll_reg2);
        // A buyio of "false" hides every purchase-related row. Otherwise the VIP badges are hidden
        // when user_regendtime contains "过期" (expired), and the referral section is shown only
        // when shizhang equals "yyyy".
        if(mydata.buyio.equals("false")){
            ll_reg1.setVisibility(View.GONE);
            ll_reg2.setVisibility(View.GONE);
            tv_regxxx.setVisibility(View.GONE);
            ll_tuijianma.setVisibility(View.GONE);
            tv_tuijian.setVisibility(View.GONE);
            imgV_vip1.setVisibility(View.GONE);
            imgV_vip2.setVisibility(View.GONE);
        }else{
            if(mydata.user_regendtime.indexOf("过期")!=-1){
                imgV_vip1.setVisibility(View.GONE);
                imgV_vip2.setVisibility(View.GONE);
            }else{
                imgV_vip1.setVisibility(View.VISIBLE);
                imgV_vip2.setVisibility(View.VISIBLE);
            }
            ll_reg1.setVisibility(View.VISIBLE);
            ll_reg2.setVisibility(View.VISIBLE);
            tv_regxxx.setVisibility(View.VISIBLE);
            if(mydata.shizhang.equals("yyyy"))
            {
                ll_tuijianma.setVisibility(View.VISIBLE);
                tv_tuijian.setVisibility(View.VISIBLE);
            }else{
                ll_tuijianma.setVisibility(View.GONE);
                tv_tuijian.setVisibility(View.GONE);
            }
        }
        user_name=(TextView)root.findViewById(R.id.user_name);
        tv_reg=(TextView)root.findViewById(R.id.tv_reg);
        tv_regend=(TextView)root.findViewById(R.id.tv_regend);
        user_val=(TextView)root.findViewById(R.id.user_val);
        tv_deluser2=(TextView)root.findViewById(R.id.tv_deluser2);
        // Asks for confirmation, then sends the deletion request in the background and, without
        // waiting for its answer, clears the local account, opens mylogin and finishes the hosting
        // activity.
        tv_deluser2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确定要注销你的账号吗?包括清空该账号的所有记录。");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This call has to come before the fields are reset below, because it
                        // takes the current username and password as its arguments.
                        deluser( mydata.username,mydata.userpass,v);
                        // Removes every row of f_user, the local table the account is read from.
                        dbHelper.getWritableDatabase().execSQL("delete from f_user ");
                        mydata.username="";
                        mydata.userpass="";
                        mydata.userid="0";
                        mydata.user_regtime="";
                        mydata.user_regendtime="";
                        mydata.user_retaction="";
                        mydata.regio_quan="";
                        mydata.webhttp="";
                        mydata.wxlogo=false;//没有微信登录
                        mydata.wxlogook=false;//微信登录成功
                        Intent intent =new Intent(getActivity(),mylogin.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
        tv_fankui=(TextView)root.findViewById(R.id.tv_fankui);
        tv_fankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivityFankui.class);
                startActivity(intent);
            }
        });
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", true);
        // 将该app注册到微信
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        listItems = new ArrayList<Map<String, Object>>();
        // The reply holds packages separated by "|" and fields separated by "=" in the order name,
        // price, id, subtitle. For example, "A=9.9=3=month|B=99=4=year" gives the labels "A【9.9元】"
        // and "B【99元】", the prices "9.9" and "99", and the ids "3" and "4".
        String url="http://buy.example/settaocan.aspx?tc_lb_id="+mydata.fl;
        String content=mydata.GetHtml(url);
        if(!TextUtils.isEmpty(content)){
            // split takes a regular expression, so the pipe has to be escaped; an unescaped "|"
            // would split between every character.
            String[] arry=content.split("\\|");
            if(arry.length>0){
                for(int i=0;i<arry.length;i++) {
                    String[] arry2=arry[i].split("=");
                    stringList.add(arry2[0]+"【"+arry2[1]+"元】");
                    stringList22.add(arry2[1]);
                    stringList33.add(arry2[0]);
                    stringList44.add(arry2[2]);
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("title", arry2[0]);
                    item.put("price", arry2[1]);
                    item.put("title2", arry2[3]);
                    item.put("tcid", arry2[2]);
                    try {
                        listItems.add(item);
                    }catch (Exception ex){Toast.makeText(getContext(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();}
                }
            }
        }
        // Shows the current size of the two frame-image folders, or leaves the text unchanged if
        // computing it throws.
        final TextView tv_huancun = root.findViewById(R.id.tv_huancun);

        try {
            tv_huancun.setText(getdirfilesize());
        }catch (Exception ex){}
        TextView tv_delhuancun=  root.findViewById(R.id.tv_delhuancun);
        // After confirmation, a worker thread calls mydata.web_softexit and deletes the frametojpg
        // and frametojpgB folders, then sends message 0x11 so the size label is refreshed.
        tv_delhuancun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("你确定清空缓存吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The no-argument Handler binds to the looper of the thread that creates
                        // it, here the UI thread inside the click callback, so handleMessage can
                        // safely update tv_huancun.
                        Handler handler = new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == 0x11) {
                                    try {
                                        tv_huancun.setText(getdirfilesize());
                                    }catch (Exception ex){}
                                }
                            }
                        };
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // This is the same call the logout handler makes before it clears
                                // the session.
                                mydata.web_softexit(getContext());

                                String path = mydata.imgpath + "/frametojpg";
                                File file = new File(path);
                                if (file.exists()) {
                                    mydata.deleteFile(path);
                                }
                                String path2 = mydata.imgpath + "/frametojpgB";
                                File file2 = new File(path2);
                                if (file2.exists()) {
                                    mydata.deleteFile(path2);
                                }
                                Message msg = Message.obtain();
                                msg.what = 0x11;//设置what的值
                                //发送message
                                handler.sendMessage(msg);
                            }
                        };
                        new Thread(runnable).start();
                    }
                });
                builder.setNegativeButton("否定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();

            }
        });

        user_line=(ImageView) root.findViewById(R.id.user_line);
        im_wxlog=(ImageView) root.findViewById(R.id.im_wxlog);

        tv_shareright=(TextView)root.findViewById(R.id.tv_shareright);
        tv_shareright2=(TextView)root.findViewById(R.id.tv_shareright2);

        tv_logexit=(TextView)root.findViewById(R.id.tv_logexit);
        tv_bug2=(TextView)root.findViewById(R.id.tv_bug2);
        // Uses the database file name and the version from mydata.dataversion; it is built after
        // the handlers that use it are attached, but before any of them can run.
        dbHelper = new DBHelper(getContext(), "hengtaishipindongzuofenxi.db", null, mydata.dataversion);

        // The logout label reuses the user_name click, which asks for confirmation when signed in
        // or opens the login screen when not.
        tv_logexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_name.performClick();
            }
        });
        TextView   tv_Changepassword=(TextView)root.findViewById(R.id.tv_Changepassword);

        tv_Changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Forgotpassword.class);
                // The action extra "Changepassword" is what tells Forgotpassword to act as a
                // password-change screen.
                intent.putExtra("action", "Changepassword");
                startActivity(intent);
            }
        });
        tv_bug2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bottom purchase dialog; the end of onCreateView triggers the same
                // click when a pending purchase request is set.
                showBottomDialog();
            }
        });
        TextView  tv_buglog=(TextView)root.findViewById(R.id.tv_buglog);
        tv_buglog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivityFankui.class);
                intent.putExtra("data", "buylog");//要传递的数据
                startActivity(intent);
            }
        });
        // The WeChat login icon is shown only when Constants.unionid holds a value.
        if (!TextUtils.isEmpty(Constants.unionid)) {//判断当前是否登录微信
            im_wxlog.setVisibility(View.VISIBLE);
        } else {
            im_wxlog.setVisibility(View.GONE);
        }
        user_val.setText("");
        tv_shareright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text includes mydata.huaweiurl when it is set; otherwise the user gets
                // only a toast with no link.
                if (!TextUtils.isEmpty(mydata.huaweiurl)) {
                    mydata.share(getContext(), "我发现了个好用的视频动作分析APP分享给你,【示例视频动作分析】\n官网APP下载地址:" + mydata.huaweiurl);
                } else {
                    Toast.makeText(getActivity(), "我发现了个好用的视频动作分析APP分享给你,【示例视频动作分析】请到华为应用市场下载。", Toast.LENGTH_SHORT).show();
                }

            }
        });

        tv_shareright2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts paoyouqun with data_return=pengyouquan; textView5 and imageView4 open the
                // same screen without the extra.
                Intent intent =new Intent(getActivity(),paoyouqun.class);
                intent.putExtra("data_return", "pengyouquan");//要传递的数据
                startActivity(intent);
            }
        });
        // When signed in, it confirms logout, clears more session fields than account deletion
        // does, hides the referral rows and deletes the cached WXlog.png, so the next login
        // downloads the avatar again. When signed out, it only opens the login screen, without
        // finishing the activity.
        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mydata.username)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("["+mydata.username+"]确定退出登录吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                // Wrapped so that a failure here still lets the local logout go
                                // ahead.
                                mydata.web_softexit(getContext());
                            }catch(Exception ex){};

                            dbHelper.getWritableDatabase().execSQL("delete from f_user ");
                            mydata.username="";
                            mydata.userpass="";
                            mydata.userid="0";
                            mydata.user_regtime="";
                            mydata.user_regendtime="";
                            mydata.user_retaction="";
                            mydata.regio_quan="";
                            mydata.webhttp="";
                            mydata.tcname="";
                            mydata.headimgurl="";
                            ll_tuijianma.setVisibility(View.GONE);
                            tv_tuijian.setVisibility(View.GONE);
                            mydata.wxlogo=false;//没有微信登录
                            mydata.wxlogook=false;//微信登录成功

                            try {
                                File mfileimg=new File(mydata.imgpath + "/WXlog.png");
                                if(mfileimg.exists()) {
                                    mfileimg.delete();
                                }
                            }catch(Exception ex1){}
                            Intent intent =new Intent(getActivity(),mylogin.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    Intent intent =new Intent(getActivity(),mylogin.class);
                    startActivity(intent);
                }
            }
        });
        // The referral code is userid followed by nextInt(900)+100, a number from 100 to 999; for
        // example, userid "57" and a draw of 342 give "57342". It is drawn again on every
        // onCreateView, and the validator drops the last three digits, so every suffix maps back
        // to the same user id.
        if (!TextUtils.isEmpty(mydata.username)) {
            user_name.setText(mydata.username);
            tv_reg.setText(mydata.user_regtime);
            tv_regend.setText(mydata.user_regendtime);
            if (!TextUtils.isEmpty(mydata.tcname)) {

                tv_tcname.setText(mydata.tcname);
            }
            Random r = new Random();
            int i = r.nextInt(900) + 100;//产生100-999的随机数
            tt_tuijianma.setText(mydata.userid + i);
        } else {
            user_name.setText("点击这里注册或登录");
        }
        bu_tuijianma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the code with the prefix "推荐码:", which the paste button in
                // showBottomDialog strips again.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("content", "推荐码:"+tt_tuijianma.getText()));


                Toast toaster = Toast.makeText(getContext(), "推荐码复制成功!", Toast.LENGTH_LONG);
                toaster.setGravity(Gravity.CENTER, 0, 0);
                //显示
                toaster.show();
            }
        });
        // An empty user_retaction hides the row; onStart later sets only its text and does not
        // make it visible again.
        if (!TextUtils.isEmpty(mydata.user_retaction)) {
            user_val.setText(mydata.user_retaction);
        } else {
            user_line.setVisibility(View.GONE);
            user_val.setVisibility(View.GONE);
        }
        tv_technicalsupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.vendor.example/");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        final TextView tv_copyright=root.findViewById(R.id.tv_copyright);
        // The observer ignores the emitted string and always shows "V" plus the app's version
        // code, rewriting it on every change of the ViewModel text.
        notificationsViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                tv_copyright.setText("V"+String.valueOf(mydata.getVersionCode(getContext())));
            }
        });
        // If the cached avatar is missing and mydata.headimgurl is set, it is downloaded first and
        // then decoded below; without a file, the default picture my_user_defaultbb is shown.
        File  mfileimg=  new File(mydata.imgpath + "/WXlog.png");

        if(!mfileimg.exists())
        {
            try {
                if(!TextUtils.isEmpty(mydata.headimgurl)) {
                    download(mydata.headimgurl);
                }
            }catch (Exception ex){}
        }
        if(mfileimg.exists()) {
            try {
                FileInputStream fis = new FileInputStream(mydata.imgpath + "/WXlog.png");
                Bitmap headBitmap = BitmapFactory.decodeStream(fis);
                h_head.setImageBitmap(headBitmap);
            }catch (Exception ex){}

        }else{
            h_head.setImageDrawable(getResources().getDrawable(R.drawable.my_user_defaultbb));
        }

        // The flag is cleared before the click is performed, so recreating the view does not open
        // the purchase dialog a second time.
        if(!TextUtils.isEmpty(mydata.xianshigoumaichuangkou)){
            mydata.xianshigoumaichuangkou="";
            tv_bug2.performClick();
        }
        return root;
    }
    /**
     * Saves the image at strURL as WXlog.png in mydata.imgpath, copying 1024 bytes at a time, and
     * returns early if the file already exists.
     */
    private void download(String strURL) {
        File destFile = new File(mydata.imgpath + "/", "WXlog.png");
        if (destFile.exists()) {
            Log.e(ContentValues.TAG, "file is existed");
            return;
        }
        if (destFile.exists()) {
            if (destFile.delete()) {
                destFile = new File(mydata.imgpath + "/", "WXlog.png");
                Log.e(ContentValues.TAG, "download 111111");
            }
        }
        Log.e(ContentValues.TAG, "download start");
        try {
            byte[] bs = new byte[1024];
            int len;
            URL url = new URL(strURL);
            InputStream in = url.openStream();
            // Append mode has no effect here, because the early return guarantees the file did not
            // exist.
            OutputStream outStream = new FileOutputStream(destFile, true);
            while ((len = in.read(bs)) != -1) {
                outStream.write(bs, 0, len);
            }
            in.close();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the bytes of both frame folders recursively and scales them by 1024 until the value
     * is 1024 or less. For example, 3,670,016 bytes give 3584 KB and then "3.50 MB". Any exception
     * gives "".
     */
    public String getdirfilesize()
    {
        try{
            File file = new File(mydata.imgpath + "/frametojpg/");
            File file2 = new File(mydata.imgpath + "/frametojpgB/");
            // A missing folder counts as 0 here, because getFileSizes treats a null listing as
            // empty.
            double size=getFileSizes(file);
            try
            {
                size=size+getFileSizes(file2);
            }catch(Exception ex){}

            // 字节换算为KB，再按1024逐级换算为MB、GB
            size = size / 1024;
            String  unit;
            if (size > 1024) {
                unit = "MB";
                size = size / 1024;
            } else {
                unit = "KB";
            }
            if (size > 1024) {
                unit = "GB";
                size = size / 1024;
            }
            // Locale.getDefault() makes the decimal separator follow the device, so some locales
            // show "3,50 MB".
            return String.format(Locale.getDefault(), "%.2f %s",size, unit);

        }catch (Exception ex){return "";}
    }
    /**
     * 获取文件信息
     * @param filePath
     *            :文件或文件夹路径
     * @return 返回格式化后的大小
     *
     */
    private String getDirOrFileSize(String filePath) {
        // Returns "" for a missing path. For a file it returns its formatted length; for a folder
        // it sums only the lengths of its direct files, with subfolders counted as 0 (not
        // recursive).
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return "";
            } else {
                if (file.isFile()) {
                    String size = FileSizeUtil.formatSize(file.length());
                    String result = String.format("%s", size);
                    return result;
                } else {
                    File[] typeFileS = file.listFiles();
                    long size = 0l;
                    for (File typeFile : typeFileS) {
                        size += typeFile.isDirectory() ? 0 : typeFile.length();
                    }
                    String result = String.format("%s",
                            FileSizeUtil.formatSize(size));
                    return result;
                }
            }
        }catch (Exception ex){return "";}
    }

    /**
     * 获取文件夹大小
     *
     * @param f
     *            File实例
     * @return long
     */
    public static long getFileSizes(File f) {
        // Walks the folder tree depth-first and adds every file's size. listFiles() returns null
        // when f is not a directory or cannot be read, so such a path counts as 0.
        long size = 0;
        File flist[] = f.listFiles();
        if(flist == null) {
            return 0;
        }
        if(flist!=null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }

            }
        }
        return size;
    }

    /**
     * 获取文件大小
     *
     * @param file
     *            File实例
     * @return long
     */
    public static long getFileSize(File file) {
        // Takes the size as available() on a freshly opened stream, which for a local file is its
        // remaining byte count; a missing file or an IOException gives 0, and the stream is always
        // closed in finally.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Builds the purchase sheet at the bottom of the screen: a package list with single selection,
     * a referral-code field that can only be filled by a validated paste, an optional WebView, and
     * pay and close buttons. The selection is kept in one-element arrays shared by the list
     * listeners and the pay button.
     */
    private void showBottomDialog() {
        dialog = new Dialog(getActivity(), R.style.DialogTheme);
        View mView = View.inflate(getActivity(), R.layout.wxpaydialog, null);
        dialog.setContentView(mView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tv_ret_goumaitaocan=(TextView)dialog.findViewById(R.id.tv_ret_goumaitaocan);
        // Each "/" in mydata.goumaitaocan becomes a line break in the sheet.
        tv_ret_goumaitaocan.setText(mydata.goumaitaocan.replace("/","\n"));
        final  EditText ett_tuijianma=(EditText)dialog.findViewById(R.id.ett_tuijianma);
        ett_tuijianma.setHint(mydata.tuijianma_web);
        // With focus disabled, the field cannot be typed into; it only receives text after the
        // server has confirmed the pasted code.
        ett_tuijianma.setFocusable(false);//不获取焦点
        ett_tuijianma.setFocusableInTouchMode(false);
        final ImageView imgv_tuijianmayanzheng=(ImageView)dialog.findViewById(R.id.imgv_tuijianmayanzheng);
        // Each opening starts unvalidated, so a discount from an earlier dialog does not carry
        // over.
        tuijianmatongguo=false;
        imgv_tuijianmayanzheng.setVisibility(View.GONE);
        Button bu_zhantietuijianma=(Button)dialog.findViewById(R.id.bu_zhantietuijianma);
        bu_zhantietuijianma.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (!(cmb.hasPrimaryClip())) {
                    Toast.makeText(getActivity(), "剪贴板为空", Toast.LENGTH_SHORT).show();
                }else{
                    //获取剪贴板的剪贴数据集
                    ClipData clipData = cmb.getPrimaryClip();

                    String zhantietext = "";
                    for(int i=0;i<clipData.getItemCount();i++){
                        ClipData.Item item =clipData.getItemAt(i);
                        zhantietext+=item.coerceToText(getActivity());
                    }
                    // The prefix added by the copy button is removed; the user id is then the code
                    // minus its last three digits, so "推荐码:57342" gives "57342" and user id "57",
                    // which is compared with the signed-in user to block self-referral.
                    final String  zhantietuijianma=zhantietext.replace("推荐码:","");
                    if(!zhantietuijianma.equals(""))
                    {
                        String userid1=zhantietuijianma.substring(0,zhantietuijianma.length()-3);
                        if(userid1.equals(mydata.userid)){
                            Toast toaster = Toast.makeText(getContext(), "亲,不能自己推荐自己!", Toast.LENGTH_LONG);
                            toaster.setGravity(Gravity.CENTER, 0, 0);
                            toaster.show();
                        }else{
                            // matches() needs the whole string to be digits; the empty case was
                            // already ruled out above.
                            Pattern pattern=Pattern.compile("[0-9]*");
                            Matcher matcher = pattern.matcher(zhantietuijianma);
                            if(matcher.matches())
                            {
                                // A one-element array lets the worker thread write the result that
                                // the handler reads, since a local String could not be reassigned
                                // from the inner class.
                                final String[] tuijianmayanzheng = {"no"};
                                // Created on the UI thread inside the click callback, so
                                // handleMessage can touch the dialog views. It fills the field,
                                // shows the check mark and sets tuijianmatongguo only when the
                                // result is "ok".
                                Handler handler = new Handler()
                                {
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        if(msg.what==0x11){
                                            if(tuijianmayanzheng[0].equals("ok")){
                                                ett_tuijianma.setText(zhantietuijianma);
                                                imgv_tuijianmayanzheng.setVisibility(View.VISIBLE);
                                                tuijianmatongguo=true;

                                            }else{

                                                Toast toaster = Toast.makeText(getContext(), "亲,推荐码不存在!", Toast.LENGTH_LONG);
                                                toaster.setGravity(Gravity.CENTER, 0, 0);
                                                toaster.show();
                                            }
                                        }
                                    }
                                };// 新建一个handler

                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // Sends the user id, without the three-digit suffix,
                                            // to mydata.webtuijianmayanzhenghttp. The reply lines
                                            // are joined without separators, and only a body of
                                            // exactly "ok" counts as valid; any other body is
                                            // shown as a toast. A non-200 reply leaves the result
                                            // at "no", so the handler reports that the code does
                                            // not exist.
                                            URL url = new URL(mydata.webtuijianmayanzhenghttp + "&userid=" + zhantietuijianma.substring(0, zhantietuijianma.length() - 3));
                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                            conn.setRequestMethod("GET");
                                            conn.setConnectTimeout(5 * 1000);
                                            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
                                            if (conn.getResponseCode() == 200) {
                                                InputStream is = conn.getInputStream();
                                                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                                                String temp;
                                                String zhantietuijianma_tag = "";
                                                while ((temp = br.readLine()) != null) {
                                                    zhantietuijianma_tag += temp;
                                                }
                                                if (zhantietuijianma_tag.equals("ok")) {
                                                    tuijianmayanzheng[0] = "ok";
                                                } else {
                                                    final String tag = zhantietuijianma_tag;
                                                    getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), tag, Toast.LENGTH_LONG).show());
                                                }

                                                br.close();
                                                conn.disconnect();
                                            }


                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Looper.prepare();
                                            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                            Looper.loop();
                                        }
                                        Message msg = Message.obtain();
                                        msg.what = 0x11;//设置what的值
                                        //发送message
                                        handler.sendMessage(msg);
                                    }
                                };
                                new Thread(runnable).start();
                            }else{
                                Toast toaster = Toast.makeText(getContext(), "推荐码错误!", Toast.LENGTH_LONG);
                                toaster.setGravity(Gravity.CENTER, 0, 0);
                                toaster.show();
                            }
                        }
                    }
                }
            }
        });
        WebView webview_url=(WebView)dialog.findViewById(R.id.webview_url);
        // The WebView is shown only when mydata.BuyUsersLanterns is set, with JavaScript enabled
        // and "&random=0" appended to the URL.
        if(!TextUtils.isEmpty(mydata.BuyUsersLanterns)){
            webview_url.setVisibility(View.VISIBLE);
            webview_url.getSettings().setJavaScriptEnabled(true);
            webview_url.loadUrl(mydata.BuyUsersLanterns+"&random=" +0);
            webview_url.reload();// 刷新
        }

        // The selection defaults to the first package; vstr holds its label and myposition its
        // index into the parallel lists.
        final  String[] vstr={""};
        final int []myposition={0};
        mListView = (ListView) dialog.findViewById(R.id.lv_singleChoice);
        vstr[0]=stringList.get(0);
        myposition[0]=0;
        listViewAdapter = new ListViewAdapter(getContext(), listItems);
        mListView.setAdapter(listViewAdapter);
        // Both a row click and the adapter's check callback update the selection, but only the
        // callback tells the adapter which row to highlight.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int checkedid= mListView.getCheckedItemPosition();
                vstr[0]=stringList.get(i);
                myposition[0]=i;
            }
        });
        listViewAdapter.setOncheckChanged(new ListViewAdapter.OnMyCheckChangedListener() {

            @Override
            public void setSelectID(int id) {
                vstr[0]=stringList.get(id);
                myposition[0]=id;
                listViewAdapter.setSelectID(id);
                listViewAdapter.notifyDataSetChanged();
            }
        });

        // When Constants.wxpayio is already true, a payment has completed, so the user is asked to
        // restart the app and no new order is made. Otherwise the price, name and id are read from
        // the parallel lists at myposition and passed to wxPay.
        dialog.findViewById(R.id.tv_payok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constants.wxpayio){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("温馨提示");
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setMessage("您已经完成支付,请重新打开APP完成续期。");
                    builder.setCancelable(false);
                    builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    return;
                }
                if (!TextUtils.isEmpty(vstr[0])) {
                    String outTradeNo = genOutTradNo();
                    String price = stringList22.get(myposition[0]);
                    String tcname = stringList33.get(myposition[0]) + " ";
                    String tcid =stringList44.get(myposition[0]);
                    if(tuijianmatongguo){
                        // The discount multiplies the price by mydata.tuijianmashekou_web and is
                        // used only if the result is above 1; for example, 99 x 0.9 gives "89.1",
                        // while 1 x 0.5 keeps the original "1".
                        Double tuijianmashekou=Double.parseDouble(price)*Double.parseDouble(mydata.tuijianmashekou_web);
                        if(tuijianmashekou>1){
                            price=String.valueOf(tuijianmashekou);
                        }
                    }
                    // The field holds the validated code or is empty, and an empty code leaves it
                    // out of the order in wxPay.
                    wxPay(outTradeNo, tcid, tcname, price, ett_tuijianma.getText().toString().trim());
                } else {
                    Toast.makeText(getContext(), "请先选择购买套餐。", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.findViewById(R.id.tv_close_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Highlights row i in the adapter and redraws the list.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        listViewAdapter.setSelectID(i);
        listViewAdapter.notifyDataSetChanged();
    }
    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
    /**
     * Returns null until showBottomDialog has assigned mListView.
     */
    protected ListView getListView() {
        return mListView;
    }
    /**
     * 生成商户订单号
     */
    private String genOutTradNo() {
        // Computes the order number as the MD5 digest of a random integer from 0 to 9999 written
        // in decimal.
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }
    /**
     * 微信支付
     *
     * @param outTradeNo 订单编号
     * @param tcid       套餐编号
     * @param tcname     套餐名称
     * @param price      价格
     * @param tuijianma  推荐码
     */
    private void wxPay(String outTradeNo, String tcid,String tcname, String price,String tuijianma) {
        // Joins the package id, the user id and, when present, the referral code with the
        // separator "1abc1"; for example, tcid "3", userid "57" and code "88342" give
        // "31abc1571abc188342".
        String nonce_str = tcid + "1abc1" + mydata.userid;
        String body=tcname+mydata.username+"("+mydata.userid+")";
        if(!tuijianma.equals("")){
            body+=" 推荐码"+tuijianma;
            nonce_str+="1abc1"+tuijianma;
        }
        // total_fee is in fen, so the yuan price is multiplied by 100 and rounded. Products such
        // as 89.1 x 100 that come out a hair off a whole number round back to 8910.
        Double countPrice = Double.parseDouble(price) * 100;
        String total_fee = Math.round(countPrice) + "";
        String spbill_create_ip = WeChatField.getIPAddress(getActivity());
        // A TreeMap iterates its keys in ascending order, the order WeChat Pay uses when the
        // signature string is built.
        SortedMap<String, String> paramsMap = new TreeMap<>();
        //公众账号ID
        paramsMap.put("appid", "WX_APP_ID_PLACEHOLDER");
        //商户号
        paramsMap.put("mch_id", "WX_MCH_ID_PLACEHOLDER");
        //随机字符串
        paramsMap.put("nonce_str", nonce_str);
        //用户自定义数据
        paramsMap.put("attach", "会员");
        //商品描述
        paramsMap.put("body", body);
        //商户订单号
        paramsMap.put("out_trade_no", outTradeNo);
        //标价金额 单位为分
        paramsMap.put("total_fee", total_fee);
        //交易类型
        paramsMap.put("trade_type", "APP");
        //异步通知地址，微信服务器主动调用
        paramsMap.put("notify_url", "https://buy2.example/wxpay/apppay.aspx");
        //支付终端
        paramsMap.put("spbill_create_ip", spbill_create_ip);
        // The signature is computed over the map first and then written into the XML together with
        // the parameters.
        String prestr = WeChatField.parseString2Xml(paramsMap, WeChatField.getSign(paramsMap));
        try {
            byte[] xmlData = prestr.getBytes("UTF-8");
            URL url = new URL("https://api.mch.weixin.qq.com/pay/unifiedorder");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(xmlData.length));
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            conn.setRequestProperty("X-ClientType", "2");
            OutputStream outStream = conn.getOutputStream();
            outStream.write(xmlData);
            outStream.flush();
            outStream.close();
            // A non-200 reply ends the method without a message, and the dialog stays open.
            if (conn.getResponseCode() != 200) {
                return;
            }
            InputStream inStream = conn.getInputStream();
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            String responseXml = new String(outSteam.toString("utf-8"));
            System.out.println(responseXml);
            outSteam.close();
            inStream.close();
            Map<String, String> map = WeChatField.decodeXml(responseXml);
            for (Map.Entry<String, String> set : map.entrySet()) {
            }
            // The payment is handed over only when return_code is SUCCESS and return_msg is OK;
            // prepay_id and nonce_str are taken from the reply.
            if (map.get("return_code").equalsIgnoreCase("SUCCESS")) {
                if (map.get("return_msg").equalsIgnoreCase("OK")) {
                    PayReq request = new PayReq();
                    request.appId = "WX_APP_ID_PLACEHOLDER";
                    request.partnerId = "WX_MCH_ID_PLACEHOLDER";
                    request.prepayId = map.get("prepay_id");
                    request.nonceStr = map.get("nonce_str");
                    // The timestamp is in whole seconds, as the client payment request expects.
                    request.timeStamp = System.currentTimeMillis() / 1000 + "";
                    request.packageValue = "Sign=WXPay";
                    // The client-side signature uses its own lowercase key set (appid, partnerid,
                    // prepayid, noncestr, timestamp, package), which differs from the
                    // unified-order keys, and its values must equal the PayReq fields exactly.
                    SortedMap<String, String> signMap = new TreeMap<String, String>();
                    signMap.put("appid", "WX_APP_ID_PLACEHOLDER");
                    signMap.put("partnerid", "WX_MCH_ID_PLACEHOLDER");
                    signMap.put("prepayid", map.get("prepay_id"));
                    signMap.put("noncestr", map.get("nonce_str"));
                    signMap.put("timestamp", request.timeStamp);
                    signMap.put("package", "Sign=WXPay");
                    request.sign = WeChatField.getSign(signMap);
                    // sendReq only hands the request to the WeChat app; this fragment does not
                    // receive the payment result.
                    wxApi.sendReq(request);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), "签名失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "交易失败" + responseXml, Toast.LENGTH_SHORT).show();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Refreshes the header from mydata on every start, for example on return from the login
     * screen; isAdded keeps it from running when the fragment is detached.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isAdded()) {
            if (!TextUtils.isEmpty(mydata.username)) {
                user_name.setText(mydata.username);
                tv_reg.setText(mydata.user_regtime);
                tv_regend.setText(mydata.user_regendtime);

                if (!TextUtils.isEmpty(mydata.user_retaction)) {
                    user_val.setText(mydata.user_retaction);
                }
                ll_user.setVisibility(View.VISIBLE);
            } else {
                // When signed out, both dates read "未知" (unknown), the picture falls back to
                // my_user_default and the user row is hidden.
                user_name.setText("点击这里注册或登录");
                tv_reg.setText("未知");
                tv_regend.setText("未知");
                h_head.setImageDrawable(getResources().getDrawable(R.drawable.my_user_default));
                user_val.setText("");
                ll_user.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rejects an empty username or password with a toast, and a raw password shorter than 6
     * characters with an alert; for example, "abc12" stops here. Otherwise it URL-encodes both and
     * sends the deletion GET on a new thread.
     */
    private void deluser(final String username, String userpass, View v) {
        if(TextUtils.isEmpty(username)||TextUtils.isEmpty(userpass))//判断用户名或密码是否为空
        {
            Toast.makeText(getActivity(), "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            String url = "http://buy.example/soft_get_deluser.aspx?fl="+mydata.fl;

            if(userpass.length()<6){
                AlertDialog alert =new AlertDialog.Builder(getActivity())
                        .setTitle("提示")  //设置标题
                        .setIcon(R.drawable.ic_baseline_person_24)  //设置标题的图片
                        .setMessage("密码不能少于6位。")  //设置对话框内容
                        .create();
                alert.show();
                return;
            }
            String Model = Build.MODEL;
            String username2=null;
            try {
                username2 = URLEncoder.encode(username, "utf-8");
                userpass = URLEncoder.encode(userpass, "utf-8");
            }catch (Exception ex){ex.printStackTrace();}
            // The device model from Build.MODEL is added to the query without encoding, unlike the
            // username and password.
            final String myurl=url+"&username="+username2+"&userpass="+userpass+"&pcname="+Model+"&macstr=&bb="+ "0";
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        URL url = new URL(myurl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5 * 1000);
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:22.0) Gecko/20100101 Firefox/22.0");
                        // The response body is not read; only the connection is closed on a 200
                        // reply, so the caller never learns whether the deletion succeeded.
                        if (conn.getResponseCode() == 200) {
                            conn.disconnect();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
        }
    }
}
