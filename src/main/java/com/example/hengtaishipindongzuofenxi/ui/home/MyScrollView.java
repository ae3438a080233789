/*
 * ScrollView that takes over a child's touch stream only when both conditions hold: ScrollView's
 * own intercept logic asks for it, and a GestureDetector sees the drag as mostly vertical.
 * canScroll is latched to false as soon as a scroll step is more horizontal than vertical.
 * ACTION_UP resets it to true for the next gesture.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private boolean canScroll=true;
    /**
     * 手势监听
     */
    private GestureDetector mGestureDetector;

    View.OnTouchListener mGestureListener;


    public MyScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // 初始化mGestureDetector
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        canScroll = true;
    }

    // Return false if we're scrolling in the x direction
    public class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            //判断Y轴方向的滚动距离大一些，才让外层ScrollView滚动
            if(canScroll){
                // For example, distanceX 10 and distanceY 4 give false. Once canScroll is false,
                // the surrounding check skips this test, so it stays false until ACTION_UP.
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }
            //让外层的scrollview能够滚动
            return canScroll;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action=ev.getAction();
        /**
         * MotionEvent 中关于动作的参数
         *
         * ACTION_CANCEL 当前一系列手势操作被取消、结束
         * ACTION_DOWN 手指按下屏幕
         * ACTION_MOVE 手指在屏幕上移动
         * ACTION_OUTSIDE 当手指移动，导致所处控件超出其子控件边界时
         * ACTION_UP 手指离开屏幕（该事件结束了一系列手势）
         */
        //因为使用的是内层ScrollView，当手指松开时，events逸是ACTION_UP，所以为了每次都能进行判断，
        //在此，对其进行初始化；
        if (action == MotionEvent.ACTION_UP) {
            canScroll=true;
        }
        // Because && short-circuits, the gesture detector only sees events for which the
        // superclass already wants to intercept.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev)
                ;
    }
}
