/*
 * First scene fragment: it inflates the start layout and, when its start button is tapped, asks
 * the hosting activity to flip to the next scene.
 */
package com.ixritec.ghostradarsimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scene 0. Its only button moves on to the game scene.
 */
public class FragmentStartScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_start_scene, container, false);
        v.findViewById(R.id.but_start).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // With the scene list in its current order, next from scene 0 is the game scene.
        mActivity.showNextScene();
    }
}
