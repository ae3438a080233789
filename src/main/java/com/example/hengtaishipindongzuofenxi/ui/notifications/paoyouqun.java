/*
 * Sets up the share and close buttons, and when the launch extra asks for it, renames the screen
 * and opens sharing without waiting for a tap. Both routes go through shareApp. It passes a
 * message with the download address to mydata.share when mydata.huaweiurl is non-empty, and
 * otherwise only shows a toast naming where to get the app.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

/*跑友群:介绍跑友群,把APP分享给跑友;从"我的"页的分享朋友圈进来时(data_return=pengyouquan)直接打开分享*/
public class paoyouqun extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paoyouqun);
        TextView tv_paoyouqun_title = (TextView) findViewById(R.id.tv_paoyouqun_title);
        Button bu_paoyouqun_share = (Button) findViewById(R.id.bu_paoyouqun_share);
        Button bu_paoyouqun_return = (Button) findViewById(R.id.bu_paoyouqun_return);
        setTitle("跑友群-示例应用");
        bu_paoyouqun_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        bu_paoyouqun_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Calling equals on the literal means a missing extra, which is null, just leaves the
        // normal page.
        if ("pengyouquan".equals(getIntent().getStringExtra("data_return"))) {
            setTitle("分享到朋友圈-示例应用");
            tv_paoyouqun_title.setText("分享到朋友圈");
            shareApp();
        }
    }

    private void shareApp() {
        if (!TextUtils.isEmpty(mydata.huaweiurl)) {
            mydata.share(this, "我发现了个好用的视频动作分析APP分享给你,【示例视频动作分析】\n官网APP下载地址:" + mydata.huaweiurl);
        } else {
            Toast.makeText(this, "我发现了个好用的视频动作分析APP分享给你,【示例视频动作分析】请到华为应用市场下载。", Toast.LENGTH_SHORT).show();
        }
    }
}
