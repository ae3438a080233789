/*
 * Throttles clicks: isFastClick() accepts a click and records its time only when at least one
 * second has passed since the last accepted click.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

/**
 * 防止连续点击
 */
public class Utils {
    // 两次点击之间至少间隔的毫秒数
    private static final int MIN_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * 距上次被接受的点击已过 MIN_DELAY_TIME 时返回 true(并记下这次),否则返回 false
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime unchanged, so taps every 600 ms are accepted at 0,
        // 1200 and 2400 ms.
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = true;
            lastClickTime = currentClickTime;
        }
        return flag;
    }
}
