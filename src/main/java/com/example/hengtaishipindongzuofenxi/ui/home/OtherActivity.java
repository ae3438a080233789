/*
 * Shows the activity_other layout and closes the activity when the user taps the iv_fangda_img
 * image.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.hengtaishipindongzuofenxi.R;

public class OtherActivity extends AppCompatActivity {

    private ImageView iv_fangda_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);

        iv_fangda_img = findViewById(R.id.iv_fangda_img);

        iv_fangda_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityCompat.finishAfterTransition lets a shared-element return transition
                // play before closing where the platform supports it, and otherwise just finishes.
                ActivityCompat.finishAfterTransition(OtherActivity.this);
            }
        });
    }
}
