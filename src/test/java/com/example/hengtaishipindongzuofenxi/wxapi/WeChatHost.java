package com.example.hengtaishipindongzuofenxi.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat app's part in the tests (it is not installed here): the user's consent at the WeChat stand-in
 * and the callback intent WeChat hands to the app's wxapi activities, sent through the SDK's own channel.
 */
final class WeChatHost {
    private WeChatHost() {
    }

    /** The one-time code WeChat gives the app when this user consents (the stand-in's /authorize). */
    static String consent(String nickname) throws Exception {
        URL url = new URL("http://127.0.0.1:" + System.getProperty("https.proxyPort", "18443")
                + "/authorize?nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&sex=1&country=CN");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name()).trim();
        }
    }

    /** The intent WeChat starts the app's callback activity with, carrying this answer. */
    static Intent callback(Class<?> target, BaseResp resp) {
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = target.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(weChat, args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return intent;
    }
}
