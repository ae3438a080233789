/*
 * Starts OtherActivity visibly and checks that a click on the iv_fangda_img view makes it finish.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import com.example.hengtaishipindongzuofenxi.AppState;
import com.example.hengtaishipindongzuofenxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void theEnlargedImageClosesOnATap() {
        OtherActivity activity = Robolectric.buildActivity(OtherActivity.class).setup().visible().get();
        // Checked before the click, so the later assertion shows that the click finished the
        // activity and the setup did not.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_fangda_img).performClick();
        assertTrue(activity.isFinishing());
    }
}
