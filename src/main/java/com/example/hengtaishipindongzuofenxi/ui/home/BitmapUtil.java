/*
 * Decodes image files at a reduced size. The header is read first to get the dimensions, a sample
 * size is chosen from their ratio to the requested size, and the file is decoded again with that
 * size.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    /**
     * Decodes only the header of the file, so no pixel memory is allocated.
     */
    public static void checkArgs(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //Returns null, sets bounds for out Width, outHeight and output MimeType
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int outHeight = opts.outHeight; // original image height
        int outWidth = opts.outWidth; // origin image width
        String outMimeType = opts.outMimeType; // file type
    }


    /**
     * Picks the smaller of the rounded height and width ratios. For a 4000x3000 image and a
     * 1000x1000 request, the ratios are 3 and 4, so 3 is returned; an image that fits the request
     * gets 1.
     */
    public static int calculateInSampleSize( //Zoom calculate
            BitmapFactory.Options options, int reqWidth, int reqHeight) { //视图高宽
        int inSampleSize=1;
        // 实际图片高宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);
            if (heightRatio < widthRatio){
                inSampleSize=heightRatio;
            }else {
                inSampleSize=widthRatio;
            }
        }

        return inSampleSize;
    }
    public static Bitmap decodeSampledBitmapFromFile(
                                                      String data, int reqWidth, int reqHeight) {
        // 第一次参数设置为true，调用decodeFile 设置BitmapFactory.Options 属性为空，返回null
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(data, opt);
        // 设置SampleSize
        opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight); //得到缩放的比例
        // The decoder treats inSampleSize as a power of two, so 3 acts as 2. decodeFile returns
        // null if the file cannot be decoded.
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(data, opt);
    }

}
