/*
 * Sends a GET without blocking the caller: each call starts its own thread and returns at once,
 * with no way to wait for it or cancel it. The outcome goes to the listener, onFinish with the
 * body or onError with the exception, and a null listener just drops it.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /*在子线程里GET请求address,结果交给listener(也在子线程里)*/
    public static void sendHttpRequest(final String address, final HttpCallBackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read timeouts are 5 seconds each; exceeding one throws an
                    // exception that goes to onError.
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(5 * 1000);
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 becomes an IOException; for example, a 404 becomes
                    // "HTTP 404" and goes to onError.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + responseCode);
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a body of "a\nb" arrives as "ab".
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    if (listener != null) {
                        // If onFinish itself throws, the catch below passes that exception to
                        // onError as well.
                        listener.onFinish(response.toString());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                } finally {
                    if (connection != null) {
                        // The connection is released on every path, success or failure.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
