package com.example.hengtaishipindongzuofenxi;

import android.os.Environment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric keeps the app's static fields from one test to the next: reset() puts mydata back as a new
 * start of the app finds it (first call: as it was loaded), with imgpath on this test's external storage.
 */
public final class AppState {
    private static final Map<Field, Object> START = new HashMap<>();

    public static void reset() throws Exception {
        for (Field f : mydata.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            if (!START.containsKey(f)) START.put(f, f.get(null) instanceof List ? null : f.get(null));
            f.set(null, f.get(null) instanceof List ? new ArrayList<>() : START.get(f));
        }
        // the SQL Server stand-in's driver, loaded in this test's sandbox as the app loads jTDS's
        Class.forName("org.h2.Driver");
        mydata.imgpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hengtaishipindongzuofenxi";
    }
}
