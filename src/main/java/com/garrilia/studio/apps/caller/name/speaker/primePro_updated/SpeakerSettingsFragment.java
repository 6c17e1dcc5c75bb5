/*
 * Runs a settings screen for spoken output. It shows the stored speaking language, lets the user
 * tune speech rate and pitch against a live text-to-speech engine, and adjusts the ring, alarm,
 * notification and media volumes. onCreateView inflates the layout and starts a native ad load.
 * onActivityCreated then wires every control and reads the shared preferences file that holds the
 * rate, the pitch, their bar positions and the language code. Bar moves change the engine at once,
 * but rate and pitch reach storage only through the save button, and ring, alarm and notification
 * levels reach the system only through the volume save button. Back navigation passes through an
 * interstitial when one is loaded, and onDestroy releases the engine and the native ad.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the engine's init listener, so onInit runs once the engine created in
 * onActivityCreated is ready.
 */
public class SpeakerSettingsFragment extends Fragment implements TextToSpeech.OnInitListener {
    /**
     * Last rate and pitch set from the bars or by reset, in engine units where 1 is normal; the
     * pitch save button stores them.
     */
    float pitch;
    float speechRate;
    InterstitialAd interstitialAd;
    TextView selectedLanguageText;
    private TextToSpeech textToSpeech;
    View rootView = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;
    LinearLayout adContainer;
    /**
     * Shared by all four volume setup methods, and each one reassigns it, so after
     * onActivityCreated it holds the media bar.
     */
    private SeekBar volumeSeekBar = null;
    private AudioManager audioManager = null;
    /**
     * Pending stream levels staged by the bars; only the volume save button writes them to the
     * system.
     */
    private int ringtoneVolume = 0;
    private int alarmVolume = 0;
    private int notificationVolume = 0;
    /**
     * Set by the bar listeners and never cleared in this class, so once a bar has moved, each
     * later save rewrites its value.
     */
    boolean pitchChanged = false;
    boolean speedChanged = false;
    boolean alarmChanged = false;
    boolean notificationChanged = false;
    boolean ringtoneChanged = false;

    /**
     * Maps a stored two-letter code to a locale. Any other string, including the stored
     * placeholder "default", falls through to Locale.US, so "default" gives US English while "us"
     * gives plain English with no country.
     */
    private Locale toLocale(String lang) {
        Locale locale;
        switch (lang) {
            case "us":
                locale = Locale.ENGLISH;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            case "zh":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "de":
                locale = Locale.GERMANY;
                break;
            case "it":
                locale = Locale.ITALIAN;
                break;
            case "ja":
                locale = Locale.JAPANESE;
                break;

            // Codes that have no Locale constant are built from the bare language tag.
            case "hi":
                locale = new Locale("hi");
                break;
            case "ru":
                locale = new Locale("ru");
                break;
            case "tr":
                locale = new Locale("tr");
                break;
            case "pt":
                locale = new Locale("pt");
                break;
            default:
                locale = Locale.US;

        }
        return locale;
    }

