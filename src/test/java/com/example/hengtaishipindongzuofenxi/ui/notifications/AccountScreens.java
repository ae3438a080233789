package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.os.Looper;

import com.example.hengtaishipindongzuofenxi.mydata;

import java.net.URLEncoder;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: a fresh user name, an account made beforehand at the web service, waiting for worker threads. */
public final class AccountScreens {

    static String newName() {
        return "t" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** the web service's answer to a GET of the app's address plus these "&name=value" pairs */
    static String ask(String address, String... pairs) throws Exception {
        StringBuilder url = new StringBuilder(address);
        for (int i = 0; i < pairs.length; i += 2) {
            url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "utf-8"));
        }
        return mydata.GetHtml(url.toString());
    }

    static void register(String name, String pass, String answer) throws Exception {
        String r = ask(mydata.webuserreghttp, "username", name, "password", pass, "u_passreturn", answer);
        if (!r.startsWith("注册成功")) throw new IllegalStateException(r);
    }

    /** idles the main looper until done holds, at most about ten seconds */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** whether a thread still runs code of the screen's inner classes, such as its worker */
    public static boolean workerRunning(Class<?> screen) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(screen.getName() + "$")) return true;
            }
        }
        return false;
    }

    /** the screens ignore a click that follows the last one within a second */
    static void pauseBetweenClicks() throws InterruptedException {
        Thread.sleep(1100);
    }
}
