/*
 * Shows the SMS-announcement settings screen, stores each choice in the "SpeakCallerName" shared
 * preferences, and lets the user try out a spoken prefix. onCreateView starts a native ad request,
 * then inflates the themed layout into rootView, which onActivityCreated and showNativeAd both
 * read. onActivityCreated loads each switch from its preference key, attaches listeners that write
 * that key back, and creates the TextToSpeech engine, whose onInit callback picks a voice locale.
 * The ad listener calls showNativeAd only for the current ad while the activity is still alive,
 * and the destroy callbacks stop the speech engine and release the ad.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.garrilia.studio.apps.caller.name.speaker.R;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own TextToSpeech init listener, so onInit runs on this instance once the engine
 * built in onActivityCreated is ready.
 */
public class SmsSettingsFragment extends Fragment implements TextToSpeech.OnInitListener {
    LinearLayout adContainer;
    Button testPrefixButton,savePrefixButton;
    EditText prefixEditText;
    /**
     * The most recent ad request; the load callback compares the ad it receives against this field
     * to drop results from a replaced request.
     */
    private NativeAd nativeAd;
    private LinearLayout adView;
    /**
     * Assigned in onCreateView; every findViewById in onActivityCreated and showNativeAd goes
     * through it, so neither can run before the layout is inflated.
     */
    View rootView=  null;
    /**
     * A single editor slot that every listener reassigns with prefs.edit() before writing, so no
     * editor is kept across separate changes.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private TextToSpeech tts;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the host is an AppCompatActivity that has a support action bar; the bar is
        // hidden while this screen is shown.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.hide();

    SwitchButton callSwitch = rootView.findViewById(R.id.switchSmsSender);
        SwitchButton announceSilentMode =  rootView.findViewById(R.id.silent_mode_announce_sms);
        SwitchButton announceVibrateMode =  rootView.findViewById(R.id.announce_vibrate_mode_sms);
        SwitchButton announceDelay =  rootView.findViewById(R.id.announce_delay_sms);
        SwitchButton announceRepeat =  rootView.findViewById(R.id.announce_repeat_sms);
        SwitchButton inCallDisable =  rootView.findViewById(R.id.speak_during_call_sms);
        SwitchButton smsContent =  rootView.findViewById(R.id.smscontent);

        // prefs must be assigned before the TextToSpeech engine is created further down, because
        // onInit reads the locale key from it.
        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        final AppCompatSpinner spinner = rootView.findViewById(R.id.spinner);
        // The master SMS switch and the in-call switch default to on when the key is missing,
        // while every other switch defaults to off.
        callSwitch.setChecked(prefs.getBoolean("sms", true));
        announceSilentMode.setChecked(prefs.getBoolean("AnnouncewhileSilentModeSms", false));
        announceVibrateMode.setChecked(prefs.getBoolean("AnnouncewhileVibrateModeSms", false));
        announceDelay.setChecked(prefs.getBoolean("AnnounceDelaySms", false));
        announceRepeat.setChecked(prefs.getBoolean("AnnounceRepeatSms", false));
        inCallDisable.setChecked(prefs.getBoolean("AnnounceInCallSmsDisable", true));
        smsContent.setChecked(prefs.getBoolean("smscontent", false));
        // Choices "1" to "6" map to positions 0 to 5, so a stored repeat count is always the
        // position plus one.
        List<String> categories = new ArrayList<>();
        categories.add("1");
        categories.add("2");
        categories.add("3");
        categories.add("4");
        categories.add("5");
        categories.add("6");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefsEditor = prefs.edit();
                // The count comes from the position, for example choosing "4" sits at position 3
                // and stores 4 under SmsRepeatTimes.
                prefsEditor.putInt("SmsRepeatTimes", spinner.getSelectedItemPosition() + 1).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Each switch listener follows one pattern: take a fresh editor, write the new boolean
        // under the switch's key, and show a toast naming the new state.
        callSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("sms", true).apply();
                    Toast.makeText(getActivity(), "Speak on Sms Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("sms", false).apply();
                    Toast.makeText(getActivity(), "Speak on Sms Deactivated", Toast.LENGTH_SHORT).show();
                }
                // Runs after the branch has already applied the boolean, so it commits the same
                // editor a second time with nothing new in it.
                prefsEditor.apply();
            }
        });

        // Controls the "smscontent" key, which starts off by default in the read at the top.
        smsContent.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("smscontent", true).apply();
                    Toast.makeText(getActivity(), "Activated", Toast.LENGTH_SHORT).show();

                } else {
                    prefsEditor.putBoolean("smscontent", false).apply();
                    Toast.makeText(getActivity(), "Deactivated", Toast.LENGTH_SHORT).show();

                }
                prefsEditor.apply();
            }
        });
        // The silent-mode and vibrate-mode switches write the separate keys
        // AnnouncewhileSilentModeSms and AnnouncewhileVibrateModeSms.
        announceSilentMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {

                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnouncewhileSilentModeSms", true).apply();
                    Toast.makeText(getActivity(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnouncewhileSilentModeSms", false).apply();
                    Toast.makeText(getActivity(), "Speak on Silent Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });
        announceVibrateMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnouncewhileVibrateModeSms", true).apply();
                    Toast.makeText(getActivity(), "Speak in Vibrate Mode Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnouncewhileVibrateModeSms", false).apply();
                    Toast.makeText(getActivity(), "Speak in Vibrate Mode Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });
        announceDelay.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnounceDelaySms", true).apply();
                    Toast.makeText(getActivity(), "Announce Delay Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnounceDelaySms", false).apply();
                    Toast.makeText(getActivity(), "Announce Delay Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });
        // The repeat-count row is shown only while the repeat switch is on.
        final LinearLayout repeatTimesLayout = rootView.findViewById(R.id.repeat_times_layout);

        // Runs after the switch state has been loaded from prefs, so a saved "on" reopens the
        // screen with the count row visible.
        if (announceRepeat.isChecked()) {
            // Stored count minus one gives the spinner position, for example a saved 3 selects
            // position 2; when nothing is saved the default of 1 selects the first entry.
            spinner.setSelection(prefs.getInt("SmsRepeatTimes", 1) - 1);
            repeatTimesLayout.setVisibility(View.VISIBLE);
        }

        // Turning repeat on restores the saved count into the spinner and shows the row; turning
        // it off only hides the row and leaves SmsRepeatTimes as it was.
        announceRepeat.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnounceRepeatSms", true).apply();
                    spinner.setSelection(prefs.getInt("SmsRepeatTimes", 1) - 1);
                    repeatTimesLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Announcing Repeat Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnounceRepeatSms", false).apply();
                    repeatTimesLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Announcing Repeat Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });
        // The in-call switch defaults to on and writes AnnounceInCallSmsDisable.
        inCallDisable.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {

                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnounceInCallSmsDisable", true).apply();
                    Toast.makeText(getActivity(), "Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnounceInCallSmsDisable", false).apply();
                    Toast.makeText(getActivity(), "Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });
        // The prefix header, its arrow label and the hidden button row make up a collapsible
        // section for the spoken prefix.
        final LinearLayout layoutPrefixSms = rootView.findViewById(R.id.layout_sms_prefix);
        final TextView textViewSmsShowMore = rootView.findViewById(R.id.image_tv_sms);
        final LinearLayout buttonLayoutSms = rootView.findViewById(R.id.button_layout_sms);
        ImageView backButton = rootView.findViewById(R.id.leftArrowSms);
        // Sends the back arrow to the activity's back handling, so leaving this screen works like
        // the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();

            }
        });

        prefixEditText = rootView.findViewById(R.id.prefix_ET_sms);
        testPrefixButton = rootView.findViewById(R.id.test_prefix_btn_sms);
        savePrefixButton = rootView.findViewById(R.id.save_prefix_btn_sms);
        // Fills the field with the saved prefix, and an absent key passes null as the default.
        prefixEditText.setText(prefs.getString("prefixTextSms", null));
        // Passing this as listener sends the engine's ready status to onInit, and a failure here
        // is only printed, which leaves tts null.
        try {
            tts = new TextToSpeech(getActivity(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Toggles the button row, swapping the arrow between up and right so the icon matches
        // whether the row is showing.
        layoutPrefixSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!buttonLayoutSms.isShown()) {
                    buttonLayoutSms.setVisibility(View.VISIBLE);
                    textViewSmsShowMore.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_up_green,0);
                } else {
                    buttonLayoutSms.setVisibility(View.GONE);
                    textViewSmsShowMore.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_right_green,0);
                }
            }
        });


        // Speaks what is typed without saving it, so the user can hear a prefix before committing
        // to it.
        testPrefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = prefixEditText.getText().toString();
                speakText(text);
            }
        });

        // Stores the field text under prefixTextSms and collapses the button row, but leaves the
        // arrow icon as it was.
        savePrefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor = prefs.edit();
                prefsEditor.putString("prefixTextSms", prefixEditText.getText().toString());
                prefsEditor.apply();
                buttonLayoutSms.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Saved Succesfully", Toast.LENGTH_SHORT).show();

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wraps the activity in the SmsNameTheme style so views inflated through localInflater
        // take that theme, not the activity's own.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.SmsNameTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        // The ad request starts before the layout exists, while the listener's display code later
        // depends on rootView being set.
        if (getActivity() != null && !getActivity().isFinishing()) {
        loadNativeAd();
        }

         // Inflated with attachToRoot false because the fragment manager adds the returned view to
         // the container itself.
         rootView = localInflater.inflate(R.layout.jzz_speak_sms_set, container, false);

        return rootView;


    }

    /**
     * Stops any speech in progress and shuts the engine down, then releases the native ad;
     * exceptions thrown in the try block are only printed.
     */
    @Override
    public void onDestroy() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ad release sits outside the try, so it runs even when stopping the speech engine throws.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
    /**
     * Also shuts the speech engine down when the view is torn down, so the test button cannot
     * speak again until onActivityCreated builds a new engine.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the language only when the engine reports SUCCESS; on any other status the engine
     * keeps its default language.
     */
    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            try {
                // The saved locale code defaults to "Default", which matches no case in toLocale
                // and so resolves to Locale.US.
                tts.setLanguage(toLocale(prefs.getString("speakingLocale", "Default")));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Empty input gets a toast instead of speech; otherwise the fixed sample sentence is appended
     * straight after the typed text and spoken.
     */
    private void speakText(String text) {
        if (text.isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // QUEUE_FLUSH drops anything still queued, so pressing test repeatedly restarts
                // speech rather than stacking it; a null engine throws here and is caught below.
                tts.speak(text + "You have a message from Nova ", TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a saved short code into a Locale, and any code not listed falls to the default case.
     */
    private Locale toLocale(String localeString) {
        switch (localeString) {
            case "de":
                // This and the Chinese case carry a country as well as a language, while the other
                // listed codes set only a language.
                return Locale.GERMANY;
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "fr":
                return Locale.FRENCH;
            case "it":
                return Locale.ITALIAN;
            case "ja":
                return Locale.JAPANESE;
            case "us":
                // "us" maps to language-only English, unlike the unmatched default below, which
                // returns English with the US country.
                return Locale.ENGLISH;
            case "hi":
                return new Locale("hi", "");
            case "pt":
                return new Locale("pt", "");
            case "tr":
                return new Locale("tr", "");
            case "ru":
                return new Locale("ru", "");
            default:
                return Locale.US;
        }
    }

    /**
     * Replaces any earlier request, sets up the listener that shows the ad once it loads, and then
     * starts loading.
     */
    private void loadNativeAd() {
        // Destroying the previous ad first frees its resources, and the identity check in
        // onAdLoaded then ignores any late result from it.
        if (nativeAd != null) nativeAd.destroy();
        // The placement id comes from the nativeAdvance string resource.
        nativeAd = new NativeAd(getActivity(), getString(R.string.nativeAdvance));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("ad", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("ad", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("ad", "Native ad is loaded and ready to be displayed!");
                // Skips display when the fragment has no activity or the activity is finishing,
                // since display inflates views from that activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;

                }
                // Ignore an ad that is no longer the current one.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                showNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("ad", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("ad", "Native ad impression logged!");
            }
        });

        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Fills the ad container from the loaded ad's metadata and registers the views that respond to
     * taps.
     */
    private void showNativeAd(NativeAd nativeAd) {

        // Unregisters earlier views first so the ad can be registered against the newly inflated
        // layout below.
        nativeAd.unregisterView();

        // The container is made visible only here, so it stays hidden until an ad has actually
        // loaded.
        adContainer = rootView.findViewById(R.id.ad_container_fb_SMS);
        adContainer.setVisibility(View.VISIBLE);
        // Add the Ad view into the ad container.

        LayoutInflater inflater = null;
        // The inflater stays null when the activity is gone, and then no new ad layout is added.
        if (getActivity() != null && !getActivity().isFinishing()) {
            inflater = LayoutInflater.from(getActivity());
        }
        // Inflate the Ad view.

        if (inflater != null) {
            // Inflated without attaching so it can be added explicitly to the container on the
            // next line.
            adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
            adContainer.addView(adView);

        }
        LinearLayout adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);

        // The AdChoices view goes in at index 0 of its container, ahead of any children already
        // there.
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView,0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and call-to-action button are passed as clickable; the media view and
        // icon are passed separately to registerViewForInteraction.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

    }
}
