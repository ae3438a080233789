package com.huawei.hms.mlkit.skeleton;

import android.graphics.PointF;

/**
 * One joint of a posture: its MLJoint type code (101 to 114) and its position in the picture.
 */
public class PosturePoint {
    private int type;

    private PointF point;

    public PosturePoint(int type, PointF point) {
        this.type = type;
        this.point = point;
    }

    public int getType() {
        return type;
    }

    public PointF getPoint() {
        return point;
    }
}
