/*
 * Drives AndroidLauncher through Robolectric's activity lifecycle and checks its layout, ads,
 * billing, game services, sharing and result routing from outside. Most tests build the activity
 * with no billing service registered, so setup fails and nothing is owned. The billing tests first
 * register a StandInBillingService for the bind intent, then wait for the owned-items query before
 * acting. Ads and helpers are swapped for Mockito spies after setup so calls on them can be
 * verified. Game-service effects are read back from the Games.Leaderboards and Games.Achievements
 * records.
 */
package com.norveza.jumpidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.norveza.jumpidol.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 18-24: AndroidLauncher as Robolectric starts it, with the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {
    private static final String PACKAGE = "com.norveza.jumpidol";
    /**
     * JUnit builds a new test instance for each test, so items owned in one test do not carry into
     * another.
     */
    private final StandInBillingService store = new StandInBillingService(RuntimeEnvironment.getApplication());

    /** Registers the stand-in store for the billing intent, as the device's store would be. */
    private void registerStore() {
        // Uses the same action and package as IabHelper's bind intent, so the helper's bindService
        // resolves to this store.
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.BIND_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(IabHelper.BIND_PACKAGE, "StandInBillingService"), store);
    }

    /** Starts the activity, with the inventory listener watched, and waits for the owned-items query. */
    private AndroidLauncher launchWithStore() throws InterruptedException {
        registerStore();
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class);
        AndroidLauncher activity = controller.get();
        // Spied before setup(), which runs onCreate, so the spy is already in place when the
        // launcher starts its owned-items query.
        activity.mGotInventoryListener = spy(activity.mGotInventoryListener);
        controller.setup();
        // The query reports from a background thread through a main-looper post, so the loop
        // sleeps and drains the looper until the spy records a call. It gives up after 500 rounds
        // of 10 ms, about 5 s, and the verify below then fails.
        for (int i = 0; i < 500 && mockingDetails(activity.mGotInventoryListener).getInvocations().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        verify(activity.mGotInventoryListener).onQueryInventoryFinished(any(), any());
        return activity;
    }

    private static boolean anyOwned(AndroidLauncher a) {
        // True when any of the six purchasable items reads as owned.
        return a.noADS() || a.hasExtraLife() || a.isUnlockedStage(5) || a.isUnlockedStage(6) || a.isUnlockedHero(5) || a.isUnlockedHero(6);
    }

    @Test
    public void launchLaysOutGameViewAndHiddenBannerAndSetsUpServices() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        RelativeLayout layout = (RelativeLayout) activity.bannerAd.getParent();
        // Two children: the game view first, filling the height, and the banner second, pinned to
        // the bottom and hidden until shown.
        assertEquals(2, layout.getChildCount());
        assertSame(activity.bannerAd, layout.getChildAt(1));
        assertEquals(View.INVISIBLE, activity.bannerAd.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.bannerAd.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, layout.getChildAt(0).getLayoutParams().height);
        // no store answers here: setup fails and nothing is owned
        assertFalse(anyOwned(activity));
        assertTrue(activity.interstitialAd.isLoaded());
        assertFalse(activity.isSignedIn());
        activity.signIn();
        assertTrue(activity.isSignedIn());
    }

    @Test
    public void bannerLoadsShowsHidesAndFollowsTheActivity() {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher activity = controller.get();
        // The spy replaces the launcher's field, so calls from the launcher and from the lifecycle
        // below reach it.
        AdView banner = spy(activity.bannerAd);
        activity.bannerAd = banner;
        activity.loadBannerAds();
        verify(banner).loadAd(any(AdRequest.class));
        activity.showBannerAds();
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.hideBannerAds();
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // Each lifecycle step is forwarded to the banner: pause, resume, and destroy at teardown.
        controller.pause();
        verify(banner).pause();
        controller.resume();
        verify(banner).resume();
        controller.pause().stop().destroy();
        verify(banner).destroy();
    }

    @Test
    public void interstitialShowsWhenLoadedElseLoadsAndReloadsAfterClosing() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // The first call finds the ad loaded and shows it. The one loadAd verified next is made
        // when the shown ad closes.
        InterstitialAd ad = spy(activity.interstitialAd);
        activity.interstitialAd = ad;
        activity.showOrLoadInterstitialAds();
        verify(ad).show();
        verify(ad).loadAd(any(AdRequest.class)); // the closed ad loads the next
        assertTrue(ad.isLoaded());

        // With the ad reported as not loaded, the call loads instead of showing: show stays at one
        // call and loadAd rises to two.
        doReturn(false).when(ad).isLoaded();
        activity.showOrLoadInterstitialAds();
        verify(ad).show();
        verify(ad, org.mockito.Mockito.times(2)).loadAd(any(AdRequest.class));
    }

    @Test
    public void purchasesGoThroughTheHelperAndAnUnpaidStoreChangesNothing() throws InterruptedException {
        AndroidLauncher activity = launchWithStore();
        IabHelper helper = spy(activity.mHelper);
        activity.mHelper = helper;
        IABListener listener = mock(IABListener.class);

        // Each buy method hands launchPurchaseFlow its sku, request code 10001 and the package
        // name as developer payload.
        activity.buyNoAds(listener);
        activity.buyExtraLife(listener);
        activity.buyStage(5, listener);
        activity.buyStage(6, listener);
        activity.buyHero(5, listener);
        activity.buyHero(6, listener);
        for (String sku : new String[] {"noads", "extralife", "stage5", "stage6", "hero5", "hero6"}) {
            verify(helper).launchPurchaseFlow(activity, sku, 10001, activity.mPurchaseFinishedListener, PACKAGE);
        }
        // Stages and heroes other than 5 and 6 start no flow, so the launch count stays at six.
        activity.buyStage(3, listener);
        activity.buyHero(4, listener);
        verify(helper, org.mockito.Mockito.times(6)).launchPurchaseFlow(any(), anyString(), anyInt(), any(), anyString());
        // The cancelled result goes to the helper, yet the IABListener is never called and nothing
        // becomes owned.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent()); // the user backs out
        verify(listener, never()).OnIabPurchaseFinished(anyInt());
        assertFalse(anyOwned(activity));
    }

    @Test
    public void ownedItemsAreNotGrantedWithoutAVerifiedSignature() throws InterruptedException {
        // The store lists noads with this package as payload, but the query only keeps purchases
        // whose signature verifies, and the test expects noADS to stay false.
        store.own("{\"productId\":\"noads\",\"developerPayload\":\"" + PACKAGE + "\"}", "c2lnbmF0dXJl");
        AndroidLauncher activity = launchWithStore();
        assertFalse(activity.noADS());
    }

    @Test
    public void signInThenLeaderboardsAchievementsScoresAndUnlocks() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // While signed out, scores and achievements are dropped rather than queued, so nothing is
        // recorded for either.
        activity.submitScore(100, 2);
        activity.unlockAchievement(3);
        assertNull(Games.Leaderboards.scores.get("leaderboard_emerald_river"));
        assertFalse(Games.Achievements.unlocked.contains("achievement_mission_accomplished_iii"));

        // The first call signs in instead of opening a screen, so no activity is started yet.
        activity.showLeaderBoards(); // signed out: starts sign-in instead
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(activity.isSignedIn());
        activity.showLeaderBoards();
        ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
        // Once signed in, the leaderboards screen opens for result under 9002, the code the
        // routing test sends to the game helper.
        assertEquals(9002, shown.requestCode);
        assertEquals(Games.Leaderboards.getAllLeaderboardsIntent(activity.gameHelper.getApiClient()).getAction(), shown.intent.getAction());
        activity.showAchievements();
        assertEquals(Games.Achievements.getAchievementsIntent(activity.gameHelper.getApiClient()).getAction(),
                shadow.getNextStartedActivityForResult().intent.getAction());

        String[] boards = {"sunrise_forest", "emerald_river", "ancient_temple", "iceberg_island", "deathly_maze", "tree_of_life"};
        String[] numerals = {"i", "ii", "iii", "iv", "v", "vi"};
        // Level n maps to the nth board and the nth Roman-numeral achievement. Example: at n = 3,
        // submitScore(1003, 3) records 1003 under leaderboard_ancient_temple, and
        // unlockAchievement(3) records achievement_mission_accomplished_iii.
        for (int n = 1; n <= 6; n++) {
            activity.submitScore(1000 + n, n);
            activity.unlockAchievement(n);
            assertEquals(Long.valueOf(1000 + n), Games.Leaderboards.scores.get("leaderboard_" + boards[n - 1]));
            assertTrue(Games.Achievements.unlocked.contains("achievement_mission_accomplished_" + numerals[n - 1]));
        }
        // Level 7 and achievement 0 lie outside 1 to 6, and the combined count shows they change
        // neither record.
        int kept = Games.Leaderboards.scores.size() + Games.Achievements.unlocked.size();
        activity.submitScore(5, 7);
        activity.unlockAchievement(0);
        assertEquals(kept, Games.Leaderboards.scores.size() + Games.Achievements.unlocked.size());
    }

    @Test
    public void shareOpensAChooserWithTheMessageStoreAddressAndPackage() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // The sent text is the message, the app_url string and the package name joined with no
        // separator, and the message is also the chooser title.
        activity.sharing("Jump Idol");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Jump Idol", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Jump Idol" + activity.getString(R.string.app_url) + PACKAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void activityResultsGoToTheBillingHelperFirstAndTheRestToSignIn() throws InterruptedException {
        AndroidLauncher activity = launchWithStore();
        // Both helpers are spied so the test can see which one receives each result.
        GameHelper gameHelper = spy(activity.gameHelper);
        activity.gameHelper = gameHelper;
        IabHelper helper = spy(activity.mHelper);
        activity.mHelper = helper;
        activity.buyNoAds(mock(IABListener.class));
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // 10001 belongs to the flow just launched, so the billing helper takes it and the game
        // helper is not called. 9002 matches no pending purchase, so it falls through to the game
        // helper.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
        verify(helper).handleActivityResult(eq(10001), eq(Activity.RESULT_CANCELED), any());
        verify(gameHelper, never()).onActivityResult(anyInt(), anyInt(), any());
        activity.onActivityResult(9002, Activity.RESULT_OK, null);
        verify(gameHelper).onActivityResult(9002, Activity.RESULT_OK, null);
    }
}
