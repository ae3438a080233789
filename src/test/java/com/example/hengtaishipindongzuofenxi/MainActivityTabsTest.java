/*
 * Drives MainActivity's bottom navigation under Robolectric and checks which screen each tab, and
 * each intent delivered to the running activity, leaves on display. setUp resets AppState and sets
 * mydata.onstart before building the activity, so every test starts from a resumed MainActivity
 * with no login prompt pending. The helpers shown() and tab() idle the main looper first, because
 * navigation and fragment transactions are posted rather than run inside the click. tab() also
 * requires the bar's selected item and the NavController's current destination to agree before it
 * returns the selection.
 */
package com.example.hengtaishipindongzuofenxi;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.example.hengtaishipindongzuofenxi.ui.dashboard.DashboardFragment;
import com.example.hengtaishipindongzuofenxi.ui.home.HomeFragment;
import com.example.hengtaishipindongzuofenxi.ui.jiepaiqi.tooljiepaiqi;
import com.example.hengtaishipindongzuofenxi.ui.notifications.BuyokActivity;
import com.example.hengtaishipindongzuofenxi.ui.notifications.NotificationsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static app state persists across tests in one JVM, so it is reset before each build and
        // before onstart is set, giving every test the same start.
        AppState.reset();
        mydata.onstart = true; // not the first start: no login prompt
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Navigation marks the current destination's fragment as primary in the NavHostFragment's
        // child manager, so this returns whatever the current tab shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void tap(int tab) {
        // Clicks the menu item view inside the bottom bar by its item id, which goes through the
        // same listener a real tap uses.
        activity.findViewById(R.id.nav_view).findViewById(tab).performClick();
    }

    private int tab() {
        shadowOf(Looper.getMainLooper()).idle();
        // A tab highlighted without navigating, or a navigation without the highlight, fails here
        // before the id is returned.
        assertEquals(((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId(),
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        return ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId();
    }

    @Test
    public void eachTabOpensItsScreen() {
        assertTrue(shown() instanceof HomeFragment);
        tap(R.id.navigation_jiepaiqi);
        // The jiepaiqi tab does not swap fragments: it is expected to start tooljiepaiqi, read
        // from the shadow's queue of started intents.
        assertEquals(tooljiepaiqi.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.navigation_dashboard);
        assertTrue(shown() instanceof DashboardFragment);
        // The view is looked up from the activity, so finding it proves the fragment's layout is
        // inflated and attached, not only created.
        assertNotNull(activity.findViewById(R.id.webview1));
        tap(R.id.navigation_notifications);
        assertTrue(shown() instanceof NotificationsFragment);
        assertNotNull(activity.findViewById(R.id.tv_tcname));
        tap(R.id.navigation_home);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void newIntentFlagFourOpensMyTabAndBuyokReturnOpensHome() {
        // newIntent goes to the already running activity, so this tests onNewIntent rather than a
        // fresh launch; flag 4 selects the notifications tab.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("flag", 4));
        assertEquals(R.id.navigation_notifications, tab());
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("flag", 2)); // no such tab: stays
        assertEquals(R.id.navigation_notifications, tab());
        // BuyokActivity is built on its own; the intent its return button starts is captured and
        // delivered back to MainActivity, which should then show home.
        BuyokActivity buyok = Robolectric.buildActivity(BuyokActivity.class).setup().get();
        buyok.findViewById(R.id.bu_returnindex).performClick();
        Intent back = shadowOf(buyok).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);
        assertEquals(R.id.navigation_home, tab());
    }
}
