/*
 * Runs the app from its launcher intent in a fixed Robolectric device setup and prints the visible
 * texts and a rendered PNG for the first activity and for the activity it starts next. Native
 * graphics mode is needed so that drawing the decor view into a Bitmap gives real pixels. The
 * qualifiers fix a 360 by 740 dp xhdpi screen, so the picture has a known size. Only one started
 * activity is followed: the intent MainActivity queues is built and reported, and anything that
 * one starts is not.
 */
package com.example.hengtaishipindongzuofenxi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** `bash run.sh start`: starts the app from its launcher intent and reports the screens it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        report(activity, "target/first-screen.png");
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The started class is found from the intent's component name and narrowed to
            // Activity, so Robolectric can build it with that same intent.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            report(Robolectric.buildActivity(started, next).setup().get(), "target/next-screen.png");
        }
    }

    private static void report(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "")
                + " shows:");
        texts(root);
        // The bitmap takes the decor view's laid-out size, which setup() has already measured; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png);
    }

    private static void texts(View view) {
        // Walks the tree depth first and skips a hidden or gone view with its whole subtree;
        // buttons extend TextView, so their labels print too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
