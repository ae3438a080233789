/*
 * Three output image formats; toString returns a fixed name that matches each constant's own name.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

public enum OutputImageFormat {
    I420("I420"),
    NV21("NV21"),
    JPEG("JPEG");

    private String friendlyName;

    OutputImageFormat(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    @Override
    public String toString() {
        return friendlyName;
    }

}
