/*
 * Hosts the libGDX game in an Android activity and acts as its Connector, linking game calls to
 * ads, Google Play Games and in-app billing. onCreate stacks the game view with a bottom banner
 * and starts billing setup, which leads into an inventory query that fills six ownership flags. It
 * also sets up the games helper and requests the first interstitial. The buy methods store the
 * caller's IABListener and launch a purchase flow; the finish listener sets the matching flag and
 * notifies that listener. View and sign-in work is posted with runOnUiThread, since Android views
 * must be touched on the UI thread, and activity results go to billing first, then to the games
 * helper.
 */
package com.norveza.jumpidol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.norveza.jumpidol.util.IabHelper;
import com.norveza.jumpidol.util.IabResult;
import com.norveza.jumpidol.util.Inventory;
import com.norveza.jumpidol.util.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

public class AndroidLauncher extends AndroidApplication implements Connector, GameHelper.GameHelperListener {

	/**
	 * Billing helper, set to null in onDestroy; the setup callback, both billing listeners and
	 * onActivityResult check for null, so callbacks that arrive after disposal do nothing.
	 */
	IabHelper mHelper;
	GameHelper gameHelper;
	/**
	 * Request code given to every launchPurchaseFlow call.
	 */
	int RC_REQUEST = 10001;
	String SKU_NO_ADS, SKU_EXTRA_LIFE, SKU_STAGE5, SKU_STAGE6, SKU_HERO5, SKU_HERO6, base64EncodedPublicKey;
	AdView bannerAd;
	InterstitialAd interstitialAd;
	/**
	 * Request code for the leaderboard and achievement screens, distinct from RC_REQUEST.
	 */
	int REQUEST_CODE = 9002;
	/**
	 * Ownership flags, false until the inventory query or a finished purchase sets them; noADS,
	 * hasExtraLife, isUnlockedStage and isUnlockedHero only read them.
	 */
	boolean noads, extralife, stage5, stage6, hero5, hero6;
	/**
	 * Holds only the caller of the latest buy method, so a purchase that finishes after another
	 * buy call reports to the newer listener.
	 */
	IABListener listener;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SKU ids and the billing public key come from string resources; the purchase listeners
		// compare each purchase's SKU against these strings.
		SKU_NO_ADS = getResources().getString(R.string.SKU_NOADS);
		SKU_EXTRA_LIFE = getResources().getString(R.string.SKU_EXTRA_LIFE);
		SKU_STAGE5 = getResources().getString(R.string.SKU_STAGE5);
		SKU_STAGE6 = getResources().getString(R.string.SKU_STAGE6);
		SKU_HERO5 = getResources().getString(R.string.SKU_HERO5);
		SKU_HERO6 = getResources().getString(R.string.SKU_HERO6);
		base64EncodedPublicKey = getResources().getString(R.string.PUBLIC_KEY);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// initializeForView returns the game's view instead of setting it as content, so it can
		// share a layout with the banner; this activity is handed to the game as its Connector.
		View gameView = initializeForView(new JumpIdol(this), config);
		bannerAd = new AdView(this);
		// The banner keeps its layout space but stays hidden until showBannerAds.
		bannerAd.setVisibility(View.INVISIBLE);
		bannerAd.setBackgroundColor(Color.TRANSPARENT);
		bannerAd.setAdUnitId(getResources().getString(R.string.banner_id));
		bannerAd.setAdSize(AdSize.SMART_BANNER);
		RelativeLayout layout = new RelativeLayout(this);
		// The game view is added first and fills the parent, so the banner added after it draws on
		// top, along the bottom edge.
		layout.addView(gameView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(bannerAd, params);
		setContentView(layout);
		listener = null;
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup runs asynchronously; the inventory query starts only if setup succeeds and
		// onDestroy has not yet nulled mHelper.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished (IabResult result) {
				if (result.isSuccess() && mHelper != null) {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
		// GameHelper manages the Play Games connection; setup here runs before the activity's
		// onStart, which calls gameHelper.onStart.
		gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		gameHelper.enableDebugLog(false);
		GameHelper.GameHelperListener gameHelperListener = new GameHelper.GameHelperListener() {
			@Override
			public void onSignInFailed () {
			}
			@Override
			public void onSignInSucceeded () {
			}
		};
		gameHelper.setup(gameHelperListener);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded () {
			}
			@Override
			public void onAdClosed() {
				// preload the next interstitial once the current one is dismissed
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}
		});
		// Requesting the first interstitial now lets one be ready by the first
		// showOrLoadInterstitialAds call.
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(interstitialRequest);
	}

	/**
	 * Fills the six flags from the inventory: a flag becomes true only when its SKU has a purchase
	 * whose payload passes verifyDeveloperPayload, and false otherwise. On failure, or after
	 * onDestroy, every flag keeps its previous value.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished (IabResult result, Inventory inventory) {
			if (mHelper == null || result.isFailure()) {
			} else {
				Purchase noadsINV = inventory.getPurchase(SKU_NO_ADS);
				noads = (noadsINV != null && verifyDeveloperPayload(noadsINV));
				Purchase extralifeINV = inventory.getPurchase(SKU_EXTRA_LIFE);
				extralife = (extralifeINV != null && verifyDeveloperPayload(extralifeINV));
				Purchase stage5INV = inventory.getPurchase(SKU_STAGE5);
				stage5 = (stage5INV != null && verifyDeveloperPayload(stage5INV));
				Purchase stage6INV = inventory.getPurchase(SKU_STAGE6);
				stage6 = (stage6INV != null && verifyDeveloperPayload(stage6INV));
				Purchase hero5INV = inventory.getPurchase(SKU_HERO5);
				hero5 = (hero5INV != null && verifyDeveloperPayload(hero5INV));
				Purchase hero6INV = inventory.getPurchase(SKU_HERO6);
				hero6 = (hero6INV != null && verifyDeveloperPayload(hero6INV));
			}
		}
	};

	/**
	 * Failed results and purchases whose payload fails the check change nothing. Otherwise the
	 * flag for the SKU is set and the listener, if any, gets an item code: 1 for no-ads or extra
	 * life, and 5 or 6 for the stage or hero of that number. For example, buying SKU_HERO6 sets
	 * hero6 and reports 6.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished (IabResult result, Purchase purchase) {
			if (mHelper == null || result.isFailure()) {
			} else if (verifyDeveloperPayload(purchase)) {
				if (purchase.getSku().equals(SKU_NO_ADS)) {
					noads = true;
					if (listener != null) {
						listener.OnIabPurchaseFinished(1);
					}
				} else if (purchase.getSku().equals(SKU_EXTRA_LIFE)) {
					extralife = true;
					if (listener != null) {
						listener.OnIabPurchaseFinished(1);
					}
				} else if (purchase.getSku().equals(SKU_STAGE5)) {
					stage5 = true;
					if (listener != null) {
						listener.OnIabPurchaseFinished(5);
					}
				} else if (purchase.getSku().equals(SKU_STAGE6)) {
					stage6 = true;
					if (listener != null) {
						listener.OnIabPurchaseFinished(6);
					}
				} else if (purchase.getSku().equals(SKU_HERO5)) {
					hero5 = true;
					if (listener != null) {
						listener.OnIabPurchaseFinished(5);
					}
				} else if (purchase.getSku().equals(SKU_HERO6)) {
					hero6 = true;
					if (listener != null) {
						listener.OnIabPurchaseFinished(6);
					}
				}
			}
		}
	};

	// purchases are launched with the package name as developer payload
	boolean verifyDeveloperPayload(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		// Every buy method sends getPackageName() as the payload, so a purchase this app launched
		// matches; any other payload makes the purchase count as not owned.
		return payload.equals(getPackageName());
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Billing sees the result first; a false return means it was not a billing result, so the
		// games helper gets it. Once mHelper is null, every result goes to the games helper.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			gameHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		// The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
		// in onDestroy.
		if (bannerAd != null) {
			bannerAd.resume();
		}
	}

	@Override
	public void onPause () {
		super.onPause();
		if (bannerAd != null) {
			bannerAd.pause();
		}
	}

	@Override
	protected void onStart () {
		super.onStart();
		// Connects Play Games when the activity starts; onStop disconnects it.
		gameHelper.onStart(this);
	}

	@Override
	protected void onStop () {
		super.onStop();
		gameHelper.onStop();
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		// Disposing and nulling mHelper makes the billing listeners and onActivityResult treat
		// billing as gone.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		if (bannerAd != null) {
			bannerAd.destroy();
		}
	}

	@Override
	public void rating () {
	}

	@Override
	public void sharing (String msg) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// msg, the app_url resource and the package name are joined with no separator, so any
		// spacing must already be in msg or app_url.
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg + getResources().getString(R.string.app_url) + getPackageName());
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
	}

	@Override
	public void postScore (String msg) {
	}

	@Override
	public void loadBannerAds () {
		// When called off the UI thread, runOnUiThread only posts the work, so this try covers the
		// posting and not an exception thrown later inside run.
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run () {
					AdRequest.Builder builder = new AdRequest.Builder();
					AdRequest ad = builder.build();
					bannerAd.loadAd(ad);
				}
			});
		} catch (Exception evt) {
		}
	}

	@Override
	public void showBannerAds () {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run () {
					bannerAd.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception evt) {
		}
	}

	@Override
	public void hideBannerAds () {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run () {
					bannerAd.setVisibility(View.INVISIBLE);
				}
			});
		} catch (Exception evt) {
		}
	}

	@Override
	public void showOrLoadInterstitialAds () {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run () {
					// A ready interstitial is shown; if none is loaded this call only requests one
					// and shows nothing, and a later call may show it. After a shown ad closes,
					// onAdClosed requests the next.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					} else {
						AdRequest interstitialRequest = new AdRequest.Builder().build();
						interstitialAd.loadAd(interstitialRequest);
					}
				}
			});
		} catch (Exception evt) {

		}
	}

	@Override
	public void signIn () {
		try {
			runOnUiThread(new Runnable () {
				@Override
				public void run () {
					// The sign-in UI's result comes back through onActivityResult, which forwards
					// it to gameHelper.
					gameHelper.beginUserInitiatedSignIn();
				}
			});
		} catch (Exception evt) {
		}
	}

	@Override
	public boolean isSignedIn () {
		return gameHelper.isSignedIn();
	}

	@Override
	public void onSignInFailed () {
	}

	@Override
	public void onSignInSucceeded () {
	}

	@Override
	public void submitScore (int score, int stage) {
		// When not signed in the score is dropped, not kept for later; a stage outside 1 to 6
		// matches no case and submits nothing.
		if (isSignedIn()) {
			switch (stage) {
				case 1:
					Games.Leaderboards.submitScore(gameHelper.getApiClient(), getResources().getString(R.string.leaderboard_sunrise_forest), score);
					break;
				case 2:
					Games.Leaderboards.submitScore(gameHelper.getApiClient(), getResources().getString(R.string.leaderboard_emerald_river), score);
					break;
				case 3:
					Games.Leaderboards.submitScore(gameHelper.getApiClient(), getResources().getString(R.string.leaderboard_ancient_temple), score);
					break;
				case 4:
					Games.Leaderboards.submitScore(gameHelper.getApiClient(), getResources().getString(R.string.leaderboard_iceberg_island), score);
					break;
				case 5:
					Games.Leaderboards.submitScore(gameHelper.getApiClient(), getResources().getString(R.string.leaderboard_deathly_maze), score);
					break;
				case 6:
					Games.Leaderboards.submitScore(gameHelper.getApiClient(), getResources().getString(R.string.leaderboard_tree_of_life), score);
					break;
			}
		}
	}

	@Override
	public void unlockAchievement (int hero) {
		// hero 1 to 6 picks one of six achievement ids; any other value, or not being signed in,
		// unlocks nothing.
		if (isSignedIn()) {
			switch (hero) {
				case 1:
					Games.Achievements.unlock(gameHelper.getApiClient(), getResources().getString(R.string.achievement_mission_accomplished_i));
					break;
				case 2:
					Games.Achievements.unlock(gameHelper.getApiClient(), getResources().getString(R.string.achievement_mission_accomplished_ii));
					break;
				case 3:
					Games.Achievements.unlock(gameHelper.getApiClient(), getResources().getString(R.string.achievement_mission_accomplished_iii));
					break;
				case 4:
					Games.Achievements.unlock(gameHelper.getApiClient(), getResources().getString(R.string.achievement_mission_accomplished_iv));
					break;
				case 5:
					Games.Achievements.unlock(gameHelper.getApiClient(), getResources().getString(R.string.achievement_mission_accomplished_v));
					break;
				case 6:
					Games.Achievements.unlock(gameHelper.getApiClient(), getResources().getString(R.string.achievement_mission_accomplished_vi));
					break;
			}
		}
	}

	@Override
	public void showLeaderBoards () {
		if (isSignedIn()) {
			// Without sign-in, sign-in is started instead of the screen, and the user must ask
			// again once it succeeds.
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), REQUEST_CODE);
		} else {
			signIn();
		}
	}

	@Override
	public void showAchievements () {
		if (isSignedIn()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), REQUEST_CODE);
		} else {
			signIn();
		}
	}

	@Override
	public boolean noADS () {
		return noads;
	}

	@Override
	public boolean hasExtraLife () {
		return extralife;
	}

	@Override
	public boolean isUnlockedStage (int stage) {
		// Only 5 is told apart; every other stage reads stage6, so isUnlockedStage(3) returns the
		// stage6 flag.
		return (stage == 5?stage5:stage6);
	}

	@Override
	public boolean isUnlockedHero (int hero) {
		// Same rule as isUnlockedStage: any hero other than 5 reads hero6.
		return (hero == 5?hero5:hero6);
	}

	@Override
	public void buyNoAds (IABListener listener) {
		// Replaces any earlier listener before launching; the package name becomes the payload
		// that verifyDeveloperPayload later checks.
		this.listener = listener;
		String payload = getPackageName();
		mHelper.launchPurchaseFlow(this, SKU_NO_ADS, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	@Override
	public void buyExtraLife (IABListener listener) {
		this.listener = listener;
		String payload = getPackageName();
		mHelper.launchPurchaseFlow(this, SKU_EXTRA_LIFE, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	@Override
	public void buyStage (int stage, IABListener listener) {
		this.listener = listener;
		String payload = getPackageName();
		// Only 5 and 6 launch a flow; for any other value the listener is stored but no purchase
		// starts, so it is never called.
		if (stage == 5) {
			mHelper.launchPurchaseFlow(this, SKU_STAGE5, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		} else if (stage == 6) {
			mHelper.launchPurchaseFlow(this, SKU_STAGE6, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}
	}

	@Override
	public void buyHero (int hero, IABListener listener) {
		this.listener = listener;
		String payload = getPackageName();
		// Same rule as buyStage: only 5 or 6 start a purchase.
		if (hero == 5) {
			mHelper.launchPurchaseFlow(this, SKU_HERO5, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		} else if (hero == 6) {
			mHelper.launchPurchaseFlow(this, SKU_HERO6, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}
	}
}
