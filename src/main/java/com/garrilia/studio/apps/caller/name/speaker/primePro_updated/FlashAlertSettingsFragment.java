/*
 * Shows the flash alert settings: two switches stored as the booleans "flashAlertCaller" and
 * "flashAlertSMS" in the "SpeakCallerName" preferences, both on when never set. onCreateView
 * inflates the themed layout into flashSettingsView and requests a Facebook Audience Network
 * native ad, which showNativeAd draws once loaded and onDestroy releases. onActivityCreated wires
 * the switches and loads a Google Mobile Ads interstitial. Leaving by the arrow or the hardware
 * back key shows the interstitial when one is ready, and the ad's close callback then performs the
 * back navigation; otherwise navigation happens at once.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrilia.studio.apps.caller.name.speaker.R;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class FlashAlertSettingsFragment extends Fragment {

    /**
     * Root of the inflated layout, set in onCreateView before onActivityCreated searches it for
     * views.
     */
    View flashSettingsView;
    LinearLayout adContainer;
    /**
     * Created in onActivityCreated and read by both back handlers to decide whether to show an ad
     * before leaving.
     */
    InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    /**
     * Created once in onActivityCreated and shared by both switch listeners; each change is
     * applied immediately.
     */
    private SharedPreferences.Editor editor;

    private NativeAd nativeAd;
    private LinearLayout nativeAdView;

    /**
     * Sends a default request; isLoaded turns true only after it completes, so a back press before
     * that leaves without an ad.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Unregisters the ad from earlier views, adds a fresh native_ad_layout to the container, fills
     * its texts and registers title and call-to-action as the tappable parts.
     */
    private void showNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();

        adContainer = flashSettingsView.findViewById(R.id.ad_container_fb_settings);
        // Hidden until an ad arrives.
        adContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = null;
        if (getActivity() != null && !getActivity().isFinishing()) {
            inflater = LayoutInflater.from(getActivity());
        }
        if (inflater != null) {
            // attachToRoot false lets the container's layout params apply, and the view is added
            // explicitly next.
            nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
            adContainer.addView(nativeAdView);
        }

        LinearLayout adChoicesContainer = flashSettingsView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's slot, so the layout does not shift when the ad lacks a call
        // to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Requests a native ad with all media assets cached. The listener draws it only if the
     * activity is alive and the loaded ad is the one held in nativeAd.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getActivity(), getString(R.string.nativeAdvance));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("ad", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("ad", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Returns early for a stale or cleared request, which also skips the log
                    // below.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    // Inflate Native Ad into Container
                    showNativeAd(nativeAd);
                }
                Log.d("ad", "Native ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("ad", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("ad", "Native ad impression logged!");
            }
        });


        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        ImageView backButton = flashSettingsView.findViewById(R.id.leftArrowFlash);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitialAd field is assigned a few lines below in this method, before
                // any tap can be delivered. When an ad is ready, showing it defers navigation to
                // onAdClosed.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId (getString(R.string.adintertitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                getActivity().onBackPressed();
            }
        });

        // Requested once per onActivityCreated; after one ad is shown, no new one is requested
        // here.
        loadInterstitialAd();

        SwitchButton switchButtonCaller = flashSettingsView.findViewById(R.id.switchFlashAlertCaller);
        SwitchButton switchButtonSMS = flashSettingsView.findViewById(R.id.switchFlashAlertSMS);

        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        editor = prefs.edit();

        try {
            // Default true, so a switch stays on until the user turns it off. States are restored
            // before the listeners are attached, so restoring them neither writes preferences nor
            // shows toasts.
            if (prefs.getBoolean("flashAlertCaller", true)) {
                switchButtonCaller.setChecked(true);
            } else {
                switchButtonCaller.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (prefs.getBoolean("flashAlertSMS", true)) {
                switchButtonSMS.setChecked(true);
            } else {
                switchButtonSMS.setChecked(false);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Each toggle writes the new state at once and confirms it with a short toast.
        switchButtonCaller.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                try {
                    if (isChecked) {

                        editor.putBoolean("flashAlertCaller", true).apply();
                        Toast.makeText(getActivity(), "Caller Flash Alert Activated", Toast.LENGTH_SHORT).show();
                    } else {

                        editor.putBoolean("flashAlertCaller", false).apply();
                        Toast.makeText(getActivity(), "Caller Flash Alert Deactivated", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        switchButtonSMS.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                try {
                    if (isChecked) {
                        editor.putBoolean("flashAlertSMS", true).apply();
                        Toast.makeText(getActivity(), "SMS Flash Alert Activated", Toast.LENGTH_SHORT).show();

                    } else {
                        editor.putBoolean("flashAlertSMS", false).apply();
                        Toast.makeText(getActivity(), "SMS Flash Alert Deactivated", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        // The root must be focusable and hold focus for its OnKeyListener to receive key events.
        flashSettingsView.setFocusableInTouchMode(true);
        flashSettingsView.requestFocus();
        flashSettingsView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key acts and is consumed, so the back action runs
                // once; the press and every other key pass through unchanged.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            getActivity().onBackPressed();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setting Themes on Fragment
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.FlashAlertTheme);
        // The themed inflater applies FlashAlertTheme to this fragment's views only.
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);


        flashSettingsView = localInflater.inflate(R.layout.jzz_flash_settings, container, false);

        if (getActivity() != null && !getActivity().isFinishing()) {
            loadNativeAd();
        }

        return flashSettingsView;
    }

    @Override
    public void onDestroy() {
        // nativeAd stays null when onCreateView skipped the request because the activity was
        // finishing; otherwise the ad is destroyed so the SDK frees what it holds.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();

    }
}
