package com.norveza.jumpidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 18: the activity lays out the game view with a hidden banner over its bottom edge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class LaunchTest {
    @Test
    public void launchLaysOutGameViewAndHiddenBanner() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        RelativeLayout layout = (RelativeLayout) activity.bannerAd.getParent();
        assertEquals(2, layout.getChildCount());
        assertSame(activity.bannerAd, layout.getChildAt(1));
        assertTrue(activity.bannerAd instanceof AdView);
        assertEquals(View.INVISIBLE, activity.bannerAd.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.bannerAd.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertFalse(activity.noADS());
    }
}
