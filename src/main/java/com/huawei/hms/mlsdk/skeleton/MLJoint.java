/*
 * Immutable value for one detected body joint: an x/y position plus an integer type code, with the
 * public constants 101 to 114 naming the fourteen joint types. Equality and hashing both use all
 * three fields, so two joints match only when position and type agree.
 */
package com.huawei.hms.mlsdk.skeleton;

import com.huawei.hms.common.util.Objects;

public class MLJoint {
    public static final int TYPE_RIGHT_SHOULDER = 101;

    public static final int TYPE_RIGHT_ELBOW = 102;

    public static final int TYPE_RIGHT_WRIST = 103;

    public static final int TYPE_LEFT_SHOULDER = 104;

    public static final int TYPE_LEFT_ELBOW = 105;

    public static final int TYPE_LEFT_WRIST = 106;

    public static final int TYPE_RIGHT_HIP = 107;

    public static final int TYPE_RIGHT_KNEE = 108;

    public static final int TYPE_RIGHT_ANKLE = 109;

    public static final int TYPE_LEFT_HIP = 110;

    public static final int TYPE_LEFT_KNEE = 111;

    public static final int TYPE_LEFT_ANKLE = 112;

    public static final int TYPE_HEAD_TOP = 113;

    public static final int TYPE_NECK = 114;

    private final float pointX;
    private final float pointY;
    private final int type;

    public MLJoint(float pointX, float pointY, int type) {
        super();
        this.pointX = pointX;
        this.pointY = pointY;
        this.type = type;
    }

    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public int getType() {
        return type;
    }

    @Override 
    public boolean equals(Object o) { 
        if ( o == this) return true; 
        if (!(o instanceof MLJoint)) { 
            return false; 
        }

        MLJoint j = (MLJoint)o;
        return Objects.equal(pointX, j.getPointX()) 
            && Objects.equal(pointY, j.getPointY())
            && Objects.equal(type, j.getType());
    }

    @Override 
    public int hashCode() { 
        // Hashes the same three fields that equals compares, so equal joints always produce equal
        // hash codes.
        return Objects.hashCode(pointX, pointY, type);
    } 
}
