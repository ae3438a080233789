/*
 * Launches MainActivity in several ways and checks the start-up result: the launcher intent builds
 * a four-item bottom bar showing HomeFragment. An intent carrying an id extra shows the login
 * toast only on its first launch, and a launch with no saved user opens mylogin only the first
 * time. Each test resets AppState first; the once-only checks rely on state that lasts across
 * launches within one test.
 */
package com.example.hengtaishipindongzuofenxi;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.example.hengtaishipindongzuofenxi.ui.home.HomeFragment;
import com.example.hengtaishipindongzuofenxi.ui.notifications.mylogin;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    private static MainActivity launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // done all of its start-up work.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launcherShowsBottomBarAndHomeTabThenLoginToastOnce() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        mydata.onstart = true; // not the first start: no login prompt
        MainActivity activity = launch(launcher);
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.navigation_home, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof HomeFragment);

        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", 1));
        // A second launch with the same extra must leave the count at 1, so the toast is shown
        // once per reset state, not once per launch.
        assertEquals(1, loginToasts());
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", 1));
        assertEquals(1, loginToasts());
    }

    private static int loginToasts() {
        int n = 0;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Only toasts with a custom view holding an R.id.text view with exactly the login
            // message count; a toast with no view, or without that id, is skipped.
            TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
            if (text != null && "登录成功!".equals(text.getText().toString())) n++;
        }
        return n;
    }

    @Test
    public void nobodySavedOpensLoginOnce() {
        // Unlike the other test, mydata.onstart is left as AppState.reset leaves it, so this
        // launch counts as a first start with no saved user and should start mylogin.
        MainActivity first = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(mylogin.class.getName(), next.getComponent().getClassName());
        MainActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The second launch starts nothing, so the login screen is offered once per test, not on
        // every launch.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
