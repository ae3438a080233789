/*
 * Home-screen widget provider. On each update, it builds RemoteViews showing the default string
 * for every widget id. It then reads the SharedPreferences file "sp_ht_fenxi_config": if the
 * "NewAppWidget" value is non-empty, that text replaces the default with each "/" turned into a
 * line break. The text size is set to 32 px, and the same RemoteViews go to every id. Any
 * exception in that second step is swallowed, and the widgets keep the default text.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.example.hengtaishipindongzuofenxi.R;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Static and shared across calls. onUpdate relies on it holding the RemoteViews last built by
     * updateAppWidget.
     */
    private static RemoteViews views;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        String widgetText = context.getString(R.string.appwidget_text);
        // A new RemoteViews replaces the shared one each time, so after the loop it holds the
        // instance built for the last id.
        views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        views.setTextViewText(R.id.appwidget_text, widgetText);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // If appWidgetIds is empty, views keeps whatever an earlier call left, possibly null,
            // and the try block below may then fail into the catch.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        try {
            SharedPreferences sharedata = context.getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE);
            String savedText = sharedata.getString("NewAppWidget", "");
            if (!TextUtils.isEmpty(savedText)) {
                // For example, a saved value "a/b" is shown as two lines, "a" and "b".
                String result = savedText.replace("/", "\n");
                views.setTextViewText(R.id.appwidget_text, result);
            }
            String savedSize = sharedata.getString("NewAppWidgetsize", "");
            // Both branches set 32 px, so the saved size value does not change the result.
            if (!TextUtils.isEmpty(savedSize)) {
                views.setTextViewTextSize(R.id.appwidget_text, TypedValue.COMPLEX_UNIT_PX, 32);
            }else{
                views.setTextViewTextSize(R.id.appwidget_text, TypedValue.COMPLEX_UNIT_PX, 32);
            }
            // The updateAppWidget overload that takes an array sends the one RemoteViews to all
            // ids at once.
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }catch(Exception e){

        }


    }

    /**
     * Fixes the TextView width at 100 dp and scales the text so its measured width fills 95% of
     * the area inside the padding. For example, a width of 300 px with 20 px of padding gives 266
     * px, and text measuring 532 px is drawn at 0.5 of its size.
     */
    public  void setTextAutoSize(Context context, TextView t, String text) {
        float ratio = 0.95f;  // 0.95是字符串在TextView中的填满率
        ViewGroup.LayoutParams p = t.getLayoutParams();
        p.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
        t.setLayoutParams(p);
        int width = p.width;
        int padding = t.getPaddingLeft() + t.getPaddingRight();

        float size = t.getPaint().measureText(text);
        float textRatio = (width - padding) * ratio / size;
        // 将此ratio作用到SpannableString
        SpannableString ss = new SpannableString(text);
        RelativeSizeSpan rss = new RelativeSizeSpan(textRatio);
        // The span covers the whole string, so every character gets the same scale.
        ss.setSpan(rss, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        t.setText(ss);
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
