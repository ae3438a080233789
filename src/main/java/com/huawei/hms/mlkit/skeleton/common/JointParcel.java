package com.huawei.hms.mlkit.skeleton.common;

/**
 * One joint passed between the kit and the module: its position and its MLJoint type code.
 */
public class JointParcel {
    public Float x;

    public Float y;

    public int type;

    public JointParcel(float x, float y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
