/*
 * Radar screen fragment: a ViewSwitcher starts on a colour chooser, and each of the three colour
 * buttons sets the RadarView colour and the matching circle image, flips to the radar page and
 * starts the scan. Back from the radar page stops the scan and returns to the chooser. On the
 * chooser, back is left to the host. The radar's bitmaps are freed on destroy.
 */
package com.ixritec.radarscannerpeoplesimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class FragmentGameScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {

	private ImageView mRadarCircle;
	private RadarView mRadar;

	private ViewSwitcher mSwitcher;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_game_scene, container, false);
		
		v.findViewById(R.id.but_back).setOnClickListener(this);
		v.findViewById(R.id.choose_radar_red).setOnClickListener(this);
		v.findViewById(R.id.choose_radar_blue).setOnClickListener(this);
		v.findViewById(R.id.choose_radar_green).setOnClickListener(this);

		// These fields are set only here, so onClick, onBackPressed and onDestroy assume the view
		// was created.
		mRadarCircle = (ImageView) v.findViewById(R.id.radar_circle);
		mRadar = (RadarView) v.findViewById(R.id.radar_view);
		mSwitcher = (ViewSwitcher) v.findViewById(R.id.switcher);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// In every colour case the colour is set before start(), and showNext expects the chooser
		// to be the displayed child.
		switch (viewId) {
		case R.id.but_back:
			mActivity.onBackPressed();
			break;
			
		case R.id.choose_radar_green:
			mRadar.setRadarColor(RadarView.RADAR_GREEN);
			
			mRadarCircle.setImageResource(R.drawable.radar_green);
			
			mSwitcher.showNext();
			mRadar.start();
			
			break;

		case R.id.choose_radar_red:
			mRadar.setRadarColor(RadarView.RADAR_RED);
			
			mRadarCircle.setImageResource(R.drawable.radar_red);
			
			mSwitcher.showNext();
			mRadar.start();
			
			break;
			
		case R.id.choose_radar_blue:
			mRadar.setRadarColor(RadarView.RADAR_BLUE);
			
			mRadarCircle.setImageResource(R.drawable.radar_blue);
			
			mSwitcher.showNext();
			mRadar.start();
			
			break;
		}		
	}

	@Override
	public boolean onBackPressed() {
		// Child 0 is the chooser; any other child means the radar page is showing, so the scan is
		// stopped and the press is consumed by returning true.
		if (mSwitcher.getDisplayedChild() != 0) {
			mRadar.stop();
			mSwitcher.setDisplayedChild(0);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy, and relies on mRadar having been set in onCreateView.
		mRadar.recycleBitmaps();
	}
}
