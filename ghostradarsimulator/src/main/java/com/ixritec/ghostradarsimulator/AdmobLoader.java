/*
 * Loads Google Mobile Ads for one activity: a banner that already sits in the activity's layout,
 * and an interstitial that reloads itself after each showing. Construct it with an enable flag,
 * then call loadAd once before anything else. Until loadAd has loaded ads, both ad fields stay
 * null and the lifecycle and show methods do nothing. The activity should forward onResume,
 * onPause and onDestroy so the banner follows its lifecycle.
 */
package com.ixritec.ghostradarsimulator;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdmobLoader {
    
    /**
     * Read only inside loadAd, so changing it after loading has no effect on ads already
     * requested.
     */
    public boolean isAdEnabled;
    private AdView mAdView;
    private InterstitialAd mInterstitial;

    public AdmobLoader(boolean enable){
        this.isAdEnabled = enable;
    }
    
    public AdmobLoader loadAd(Context context, int ad_view_id){ 
        // When ads are disabled or Play services report anything other than SUCCESS, nothing is
        // loaded and both fields stay null.
        if (isAdEnabled && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            mInterstitial = new InterstitialAd(context);
            mInterstitial.setAdUnitId(context.getString(R.string.ad_banner_id_interstitial));
            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            final AdRequest adRequest = adRequestBuilder.build();
            // Reloading with the same request when the ad closes keeps a fresh interstitial ready
            // for the next showInterstitial call.
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitial.loadAd(adRequest);
                }
            });
            mInterstitial.loadAd(adRequest);
            
            // The context must be an Activity whose content view already holds an AdView with this
            // id.
            mAdView = (AdView) ((Activity)context).findViewById(ad_view_id);          
            mAdView.setAdListener(new AdListener() {
                
                @Override
                public void onAdFailedToLoad(int errorCode) { }
                
                @Override
                public void onAdLoaded() {
                    // The Y offset runs from 1, the banner's own full height below its slot, to 0,
                    // so the banner slides up into place over 400 ms. setFillAfter keeps it at the
                    // end position.
                    TranslateAnimation anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0,
                            Animation.RELATIVE_TO_SELF,
                            0,
                            Animation.RELATIVE_TO_SELF,
                            1,
                            Animation.RELATIVE_TO_SELF,
                            0); 
                    anim.setDuration(400);
                    anim.setFillAfter(true);
                    mAdView.startAnimation(anim);          
                }
            });
            final AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder(); 
            mAdView.loadAd(adRequestBannerBuilder.build());
        }   
        // Returning this lets construction and loading be chained, as in new
        // AdmobLoader(true).loadAd(activity, id).
        return this;
    }
    
    /**
     * The null checks here and below cover loaders where loadAd was never called or skipped
     * loading.
     */
    protected void onDestroy() {
        if(mAdView != null){
            mAdView.destroy();
        }
    }
    
    
    public void onResume() {
        if(mAdView != null){
            mAdView.resume();
        }
    }
    public void onPause() {
        if(mAdView != null){
            mAdView.pause();
        }
    }
    
    
    /**
     * The Handler binds to the calling thread's Looper, so call this from such a thread, such as
     * the main thread. The time is in milliseconds. Readiness is checked when the delay ends, not
     * when this is posted.
     */
    public void showInterstitialDelayed(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, time);
    }
    
    public void showInterstitial() {
        // If the interstitial has not finished loading, the request is dropped and is not retried.
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
        } 
    }
    

}
