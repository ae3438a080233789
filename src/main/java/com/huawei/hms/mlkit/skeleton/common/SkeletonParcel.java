package com.huawei.hms.mlkit.skeleton.common;

import java.util.List;

/**
 * One skeleton passed between the kit and the module: its joints, in the order given.
 */
public class SkeletonParcel {
    public List<JointParcel> joints;

    public SkeletonParcel(List<JointParcel> joints) {
        this.joints = joints;
    }
}
