/*
 * Robolectric tests that drive SceneControllerActivity through button clicks, direct calls and
 * lifecycle steps, then check scene flipping, the radar sweep, the ghost lifecycle, back
 * navigation with interstitials and touch handling. Each test starts from a freshly set-up
 * activity whose main looper has been idled. Private state is read by reflection through get, and
 * time moves only when the main looper is idled or advanced. View animations are run to their end
 * by hand with finish, and interstitial shows are counted by wrapping the ad's listener.
 */
package com.ixritec.ghostradarsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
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

    @Before
    public void launch() {
        // The sweep animator from an earlier test could otherwise keep running and rotate a
        // scanner into this test.
        ValueAnimator.clearAllAnimations();
        // setup takes the activity through create, start and resume, so onResume has already shown
        // and enabled scene 0.
        controller = Robolectric.buildActivity(SceneControllerActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs an animation to its end, as the view system would (Robolectric's ViewAnimator does not). */
    static void finish(Animation anim) {
        // start() leaves the start time to be set by the first getTransformation at now. The
        // second call, past the duration, ends the animation and fires onAnimationEnd, where a
        // linked scene enables itself and gets onSceneAppear.
        long now = SystemClock.uptimeMillis();
        anim.start();
        anim.getTransformation(now, new Transformation());
        anim.getTransformation(now + anim.getDuration() + 1, new Transformation());
        idle();
    }

    /** Counts the interstitials that are shown from now on; the app's own listener still runs. */
    static int[] countShows(AdmobLoader loader) {
        // The app's listener is kept and forwarded to, so its own onAdClosed handling still runs.
        // A show is counted each time onAdClosed fires, and the returned array reflects later
        // counts.
        InterstitialAd ad = get(loader, "mInterstitial");
        final AdListener appListener = get(ad, "mListener");
        final int[] shows = {0};
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shows[0]++;
                appListener.onAdClosed();
            }
        });
        return shows;
    }

    private FragmentGameScene game() {
        // Scenes are created in the order passed to initScenes, so slot 1 holds the game scene.
        return (FragmentGameScene) activity.mSceneList[1];
    }

    private RadarView radar() {
        return (RadarView) activity.findViewById(R.id.radar_view);
    }

    private void click(int id) {
        // performClick returns true only when the view has a click listener, so a button without
        // one fails here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private RadarView pickRed() {
        click(R.id.but_start);
        click(R.id.choose_radar_red);
        return radar();
    }

    @Test
    public void launchShowsStartSceneBannerAndInterstitial() {
        assertTrue(activity.mSceneList[0] instanceof FragmentStartScene);
        assertSame(activity.mSceneList[0].getView(), activity.mSceneFlipper.getChildAt(0));
        assertSame(game().getView(), activity.mSceneFlipper.getChildAt(1));
        assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
        assertTrue(activity.findViewById(R.id.but_start).isShown());
        assertTrue(activity.findViewById(R.id.down_ad_banner).getAnimation() instanceof TranslateAnimation);
        assertTrue(((InterstitialAd) get(activity.mAdLoader, "mInterstitial")).isLoaded());
    }

    @Test
    public void startShowsGameSceneAndEnablesItWhenItsAnimationEnds() {
        // Disabling first means the later true can only come from the in-animation's end listener.
        game().disable();
        click(R.id.but_start);
        assertEquals(1, activity.mCurrentSceneIndex);
        assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
        assertTrue(activity.findViewById(R.id.choose_radar_red).isShown());
        assertFalse(activity.mSceneList[0].isEnabled());
        assertFalse(game().isEnabled());
        // The scene is enabled only after its in-animation ends.
        finish(activity.mSceneFlipper.getInAnimation());
        assertTrue(game().isEnabled());
    }

    @Test
    public void colourStartsSweepThatTurnsWithTheClock() {
        RadarView radar = pickRed();
        assertEquals(RadarView.RADAR_RED, radar.mCurrRadarColor);
        assertEquals(R.drawable.radar_red,
                shadowOf(((ImageView) activity.findViewById(R.id.radar_circle)).getDrawable()).getCreatedFromResId());
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
        ObjectAnimator rotator = get(radar, "radarRotator");
        assertTrue(rotator.isRunning());
        RadarView.RadarObject scanner = get(radar, "mScanner");
        advance(1000);
        // Rotation goes from 0 to 360 over 4000 ms, so 1000 ms is about 90 degrees. The tolerance
        // of 5 absorbs frame timing.
        assertEquals(90, scanner.rotation, 5);
        advance(1000);
        assertEquals(180, scanner.rotation, 5);
    }

    @Test
    public void sweepSpawnsGhostsAndLightsThemAtTheirAngle() {
        RadarView radar = pickRed();
        // stop cancels the sweep and zeroes every alpha, so rotation is then driven by hand and
        // each slot can respawn.
        radar.stop();
        RadarView.RadarObject scanner = get(radar, "mScanner");
        RadarView.RadarObject[] ghosts = get(radar, "mObjects");
        // Rotation 0 counts as a turnover, so all six dark slots respawn. The detection check that
        // follows lights only ghosts whose angle is 0.
        scanner.setRotation(0);
        assertEquals(RadarView.MAX_OBJECT_NUMBER, ghosts.length);
        for (RadarView.RadarObject g : ghosts) {
            assertTrue(g.visible);
            assertTrue(g.angle >= 0 && g.angle < 360);
            assertEquals(0, g.imgI);
            assertEquals(g.angle == 0, g.isDetected);
        }
        // Ghosts with angles up to 180 are lit at alpha 255, and the rest stay at 0.
        scanner.setRotation(180);
        for (RadarView.RadarObject g : ghosts) {
            assertEquals(g.angle <= 180, g.isDetected);
            assertEquals(g.angle <= 180 ? 255 : 0, g.alpha);
        }
    }

    @Test
    public void litGhostFadesByThreeEachDrawAndIsRespawnedOnceDark() {
        RadarView radar = pickRed();
        radar.stop();
        RadarView.RadarObject scanner = get(radar, "mScanner");
        RadarView.RadarObject[] ghosts = get(radar, "mObjects");
        scanner.setRotation(0);
        // Angles are 0 to 359, so rotation 359 lights every ghost.
        scanner.setRotation(359);
        Canvas canvas = new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888));
        // Each draw lowers a lit ghost's alpha by 3, so 255 becomes 252 while the scanner keeps
        // 255.
        radar.onDraw(canvas);
        assertEquals(252, ghosts[0].alpha);
        assertEquals(255, scanner.alpha);
        // 84 more draws take 252 - 84 * 3 down to 0.
        for (int i = 0; i < 84; i++) {
            radar.onDraw(canvas);
        }
        assertEquals(0, ghosts[0].alpha);
        // No respawn can produce 400, so a value below 360 afterwards proves the slot was
        // respawned.
        ghosts[0].angle = 400;
        scanner.setRotation(0);
        assertTrue(ghosts[0].angle < 360);
        assertFalse(ghosts[0].angle > 0 && ghosts[0].isDetected);
        // a new turn whose first frame lands past 0 still respawns the dark ghosts
        ghosts[0].alpha = 0;
        ghosts[0].angle = 400;
        // 359 is above the last rotation of 0, so it is no turnover and the ghost keeps angle 400.
        // The drop to 2 then triggers the respawn.
        scanner.setRotation(359);
        scanner.setRotation(2);
        assertTrue(ghosts[0].angle < 360);
    }

    @Test
    public void radarSetupRunsOnceOnTheFirstLayout() {
        RadarView radar = pickRed();
        Bitmap[][] images = get(radar, "mObjImages");
        // The scanner bitmap is scaled to the full view width.
        assertEquals(radar.getWidth(), images[1][0].getWidth());
        // A second layout with a new width must not reload images, because the inflated flag stops
        // setup from running again.
        radar.layout(0, 0, radar.getWidth() + 10, radar.getHeight());
        assertSame(images, get(radar, "mObjImages"));
    }

    @Test
    public void backGoesRadarThenChooserWithInterstitialThenFinishes() {
        RadarView radar = pickRed();
        int[] shows = countShows(activity.mAdLoader);
        // The test expects the game scene to handle this first back press itself, returning to the
        // chooser and stopping the radar without an interstitial.
        activity.onBackPressed();
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.switcher);
        assertEquals(0, switcher.getDisplayedChild());
        assertFalse(((ObjectAnimator) get(radar, "radarRotator")).isRunning());
        for (RadarView.RadarObject g : (RadarView.RadarObject[]) get(radar, "mObjects")) {
            assertEquals(0, g.alpha);
        }
        assertEquals(0, shows[0]);
        click(R.id.but_back);
        assertEquals(0, activity.mCurrentSceneIndex);
        assertEquals(1, shows[0]);
        assertTrue(((InterstitialAd) get(activity.mAdLoader, "mInterstitial")).isLoaded());
        assertFalse(activity.isFinishing());
        // Scene 0 does not handle back, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuKeyIsConsumed() {
        // onKeyDown returns true for the menu key before the superclass sees it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void lifecycleReachesCurrentSceneAndDestroyRecyclesRadar() {
        RadarView radar = pickRed();
        // onPause disables the current scene, and onResume enables it again.
        controller.pause();
        assertFalse(game().isEnabled());
        controller.resume();
        assertTrue(game().isEnabled());
        // The old activity is destroyed, which stops the old radar's sweep and recycles its
        // bitmaps.
        controller.recreate();
        assertTrue(activity.isDestroyed);
        assertFalse(((ObjectAnimator) get(radar, "radarRotator")).isRunning());
        Bitmap[][] images = get(radar, "mObjImages");
        assertTrue(images[0][0].isRecycled());
        assertTrue(images[1][0].isRecycled());
        activity = controller.get();
        // initScenes finds the restored fragments by tag, so the flipper holds two children, not
        // four.
        assertEquals(2, activity.mSceneFlipper.getChildCount());
        assertSame(game().getView(), activity.mSceneFlipper.getChildAt(1));
    }

    @Test
    public void scenesWrapAroundAndOnlyEnabledScenesConsumeTouches() {
        // From scene 0, previous wraps to the last scene, and next from 1 wraps back to 0.
        activity.showPreviousScene();
        assertEquals(1, activity.mCurrentSceneIndex);
        activity.showNextScene();
        assertEquals(0, activity.mCurrentSceneIndex);
        activity.showSceneByIndex(1);
        assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
        assertEquals(20f, game().getDimen(R.dimen.radar_radius_ident), 0f);
        // A scene's findViewById searches inside its own view.
        assertSame(activity.findViewById(R.id.switcher), game().findViewById(R.id.switcher));

        View root = game().getView();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        game().enable();
        assertTrue(game().isEnabled());
        // The root's touch listener returns isEnabled, so the down event is consumed only while
        // the scene is enabled.
        assertTrue(root.dispatchTouchEvent(down));
        game().disable();
        assertFalse(game().isEnabled());
        assertFalse(root.dispatchTouchEvent(down));
    }

    /**
     * A minimal scene with a plain view that counts onLayoutInflated calls.
     */
    public static class ProbeScene extends SceneControllerActivity.FragmentScene {
        int layouts;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(inflater.getContext());
        }

        @Override
        public void onLayoutInflated() {
            layouts++;
        }
    }

    @Test
    public void sceneIsToldItsLayoutOnceItHasASize() {
        ProbeScene scene = new ProbeScene();
        // commitNow attaches the view at once, but no layout pass has run yet, so the count is
        // still 0.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scene).commitNow();
        assertEquals(0, scene.layouts);
        idle();
        assertEquals(1, scene.layouts);
        scene.getView().requestLayout();
        // The global layout listener removed itself after the first sized layout, so a later
        // layout does not count again.
        idle();
        assertEquals(1, scene.layouts);
    }

    @Test
    public void delayedInterstitialIsShownAfterTheDelay() {
        int[] shows = countShows(activity.mAdLoader);
        // The interstitial must not be shown at 499 ms, only once the full 500 ms have passed.
        activity.mAdLoader.showInterstitialDelayed(500);
        advance(499);
        assertEquals(0, shows[0]);
        advance(1);
        assertEquals(1, shows[0]);
    }
}
