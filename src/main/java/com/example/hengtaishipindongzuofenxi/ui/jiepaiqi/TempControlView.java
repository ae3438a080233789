package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Metronome dial. A 270 degree scale runs clockwise from minTemp at the lower left to maxTemp at
 * the lower right, a knob marks the current temp and the number is written in the middle.
 * Turning a finger round the centre by angleRate degrees moves temp by one, clockwise up and
 * anticlockwise down, kept inside minTemp..maxTemp. The new temp is reported through change()
 * when the finger lifts, and a tap reports the current temp through onClick().
 */
public class TempControlView extends View {

    private static final float START_ANGLE = 135;   //刻度起始角度(0度在右边,顺时针)
    private static final float SWEEP_ANGLE = 270;   //刻度扫过的角度
    private static final int TICKS = 54;            //刻度数

    private int minTemp = 0;        //最小值
    private int maxTemp = 100;      //最大值
    private int temp = 0;           //当前值
    private int angleRate = 1;      //转动多少度改变1
    private boolean canRotate = false;

    private Paint tickPaint;        //刻度画笔
    private Paint pressTickPaint;   //已到达的刻度画笔
    private Paint dialPaint;        //表盘画笔
    private Paint knobPaint;        //指示点画笔
    private Paint textPaint;        //数字画笔
    private Paint smallTextPaint;   //最小最大值画笔

    private float centerX;
    private float centerY;
    private float radius;
    private RectF dialRect = new RectF();

    private float downX;
    private float downY;
    private float lastAngle;        //上一次触摸点的角度
    private float turnedAngle;      //还没换算成数值的转动角度
    private int downTemp;
    private boolean moved = false;
    private int touchSlop;

    private OnTempChangeListener onTempChangeListener;
    private OnClickListener onClickListener;

    public TempControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2 * density);
        tickPaint.setColor(0xFF7A7979);

        pressTickPaint = new Paint(tickPaint);
        pressTickPaint.setColor(0xFF24C092);

        dialPaint = new Paint();
        dialPaint.setAntiAlias(true);
        dialPaint.setStyle(Paint.Style.FILL);
        dialPaint.setColor(0xFFF2F2F2);

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(0xFF24C092);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);

        smallTextPaint = new Paint();
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setColor(0xFF7A7979);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Degrees the finger must turn round the centre to move temp by one.
     */
    public void setAngleRate(int angleRate) {
        this.angleRate = angleRate;
    }

    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.temp = temp;
        invalidate();
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public void setOnTempChangeListener(OnTempChangeListener onTempChangeListener) {
        this.onTempChangeListener = onTempChangeListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        radius = Math.min(w, h) / 2f - getResources().getDisplayMetrics().density * 4;
        dialRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        textPaint.setTextSize(radius / 2.5f);
    }

    /**
     * Angle of a temp on the scale, in degrees clockwise from the right.
     */
    private float tempToAngle(int value) {
        if (maxTemp == minTemp) return START_ANGLE;
        return START_ANGLE + (value - minTemp) * SWEEP_ANGLE / (maxTemp - minTemp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) return;
        float tickOuter = radius;
        float tickInner = radius * 0.85f;
        float currentAngle = tempToAngle(temp);
        //刻度
        for (int i = 0; i <= TICKS; i++) {
            float angle = START_ANGLE + i * SWEEP_ANGLE / TICKS;
            double rad = Math.toRadians(angle);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            canvas.drawLine(centerX + tickInner * cos, centerY + tickInner * sin,
                    centerX + tickOuter * cos, centerY + tickOuter * sin,
                    angle <= currentAngle ? pressTickPaint : tickPaint);
        }
        //表盘
        float dialRadius = radius * 0.75f;
        canvas.drawCircle(centerX, centerY, dialRadius, dialPaint);
        //指示点
        double rad = Math.toRadians(currentAngle);
        float knobDistance = dialRadius * 0.8f;
        canvas.drawCircle(centerX + knobDistance * (float) Math.cos(rad),
                centerY + knobDistance * (float) Math.sin(rad), dialRadius * 0.08f, knobPaint);
        //当前值
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(String.valueOf(temp), centerX, centerY - (fm.ascent + fm.descent) / 2, textPaint);
        //最小值和最大值,写在刻度两端的下面
        double minRad = Math.toRadians(START_ANGLE);
        double maxRad = Math.toRadians(START_ANGLE + SWEEP_ANGLE);
        float labelY = centerY + radius * (float) Math.sin(minRad) + smallTextPaint.getTextSize();
        canvas.drawText(String.valueOf(minTemp), centerX + radius * (float) Math.cos(minRad), labelY, smallTextPaint);
        canvas.drawText(String.valueOf(maxTemp), centerX + radius * (float) Math.cos(maxRad), labelY, smallTextPaint);
    }

    /**
     * Angle of a touch point round the centre, in degrees clockwise from the right.
     */
    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastAngle = touchAngle(downX, downY);
                turnedAngle = 0;
                downTemp = temp;
                moved = false;
                if (canRotate && getParent() != null) {
                    // A scrolling parent would otherwise take the gesture once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && canRotate) {
                    float angle = touchAngle(event.getX(), event.getY());
                    // The step between two moves is taken the short way round, so passing the
                    // left side (where atan2 jumps from 180 to -180) is still a small step.
                    float delta = angle - lastAngle;
                    if (delta > 180) delta -= 360;
                    if (delta < -180) delta += 360;
                    lastAngle = angle;
                    turnedAngle += delta;
                    int steps = (int) (turnedAngle / angleRate);
                    if (steps != 0) {
                        turnedAngle -= steps * angleRate;
                        int newTemp = temp + steps;
                        if (newTemp < minTemp) newTemp = minTemp;
                        if (newTemp > maxTemp) newTemp = maxTemp;
                        if (newTemp != temp) {
                            temp = newTemp;
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    //点击
                    if (onClickListener != null) {
                        onClickListener.onClick(temp);
                    }
                } else if (temp != downTemp) {
                    // Reported once on release: the metronome restarts its beat on each report.
                    if (onTempChangeListener != null) {
                        onTempChangeListener.change(temp);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (temp != downTemp && onTempChangeListener != null) {
                    onTempChangeListener.change(temp);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Receives the temp after the dial was turned.
     */
    public interface OnTempChangeListener {
        void change(int temp);
    }

    /**
     * Receives the current temp when the dial is tapped.
     */
    public interface OnClickListener {
        void onClick(int temp);
    }
}
