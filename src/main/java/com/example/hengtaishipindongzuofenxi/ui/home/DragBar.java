package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The ScaleView the user drags sideways. Dragging to the left brings larger numbers under the
 * centre line, like pulling a tape measure. Each change of the centre number goes to the
 * NumberListener, always inside 0..mMaxNumber.
 */
public class DragBar extends ScaleView {

    private float lastX;            //上一次触摸的x坐标
    private float exactNum;         //拖动中不取整的中间数字
    private boolean dragging = false;

    public DragBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the ruler so that num is under the centre line. Playback calls this once a second;
     * while a finger is on the ruler the finger decides, so such calls are ignored until it lifts.
     */
    public void setCenterNum(int num) {
        if (dragging) return;
        mCenterNum = clamp(num);
        invalidate();
    }

    public void setMaxNumber(int max) {
        mMaxNumber = max;
        mCenterNum = clamp(mCenterNum);
        invalidate();
    }

    private int clamp(int num) {
        if (num < 0) return 0;
        if (num > mMaxNumber) return mMaxNumber;
        return num;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                exactNum = mCenterNum;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of mSpace pixels is one small tick (mUnit). With 10px ticks, a drag of
                // 25px to the left adds 250.
                exactNum -= (event.getX() - lastX) / mSpace * mUnit;
                lastX = event.getX();
                if (exactNum < 0) exactNum = 0;
                if (exactNum > mMaxNumber) exactNum = mMaxNumber;
                int num = Math.round(exactNum);
                if (num != mCenterNum) {
                    mCenterNum = num;
                    invalidate();
                    //将当前数字反馈出去
                    if (mNumberListener != null) {
                        mNumberListener.onChanged(mCenterNum);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so MOVE and UP keep arriving after DOWN. The
        // activity's OnTouchListener returns false, so every event still reaches here.
        return true;
    }
}
