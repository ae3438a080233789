package com.example.hengtaishipindongzuofenxi;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.example.hengtaishipindongzuofenxi.ui.DBHelper;

import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.UUID;

/** Test set-up: an account made at the web service stand-in (through the proxy), saved as mylogin saves it. */
public final class SavedUser {
    public final String name = "u" + UUID.randomUUID().toString().substring(0, 8);
    public final String pass = "pw" + UUID.randomUUID().toString().substring(0, 6);
    public final String id;

    public SavedUser() {
        String answer = mydata.GetHtml(mydata.webuserreghttp + "&username=" + name + "&password=" + pass + "&u_passreturn=a");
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

    public String login() throws Exception {
        return mydata.GetHtml(mydata.webuserhttp + "&username=" + URLEncoder.encode(name, "UTF-8") + "&userpass=" + pass);
    }
}
