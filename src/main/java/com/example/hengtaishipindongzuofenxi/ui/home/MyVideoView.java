/*
 * VideoView whose measured size is whatever space the parent offers, not a size matched to the
 * video's aspect ratio.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    public  MyVideoView(Context context){
        super(context);
    }
    public MyVideoView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize with 0 returns the spec size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED, so the view stretches to fill its bounds.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
    }

}
