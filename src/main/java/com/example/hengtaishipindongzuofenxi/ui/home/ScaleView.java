package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal ruler. The number under the centre line is mCenterNum, and the ruler runs from 0 to
 * mMaxNumber. One small tick is mUnit (100, so ten small ticks make one long tick of 1000), and
 * each long tick is labelled with its number divided by 1000 followed by "s", since the numbers
 * are video milliseconds.
 */
public class ScaleView extends View {

    protected int mCenterNum = 0;   //中间的数字
    protected int mMaxNumber = 0;   //最大的数字
    protected int mUnit = 100;      //一个小刻度代表的数值
    protected float mSpace;         //两个小刻度之间的距离(像素)

    private Paint backgroundPaint;  //背景画笔
    private Paint linePaint;        //刻度画笔
    private Paint textPaint;        //数字画笔
    private Paint centerPaint;      //中线画笔

    protected NumberListener mNumberListener;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // 10dp per small tick, so one second of video is 100dp of ruler.
        mSpace = 10 * density;

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0x80000000);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(1 * density);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        float centerX = width / 2f;
        // Numbers seen at the left and right edges, kept inside 0..mMaxNumber.
        float halfNumbers = centerX / mSpace * mUnit;
        int leftNum = Math.max(0, (int) (mCenterNum - halfNumbers));
        int rightNum = Math.min(mMaxNumber, (int) (mCenterNum + halfNumbers) + mUnit);
        // First tick at or after leftNum. With mUnit 100 and leftNum 1234 it is 1300.
        int first = (leftNum + mUnit - 1) / mUnit * mUnit;

        float longTick = height / 2f;
        float midTick = height / 3f;
        float shortTick = height / 5f;
        canvas.drawLine(Math.max(0, centerX - (mCenterNum * mSpace / mUnit)), height - 1,
                Math.min(width, centerX + ((mMaxNumber - mCenterNum) * mSpace / mUnit)), height - 1, linePaint);
        for (int num = first; num <= rightNum; num += mUnit) {
            float x = centerX + (num - mCenterNum) * mSpace / mUnit;
            int index = num / mUnit;
            if (index % 10 == 0) {
                //长刻度和数字
                canvas.drawLine(x, height, x, height - longTick, linePaint);
                canvas.drawText(num / 1000 + "s", x, height - longTick - textPaint.descent() - 2, textPaint);
            } else if (index % 5 == 0) {
                canvas.drawLine(x, height, x, height - midTick, linePaint);
            } else {
                canvas.drawLine(x, height, x, height - shortTick, linePaint);
            }
        }
        //中线
        canvas.drawLine(centerX, 0, centerX, height, centerPaint);
    }

    public void setNumberListener(NumberListener listener) {
        this.mNumberListener = listener;
    }

    /**
     * Receives the number under the centre line after the user moved the ruler.
     */
    public interface NumberListener {
        void onChanged(int number);
    }
}
