package com.huawei.hms.mlkit.skeleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The postures of all persons found in one picture. The native detector clears the list and adds
 * one Posture per person it finds.
 */
public class MultiObjectPosture {
    private List<Posture> postures;

    public MultiObjectPosture() {
        this(new ArrayList<>());
    }

    /**
     * Keeps the given list itself, so postures added through getPostures land in it.
     */
    public MultiObjectPosture(List<Posture> postures) {
        this.postures = postures;
    }

    public List<Posture> getPostures() {
        return postures;
    }
}
