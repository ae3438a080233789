// Stands in for com.huawei.hms.mlsdk.common.MLFrame of the vendor ML SDK the kit was written against (not served here): one picture to analyse, as a Bitmap, or as the NV21 bytes getFrame turns it into.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import com.huawei.hms.ml.common.utils.ImageConvertUtils;

import java.nio.ByteBuffer;

public class MLFrame {
    private Bitmap bitmap;

    private ByteBuffer byteBuffer;

    private Property property;

    private MLFrame(Bitmap bitmap, ByteBuffer byteBuffer, Property property) {
        this.bitmap = bitmap;
        this.byteBuffer = byteBuffer;
        this.property = property;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap, null, null);
    }

    /**
     * A bitmap frame takes its property from the bitmap as it is now; a byte frame keeps the one it
     * was made with.
     */
    public void initialize() {
        if (bitmap != null) {
            property = new Property(bitmap.getWidth(), bitmap.getHeight(), ImageFormat.UNKNOWN, 0);
        }
    }

    /**
     * Gives the frame to analyse. toNv21 turns a bitmap frame into NV21 bytes; copy gives the new
     * frame its own copy of the pixels, so the caller may reuse its bitmap or buffer while the copy is
     * analysed in the background. The copied buffer always has an array.
     */
    public MLFrame getFrame(boolean toNv21, boolean copy) {
        if (toNv21 && bitmap != null) {
            byte[] nv21 = ImageConvertUtils.bitmapToNv21(bitmap, bitmap.getWidth(), bitmap.getHeight());
            return new MLFrame(null, ByteBuffer.wrap(nv21),
                new Property(bitmap.getWidth(), bitmap.getHeight(), ImageFormat.NV21, 0));
        }
        if (!copy) {
            return new MLFrame(bitmap, byteBuffer, property);
        }
        ByteBuffer bytes = null;
        if (byteBuffer != null) {
            byte[] data = new byte[byteBuffer.remaining()];
            byteBuffer.duplicate().get(data);
            bytes = ByteBuffer.wrap(data);
        }
        return new MLFrame(bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false), bytes, property);
    }

    public Property acquireProperty() {
        return property;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public Bitmap readBitmap() {
        return bitmap;
    }

    /**
     * Size and format of a frame, and its quadrant: how many quarter turns clockwise the picture
     * must make to stand upright.
     */
    public static class Property {
        private final int width;

        private final int height;

        private final int formatType;

        private final int quadrant;

        public Property(int width, int height, int formatType, int quadrant) {
            this.width = width;
            this.height = height;
            this.formatType = formatType;
            this.quadrant = quadrant;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFormatType() {
            return formatType;
        }

        public int getQuadrant() {
            return quadrant;
        }
    }
}
