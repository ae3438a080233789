/*
 * Hosts the bottom navigation bar, wired to the navigation controller, with four top-level
 * destinations. On create it can show a centred "login succeeded" toast once, when the id extra is
 * 1 and mydata.firstlogo is set. When launched with a VIEW intent whose uri resolves to a file
 * path, it passes that path to Activity_SurfaceView and finishes. onNewIntent switches tabs by the
 * flag extra.
 */
package com.example.hengtaishipindongzuofenxi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.example.hengtaishipindongzuofenxi.ui.home.Activity_SurfaceView;
import com.example.hengtaishipindongzuofenxi.ui.home.ContentUriUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "";
    /**
     * Set in onCreate and used later by changeTab.
     */
    NavController navController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_jiepaiqi, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        try {
            int id = getIntent().getIntExtra("id", 0);
            // The non-short-circuit & evaluates both booleans; clearing firstlogo stops later
            // launches with id 1 from showing the toast while it stays false.
            if ((mydata.firstlogo) & (id == 1)) {
                mydata.firstlogo = false;
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.layout_toast, null);
                TextView textView = layout.findViewById(R.id.text);
                textView.setText("登录成功!");
                // The toast uses the custom layout_toast view and is centred on the screen.
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);

                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
        }

        try {
            // Exceptions are swallowed; for example, a null data uri throws on toString, and the
            // activity then stays on the normal tabs.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if (!TextUtils.isEmpty(uri.toString().trim())) {
                    String path = ContentUriUtil.getPath(this, uri);
                    if (!TextUtils.isEmpty(path)) {
                        Bundle bundle = new Bundle();
                        // The player receives the path under "tv_videourl" and the marker "ok"
                        // under "url33".
                        bundle.putString("tv_videourl", path);
                        bundle.putString("url33", "ok");
                        Intent intent = new Intent(this, Activity_SurfaceView.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing removes this activity, so pressing back in the player does not
                        // return to the tabs.
                        finish();
                        return;
                    }

                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing flag defaults to 0, which selects the home tab.
        int flag = intent.getIntExtra("flag", 0);
        changeTab(flag);
    }

    public void changeTab(int index) {
        // Only 0 (home) and 4 (notifications) are handled; any other value leaves the current
        // destination unchanged.
        switch (index) {
            case 0:
                navController.navigate(R.id.navigation_home);
                break;
            case 4:
                navController.navigate(R.id.navigation_notifications);
                break;
        }
    }

}
