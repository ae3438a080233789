/*
 * Custom horizontal slider drawn as a wedge. A grey triangle runs from the left centre to trackEnd
 * and ends in a circle. A coloured triangle reaches the thumb and grows taller as the thumb moves
 * right, and a partly transparent circle marks the thumb. Progress in [mMin, mMax] maps linearly
 * to thumb x in [mHeight/2, trackEnd]. onLayout derives that geometry, setProgress and getProgress
 * convert between value and position, and onTouchEvent moves the thumb and reports to an optional
 * OnProgressChangedListener.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MySeekBarView extends View{

    /**
     * Defaults to a range of 0..200.
     */
    private int mMax = 200;	//进度条最大值
    private int mMin = 0;	//进度条最小值

    private int mProgress = 0;	//当前进度，默认为最小值

    private int mWidth;		//画布宽度
    private int mHeight;	//画布高度

    /**
     * This initializer runs while mHeight is still 0, so trackEnd is 1 until onLayout recomputes
     * it.
     */
    private int trackEnd = mHeight/2+1;
    private Paint mPaint;			//滑块画笔
    private Paint pressPaint;		//颜色画笔
    private Paint backgroundPaint;  //背景画笔

    private Path pressPath;			//进度三角形路径
    private Path backgroundPath;
    private int thumbX;				//滑块x坐标
    private int progressRadius;		//进度三角形半径

    public MySeekBarView(Context context) {
        super(context);
        init();
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySeekBarView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        //滑块画笔
        mPaint = new Paint();
        mPaint.setColor(0xA8FFFFFF);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        //线条画笔
        pressPaint = new Paint();
        pressPaint.setDither(true);
        pressPaint.setAntiAlias(true);
        pressPaint.setStyle(Paint.Style.FILL);
        pressPaint.setColor(0xFF24C092);
        backgroundPaint = new Paint();
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0xFF7A7979);
        //线条路径
        pressPath = new Path();
        backgroundPath = new Path();
    }

    public void setmPaintColor(int rgb){
        mPaint.setColor(rgb);
    }

    public void setPressPaintColor(int rgb){
        pressPaint.setColor(rgb);
    }
    public void setBackgroundPaint(int rgb){
        backgroundPaint.setColor(rgb);
    }
    /**
     * The new max is accepted only if it lies inside the current [mMin, mMax], so this can lower
     * the max of 200 but never raise it. For example, setMax(300) is ignored.
     */
    public void setMax(int max){
        if(max > mMax || max < mMin) return;
        this.mMax = max;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * The same bound check means the min can only move up from 0, and never past mMax.
     */
    public void setMin(int min){
        if(min > mMax || min < mMin) return;
        this.mMin = min;
    }

    public int getMin() {
        return mMin;
    }

    public void setProgress(int progress){

        //若所设置进度不在最大最小范围之内，规定为等于最大值/最小值

        if (progress < mMin) {
            mProgress = mMin;
        }else if (progress > mMax) {
            mProgress = mMax;
        }else {
            mProgress = progress;
        }
        //跟新坐标

        float tmp = (mProgress-mMin)*1.0f/(mMax-mMin)*(trackEnd-mHeight/2);

        thumbX = (int)tmp+mHeight/2;

        progressRadius = getR(thumbX);

        //将当前进度反馈出去
        if (mProgressListener != null) {
            // fromUser is false because the value was set in code rather than by touch.
            mProgressListener.onProgressChanged(this, mProgress, false);
        }
        invalidate();
    }

    /**
     * Recomputes mProgress from the thumb position and stores it. When mMax equals mMin, the
     * stored value is returned unchanged.
     */
    public int getProgress(){
        //根据坐标计算当前进度
        if(mMax!=mMin){

            // This reverses the mapping in setProgress, and the int cast truncates. With mMin 0,
            // thumbX 200 gives 180/360*200 = 100.
            mProgress = mMin+(int)((thumbX-mHeight/2)*1.0f/(trackEnd-mHeight/2)*(mMax-mMin));
        }

        return mProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN only places the thumb and reports the start of tracking. MOVE reports the derived
        // progress with fromUser true. UP snaps and then reports the end of tracking.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                thumbX = (int)event.getX();
                //处理最大值及最小值问题
                checkX();
                progressRadius = getR(thumbX);
                //将"触摸事件的开始"反馈出去
                if (mProgressListener != null) {
                    mProgressListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                thumbX = (int)event.getX();
                //处理最大值及最小值问题
                checkX();
                //计算进度条三角形半径
                progressRadius = getR(thumbX);
                //将当前进度反馈出去
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(this, getProgress(), true);
                }
                break;

            case MotionEvent.ACTION_UP:
                thumbX = (int)event.getX();
                //处理最大值及最小值问题
                checkX();
                //计算进度条三角形半径
                progressRadius = getR(thumbX);
                // The round trip truncates the progress to an int and then rebuilds thumbX from
                // it, so the thumb snaps to that whole value's position. This also fires
                // onProgressChanged with fromUser false.
                setProgress(getProgress());
                //将"触摸事件的结束"反馈出去
                if (mProgressListener != null) {
                    mProgressListener.onStopTrackingTouch(this);
                }
                break;

            default:
                break;
        }
        //提交重绘
        invalidate();
        // Returning true claims the gesture, so the later MOVE and UP events reach this view.
        return true;
    }

    /**
     *	处理最大值及最小值问题
     *	若触摸点坐标小于最小值的坐标，规定等于最小值的坐标
     *	若触摸点坐标大于最大值的坐标，规定等于最大值的坐标
     */
    private void checkX(){

        // Keeps thumbX within [mHeight/2, trackEnd]. With height 40 and width 400, a touch at x 5
        // becomes 20 and a touch at x 395 becomes 380.
        if (this.thumbX <= mHeight/2) {
            this.thumbX = mHeight/2;
        }

        if (this.thumbX > trackEnd) {
            this.thumbX = trackEnd;
        }
    }

    /**
     *	计算进度条三角形半径
     */
    private int getR(int x){

        // Scales the thumb's distance from the left centre to a half-height between 0 and
        // mHeight/2. The divisor is mWidth minus twice mHeight/2. With width 400 and height 40, x
        // 110 gives 90/360*20 = 5, and x 380 gives the full 20.
        float tmp = (x - mHeight/2)*1.0f/(mWidth-mHeight/2-mHeight/2)*mHeight/2;

        return (int) tmp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change asks for a new layout, and onLayout is where mWidth, mHeight and trackEnd
        // are refreshed.
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //测量画布宽高
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Worked example: a 400 x 40 view gives mHeight/2 = 20 and trackEnd = |400 - 20| = 380,
        // the centre of the end circle.
        super.onLayout(changed, left, top, right, bottom);
        //获取画布高度
        mHeight = bottom - top;
        //获取画布宽度
        mWidth = right - left;
        //trackEnd是末端圆心的x坐标
        trackEnd = Math.abs(mWidth-mHeight/2);
        //根据当前进度计算圆心的坐标
        float tmp = (mProgress-mMin)*1.0f/(mMax-mMin)*(trackEnd-mHeight/2);

        // The thumb is placed from the stored progress again, because the track length may have
        // changed.
        thumbX = (int)tmp+mHeight/2;

        progressRadius = getR(thumbX);

        pressPath.moveTo(0, mHeight/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
        // The background end circle has radius mHeight/2, centred at trackEnd, which rounds off
        // the wide end of the triangle.
        canvas.drawCircle(trackEnd, mHeight/2, mHeight/2, backgroundPaint);

        if(backgroundPath !=null) {
            //重置
            backgroundPath.reset();
            //绘制一个等腰三角形
            backgroundPath.moveTo(mHeight / 2, mHeight / 2);
            // The triangle's apex sits at the left centre, and its base is a full-height vertical
            // edge at trackEnd.
            backgroundPath.lineTo(trackEnd, 0);
            backgroundPath.lineTo(trackEnd, mHeight);
            backgroundPath.close();
            canvas.drawPath(backgroundPath, backgroundPaint);
        }
        //重置
        if(pressPath!=null) {
            pressPath.reset();
            //绘制一个等腰三角形
            pressPath.moveTo(mHeight / 2, mHeight / 2);
            // The progress wedge ends at thumbX with half-height progressRadius, so it widens as
            // the thumb moves right.
            pressPath.lineTo(thumbX, mHeight / 2 - progressRadius);
            pressPath.lineTo(thumbX, mHeight / 2 + progressRadius);
            pressPath.close();
            canvas.drawPath(pressPath, pressPaint);
        }

        //绘制首尾圆
        if (progressRadius == mHeight/2) {

            // At full radius, the progress circle is drawn first and the thumb circle on top.
            canvas.drawCircle(thumbX, mHeight/2, progressRadius, pressPaint);

            canvas.drawCircle(thumbX, mHeight/2, mHeight/2, mPaint);
        }else {

            // Otherwise, the smaller progress circle is drawn over the thumb circle.
            canvas.drawCircle(thumbX, mHeight/2, mHeight/2, mPaint);

            canvas.drawCircle(thumbX, mHeight/2, progressRadius, pressPaint);
        }
    }

    private OnProgressChangedListener mProgressListener;

    public void setOnProgressChangedListener(OnProgressChangedListener listener){
        this.mProgressListener = listener;
    }

    /**
     * Has the same three callbacks as a standard seek bar listener, but receives this view
     * instead.
     */
    public interface OnProgressChangedListener{
        void onProgressChanged(MySeekBarView seekBar, int currentValue, boolean fromUser);
        void onStartTrackingTouch(MySeekBarView seekBar);
        void onStopTrackingTouch(MySeekBarView seekBar);
    }
}
