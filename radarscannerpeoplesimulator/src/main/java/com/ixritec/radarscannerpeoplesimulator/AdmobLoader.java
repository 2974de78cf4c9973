/*
 * Wraps AdMob interstitial and banner ads behind one enable flag. loadAd does all setup only when
 * the flag is set and Google Play services report success. Otherwise every field stays null, and
 * the remaining methods skip their work because each one checks for null. onResume, onPause and
 * onDestroy pass lifecycle changes on to the banner. The interstitial can be shown right away or
 * after a delay, once it has loaded.
 */
package com.ixritec.radarscannerpeoplesimulator;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdmobLoader {
	public boolean isAdEnabled;

	
	public AdmobLoader(boolean isAdEnabled) {
		this.isAdEnabled = isAdEnabled;
	}
	
	private InterstitialAd mInterstitial;

	private AdView mAdView;

	private Handler mAdShow;

	/**
	 * ctx must be an Activity, because it is cast to find the banner view by ad_view_id. The
	 * method returns this, so the call can be chained after the constructor.
	 */
	public AdmobLoader loadAd(Context ctx, int ad_view_id, boolean showAtStart) {
        if (isAdEnabled && GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS) {

        	
            // Create the interstitial.
            mInterstitial = new InterstitialAd(ctx);
            mInterstitial.setAdUnitId(ctx.getString(R.string.ad_banner_id_interstitial));
            
            // Create an ad request.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            final AdRequest adRequest = adRequestBuilder.build();
            // After each close, a new interstitial is requested with the same request, so later
            // showInterstitial calls find a loaded ad.
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                  // Load the next interstitial.
                  mInterstitial.loadAd(adRequest);
                }
            });

            
            // Begin loading ads
            mInterstitial.loadAd(adRequest);

            // The first check comes after 4000 ms and then repeats every 2000 ms. Polling
            // continues as long as the ad is not loaded, until onDestroy removes the check.
            if (showAtStart) {
                // Show the interstitial after 4 seconds, retrying every 2 seconds until it is loaded
        		mAdShow = new Handler();
        		// Example: if the ad finishes loading at 5 s, the check at 4 s fails and reposts
        		// itself, and the check at 6 s shows the ad.
        		final Runnable runAd = new Runnable() {
        			public void run() {
        				if (mInterstitial.isLoaded()) {
        					mInterstitial.show();
        				} else {
        					mAdShow.postDelayed(this, 2000);
        				}
        			}
        		};
        		mAdShow.postDelayed(runAd, 4000);
            }

            // Create an ad.
            mAdView = (AdView) ((Activity)ctx).findViewById(ad_view_id);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errCode) {
                }
                
                @Override
                public void onAdLoaded() {
                    // Slides the banner up from one full height of its own below its place, over
                    // 400 ms; fill-after keeps it at the end position.
                    TranslateAnimation anim = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    anim.setDuration(400);
                    anim.setFillAfter(true);
                    mAdView.startAnimation(anim);

                }

            });
            // Begin loading ads.
            AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
            adRequestBannerBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
            mAdView.loadAd(adRequestBannerBuilder.build());
        }
        return this;
    }
	
    /**
     * Removing all callbacks stops runAd from reposting itself after the banner is destroyed.
     */
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdShow != null) {
            mAdShow.removeCallbacksAndMessages(null);
        }
    }
    
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * Each call uses a new Handler, so onDestroy does not remove these posts. The check for a
     * loaded ad happens when the delay ends, not when this is called.
     */
    public void showInterstitialDelayed(int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showInterstitial();
			}
		}, delay);
	}
	
	/**
	 * Does nothing if loadAd never created the interstitial or it has not finished loading.
	 */
	public void showInterstitial() {
		if (mInterstitial != null && mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
	}

	
}
