/*
 * Runs a flashlight screen that switches a steady torch and an SOS light, opens the screen-light
 * and blink screens, and shows a native banner and an interstitial ad. onCreateView must run
 * first: it sets rootView, which onActivityCreated then uses to wire up every button. The torchOn
 * and sosOn flags are shared by the click listeners and start from whichever light service is
 * already running. The torch and SOS never run together: pressing one while the other is on sends
 * "Turn Off" to the other service, then presses the first again one second later.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrilia.studio.apps.caller.name.speaker.PrimeblinkLightPro;
import com.garrilia.studio.apps.caller.name.speaker.R;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.PrimeMyTorchLightServiceControler;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.PrimeScreenBrightnesshandlerPro;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.jzz_SOSLight_Service;

import java.util.ArrayList;
import java.util.List;

public class TorchLightFragment extends Fragment {
    /**
     * UI-side state for the two lights, set in onActivityCreated from running services and then
     * flipped only by the click listeners, so it can drift if a service stops by itself.
     */
    boolean torchOn = false, sosOn = false;
    ImageView sosLightView;
    View rootView = null;

    private final String tag = TorchLightFragment.class.getSimpleName();
    InterstitialAd interstitialAd;

    private NativeBannerAd nativeBannerAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdLayout;

    /**
     * Builds a banner from the ad unit id in resources and starts loading it; the view is filled
     * in asynchronously in onAdLoaded, not here.
     */
    private void loadBannerAd() {
        nativeBannerAd = new NativeBannerAd(getActivity(), getActivity().getResources().getString(R.string.facebookBanner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(tag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(tag, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(tag, "Native ad is loaded and ready to be displayed!");
                // Skip if the activity is gone or this is not the current ad
                if (getActivity() == null || getActivity().isFinishing() ||  nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                populateBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(tag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(tag, "Native ad impression logged!");
            }
        });

        nativeBannerAd.loadAd();

    }
    /**
     * Fills the activity's banner container with one inflated ad layout and binds the ad's text
     * fields to it.
     */
    private void populateBannerAd(NativeBannerAd nativeBannerAd) {
        // Releases any views bound earlier so the ad can be registered again below without old
        // bindings.
        nativeBannerAd.unregisterView();

        // Looked up on the activity rather than rootView, so the container must be in the
        // activity's layout.
        nativeAdContainer = getActivity().findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with attachToRoot false so the container's layout params apply, then added by
        // hand on the next line.
        nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdLayout);

        RelativeLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeBannerAd, true);
        // Index 0 puts the AdChoices view first among the container's children.
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and call-to-action button take ad clicks; the icon view is passed
        // separately as the ad's icon.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIconView, clickableViews);

    }

    /**
     * Scans the system's running-service list for a class-name match. Any exception, such as a
     * null activity, is swallowed and reported as not running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called once, in onActivityCreated; nothing here loads another ad after one is shown.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        final ImageView torchLight = rootView.findViewById(R.id.torchLight);
        sosLightView = rootView.findViewById(R.id.sosLight);
        ImageView screenLight = rootView.findViewById(R.id.screenLight);
        Button blink = rootView.findViewById(R.id.led_blink);
        // If the torch service is already running when the screen opens, the icon and flag are
        // restored to on.
        try {
            if (isServiceRunning(PrimeMyTorchLightServiceControler.class)) {
                torchLight.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
                torchOn = true;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        try {
            if (isServiceRunning(jzz_SOSLight_Service.class)) {
                sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_on));
                sosOn = true;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.adintertitial));
        interstitialAd.setAdListener(new AdListener() {
            // Closing the interstitial finishes the back navigation the user started, so the ad
            // only delays leaving the screen.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                getActivity().onBackPressed();
            }
        });
        loadInterstitialAd();


        ImageView back = rootView.findViewById(R.id.leftArrowTorch);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through the interstitial when one is ready; otherwise it leaves at
                // once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        torchLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Example: with SOS on, a torch press sets sosOn false, sends "Turn Off" to
                    // the SOS service and schedules a second torch press after 1000 ms.
                    if (sosOn) {
                        sosOn = false;
                        sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_off));
                        getActivity().startService(new Intent(getActivity(), jzz_SOSLight_Service.class).setAction("Turn Off"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                torchLight.callOnClick();
                            }
                        }, 1000);
                    }
                    // The torch toggles only while the SOS service is absent. On the first press
                    // just after a stop request this check is usually still true, so the delayed
                    // second press is what turns the torch on. If SOS is still running then, that
                    // press does nothing.
                    if (!isServiceRunning(jzz_SOSLight_Service.class)) {
                        if (torchOn) {
                            torchOn = false;
                            torchLight.setImageDrawable(getResources().getDrawable(R.drawable.power_off));

                            // The action string is the only command sent; the service's reaction
                            // to it is not checked here.
                            getActivity().startService(new Intent(getActivity(), PrimeMyTorchLightServiceControler.class).setAction("Turn Off"));

                        } else {
                            getActivity().startService(new Intent(getActivity(), PrimeMyTorchLightServiceControler.class).setAction("Turn On"));

                            torchOn = true;
                            // Flag and icon change right after the start request, without waiting
                            // for the service to confirm.
                            torchLight.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
                        }

                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }

            }
        });

        sosLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Mirror of the torch listener: a running torch is turned off first, and this
                    // view is pressed again after 1000 ms.
                    if (torchOn) {
                        torchOn = false;
                        torchLight.setImageDrawable(getResources().getDrawable(R.drawable.power_off));
                        getActivity().startService(new Intent(getActivity(), PrimeMyTorchLightServiceControler.class).setAction("Turn Off"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sosLightView.callOnClick();
                            }
                        }, 1000);

                    }
                    // SOS toggles only once the torch service is no longer in the running list.
                    if (!isServiceRunning(PrimeMyTorchLightServiceControler.class)) {
                        if (sosOn) {
                            sosOn = false;
                            sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_off));
                            getActivity().startService(new Intent(getActivity(), jzz_SOSLight_Service.class).setAction("Turn Off"));

                        } else {
                            getActivity().startService(new Intent(getActivity(), jzz_SOSLight_Service.class).setAction("Turn On"));

                            sosOn = true;
                            sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_on));


                        }

                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });

        screenLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the screen-brightness screen; exceptions are printed and the press is
                    // ignored.
                    startActivity(new Intent(getActivity(), PrimeScreenBrightnesshandlerPro.class));

                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });
        blink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the LED blink screen; exceptions are printed and the press is ignored.
                    startActivity(new Intent(getActivity(), PrimeblinkLightPro.class));

                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });

        // The root view must be focusable and focused to receive hardware key events in the
        // listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the key release is consumed and acted on; the press half returns false
                    // and passes through untouched.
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {

        // rootView is kept in a field because onActivityCreated reads every control from it.
        rootView = inflater.inflate(R.layout.jzz_torch_light_our, container, false);
        // The banner loads only for a live activity, since its listener and populateBannerAd need
        // getActivity().
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadBannerAd();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Destroys the banner before the fragment is torn down; it is null if the banner load
        // never started.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }
}
