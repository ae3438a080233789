/*
 * Builds a non-decorated loading dialog. The Builder collects an optional hint and an
 * outside-touch flag. create() inflates the layout, shows the hint only when it is non-empty, and
 * plays a looping frame animation built from drawable resources at DURATION ms per frame.
 */
package com.example.hengtaishipindongzuofenxi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Loaddialog extends Dialog {
    private Context context;
    /**
     * Display time of each animation frame in milliseconds.
     */
    private static final int DURATION = 300;


    public Loaddialog(Context context) {
         super(context);
         this.context = context;
    }

    public static class Builder{
        private Context context;
        private String hint;
        private boolean isOutside;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setHint(String hint){
            this.hint = hint;
            return this;
        }

        public Builder setOutside(boolean isOutside) {
            this.isOutside = isOutside;
            return this;
        }

        public Loaddialog create(){
            Loaddialog loaddialog = new Loaddialog(context);

            // Clears the window's background drawable so only the inflated layout is drawn.
            loaddialog.getWindow().setBackgroundDrawable(null);

            View loadView = LayoutInflater.from(context).inflate(R.layout.activity_loaddialog,null);

            ImageView ivIcon = loadView.findViewById(R.id.ivIcon);
            TextView tvHint = loadView.findViewById(R.id.tvHint);
            if (!TextUtils.isEmpty(hint)){
                tvHint.setText(hint);
            }

            // isOutside defaults to false, so outside touches cancel the dialog only after
            // setOutside(true).
            if(!isOutside){
                loaddialog.setCanceledOnTouchOutside(false);
            }

            AnimationDrawable loadAnimation = getAnimationDrawable(getResIdList());
            ivIcon.setImageDrawable(loadAnimation);

            loadAnimation.start();

            loaddialog.setContentView(loadView);
            return loaddialog;
        }

        private AnimationDrawable getAnimationDrawable(List<Integer> resIdList){
            AnimationDrawable animationDrawable = new AnimationDrawable();
            for (int i : resIdList){
                animationDrawable.addFrame(ContextCompat.getDrawable(context,i),Loaddialog.DURATION);
            }
           // Not one-shot, so the frames repeat for as long as the dialog shows.
           animationDrawable.setOneShot(false);
            return animationDrawable;
        }

        private List<Integer> getResIdList(){
            List<Integer> gifList = new ArrayList<>();
            // The list has a single frame, so the animation keeps showing that one image.
            gifList.add(R.drawable.loading);

            return gifList;
        }
    }
}
