/*
 * Hosts a fixed list of fragment scenes inside a ViewFlipper and moves between them with slide
 * animations, passing show, hide and appear events to the scenes involved. Each switch disables
 * the outgoing scene, hides it, flips to the new child and shows the new scene; the incoming
 * animation's listener then enables that scene and reports that it has appeared. Activity pause,
 * resume and destroy are forwarded to the current scene and the ad loader. FragmentScene is the
 * base the scenes extend: it holds the host activity while attached, lets the activity block its
 * touches, and calls onLayoutInflated once its view has a size.
 */
package com.ixritec.ghostradarsimulator;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SceneControllerActivity extends ActionBarActivity {

    private static final int FLIP_DIRECTION_NEXT = -1;
    private static final int FLIP_DIRECTION_PREV = -2;
    /**
     * Indexed in the flipper's child order; scene i is expected to be child i, since the same
     * index is used for both.
     */
    public FragmentScene[] mSceneList;
    protected SparseArray<Animation> mFlipAnims;
    public ViewFlipper mSceneFlipper;
    public int mCurrentSceneIndex;
    public boolean isDestroyed;
    public AdmobLoader mAdLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_scene_controller);  
        
        mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);     
        
        mAdLoader = new AdmobLoader(true).loadAd(this, R.id.down_ad_banner);
        initScenes(R.id.scene_flipper, FragmentStartScene.class, FragmentGameScene.class);       
        initSceneFlipAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);       
    }    
    
    

    /**
     * Creates one scene per class and adds each under the tag Scene_i in a single transaction.
     * Every class needs a public no-argument constructor; if creating one fails, the stack trace
     * is printed and that slot stays null.
     */
    private void initScenes(int container, Class... scenesClasses) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        mSceneList = new FragmentScene[scenesClasses.length];
        for (int i = 0; i < scenesClasses.length; i++) {
            // A recreated activity already holds its restored scenes under these tags, so they are
            // reused instead of being added again.
            mSceneList[i] = (FragmentScene) getSupportFragmentManager().findFragmentByTag("Scene_" + i);
            if (mSceneList[i] != null) {
                continue;
            }
            try {
                Constructor<?> cons = scenesClasses[i].getConstructor();
                FragmentScene scene = (FragmentScene) cons.newInstance();
                mSceneList[i] = scene;
                trans.add(container, scene, "Scene_" + i);
            } catch (java.lang.InstantiationException | IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        trans.commit();
    }
    
    private void initSceneFlipAnimations(int ... animIds) {
        // Each animation is loaded once and kept under its resource id, so the same Animation
        // object is reused on every flip.
        mFlipAnims = new SparseArray<>();
        for (int i = 0; i < animIds.length; i++) {
            int animId = animIds[i];
            Animation anim = AnimationUtils.loadAnimation(this, animId);
            mFlipAnims.append(animId, anim);
        }
    }

    /**
     * Negative flipDirection values select the next or previous scene and any other value is read
     * as a scene index, which is why both constants are below zero. The chosen scene gets the
     * animation's end listener, so it is enabled when the slide finishes.
     */
    public void setSceneFlipInAnim(int animId, int flipDirection){
        Animation anim = mFlipAnims.get(animId);
        switch (flipDirection) {
        case FLIP_DIRECTION_PREV:
            mSceneList[getPreviousSceneIndex()].linkSceneAnimation(anim);
            break;
        case FLIP_DIRECTION_NEXT:
            mSceneList[getNextSceneIndex()].linkSceneAnimation(anim);
            break;
        default:
            mSceneList[flipDirection].linkSceneAnimation(anim);
            break;
        }    
        mSceneFlipper.setInAnimation(anim);
    }
    
    public void setSceneFlipOutAnim(int animId){
        mSceneFlipper.setOutAnimation(mFlipAnims.get(animId));
    }
    
    
    /**
     * Animations are set first because setDisplayedChild plays them during the switch; the current
     * index is then read back from the flipper.
     */
    public void showNextScene() {
        setSceneFlipInAnim(R.anim.slide_in_right, FLIP_DIRECTION_NEXT);
        setSceneFlipOutAnim(R.anim.slide_out_left);      
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        int nextScene = getNextSceneIndex();
        mSceneFlipper.setDisplayedChild(nextScene);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();   
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }
    
    public void showPreviousScene() {
        setSceneFlipInAnim(R.anim.slide_in_left, FLIP_DIRECTION_PREV);
        setSceneFlipOutAnim(R.anim.slide_out_right);
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        int prevScene = getPreviousSceneIndex();
        mSceneFlipper.setDisplayedChild(prevScene);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }
    
    /**
     * Jumps to scene i, always sliding in from the left; i must be a valid index because it also
     * indexes mSceneList.
     */
    public void showSceneByIndex(int i) {
        setSceneFlipInAnim(R.anim.slide_in_left, i);
        setSceneFlipOutAnim(R.anim.slide_out_right);
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);
        mSceneFlipper.setDisplayedChild(i);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    /**
     * Wraps to the first scene after the last; with two scenes, 1 gives 0.
     */
    private int getNextSceneIndex() {
        return mCurrentSceneIndex != mSceneList.length - 1 ? mCurrentSceneIndex + 1 : 0;
    }

    /**
     * Wraps to the last scene before the first; with two scenes, 0 gives 1.
     */
    private int getPreviousSceneIndex() {
        return mCurrentSceneIndex != 0 ? mCurrentSceneIndex - 1 : mSceneList.length - 1;
    }

    /**
     * The true flag marks a hide caused by pausing, as opposed to a scene switch, which passes
     * false.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSceneList[mCurrentSceneIndex].disable();   
        mSceneList[mCurrentSceneIndex].onSceneHide(true);
        mAdLoader.onPause();
    }

    /**
     * No slide plays on resume, so the scene is enabled and told it has appeared here, in place of
     * the animation listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSceneList[mCurrentSceneIndex].onSceneShow(true);
        mSceneList[mCurrentSceneIndex].enable();
        mSceneList[mCurrentSceneIndex].onSceneAppear();
        mAdLoader.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        mAdLoader.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The current scene may consume the key by returning true; otherwise the first scene closes
     * the activity and any later one goes back a scene and asks the ad loader for an interstitial.
     */
    @Override
    public void onBackPressed() {
        if (!mSceneList[mCurrentSceneIndex].onBackPressed()) {
            switch (mCurrentSceneIndex) {
            case 0:
                finish();
                break;
            default:
                showPreviousScene();
                mAdLoader.showInterstitial();
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) // consume the menu key
            return true;
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Base class for the scenes; isEnabled starts true and is switched by the activity around
     * transitions, pause and resume.
     */
    public static class FragmentScene extends Fragment {

        protected SceneControllerActivity mActivity;
        private boolean isEnabled = true;

        public boolean isEnabled() {
            return isEnabled;
        }

        public void enable() {
            isEnabled = true;
        }

        public void disable() {
            isEnabled = false;
        }

        /**
         * mActivity is set only between onAttach and onDetach and is null otherwise.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mActivity = (SceneControllerActivity) activity;
        }

        @Override
        public void onViewCreated(final View v, Bundle savedInstanceState) {       
            // The listener waits for a layout with a non-zero size, removes itself so
            // onLayoutInflated runs once, and uses the older removal method below API 16.
            ViewTreeObserver vto = v.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()  {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if(v.getWidth() > 0 && v.getHeight() > 0) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        onLayoutInflated();
                    }
                }
            });
            // The root view consumes touches that reach it while the scene is enabled; while
            // disabled it returns false and lets them pass on.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isEnabled;
                }
            });
        }
        
        @Override
        public void onDetach() {
            super.onDetach();
            mActivity = null;
        }
        
        public void onLayoutInflated(){}

        public void onSceneShow(boolean isResuming) {}
        public void onSceneHide(boolean isPausing) {}
        public void onSceneAppear() {}

        /**
         * Shared by every animation linked to this scene; it detaches itself when the slide ends,
         * so the shared animation holds no listener until the next flip links one.
         */
        private Animation.AnimationListener mInAnimListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                FragmentScene.this.enable();
                FragmentScene.this.onSceneAppear();
            }
        };

        public void linkSceneAnimation(Animation anim) {
            anim.setAnimationListener(mInAnimListener);
        }
        public boolean onBackPressed() {
            return false;
        }
        public float getDimen(int dimenId) {
            return getResources().getDimension(dimenId);
        }
        /**
         * Looks up a view in this scene's layout, giving null before the view exists or after it
         * is gone.
         */
        public View findViewById(int viewId) {
            return getView() != null ? getView().findViewById(viewId) : null;
        }
    }
}
