/*
 * Holds one skeleton as a mutable list of points, stored as given rather than copied.
 */
package com.huawei.hms.mlkit.skeleton;

import java.util.List;

/**
 * Posture.
 */
public class Posture {
    private List<PosturePoint> points;

    public Posture(List<PosturePoint> points) {
        this.points = points;
    }

    public List<PosturePoint> getPoints() {
        return points;
    }

    public void setPoints(List<PosturePoint> points) {
        this.points = points;
    }
}
