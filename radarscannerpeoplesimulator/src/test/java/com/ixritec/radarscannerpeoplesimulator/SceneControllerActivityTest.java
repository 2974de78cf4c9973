/*
 * Robolectric tests that drive SceneControllerActivity through launch, ad timing, scene changes,
 * the radar sweep and recreation, with the main looper's clock moved only by idle, advance and
 * runUntil. get reads private fields by reflection, and countShows swaps the interstitial's
 * listener for one that counts each onAdClosed as a show before passing it on. Radar checks stop
 * the animator and call setRotation and onDraw by hand to trace detection and fading step by step.
 */
package com.ixritec.radarscannerpeoplesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SceneControllerActivityTest {

	private ActivityController<SceneControllerActivity> controller;
	private SceneControllerActivity activity;
	private int[] shows;
	private long launched;

	@Before
	public void launch() {
		ValueAnimator.clearAllAnimations();
		// Taken before setup, so runUntil times from the start of launch and the clock spent in
		// setup counts toward the wait.
		launched = SystemClock.uptimeMillis();
		controller = Robolectric.buildActivity(SceneControllerActivity.class).setup();
		activity = controller.get();
		shows = countShows(activity.mAdLoader);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the given time after launch (the launch itself takes some clock time). */
	private void runUntil(long millisAfterLaunch) {
		// Advances only the remaining gap: if launch began at 100 and setup left the clock at 130,
		// runUntil(4000) advances 3970 ms to reach 4100.
		advance(launched + millisAfterLaunch - SystemClock.uptimeMillis());
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			// Only fields declared by the runtime class itself are found, not inherited ones; a
			// missing field fails the test.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Counts the interstitials that are shown from now on; the app's own listener still runs. */
	static int[] countShows(AdmobLoader loader) {
		InterstitialAd ad = get(loader, "mInterstitial");
		final AdListener appListener = get(ad, "mListener");
		final int[] shows = {0};
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				shows[0]++;
				// Forwards to the app's listener so its own close handling still runs.
				appListener.onAdClosed();
			}
		});
		return shows;
	}

	private void click(int id) {
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	private RadarView pick(int colourButton) {
		click(R.id.but_start);
		click(colourButton);
		return (RadarView) activity.findViewById(R.id.radar_view);
	}

	@Test
	public void launchShowsStartSceneBannerAndTheInterstitialAfterFourSeconds() {
		assertTrue(activity.mSceneList[0] instanceof FragmentStartScene);
		assertTrue(activity.mSceneList[1] instanceof FragmentGameScene);
		assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
		assertTrue(activity.findViewById(R.id.but_start).isShown());
		assertTrue(activity.findViewById(R.id.down_ad_banner).getAnimation() instanceof TranslateAnimation);
		// The first interstitial is expected exactly at 4000 ms, not at 3990, and no second one by
		// 14000.
		runUntil(3990);
		assertEquals(0, shows[0]);
		runUntil(4000);
		assertEquals(1, shows[0]);
		runUntil(14000);
		assertEquals(1, shows[0]);
	}

	/** Shows the interstitial now with a listener that loads no next one, so the start check finds none loaded. */
	private InterstitialAd showWithoutReload() {
		InterstitialAd ad = get(activity.mAdLoader, "mInterstitial");
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				shows[0]++;
			}
		});
		ad.show();
		return ad;
	}

	@Test
	public void interstitialNotLoadedAtStartIsCheckedAgainEveryTwoSeconds() {
		InterstitialAd ad = showWithoutReload();
		runUntil(4000);
		assertEquals(1, shows[0]);
		// Loading now lets the next check, 2 s after the one at 4000, find an ad, so the second
		// show lands at 6000 and not before.
		ad.loadAd(new AdRequest.Builder().build());
		runUntil(5990);
		assertEquals(1, shows[0]);
		runUntil(6000);
		assertEquals(2, shows[0]);
	}

	@Test
	public void closingTheActivityStopsWaitingForTheStartInterstitial() {
		InterstitialAd ad = showWithoutReload();
		runUntil(4000);
		// The ad loaded after destroy is expected to stay loaded at 6000, so no check ran once the
		// activity closed.
		controller.pause().stop().destroy();
		ad.loadAd(new AdRequest.Builder().build());
		runUntil(6000);
		assertTrue(ad.isLoaded());
	}

	@Test
	public void startShowsTheColourChooser() {
		click(R.id.but_start);
		assertEquals(1, activity.mCurrentSceneIndex);
		assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
		assertTrue(activity.findViewById(R.id.choose_radar_green).isShown());
	}

	@Test
	public void colourStartsSweepThatTurnsWithTheClock() {
		RadarView radar = pick(R.id.choose_radar_green);
		assertEquals(RadarView.RADAR_GREEN, radar.mCurrRadarColor);
		assertEquals(R.drawable.radar_green,
				shadowOf(((ImageView) activity.findViewById(R.id.radar_circle)).getDrawable()).getCreatedFromResId());
		assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
		RadarView.RadarObject scanner = get(radar, "mScanner");
		advance(1000);
		// One turn is 360 degrees in 4000 ms at constant speed, so 1000 ms gives 90 and 2000 ms
		// gives 180; the delta of 5 allows for frame timing.
		assertEquals(90, scanner.rotation, 5);
		advance(1000);
		assertEquals(180, scanner.rotation, 5);
	}

	@Test
	public void peopleOfTheChosenColourLightAtTheirAngleAndFade() {
		RadarView radar = pick(R.id.choose_radar_green);
		// Going back and picking red makes refilled slots use red images; stop cancels the sweep
		// and zeroes every alpha, so the test drives the rotation itself.
		activity.onBackPressed();
		click(R.id.choose_radar_red);
		radar.stop();
		RadarView.RadarObject scanner = get(radar, "mScanner");
		RadarView.RadarObject[] people = get(radar, "mObjects");
		// Rotation 0 starts a turn: every slot, at alpha 0, gets a red image and an angle from 0
		// to 359. Then 180, being above 0, starts no turn and lights every person at 180 or less
		// to 255 while the rest stay at 0.
		scanner.setRotation(0);
		scanner.setRotation(180);
		for (RadarView.RadarObject p : people) {
			assertEquals(RadarView.RADAR_RED, p.imgI);
			assertEquals(p.angle <= 180, p.isDetected);
			assertEquals(p.angle <= 180 ? 255 : 0, p.alpha);
		}
		scanner.setRotation(359);
		// By 359 every person is lit; one draw takes 3 off each, so 255 becomes 252, while the
		// scanner keeps 255 because it never fades.
		radar.onDraw(new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(252, people[0].alpha);
		assertEquals(255, scanner.alpha);
		// a new turn whose first frame lands past 0 still refills the free slots
		people[0].alpha = 0;
		people[0].angle = 400;
		// 2 is below the last rotation, 359, so this is a new turn; the freed slot gets a fresh
		// angle that replaces the impossible 400.
		scanner.setRotation(2);
		assertTrue(people[0].angle < 360);
	}

	@Test
	public void backGoesRadarThenChooserWithInterstitialThenFinishes() {
		RadarView radar = pick(R.id.choose_radar_blue);
		// Back on the radar first returns the switcher to the chooser and stops the sweep with
		// every person cleared, with no interstitial yet.
		activity.onBackPressed();
		assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
		assertFalse(((ObjectAnimator) get(radar, "radarRotator")).isRunning());
		for (RadarView.RadarObject p : (RadarView.RadarObject[]) get(radar, "mObjects")) {
			assertEquals(0, p.alpha);
		}
		assertEquals(0, shows[0]);
		click(R.id.but_back);
		assertEquals(0, activity.mCurrentSceneIndex);
		assertEquals(1, shows[0]);
		assertTrue(((InterstitialAd) get(activity.mAdLoader, "mInterstitial")).isLoaded());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyRecyclesTheRadarBitmaps() {
		RadarView radar = pick(R.id.choose_radar_blue);
		// Recreating destroys the old activity: its radar's animator stops and both a person image
		// and the scanner image in row 3 are recycled.
		controller.recreate();
		assertFalse(((ObjectAnimator) get(radar, "radarRotator")).isRunning());
		Bitmap[][] images = get(radar, "mObjImages");
		assertTrue(images[0][0].isRecycled());
		assertTrue(images[3][0].isRecycled());
		activity = controller.get();
		// The new activity reuses the restored scenes by tag, so the flipper still has two
		// children and child 1 is scene 1's view.
		assertEquals(2, activity.mSceneFlipper.getChildCount());
		assertSame(activity.mSceneList[1].getView(), activity.mSceneFlipper.getChildAt(1));
	}

	@Test
	public void delayedInterstitialIsShownAfterTheDelay() {
		// By 4000 ms the start interstitial is counted once; the delayed one then appears at 500
		// ms, not at 499.
		runUntil(4000);
		activity.mAdLoader.showInterstitialDelayed(500);
		advance(499);
		assertEquals(1, shows[0]);
		advance(1);
		assertEquals(2, shows[0]);
	}
}
