/*
 * Two static helpers: one moves an existing file into a fixed folder on external storage and names
 * it after the current time, and one pads a number to two characters.
 */
package com.example.hengtaishipindongzuofenxi.ui.dashboard;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 格式工具类
 */
public class FormatUtil {
    //给视频重命名，参数是将要重命名的视频文件
    public static void videoRename(File file){
        /*
         * 重命名视频文件
         * 以日期为名
         */
        String pathname = Environment.getExternalStorageDirectory().getAbsolutePath()+"/mahc/video/0/";
        String limit = ".3gp";
        // The pattern gives 14 digits down to the second, followed by .3gp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        //获取现在的时间作为重命名的视频名称
        String name = simpleDateFormat.format(date)+limit;

        File path = new File(pathname);
        if(!path.exists()){
            //如果路径不存在就创建
            path.mkdirs();
        }
        File newFile = new File(pathname, name);
        if(file.exists()){
            file.renameTo(newFile);
        }
    }

    /**
     * Pads only when the decimal string is one character long: 7 gives "07", 12 stays "12", and -5
     * stays "-5" because it is already two characters.
     */
    public static String format(int i ){
        String s = i+"";
        if(s.length()==1){
            s="0"+s;
        }
        return s;
    }
}
