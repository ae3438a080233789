/*
 * Formats a byte count as text with two decimals and a B, KB, MB or GB unit. It divides by 1024 at
 * each step and uses the device's default locale.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import java.util.Locale;

public class FileSizeUtil {
    public static String formatSize(long size) {
        double fileSize = size;

        // 计算文件大小并转换为人类能读懂的格式
        if (fileSize > 1024) {
            fileSize /= 1024;
            if (fileSize > 1024) {
                fileSize /= 1024;
                if (fileSize > 1024) {
                    fileSize /= 1024;
                    return String.format(Locale.getDefault(), "%.2f GB", fileSize);
                } else {
                    return String.format(Locale.getDefault(), "%.2f MB", fileSize);
                }
            } else {
                return String.format(Locale.getDefault(), "%.2f KB", fileSize);
            }
        } else {
            return String.format(Locale.getDefault(), "%.2f B", fileSize);
        }
    }
}
