/*
 * Checks the home-screen widget's text. With nothing saved, it shows the appwidget_text string.
 * With a value saved under NewAppWidget in the sp_ht_fenxi_config preferences, it shows that value
 * with each slash turned into a line break.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewAppWidgetTest {
    @Test
    public void showsTheSavedTextWithSlashesAsLineBreaksElseItsOwnText() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int plain = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        assertEquals(app.getString(R.string.appwidget_text), text(widgets, plain));

        // commit() writes synchronously, so the widget created next already reads the saved value.
        app.getSharedPreferences("sp_ht_fenxi_config", 0).edit().putString("NewAppWidget", "早起跑步/晚上拉伸").commit();
        int saved = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        assertEquals("早起跑步\n晚上拉伸", text(widgets, saved));
    }

    /**
     * Reads the text of the appwidget_text view in the widget with the given id.
     */
    private static String text(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.appwidget_text)).getText().toString();
    }
}