    /**
     * Points the hardware volume keys at the ring stream and sizes the ring bar to that stream's
     * range and current level. Moves are only recorded; nothing reaches the system until the
     * volume save button. The progress is set before the new listener is attached, so the first
     * run fires no callback. On a rerun from reset, the earlier listener is still attached and
     * records the new level, setting the flag.
     */
    private void initRingtoneVolume() {
        getActivity().setVolumeControlStream(AudioManager.STREAM_RING);
        try {
            volumeSeekBar = rootView
                    .findViewById(R.id.seekBar_Ringtone);

            audioManager = (AudioManager) getActivity()
                    .getSystemService(Context.AUDIO_SERVICE);
            // Max and progress are in the stream's own volume steps, so bar positions map one to
            // one onto system levels.
            volumeSeekBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_RING));
            volumeSeekBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_RING));

            volumeSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {

                            // Only staged here; the value is applied in the volume save handler.
                            ringtoneVolume = progress;

                            ringtoneChanged = true;

                        }
                    });
        } catch (Exception e) {
            // A missing view or service is only logged, and the bar is left without a listener.
            e.printStackTrace();
        }
    }

    /**
     * Native Ad Code Starts form this point
     */

    private void showNativeAd(NativeAd nativeAd) {

        // Releases any views the ad was bound to before, so the binding at the end of this method
        // starts clean.
        nativeAd.unregisterView();

        // The container is made visible only once an ad has loaded.
        adContainer = rootView.findViewById(R.id.ad_container_fb_settings_main);
        adContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = null;
        // Inflation is skipped when the host activity is gone or finishing, since load callbacks
        // can arrive after the screen closes.
        if ((getActivity() != null) && !getActivity().isFinishing()) {
            inflater = LayoutInflater.from(getActivity());
        }


        if (inflater != null) {
            nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
            adContainer.addView(nativeAdView);
        }


        LinearLayout adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
        // The choices icon goes in at index 0 of its own container.
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);


        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);


        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());


        // Only the title and the action button react to taps; the media and icon views are passed
        // separately below.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);


        // Binds the inflated layout, media view and icon view to the ad so the library can track
        // impressions and clicks.
        nativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

    }

    /**
     * Same pattern as the ring bar, for the alarm stream. Each setup overrides the previous
     * setVolumeControlStream call, so only the last one called decides which stream the hardware
     * keys adjust.
     */
    private void initAlarmVolume() {

        getActivity().setVolumeControlStream(AudioManager.STREAM_ALARM);
        try {
            volumeSeekBar = rootView
                    .findViewById(R.id.seekBar_Alarm);

            audioManager = (AudioManager) getActivity()
                    .getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_ALARM));
            volumeSeekBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_ALARM));

            volumeSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {

                            alarmVolume = progress;
                            alarmChanged = true;

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern again for the notification stream: the bar only stages a level and sets
     * notificationChanged.
     */
    private void initNotificationVolume() {

        getActivity().setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        try {
            volumeSeekBar = rootView
                    .findViewById(R.id.seekBar_Notification);

            audioManager = (AudioManager) getActivity()
                    .getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
            volumeSeekBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_NOTIFICATION));

            volumeSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {

                            notificationVolume = progress;
                            notificationChanged = true;

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other three bars, this one sets the media stream level on every move, with no
     * save step.
     */
    private void initMediaVolume() {
        try {
            getActivity().setVolumeControlStream(AudioManager.STREAM_RING);
            volumeSeekBar = rootView
                    .findViewById(R.id.seekBar_media);

            audioManager = (AudioManager) getActivity()
                    .getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {

                            // Flag 0 means no system volume panel appears while dragging.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ad with the placement ID from resources and loads it asynchronously; the
     * listener renders it only while the screen is still alive.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getActivity(), getString(R.string.nativeAdvance));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("ad", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("ad", "Native ad is loaded and ready to be displayed!");
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    // A callback for an ad that is no longer the current field is ignored, so a
                    // stale load cannot render over a newer one.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    showNativeAd(nativeAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("ad", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("ad", "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("ad", "Native ad finished downloading all assets.");
            }
        });

        // Requests caching of all media assets together with the load.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }


    /**
     * Called once from onActivityCreated; isLoaded in the two back handlers decides whether the ad
     * is shown.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Closing the interstitial finishes the back navigation the ad interrupted, so both back
        // paths end in onBackPressed whether or not an ad showed.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.adintertitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                getActivity().onBackPressed();
            }
        });
        loadInterstitialAd();

        // The action bar is hidden first. If that throws, for example when there is no support
        // action bar, all three volume setups are skipped together.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            initRingtoneVolume();
            initAlarmVolume();
            initNotificationVolume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the language picker; onResume shows the chosen code when this screen comes back.
        TextView speakingLanguage = rootView.findViewById(R.id.speakingLang);
        speakingLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PrimeSelectSpeakingLang.class));

            }
        });
        // Preferences are loaded before the engine is created because onInit reads the stored
        // language code.
        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        textToSpeech = new TextToSpeech(getActivity(), this);
        // Runs last of the four volume setups, so volumeSeekBar and the key stream end up with the
        // values this method sets.
        initMediaVolume();
        final SeekBar pitchSeekBar = rootView.findViewById(R.id.seekBarPitch);
        Button testSpeak = rootView.findViewById(R.id.testSpeak);
        final SeekBar speedSeekBar = rootView.findViewById(R.id.seekBarSpeed);
        final LinearLayout volumeLayout = rootView.findViewById(R.id.hide_layout_volume_settings);
        final LinearLayout pitchLayout = rootView.findViewById(R.id.hide_layout_pitch_settings);
        final TextView volumeTv = rootView.findViewById(R.id.volume_setting_tv);
        final TextView pitchTv = rootView.findViewById(R.id.pitch_settings_tv);
        Button buttonSaveVolume = rootView.findViewById(R.id.btn_save_volume_settings);
        Button buttonSavePitch = rootView.findViewById(R.id.save_pitch_settings);
        Button resetDefaults = rootView.findViewById(R.id.reset_defaults);
        selectedLanguageText = rootView.findViewById(R.id.select_language_small_tv);
        // Shows the raw stored code, or the word default when none is stored.
        selectedLanguageText.setText(prefs.getString("speakingLocale", "default"));
        //TTS speed pitch

        speedSeekBar.setProgress(prefs.getInt("speedInt", 0));
        Log.e("Speed", "shared pref start" + prefs.getInt("speedInt", 0));
        pitchSeekBar.setProgress(prefs.getInt("pitchValueInt", 0));
        // The bars' listeners are not attached yet, so the saved rate and pitch go to the engine
        // here, as the announcers apply them.
        textToSpeech.setSpeechRate(prefs.getFloat("speed", 1));
        textToSpeech.setPitch(prefs.getFloat("pitch", 1));
        // Restores rate, pitch, language and three stream volumes to defaults, then collapses both
        // panels.
        resetDefaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Everything stored is cleared first, and the defaults below are written anew.
                    prefs.edit().clear().apply();
                    // The secure settings are percentages, 100 being normal; the default arguments
                    // apply only when a setting is absent.
                    pitch = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.TTS_DEFAULT_PITCH, 100) / 100f;
                    speechRate = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.TTS_DEFAULT_RATE, 100) / 100f;
                    prefsEditor.putFloat("speed", speechRate).apply();
                    prefsEditor.putFloat("pitch", pitch).apply();

                    textToSpeech.setSpeechRate(speechRate);
                    textToSpeech.setPitch(pitch);
                    // A rate of 1.5 gives progress 15. Because the listeners are attached by now,
                    // these setProgress calls fire them. That sets the changed flags and rewrites
                    // speechRate and pitch from progress: progress 0 yields 0.1.
                    speedSeekBar.setProgress((int) (speechRate * 10));
                    pitchSeekBar.setProgress((int) (pitch * 10));
                    // These are the same truncated positions given to the bars above, so a later
                    // start restores the bars to match.
                    prefsEditor.putInt("speedInt", (int) (speechRate * 10)).apply();
                    prefsEditor.putInt("pitchValueInt", (int) (pitch * 10)).apply();
                    pitchLayout.setVisibility(View.GONE);
                    volumeLayout.setVisibility(View.GONE);
                    // The language returns to the placeholder code, which toLocale maps to
                    // Locale.US.
                    prefsEditor.putString("speakingLocale", "default").apply();
                    textToSpeech.setLanguage(toLocale("default"));
                    audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // 40 percent of each stream's range.
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * 40 / 100, 0);
                    // With a maximum of 7 steps, 7 * 40 / 100 truncates to 2.
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 40 / 100, 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * 40 / 100, 0);
                    try {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                        // Rebuilding the bars reads the new levels back into them and replaces
                        // their listeners.
                        initRingtoneVolume();
                        initAlarmVolume();
                        initNotificationVolume();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    Toast.makeText(getActivity(), "Reset Successful", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Writes rate and pitch only for bars moved since the screen opened, each together with
        // its bar position. A pitch of 0.1 from position 0 is stored as position 1, because 0.1 *
        // 10 truncates to 1, so the bar reopens one step up.
        buttonSavePitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pitchLayout.setVisibility(View.GONE);
                // Stored on every save, whether or not anything changed.
                prefsEditor.putString("yeskaka", "hahahakiki").apply();

                if (pitchChanged) {
                    prefsEditor.putFloat("pitch", pitch).apply();

                    prefsEditor.putInt("pitchValueInt", (int) (pitch * 10)).apply();

                }
                if (speedChanged) {
                    prefsEditor.putFloat("speed", speechRate).apply();

                    prefsEditor.putInt("speedInt", (int) (speechRate * 10)).apply();

                }

                Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();


            }
        });

        // Applies only the staged streams, with no flags, so no volume panel appears.
        buttonSaveVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ringtoneChanged) {
                    // audioManager is fetched again only here. When the ring bar was not moved,
                    // the alarm and notification branches use the value left by the setup methods.
                    audioManager = (AudioManager) getActivity().getSystemService(
                            Context.AUDIO_SERVICE);

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_RING, ringtoneVolume, 0);
                }
                if (alarmChanged) {
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_ALARM, alarmVolume, 0);
                }
                if (notificationChanged) {
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_NOTIFICATION, notificationVolume, 0);
                }

                Toast.makeText(getActivity(), "Settings Saved", Toast.LENGTH_SHORT).show();
                volumeLayout.setVisibility(View.GONE);
            }
        });

        // Shows the interstitial when one is ready; its close listener then performs the back
        // press.
        ImageView backButton = rootView.findViewById(R.id.leftArrowSettings);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        volumeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is also false when an ancestor is hidden, in which case the tap opens
                // the panel.
                if (volumeLayout.isShown()) {
                    volumeLayout.setVisibility(View.GONE);
                    volumeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_jamni_24dp, 0);
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);
                    volumeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_jamni, 0);
                }
            }
        });
        pitchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pitchLayout.isShown()) {
                    pitchLayout.setVisibility(View.GONE);
                    pitchTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_jamni_24dp, 0);
                } else {
                    pitchLayout.setVisibility(View.VISIBLE);
                    pitchTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_jamni, 0);
                }
            }
        });
        testSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // QUEUE_FLUSH drops any sample still playing, so each tap restarts it with the
                    // current rate and pitch.
                    textToSpeech.speak("hello welcome to acme ", TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Maps the position to a rate in tenths, lifting 0 to 0.1: position 15 gives 1.5, and
        // position 0 gives 0.1. The listener also fires for setProgress calls made in code, as in
        // reset.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    speedChanged = true;
                    if (progress == 0) {
                        speechRate = 0.1f;
                        textToSpeech.setSpeechRate(speechRate);
                    } else {
                        speechRate = (float) progress / 10;
                        textToSpeech.setSpeechRate(speechRate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The root view must hold focus to receive key events, so the listener below can see the
        // back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is acted on at key release and consumed; the key-down event and all other
                // keys return false and go to the default handling.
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
        // Same mapping as the speed bar: position 12 gives pitch 1.2, and position 0 gives 0.1.
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {

                    pitchChanged = true;
                    if (progress == 0) {
                        pitch = 0.1f;
                        textToSpeech.setPitch(pitch);
                    } else {
                        pitch = (float) progress / 10;
                        textToSpeech.setPitch(pitch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated here so that rootView is set before onActivityCreated, which runs
        // after this method, looks up its views.
        rootView = inflater.inflate(R.layout.jzz_option_menu_set, container, false);
        if ((getActivity() != null) && !(getActivity().isFinishing())) {
            // The ad load starts early so the ad can arrive while the rest of the screen is being
            // wired.
            loadNativeAd();
        }
        return rootView;

    }

    /**
     * Stops any speech and shuts down the engine. An exception there is logged and super.onDestroy
     * is not reached, but the native ad is still destroyed afterwards.
     */
    @Override
    public void onDestroy() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }


    }

    @Override
    public void onInit(int status) {
        // The language is applied only after a successful init; on failure the engine keeps its
        // own default.
        if (status == TextToSpeech.SUCCESS) {
            try {
                Log.i("change", "onInit: " + status + prefs.getString("speakingLocale", "default"));

                // Reads the code chosen in the picker; unknown or absent codes become Locale.US
                // through toLocale.
                textToSpeech.setLanguage(toLocale(prefs.getString("speakingLocale", "default")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs each time the screen comes back, for example from the language picker, so the label
     * shows the latest stored code.
     */
    @Override
    public void onResume() {
        selectedLanguageText.setText(prefs.getString("speakingLocale", "default"));
        super.onResume();
    }
}
