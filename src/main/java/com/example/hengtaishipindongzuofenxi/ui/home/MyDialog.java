/*
 * Dialog that collects recording settings: whether the microphone is on, a resolution label, and a
 * save folder that starts as mydata.imgpath plus "/Camera". onCreate sizes the window to 80% of
 * the screen width and 50% of the screen height. When bt_change is tapped, the dialog reads its
 * controls, passes the three values to the PriorityListener given in the constructor, and closes
 * itself.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

public class MyDialog extends Dialog {
    private PriorityListener listener;
    private Context context;
    private Button bt_change;
    private TextView tv_video_filepath;
    private EditText editTextTextMultiLine;
    private RadioButton rb_MicStatus;
    private RadioButton radioButton_720P;
    private RadioButton radioButton_1080P;
    private RadioButton radioButton_480P;
    private int PICK_REQUEST_CODE = 0;
    public static final int FILE_RESULT_CODE = 1;
    /**
     * Starts false. Only the confirm handler changes it, setting it to true when the mic button is
     * checked.
     */
    boolean cb_MicStatus_io = false;//麦克风是否启用
    /**
     * "480P" is both the starting value and the fallback when neither 720P nor 1080P is checked.
     */
    String ResolutionMode = "480P";//分辨率
    public MyDialog(Context context, int themeResId, PriorityListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show, null);
        setContentView(view);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // On a 1080 x 2400 pixel screen, this gives a window of 864 x 1200 pixels.
        lp.width = (int)(d.widthPixels * 0.8); // 宽度为屏幕80%
        lp.height = (int)(d.heightPixels * 0.5); //高度为屏幕50%
        // The changed attributes take effect only once they are written back to the window.
        window.setAttributes(lp);

        bt_change = view.findViewById(R.id.bt_change);
        editTextTextMultiLine=view.findViewById(R.id.editTextTextMultiLine);
        editTextTextMultiLine.setText(mydata.imgpath+"/Camera");
        tv_video_filepath=view.findViewById(R.id.tv_video_filepath);

        tv_video_filepath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rb_MicStatus=view.findViewById(R.id.rb_MicStatus);
        radioButton_720P=view.findViewById(R.id.radioButton_720P);
        radioButton_1080P=view.findViewById(R.id.radioButton_1080P);
        bt_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rb_MicStatus.isChecked()){
                    cb_MicStatus_io=true;
                }
                // 720P is tested first, then 1080P, and anything else becomes "480P".
                // radioButton_480P is never looked up, so it needs no id here.
                if (radioButton_720P.isChecked()){
                    ResolutionMode = "720P";
                }
                else if (radioButton_1080P.isChecked()){
                    ResolutionMode = "1080P";
                }
                else {
                    ResolutionMode = "480P";
                }
                // The folder text is trimmed before it is passed on. The dialog closes only after
                // the listener returns.
                listener.setActivityText(cb_MicStatus_io,ResolutionMode,editTextTextMultiLine.getText().toString().trim());
                MyDialog.this.dismiss();
            }
        });

    }
    /**
     * Implemented by whatever opens the dialog, so that it receives the chosen settings.
     */
    public interface PriorityListener{
        void setActivityText(boolean MicStatus,String Resolution,String file_path);
    }
}
