package com.example.hengtaishipindongzuofenxi;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.example.hengtaishipindongzuofenxi.ui.DBHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/** Test set-up: an account made at the web service stand-in (through the proxy), saved as mylogin saves it. */
public final class SavedUser {
    public final String name = "u" + UUID.randomUUID().toString().substring(0, 8);
    public final String pass = "pw" + UUID.randomUUID().toString().substring(0, 6);
    public final String id;

    public SavedUser() throws Exception {
        String answer = get("http://buy.example/soft_reg.aspx?fl=1&username=" + name + "&password=" + pass + "&u_passreturn=a");
        id = mydata.getInsideString(answer, "uid", "end");
        if (id.isEmpty()) throw new IllegalStateException(answer);
    }

    /** the f_user row mylogin.suser writes; pass may differ from the account's */
    public void save(String savedPass) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), "hengtaishipindongzuofenxi.db", null, mydata.dataversion).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("u_name", name);
        row.put("u_pass", savedPass);
        db.insert("f_user", null, row);
        db.close();
    }

    public static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }

    public String login() throws Exception {
        return get("http://buy.example/soft_login.aspx?fl=1&username=" + URLEncoder.encode(name, "UTF-8") + "&userpass=" + pass);
    }
}
