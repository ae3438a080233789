/*
 * Groups the joints of one detected person. The constructor copies the given list into its own.
 * getJointPoint scans it in order and returns the first non-null joint of the requested type, or
 * null when none matches.
 */
package com.huawei.hms.mlsdk.skeleton;

import java.util.ArrayList;
import java.util.List;

public class MLSkeleton {
    private final List<MLJoint> joints = new ArrayList<>();

    public MLSkeleton(List<MLJoint> points) {
        super();
        this.joints.addAll(points);
    }

    public List<MLJoint> getJoints() {
        // Returns the internal list itself, so changes made by a caller show up in later
        // getJointPoint lookups.
        return joints;
    }

    public MLJoint getJointPoint(int type) {
        if (this.joints != null && this.joints.size() > 0) {
            for (int i = 0; i < this.joints.size(); i++) {
                MLJoint p = this.joints.get(i);
                if (p != null && p.getType() == type) {
                    return p;
                }
            }
        }
        return null;
    }
}
