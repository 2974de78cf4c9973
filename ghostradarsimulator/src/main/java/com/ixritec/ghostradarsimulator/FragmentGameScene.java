/*
 * Runs the game scene as a ViewSwitcher with two steps: a colour chooser as child 0, then the
 * running radar. Tapping a colour sets the radar's colour and the matching circle image, flips to
 * the next child and starts the radar. Back from the radar stops it and returns to the chooser.
 * Back from the chooser goes to the activity. Radar bitmaps are freed when the fragment is
 * destroyed.
 */
package com.ixritec.ghostradarsimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class FragmentGameScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {

    private ViewSwitcher mSwitcher;
    private RadarView mRadar;
    private ImageView mRadarCircle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View v = inflater.inflate(R.layout.layout_game_scene, container, false);

        v.findViewById(R.id.but_back).setOnClickListener(this);
        v.findViewById(R.id.choose_radar_red).setOnClickListener(this);
        v.findViewById(R.id.choose_radar_blue).setOnClickListener(this);
        v.findViewById(R.id.choose_radar_green).setOnClickListener(this);
        mRadarCircle = (ImageView)v.findViewById(R.id.radar_circle);
        mRadar = (RadarView)v.findViewById(R.id.radar_view);
        mSwitcher = (ViewSwitcher)v.findViewById(R.id.switcher);
        return v;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;
            case R.id.choose_radar_red:
                mRadar.setRadarColor(RadarView.RADAR_RED);
                mRadarCircle.setImageResource(R.drawable.radar_red);
                // showNext moves from the chooser (child 0) to the radar. The three colour cases
                // run the same four steps and differ only in the colour constant and the circle
                // drawable.
                mSwitcher.showNext();
                mRadar.start();
                break;
            case R.id.choose_radar_blue:
                mRadar.setRadarColor(RadarView.RADAR_BLUE);
                mRadarCircle.setImageResource(R.drawable.radar_blue);
                mSwitcher.showNext();
                mRadar.start();
                break;
            case R.id.choose_radar_green:
                mRadar.setRadarColor(RadarView.RADAR_GREEN);
                mRadarCircle.setImageResource(R.drawable.radar_green);
                mSwitcher.showNext();
                mRadar.start();
                break;
        }        
    }
    
    /**
     * Returns true only when it handled the press by leaving the radar. The radar is stopped
     * before switching back so it does not keep running behind the chooser.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if(mSwitcher.getDisplayedChild() != 0){
            mRadar.stop();
            mSwitcher.setDisplayedChild(0);
            result = true;
        }
        return  result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the radar's bitmaps are released, so the view must not be started or drawn
        // again.
        mRadar.recycleBitmaps();
    }

}
