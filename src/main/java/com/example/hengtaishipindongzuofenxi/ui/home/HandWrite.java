/*
 * Lets a finger draw lines, arrow lines, rectangles, circles, arrow-tipped free-hand curves, text
 * and two-arm angles with a degree label onto a bitmap the size of the display. Each touch event
 * first swaps in a blank bitmap, repaints every saved DrawPath from savePath through drawFromList,
 * and then draws the live preview for the active mode flag; onDraw only copies that bitmap to the
 * screen. On finger lift the shape becomes a DrawPath with its own Paint copy, but only while
 * Startrecording is true; text entries are saved on press instead. An angle takes two gestures,
 * which share the first arm through the bt_jiajiaoxian fields. undo drops the newest entry and
 * repaints, and clear drops them all.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.hengtaishipindongzuofenxi.mydata;

import java.util.ArrayList;
import java.util.List;

public class HandWrite extends View {

    /**
     * Targets new_1Bit; whenever new_1Bit is replaced it must be rebuilt before drawing, as
     * onTouchEvent and undo do.
     */
    private Canvas canvas;
    private Paint linePaint;

    /**
     * Shapes are added to savePath on lift only while this is true; otherwise they are preview
     * only and vanish with the next event's blank bitmap.
     */
    boolean Startrecording = false;

    /**
     * Mode flags that pick the shape for move and lift; initialization turns all of them off.
     */
    boolean line = false;
    boolean rectangle = false;
    boolean mytext = false;
    /**
     * Text placed by the next press while mytext is true.
     */
    String mytextt = "";
    boolean myCircle = false;
    boolean bt_linesegment = false;
    private float clickX = 0;
    private float clickY = 0;
    boolean bt_xianjiantou = false;
    boolean bt_jiajiaoxian = false;
    /**
     * First arm of an angle: press point (x, y), lift point (xend, yend) and vertex (x2, y2),
     * which is the same lift point. bt_jiajiaoxianx2 == 0 means no first arm is pending, so an arm
     * whose lift x is 0 counts as none.
     */
    float bt_jiajiaoxianx = 0;
    float bt_jiajiaoxiany = 0;
    float bt_jiajiaoxianxend = 0;
    float bt_jiajiaoxianyend = 0;
    float bt_jiajiaoxianx2 = 0;
    float bt_jiajiaoxiany2 = 0;
    /**
     * Bearings from the vertex, in whole degrees clockwise from screen-up, to the first arm's
     * press point and to the second arm's end.
     */
    int bt_jiajiaoxianjd = 0;
    int bt_jiajiaoxianjd2 = 0;
    boolean taiqi = false;
    /**
     * new_1Bit is what onDraw shows; it starts as the same object as origBit, but resetCanvas and
     * clear replace it and origBit keeps the first bitmap.
     */
    Bitmap origBit = null;
    Bitmap new_1Bit = null;
    /**
     * Press point of the gesture; in free-hand mode it moves forward to each sampled point.
     */
    float startX = 0;
    float startY = 0;
    /**
     * Previous move point, used only by the free-hand preview curve.
     */
    float startX2 = 0;
    float startY2 = 0;
    /**
     * Colour and widths are copied into paint and paint2 before each preview and saved entry, so a
     * change affects only later shapes.
     */
    int color = Color.RED;
    float strokeWidth =10f;
    float strokeWidthtxt =16f;
    float endx = 0;
    float endy = 0;
    /**
     * Text paint: filled, centred on the anchor, bold and slanted.
     */
    Paint paint2 = new Paint();
    int sampleX = 0;
    int sampleY = 0;
    int sampleX1 = 0;
    int sampleY1 = 0;
    int sampleX2 = 0;
    int sampleY2 = 0;
    int sampleX3 = 0;
    int sampleY3 = 0;

    List<Circle> circleList = new ArrayList<>();

    public class Circle {
        public float x;
        public float y;

        public Circle(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Saved free-hand curve, built only from sampled points; copied into the entry on lift and
     * then reset.
     */
    Path drawPathupmyx = new Path();
    /**
     * Last sampled free-hand segment, from the previous sample to the newest; set to the press
     * point on press, copied into the entry on lift, then zeroed.
     */
    int segmentX1 = 0;
    int segmentY1 = 0;
    int segmentX2 = 0;
    int segmentY2 = 0;
    /**
     * Preview of the current free-hand stroke, extended on every move event and reset on press.
     */
    Path path2=new Path();

    /**
     * One saved shape; path and paint are copies owned by the entry. The coordinate fields depend
     * on the kind: text uses x1, y1 as anchor; arrow lines run x1, y1 to x2, y2 with a positive jx
     * asking for a head; free-hand keeps its last sampled segment in x1..y2; the second angle arm
     * stores the first arm in x1..ey1, the vertex in x2, y2, its own end in ex2, ey2, the bearings
     * in d and d2, the angle in dz and the label in remarks.
     */
    class DrawPath {
        Path path;// 路径
        Paint paint;// 画笔
        int jx = 0;
        int jy = 0;
        int x1 = 0;
        int y1 = 0;
        int ex1 = 0;
        int ey1 = 0;
        int x2 = 0;
        int y2 = 0;
        int ex2 = 0;
        int ey2 = 0;
        int d = 0;
        int d2 = 0;
        int dz = 0;
        int jiantou_x=0;
        int jiantou_y=0;
        int jiantou_2x=0;
        int jiantou_2y=0;
        String remarks="";
        boolean bt_linesegment=false;
        boolean mytext=false;
        String mytextt="";
        boolean bt_xianjiantou = false;
        int dtxt=0;
    }

    /**
     * Shared stroke paint that each saved entry copies. DrawArrows also changes its colour and
     * join, and the touch handlers set colour and width again before drawing or saving.
     */
    Paint paint;// 画笔
    /**
     * Saved entries in drawing order: drawFromList paints them first to last, so later ones sit on
     * top, and undo removes the last.
     */
    private ArrayList<DrawPath> savePath;
    private ArrayList<DrawPath> deletePath;
    private Path drawPath;

    public HandWrite(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPath = new Path();
        savePath = new ArrayList<DrawPath>();
        deletePath = new ArrayList<DrawPath>();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(40);
        paint.setStrokeCap(Paint.Cap.ROUND);


        paint2.setStyle(Paint.Style.FILL);
        paint2.setAntiAlias(true);// 设置画笔的锯齿效果。 去除锯齿

        paint2.setTextSize(60);

        paint2.setColor(this.color);
        paint2.setStrokeWidth(strokeWidthtxt);
        paint2.setTextAlign(Paint.Align.CENTER);
        paint2.setFakeBoldText(true); // 设置是否为粗体文字
        paint2.setUnderlineText(false); //设置下划线
        paint2.setTextSkewX((float) -0.25); //设置字体水平倾斜度，普通斜体字是-0.25
        paint2.setStrikeThruText(false); //设置带有删除线效果


        // The backing bitmap covers the whole default display, not the view's measured size;
        // resetCanvas and clear size theirs the same way.
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        origBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new_1Bit = origBit;
    }

    /**
     * Turns every tool off and drops pending text; saved entries and a pending first angle arm
     * stay as they are.
     */
    public void initialization() {
        this.Startrecording = false;
        this.line = false;
        this.rectangle = false;
        this.myCircle = false;
        this.bt_jiajiaoxian = false;
        this.bt_linesegment = false;
        this.bt_xianjiantou = false;
        this.mytext = false;
        this.mytextt = "";
    }

    /**
     * Drops all entries and shows a blank bitmap. The canvas field still targets the old bitmap
     * until the next touch event builds a new one.
     */
    public void clear() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        new_1Bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        savePath = new ArrayList<DrawPath>();
        deletePath = new ArrayList<DrawPath>();
        this.invalidate();
    }

    /**
     * Width for later previews and entries only; saved entries keep the width in their own Paint.
     */
    public void setSyle(float w) {
        strokeWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing happens into new_1Bit elsewhere; this only copies it to the screen.
        super.onDraw(canvas);
        canvas.drawBitmap(new_1Bit, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Two or more pointers set the static flag in mydata, and nothing in this class clears it,
        // so drawing stays off while it is set.
        if (event.getPointerCount() > 1) {
            //如果是多点触控
            mydata.suofangpingyi = true;
        }
        if (!mydata.suofangpingyi) {
            // Every event starts from a blank bitmap and repaints savePath, so the previous
            // event's preview never lingers.
            resetCanvas();
            canvas = new Canvas(new_1Bit);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // taiqi is false while a finger is down and true after lift.
                taiqi = false;
                startX = event.getX();
                startY = event.getY();

                startX2 = event.getX();
                startY2 = event.getY();

                if (bt_linesegment) {
                    // Starts the saved curve at the press point; later samples extend it with
                    // quadTo.
                    drawPathupmyx.moveTo(startX, startY);
                    // Until the first 30 px sample the stroke's last point is where it began.
                    segmentX2 = (int) startX;
                    segmentY2 = (int) startY;
                    path2.reset();
                    path2.moveTo(startX,startY);
                }

                //写字
                if (mytext) {
                    // Stored at once on press, whether or not Startrecording is set. Clearing
                    // mytext and Startrecording means one tap places one copy and the lift saves
                    // nothing.
                    DrawPath drawPath2 = new DrawPath();
                    Path txtPath = new Path();
                    drawPath2.mytext = true;
                    drawPath2.x1 = (int) startX;
                    drawPath2.y1 = (int) startY;
                    drawPath2.x2 = (int) event.getX();
                    drawPath2.y2 = (int) event.getY();
                    drawPath2.mytextt = mytextt;
                    txtPath.moveTo(startX, startY);
                    drawPath2.path = new Path(txtPath);
                    paint2.setColor(this.color);
                    paint2.setStrokeWidth(strokeWidthtxt);
                    // The entry keeps its own copy, so later colour changes on paint2 leave it
                    // alone.
                    drawPath2.paint = new Paint(paint2);
                    savePath.add(drawPath2);
                    txtPath.reset();
                    mytext = false;
                    Startrecording = false;

                }


                // Draws the saved entries, including any text just added, onto the fresh bitmap.
                drawFromList();
                invalidate();// 重绘
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                endx = event.getX();
                endy = event.getY();

                // Saved entries go down first so the preview is drawn over them.
                drawFromList();

                Path path = new Path();
                int myRotation = HandWrite.getRotationBetweenLines(startX, startY, event.getX(), event.getY());
                if (line) {
                    path.moveTo(startX, startY);
                    path.lineTo(endx, endy);
                } else if (rectangle) {
                    float left;//左边
                    float top;//上边
                    float right;//右边
                    float bottom;//底边

                    // Edges are sorted so any drag direction works, e.g. press (200, 50) and
                    // finger (100, 150) give left 100, top 50, right 200, bottom 150.
                    if (startX > endx) {
                        left = endx;
                        right = startX;
                    } else {
                        left = startX;
                        right = endx;
                    }
                    if (startY > endy) {
                        top = endy;
                        bottom = startY;
                    } else {
                        top = startY;
                        bottom = endy;
                    }
                    path.addRect(left, top, right, bottom, Path.Direction.CCW);
                } else if (myCircle) {
                    // Centre is the press point. Dragging upward uses the vertical distance as
                    // radius, otherwise the horizontal one: press (100, 100) with finger (130, 60)
                    // gives 40, with finger (130, 160) gives 30.
                    float czhij = endx;
                    if (startX > endx) {
                        czhij = startX - endx;
                    } else {
                        czhij = endx - startX;
                    }
                    if (startY > endy) {
                        path.addCircle(startX, startY, startY - endy, Path.Direction.CCW);

                    } else {
                        path.addCircle(startX, startY, czhij, Path.Direction.CCW);
                    }

                } else if (bt_linesegment) {

                    // Round joins and caps on the shared paint give the free-hand curve its smooth
                    // look.
                    paint.setColor(this.color);
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);


                    // Free-hand points are only sampled once the finger is more than 30 px from
                    // the last sample on either axis. sampleX..sampleX3 shift so sampleX holds the
                    // point three samples back and sampleX3 the newest.
                    int dy = (int) (startY - event.getY());
                    int dx = (int) (startX - event.getX());
                    if (dy > 30 || dy < -30 || dx > 30 || dx < -30) {
                        sampleX = sampleX1;
                        sampleY = sampleY1;
                        sampleX1 = sampleX2;
                        sampleY1 = sampleY2;
                        sampleX2 = sampleX3;
                        sampleY2 = sampleY3;
                        sampleX3 = (int) endx;
                        sampleY3 = (int) endy;

                        // Control point at the previous sample, end at the midpoint to the new
                        // one: samples (0, 0) then (40, 0) curve to (20, 0), and the next sample
                        // continues from there.
                        float mx1 = startX + event.getX();
                        mx1 = mx1 / 2;
                        float my1 = startY + event.getY();
                        my1 = my1 / 2;
                        drawPathupmyx.quadTo(startX, startY, mx1, my1);
                        DrawPath drawPathup = new DrawPath();
                        Path path2up = new Path();
                        drawPathup.x1 = (int) startX;
                        drawPathup.y1 = (int) startY;
                        drawPathup.x2 = (int) event.getX();
                        drawPathup.y2 = (int) event.getY();

                        drawPathup.jiantou_x = sampleX;
                        drawPathup.jiantou_y = sampleY;
                        drawPathup.jiantou_2x = drawPathup.x2;
                        drawPathup.jiantou_2y = drawPathup.y2;


                        // This segment points into the newest sample and sets the direction of the
                        // arrow head once the stroke is saved.
                        segmentX1 = drawPathup.x1;
                        segmentY1 = drawPathup.y1;
                        segmentX2 = drawPathup.x2;
                        segmentY2 = drawPathup.y2;
                        drawPathup.path = new Path(path2up);
                        drawPathup.paint = new Paint(paint);
                        path2up.reset();

                        // The next 30 px check is measured from this sample.
                        startX=event.getX();
                        startY=event.getY();
                    }

                    // The preview smooths every move event, not only samples, so it is finer than
                    // the saved curve; points (10, 10) then (20, 30) add a curve ending at (15,
                    // 20).
                    float mx = startX2 + event.getX();
                    mx = mx / 2;
                    float my = startY2 + event.getY();
                    my = my / 2;
                    path2.quadTo(startX2, startY2, mx, my);
                    canvas.drawPath(path2, paint);

                    startX2=event.getX();
                    startY2=event.getY();

                } else if (bt_xianjiantou) {

                    // Preview is a plain line; the head is added only for the saved entry.
                    path.moveTo(startX, startY);
                    path.lineTo(endx, endy);

                } else if (bt_jiajiaoxian) {
                    // With no pending first arm the preview runs from the press point; otherwise
                    // the second arm runs from the vertex to the finger.
                    if (bt_jiajiaoxianx2 == 0) {
                        path.moveTo(startX, startY);
                        path.lineTo(endx, endy);
                        myRotation = HandWrite.getRotationBetweenLines(startX, startY, event.getX(), event.getY());

                    } else {
                        path.moveTo(bt_jiajiaoxianx2, bt_jiajiaoxiany2);
                        path.lineTo(endx, endy);
                        myRotation = HandWrite.getRotationBetweenLines(bt_jiajiaoxianx2, bt_jiajiaoxiany2, event.getX(), event.getY());

                    }
                }


                // Applied on every move so the preview uses the current colour and width.
                paint.setColor(this.color);
                paint2.setColor(this.color);

                paint.setStrokeWidth(strokeWidth);
                paint2.setStrokeWidth(strokeWidth);

                // In free-hand mode path is empty, so only the path2 preview drawn above shows.
                canvas.drawPath(path, paint);
                invalidate();
                return true;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                taiqi = true;

                if (Startrecording) {
                    DrawPath drawPath = new DrawPath();
                    Path path = new Path();
                    endx = event.getX();
                    endy = event.getY();
                    if (line) {
                        path.moveTo(startX, startY);
                        path.lineTo(endx, endy);
                    } else if (bt_xianjiantou) {
                        // jx holds the lift x as an int; drawFromList adds a head only when it is
                        // above 0.
                        drawPath.bt_xianjiantou = true;
                        path.moveTo(startX, startY);
                        path.lineTo(endx, endy);
                        drawPath.x1 = (int) startX;
                        drawPath.y1 = (int) startY;
                        drawPath.x2 = (int) event.getX();
                        drawPath.y2 = (int) event.getY();

                        drawPath.jx = (int) event.getX();
                        drawPath.jy = (int) event.getY();

                    } else if (bt_linesegment) {
                        // Stores the last sampled segment, which drawFromList turns into the arrow
                        // head, then zeroes the shared segment for the next stroke.
                        drawPath.x1 = segmentX1;
                        drawPath.y1 = segmentY1;
                        drawPath.x2 = segmentX2;
                        drawPath.y2 = segmentY2;

                        drawPath.jiantou_x = sampleX;
                        drawPath.jiantou_y = sampleY;
                        drawPath.jiantou_2x = drawPath.x2;
                        drawPath.jiantou_2y = drawPath.y2;
                        segmentX1 = 0;
                        segmentY1 = 0;
                        segmentX2 = 0;
                        segmentY2 = 0;
                        drawPath.bt_linesegment = true;
                        // After any sample startX, startY equals x2, y2, so the midpoint is that
                        // point and the curve ends exactly on the last sample; movement after it,
                        // under 30 px, is not kept.
                        float mx1 = startX + drawPath.x2;
                        mx1 = mx1 / 2;
                        float my1 = startY + drawPath.y2;
                        my1 = my1 / 2;
                        drawPathupmyx.quadTo(startX, startY, mx1, my1);

                        // Only sampleX, sampleY are cleared; the other three samples carry into
                        // the next stroke.
                        sampleX = 0;
                        sampleY = 0;
                    } else if (rectangle) {
                        float left;//左边
                        float top;//上边
                        float right;//右边
                        float bottom;//底边

                        if (startX > endx) {
                            left = endx;
                            right = startX;
                        } else {
                            left = startX;
                            right = endx;
                        }
                        if (startY > endy) {
                            top = endy;
                            bottom = startY;
                        } else {
                            top = startY;
                            bottom = endy;
                        }
                        path.addRect(left, top, right, bottom, Path.Direction.CCW);
                    } else if (myCircle) {
                        float czhij = endx;
                        if (startX > endx) {
                            czhij = startX - endx;
                        } else {
                            czhij = endx - startX;
                        }
                        if (startY > endy) {
                            path.addCircle(startX, startY, startY - endy, Path.Direction.CCW);

                        } else {
                            path.addCircle(startX, startY, czhij, Path.Direction.CCW);
                        }


                    } else if (bt_jiajiaoxian) {
                        if (bt_jiajiaoxianx2 == 0) {
                            // First gesture: saved as a plain line and remembered as the first
                            // arm, with its lift point as vertex.
                            path.moveTo(startX, startY);
                            path.lineTo(endx, endy);
                            bt_jiajiaoxianx2 = endx;
                            bt_jiajiaoxiany2 = endy;
                            bt_jiajiaoxianx = startX;
                            bt_jiajiaoxiany = startY;
                            bt_jiajiaoxianxend = endx;
                            bt_jiajiaoxianyend = endy;


                            // Bearing from the vertex back to the press point, e.g. press (0, 100)
                            // and lift (100, 100) give 270.
                            int myRotation = HandWrite.getRotationBetweenLines(bt_jiajiaoxianx2, bt_jiajiaoxiany2, bt_jiajiaoxianx, bt_jiajiaoxiany);
                            bt_jiajiaoxianjd = myRotation;

                        } else {
                            // Second gesture: the arm always starts at the vertex, wherever the
                            // finger pressed.
                            path.moveTo(bt_jiajiaoxianx2, bt_jiajiaoxiany2);
                            path.lineTo(endx, endy);
                            int myRotation = HandWrite.getRotationBetweenLines(bt_jiajiaoxianx2, bt_jiajiaoxiany2, event.getX(), event.getY());

                            bt_jiajiaoxianjd2 = myRotation;
                            // jiaodu ends as the absolute bearing difference folded into 0..180:
                            // 90 and 180 give 90; 10 and 350 give 340, then 20.
                            int Mydz = bt_jiajiaoxianjd;
//目标点角度-现在触摸点角度
                            int jiaodu = 360 - (360 - Mydz) - myRotation;
//如果当前点角度大于目标触摸点角度
//算出触摸点角度再-目标点角度
                            if (myRotation > Mydz) {
                                jiaodu = 360 - (360 - myRotation) - Mydz;
                            }

                            if (jiaodu > 180) {
                                jiaodu = 360 - jiaodu;
                            }
                            String angleText = String.valueOf(jiaodu);


                            drawPath.x1 = (int) bt_jiajiaoxianx;
                            drawPath.y1 = (int) bt_jiajiaoxiany;
                            drawPath.ex1 = (int) bt_jiajiaoxianxend;
                            drawPath.ey1 = (int) bt_jiajiaoxianyend;
                            drawPath.x2 = (int) bt_jiajiaoxianx2;
                            drawPath.y2 = (int) bt_jiajiaoxiany2;
                            drawPath.ex2 = (int) event.getX();
                            drawPath.ey2 = (int) event.getY();
                            drawPath.d = bt_jiajiaoxianjd;
                            drawPath.d2 = bt_jiajiaoxianjd2;
                            drawPath.dz = jiaodu;
                            drawPath.remarks = angleText;

                            // Clearing the arm lets the next gesture start a new angle.
                            bt_jiajiaoxianx = 0;
                            bt_jiajiaoxiany = 0;
                            bt_jiajiaoxianxend = 0;
                            bt_jiajiaoxianyend = 0;
                            bt_jiajiaoxianx2 = 0;
                            bt_jiajiaoxiany2 = 0;

                        }

                    }

                    if (bt_linesegment) {
                        // Free-hand saves the sampled curve, whose buffer is then reset for the
                        // next stroke; other kinds save the local path.
                        drawPath.path = new Path(drawPathupmyx);
                        drawPathupmyx.reset();
                    } else {
                        drawPath.path = new Path(path);
                    }


                    paint.setColor(this.color);
                    paint2.setColor(this.color);
                    paint.setStrokeWidth(strokeWidth);
                    paint2.setStrokeWidth(strokeWidth);
                    // Each entry owns a Paint copy, so later colour or width changes don't restyle
                    // it.
                    drawPath.paint = new Paint(paint);
                    savePath.add(drawPath);
                    path.reset();
                    drawFromList();
                    invalidate();
                } else {
                    // Nothing recorded: only the saved entries are shown.
                    drawFromList();
                    invalidate();// 重绘
                }
                return true;
            }
            // Any other action, e.g. a cancel, still shows the saved entries on the new bitmap.
            drawFromList();
        }


        // Reached when the multi-touch flag is set, or after repainting for actions other than
        // press, move and lift; the parent View decides the return value.
        return super.onTouchEvent(event);
    }


    /**
     * Paints every saved entry onto the canvas field, which callers must point at the current
     * new_1Bit first.
     */
    public void drawFromList() {
        if (savePath != null && savePath.size() > 0) {
            // Set only by free-hand entries and kept across later entries in the loop.
            int e1x = 0;
            int e1y = 0;
            int e2x = 0;
            int e2y = 0;
            for (DrawPath dp : savePath) {
                // A black stroke 2 px wider drawn under the coloured one leaves a 1 px dark border
                // on each side.
                Paint outlinePaint = new Paint();
                outlinePaint.setColor(Color.BLACK);
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setAntiAlias(true);
                outlinePaint.setDither(true);
                outlinePaint.setStrokeWidth(dp.paint.getStrokeWidth() + 2);// 设置默认笔宽
                outlinePaint.setStrokeJoin(Paint.Join.MITER);
                outlinePaint.setDither(true);
                outlinePaint.setStrokeCap(Paint.Cap.ROUND);
                if (dp.bt_linesegment) {
                    canvas.drawPath(dp.path, outlinePaint);
                    canvas.drawPath(dp.path, dp.paint);
                    e1x = dp.x1;
                    e1y = dp.y1;
                    e2x = dp.x2;
                    e2y = dp.y2;
                } else if (dp.mytext) {
                    // x1, y1 is the baseline, centred horizontally by the copied text paint.
                    canvas.drawText(dp.mytextt, dp.x1, dp.y1, dp.paint);
                } else {
                    canvas.drawPath(dp.path, outlinePaint);
                    canvas.drawPath(dp.path, dp.paint);
                }


                // Only free-hand entries have a non-zero jiantou_x. The arrow follows the last
                // sampled segment stored in x1..y2. A stroke that never passed the 30 px sampling
                // keeps jiantou_x and x1, y1 at 0 and gets no arrow.
                if (dp.jiantou_x > 10 & e1x > 10 & e1y > 10 & e2x > 10 & e2y > 10) {
                    DrawArrows(canvas, dp, 50, e1x, e1y, e2x, e2y);
                }


                // Arrow-line entries get an outlined head at x2, y2, 20 px long and 15 px to each
                // side; a lift at x below 1 leaves jx at 0 and no head.
                if (dp.jx > 0) {
                    drawTrangle(canvas, dp.paint, dp.x1, dp.y1, dp.x2, dp.y2, 20, 15);
                }


                // Only second angle arms carry a label, so only they get an arc.
                if (dp.remarks != null && !TextUtils.isEmpty(dp.remarks)) {
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(3);

                    Path arcPath = new Path();
                    int countAngle = dp.d;
                    // Picks the bearing from which sweeping dz degrees clockwise reaches the other
                    // arm. d = 90, d2 = 180, dz = 90 gives ttt = 90, not above d, so 90; d = 350,
                    // d2 = 10, dz = 20 gives ttt = 330 above 10, so 350, and the sweep ends at 10.
                    if (dp.d > dp.d2) {
                        int ttt = (360 - dp.d);
                        ttt = 360 - ttt - dp.dz;
                        if (ttt > dp.d2) {
                            countAngle = dp.d;
                        } else {
                            countAngle = dp.d2;
                        }

                    } else {
                        int ttt = (360 - dp.d2);
                        ttt = 360 - ttt - dp.dz;
                        if (ttt > dp.d) {
                            countAngle = dp.d2;
                        } else {
                            countAngle = dp.d;
                        }
                    }


                    Paint paintx = new Paint();
                    paintx.setColor(dp.paint.getColor());
// 设置画笔宽度
                    paintx.setStrokeWidth(5);
//抗锯齿
                    paintx.setAntiAlias(true);
//字体大小
                    paintx.setTextSize(40);
                    paintx.setStyle(Paint.Style.FILL);

                    // A white outline drawn under the filled text keeps the label readable over
                    // other strokes.
                    Paint paintz = new Paint();
                    paintz.setColor(Color.WHITE);
// 设置画笔宽度
                    paintz.setStrokeWidth(5);
//抗锯齿
                    paintz.setAntiAlias(true);
//字体大小
                    paintz.setTextSize(41);
                    paintz.setStyle(Paint.Style.STROKE);

                    // Angles of 75 degrees or more get arrows around the number; smaller ones only
                    // the number and sign.
                    String Remarks = "←" + dp.remarks + "°→";
                    if (dp.dz < 75) {
                        Remarks = dp.remarks + "°";
                    }

                    if (dp.dz < 30) {
                        // Arc of radius 150 around the vertex; subtracting 90 turns a bearing from
                        // screen-up into Android's arc angle, which starts at 3 o'clock. Below 30
                        // degrees the sweep grows by 35 to fit the label, and that longer arc is
                        // the one stroked below; the text offset is in pixels along the arc.
                        arcPath.arcTo(dp.x2 - 150, dp.y2 - 150, dp.x2 + 150, dp.y2 + 150, countAngle - 90, dp.dz + 35, true);
                        canvas.drawTextOnPath(Remarks, arcPath, dp.dz + 40, -20, paintz);
                        canvas.drawTextOnPath(Remarks, arcPath, dp.dz + 40, -20, paintx);
                    } else {
                        arcPath.arcTo(dp.x2 - 150, dp.y2 - 150, dp.x2 + 150, dp.y2 + 150, countAngle - 90, dp.dz, true);
                        canvas.drawTextOnPath(Remarks, arcPath, (float) (dp.dz * 0.7), -20, paintz);
                        canvas.drawTextOnPath(Remarks, arcPath, (float) (dp.dz * 0.7), -20, paintx);
                    }


                    // The arc uses the entry's own paint.
                    canvas.drawPath(arcPath, dp.paint);
                }


            }
        }
    }

    /**
     * Swaps in a blank, transparent bitmap; callers must build a new Canvas on it before drawing,
     * because the canvas field still targets the old one.
     */
    public void resetCanvas() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        new_1Bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        invalidate();// 重绘
    }

    /**
     * Does nothing when no entry is saved; otherwise rebuilds the bitmap from the remaining
     * entries.
     */
    public void undo() {
        if (savePath != null && savePath.size() > 0) {
            savePath.remove(savePath.size() - 1);
            resetCanvas();
            canvas = new Canvas(new_1Bit);
            drawFromList();
            invalidate();
        }
    }

    /**
     * Euclidean distance, e.g. (0, 0) and (3, 4) give 5.
     */
    public static float getDistanceBetween2Points(PointF a, PointF b) {
        return (float) Math.sqrt(Math.pow(a.y - b.y, 2) + Math.pow(a.x - b.x, 2));
    }

    /**
     * Bearing of the line from point 1 to point 2 in whole degrees clockwise from screen-up (y
     * grows downward): right is 90, down 180, left 270, up 0, and identical points give 0.
     */
    public static int getRotationBetweenLines(float x1, float y1, float x2, float y2) {
        // Slope of a horizontal reference line, 0 whenever x1 is not 0.
        double angle1 = (double) (y1 - y1) / (2 * x1 - x1);
        double angle2 = (double) (y2 - y1) / (x2 - x1);

        // With angle1 at 0 this is the absolute slope; atan turns it into the angle from
        // horizontal, 0..90 degrees.
        double calculatedAngle = Math.abs(angle1 - angle2) / (angle1 * angle2 + 1);
        double bt_jiaodu = Math.atan(calculatedAngle) / Math.PI;
        double bt_jiaodu2 = bt_jiaodu * 180;

        double bt_jiaodu3 = 0;
        // Maps that angle into the quadrant: (100, 100) to (200, 0) has slope -1 and angle 45, and
        // going right and up gives 90 - 45 = 45; going left and down it would give 270 - 45 = 225.
        if (x2 > x1 && y2 < y1) {
            bt_jiaodu3 = 90 - bt_jiaodu2;
        } else if (x2 > x1 && y2 > y1) {
            bt_jiaodu3 = 90 + bt_jiaodu2;
        } else if (x2 > x1 && y2 == y1) {
            bt_jiaodu3 = 90 + bt_jiaodu2;
        } else if (x2 < x1 && y2 > y1) {
            bt_jiaodu3 = 270 - bt_jiaodu2;
        } else if (x2 < x1 && y2 < y1) {
            bt_jiaodu3 = bt_jiaodu2 + 270;
        } else if (x2 < x1 && y2 == y1) {
            bt_jiaodu3 = bt_jiaodu2 + 270;
        } else if (x2 == x1 && y2 < y1) {
            bt_jiaodu3 = 0;
        } else if (x2 == x1 && y2 > y1) {
            bt_jiaodu3 = 180;
        }

        return (int) bt_jiaodu3;
    }

    /**
     * Head at (x2, y2) pointing away from (x1, y1): the base centre lies arrowHeight back along
     * the line, and each base corner arrowWidth off it at a right angle.
     */
    private void drawTrangle(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, int arrowHeight, int arrowWidth) {
        float juli = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
        float juli2 = (float) Math.sqrt(juli);
        float bt_bili = arrowHeight / juli2;
        float bt_bili2 = arrowWidth / juli2;
        // E.g. (0, 0) to (100, 0) with 20 and 15: base centre (80, 0), corners (80, -15) and (80,
        // 15).
        float drx = x2 - bt_bili * (x2 - x1);
        float dry = y2 - bt_bili * (y2 - y1);
        try {
            Path path = new Path();
            path.moveTo(x2, y2);

            path.lineTo(drx + bt_bili2 * (y2 - y1), dry - bt_bili2 * (x2 - x1));
            path.lineTo(drx - bt_bili2 * (y2 - y1), dry + bt_bili2 * (x2 - x1));
            // The passed paints have stroke style, so the head is an outlined triangle.
            path.close();
            canvas.drawPath(path, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制箭头
     *
     * @param canvas     画板
     * @param dp         路径，取其画笔的颜色和宽度
     * @param lineLength 线头长度
     * @param startX     起点x坐标
     * @param startY     起点y坐标
     * @param stopX      末点x坐标
     * @param stopY      末点y坐标
     */

    void DrawArrows(Canvas canvas, DrawPath dp, float lineLength, float startX, float startY, float stopX, float stopY) {
        // Changes the view's shared paint, including its colour, which stays changed after this
        // call.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(dp.paint.getColor());// 设置默认笔的颜色
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        //线头的反射角
        double angel = Math.atan(0.4375);
        //end1修正坐标x
        int end1Stopx = 0;
        //end1修正坐标y
        int end1Stopy = 0;
        //end2修正坐标x
        int end2Stopx = 0;
        //end2修正坐标y
        int end2Stopy = 0;
        //反射后的点
        double[] end1 = rotateVec(stopX - startX, stopY - startY, angel, lineLength);

        //反射后的点
        double[] end2 = rotateVec(stopX - startX, stopY - startY, -angel, lineLength);

        // Each wing ends lineLength px back from the tip, turned by plus or minus angel off the
        // line.
        end1Stopx = Double.valueOf(stopX - end1[0]).intValue();
        end1Stopy = Double.valueOf(stopY - end1[1]).intValue();
        end2Stopx = Double.valueOf(stopX - end2[0]).intValue();
        end2Stopy = Double.valueOf(stopY - end2[1]).intValue();
        //有可能出现x,y小于0的情况，对绘图无影响仅仅是画不出来（造成箭头没有另一侧线条的假象）这里排除
        if (stopX > 1) {
            if (end1Stopx > 1 & end2Stopx > 1) {

                Paint outlinePaint = new Paint();
                outlinePaint.setColor(Color.BLACK);
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setAntiAlias(true);
                outlinePaint.setDither(true);
                outlinePaint.setStrokeWidth(dp.paint.getStrokeWidth() + 2);// 设置默认笔宽
                outlinePaint.setStrokeJoin(Paint.Join.MITER);
                outlinePaint.setDither(true);
                outlinePaint.setStrokeCap(Paint.Cap.ROUND);

                Path arrPth = new Path();
                arrPth.moveTo(end2Stopx, end2Stopy);
                arrPth.lineTo(stopX, stopY);
                arrPth.lineTo(end1Stopx, end1Stopy);


                // Black wider stroke first, then the coloured head on top, matching the outline of
                // the curve itself.
                canvas.drawPath(arrPth, outlinePaint);
                // The head takes the entry's own width, as its outline does.
                Paint arrPaint = new Paint(paint);
                arrPaint.setStrokeWidth(dp.paint.getStrokeWidth());
                canvas.drawPath(arrPth, arrPaint);
            }
        }
    }

    /**
     * 反相量
     *
     * @param x     x坐标差
     * @param y     y坐标差
     * @param angel 反射角度
     * @param len   反射长度
     * @return 反射点
     */

    private double[] rotateVec(float x, float y, double angel, double len) {
        // Rotates (x, y) by angel with the usual rotation matrix, then scales it to len: (10, 0)
        // turned by 90 degrees becomes (0, 10), returned as (0, 50).
        double vx = x;
        double vy = y;
        double vx2 = Math.cos(angel) * vx - Math.sin(angel) * vy;
        double vy2 = Math.sin(angel) * vx + Math.cos(angel) * vy;
        double d = Math.sqrt(vx2 * vx2 + vy2 * vy2);
        return new double[]{vx2 / d * len, vy2 / d * len};
    }


}
