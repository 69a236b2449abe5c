/*
 * Hosts the camera fragment full screen, with a banner ad and an interstitial ad. When a picture
 * URI is ready, finishWithResult sets the result and closes the screen. If an interstitial has
 * loaded it is shown first, and closing that ad is what then finishes the activity.
 */
package com.brirotix.photo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brirotix.photo.CameraFragment;
import com.brirotix.photo.rd.R;

public class CameraActivity extends AppCompatActivity {

    InterstitialAd interstitialAd;


    /**
     * Sets up the interstitial ad and load a new ad.
     */
    public void setupInterstitialAd() {

        // The ad is requested as soon as the screen opens, so it has time to load before
        // finishWithResult checks isLoaded.
        interstitialAd = new InterstitialAd(getApplicationContext());

        interstitialAd.setAdUnitId(getString(R.string.google_ads_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        // Closing the ad finishes the activity, which completes the path finishWithResult takes
        // when an ad was shown.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
                overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.squarecamera__activity_camera);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, CameraFragment.newInstance(), "CameraFragment");
            transaction.commit();
        }

        loadBannerAd();
        setupInterstitialAd();
    }

    /**
     * Load the banner ad
     */
    public void loadBannerAd() {

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


    }

    /**
     * Handle the camera cancel button press.
     */
    public void onCancel(View v) {
        // Pops the fragment back stack rather than finishing the activity.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Finish the activity with a selected image URI.
     */
    public void finishWithResult(Uri croppedImageUri) {
        Intent intent = new Intent();
        intent.setData(croppedImageUri);
        // An activity embedded in a parent reports its result through that parent.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        // With no ad loaded, the activity finishes at once so the result is still delivered.
        if (interstitialAd.isLoaded()) {

            interstitialAd.show();
        } else {
            finish();
            overridePendingTransition(0, 0);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
