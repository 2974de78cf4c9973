/*
 * Runs a fixed list of scene fragments inside one view flipper and moves between them, with an ad
 * loader tied to the activity's lifecycle. onCreate builds the scenes, reuses any that were
 * restored by tag, and adds the rest to the flipper. The flipper's displayed child then picks
 * which scene gets back presses. If the scene doesn't handle back, the first scene finishes the
 * activity, and any other scene steps back and shows an interstitial.
 */
package com.ixritec.radarscannerpeoplesimulator;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.widget.ViewFlipper;

public class SceneControllerActivity extends ActionBarActivity {

	public FragmentScene[] mSceneList;
	public ViewFlipper mSceneFlipper;
	/**
	 * Kept equal to the flipper's displayed child and used to index mSceneList in onBackPressed;
	 * starts at 0.
	 */
	public int mCurrentSceneIndex;
	public AdmobLoader mAdLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scene_controller);

		mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);

		mAdLoader = new AdmobLoader(true).loadAd(this, R.id.down_ad_banner, true);

		mSceneList = new FragmentScene[] { new FragmentStartScene(), new FragmentGameScene() };
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mSceneList.length; i++) {
			// A recreated activity already holds its restored scenes under these tags, so they are
			// reused instead of being added again.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("Scene_" + i);
			if (restored != null) {
				mSceneList[i] = (FragmentScene) restored;
			} else {
				trans.add(R.id.scene_flipper, mSceneList[i], "Scene_" + i);
			}
		}
		trans.commit();
	}

	// The flipper wraps around at both ends.
	public void showNextScene() {
		mSceneFlipper.showNext();
		// Read back from the flipper, not incremented, so moving forward from the last of two
		// scenes gives 0.
		mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
	}

	public void showPreviousScene() {
		mSceneFlipper.showPrevious();
		mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
	}

	@Override
	public void onBackPressed() {
		// A scene returns true to consume back; the base FragmentScene returns false, so the
		// controller handles it.
		if (!mSceneList[mCurrentSceneIndex].onBackPressed()) {
			if (mCurrentSceneIndex == 0) {
				finish();
			} else {
				showPreviousScene();
				mAdLoader.showInterstitial();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdLoader.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdLoader.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdLoader.onDestroy();
	}

	public static class FragmentScene extends Fragment {

		/**
		 * Set only while attached and null after onDetach, so scenes must not use it outside that
		 * window.
		 */
		protected SceneControllerActivity mActivity;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mActivity = (SceneControllerActivity) activity;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			mActivity = null;
		}

		public boolean onBackPressed() {
			return false;
		}
	}
}
