/*
 * Settings screen for spoken caller announcements. onCreateView inflates a themed layout and
 * starts a native ad request. onActivityCreated then binds six switches and a prefix editor to the
 * "SpeakCallerName" shared preferences: each switch writes its key as soon as it is toggled, and
 * the prefix panel can either speak the typed prefix through a TextToSpeech engine or save it. The
 * speech engine is built in onActivityCreated and onResume and released in onPause and
 * onDestroyView, and onInit applies the stored locale to whichever engine was just built. rootView
 * must be set by onCreateView before onActivityCreated or the ad binding reads it.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.facebook.ads.AdListener;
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
 * The fragment is the TextToSpeech init callback: it is passed as `this` each time an engine is
 * constructed, so onInit below runs once per engine instance.
 */
public class CallerNameFragment extends Fragment implements TextToSpeech.OnInitListener, AdListener {

    EditText prefixEditText;
    Button testPrefixButton;
    Button savePrefixButton;
    LinearLayout adContainer;
    /**
     * Set to null by onPause and rebuilt by onResume, so its identity changes across pause/resume
     * cycles.
     */
    private TextToSpeech tts;
    /**
     * Assigned in onActivityCreated before the first engine is built, because onInit reads it to
     * pick the language.
     */
    private SharedPreferences prefs;
    /**
     * Shared by every handler, but each handler replaces it with a fresh edit() before writing.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * The ad currently being loaded or shown; the load callback compares against it to ignore
     * replaced ads.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;
    /**
     * Set in onCreateView and used afterwards by onActivityCreated and bindNativeAd to look up
     * child views.
     */
    View rootView = null;

    /**
     * Destroys any previous ad first so only one request is alive, then builds a new one from the
     * nativeAdvance string resource and attaches a listener that binds it once loaded.
     */
    private void loadNativeAd() {
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = new NativeAd(getActivity(), getString(R.string.nativeAdvance));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("ad", "Native ad is loaded and ready to be displayed!");
                // The load can finish after the user has left the screen; binding then would
                // inflate views for a finishing activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A late callback from an ad that has since been replaced or destroyed is dropped,
                // so only the current field value is ever bound.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                bindNativeAd(nativeAd);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("ad", "Native ad failed to load: " + adError.getErrorMessage());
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
                Log.e("ad", "Native ad finished downloading all assets.");
            }
        });
        // MediaCacheFlag.ALL asks the SDK to fetch all of the ad's media, which is why
        // onMediaDownloaded can fire after onAdLoaded.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);


    }

    /**
     * Clears any earlier view registration for this ad, inflates native_ad_layout into the ad
     * container, adds the AdChoices control, fills the text fields from the ad, and finally
     * registers the views so the SDK can track impressions and clicks.
     */
    private void bindNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        adContainer = rootView.findViewById(R.id.ad_container_fb_native);
        adContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = null;
        if (getActivity() != null && !getActivity().isFinishing()) {
            inflater = LayoutInflater.from(getActivity());
        }
        if (inflater != null) {
            // Inflated with attachToRoot false and then added explicitly, so the container's
            // layout params are applied without attaching twice.
            nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
            adContainer.addView(nativeAdView);
        }

        LinearLayout adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        // Index 0 places the AdChoices control before any existing children of its container.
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
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are passed as clickable; other fields such
        // as the body are not in this list.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    /**
     * An empty prefix shows a toast instead of speaking. Otherwise a fixed sample sentence is
     * appended, e.g. "Hello" becomes "Hello alex is calling you"; QUEUE_FLUSH drops anything still
     * being spoken, so repeated taps restart the phrase. Any exception from the engine is logged
     * and the tap has no other effect.
     */
    private void speakCallerName(String callerPrefix) {
        if (callerPrefix.isEmpty()) {
            Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT).show();
        } else
            try {
                tts.speak(callerPrefix + " alex is calling you", TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Maps a short stored code to a Locale: six codes are recognised, and any other value,
     * including the "Default" fallback used by onInit, takes the device's configured locale. "ja"
     * maps to a language-only locale, while the other five codes carry a country.
     */
    private Locale localeFromCode(String speakingLocale) {
        Locale locale;

        if (speakingLocale.equals("de"))
            locale = Locale.GERMANY;
        else if (speakingLocale.equals("zh"))
            locale = Locale.CHINA;
        else if (speakingLocale.equals("fr"))
            locale = Locale.FRANCE;
        else if (speakingLocale.equals("it"))
            locale = Locale.ITALY;
        else if (speakingLocale.equals("ja"))
            locale = Locale.JAPANESE;
        else if (speakingLocale.equals("us"))
            locale = Locale.US;
        else
            try {
                // If reading the configuration throws IllegalArgumentException, English is used
                // instead.
                locale = getResources().getConfiguration().locale;
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
                locale = Locale.ENGLISH;
            }
        return locale;
    }

    /**
     * Requires rootView from onCreateView, and the host must be an AppCompatActivity with a
     * support action bar, since the cast and the hide call run unguarded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        SwitchButton speakCallerNameSwitch = rootView.findViewById(R.id.switch1);
        SwitchButton announceSilentMode = rootView.findViewById(R.id.silent_mode_announce);
        SwitchButton announceVibrateMode = rootView.findViewById(R.id.announce_vibrate_mode);
        SwitchButton announceDelay = rootView.findViewById(R.id.announce_delay);
        SwitchButton announceRepeat = rootView.findViewById(R.id.announce_repeat);
        SwitchButton announceSpeakDuringCall = rootView.findViewById(R.id.speak_during_call);
        // prefs must be set here, before the engine is created further down, because onInit reads
        // it.
        prefs = getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

        // Checked states are restored before any listener is attached, so loading them fires no
        // write or toast. Keys never written fall back to these defaults: "call" and
        // "AnnounceRepeat" start on, the other four off.
        speakCallerNameSwitch.setChecked(prefs.getBoolean("call", true));
        announceSilentMode.setChecked(prefs.getBoolean("AnnouncewhileSilentMode", false));
        announceVibrateMode.setChecked(prefs.getBoolean("AnnouncewhileVibrateMode", false));
        announceDelay.setChecked(prefs.getBoolean("AnnounceDelay", false));
        announceRepeat.setChecked(prefs.getBoolean("AnnounceRepeat", true));
        announceSpeakDuringCall.setChecked(prefs.getBoolean("AnnounceInCall", false));

        // Each switch follows the same pattern: take a fresh editor, write its boolean key for the
        // new state, and show an activated/deactivated toast.
        speakCallerNameSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("call", true).apply();
                    Toast.makeText(getActivity(), "Speak on Call Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("call", false).apply();
                    Toast.makeText(getActivity(), "Speak on Call Deactivated", Toast.LENGTH_SHORT).show();

                }
                prefsEditor.apply();
            }
        });

        announceSilentMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnouncewhileSilentMode", true).apply();
                    Toast.makeText(getActivity(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnouncewhileSilentMode", false).apply();
                    Toast.makeText(getActivity(), "Speak on Silent Deactivated", Toast.LENGTH_SHORT).show();

                }
                prefsEditor.apply();
            }
        });

        announceVibrateMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnouncewhileVibrateMode", true).apply();
                    Toast.makeText(getActivity(), "Speak in Vibrate Mode Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnouncewhileVibrateMode", false).apply();
                    Toast.makeText(getActivity(), "Speak in Vibrate Mode Deactivated", Toast.LENGTH_SHORT).show();

                }
                prefsEditor.apply();
            }
        });


        announceDelay.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnounceDelay", true).apply();
                    Toast.makeText(getActivity(), "Announce Delay Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putBoolean("AnnounceDelay", false).apply();
                    Toast.makeText(getActivity(), "Announce Delay Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });


        // The repeat switch also writes "RepeatSpeakCount": 100 when turned on and 1 when turned
        // off, alongside its boolean key.
        announceRepeat.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putInt("RepeatSpeakCount", 100).apply();
                    prefsEditor.putBoolean("AnnounceRepeat", true).apply();
                    Toast.makeText(getActivity(), "Announcing Repeat Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor.putInt("RepeatSpeakCount", 1).apply();
                    prefsEditor.putBoolean("AnnounceRepeat", false).apply();
                    Toast.makeText(getActivity(), "Announcing Repeat Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });


        announceSpeakDuringCall.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putBoolean("AnnounceInCall", true).apply();
                    Toast.makeText(getActivity(), "Announce During Call Activated", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    prefsEditor.putBoolean("AnnounceInCall", false).apply();
                    Toast.makeText(getActivity(), "Announce During Call Deactivated", Toast.LENGTH_SHORT).show();
                }
                prefsEditor.apply();
            }
        });

        LinearLayout layout = rootView.findViewById(R.id.layout_caller_prefix);
        TextView prefixImage = rootView.findViewById(R.id.image_tv);
        LinearLayout buttonLayout = rootView.findViewById(R.id.button_layout);
        prefixEditText = rootView.findViewById(R.id.prefix_ET);
        testPrefixButton = rootView.findViewById(R.id.test_prefix_btn);
        savePrefixButton = rootView.findViewById(R.id.save_prefix_btn);

        ImageView leftArrow = rootView.findViewById(R.id.leftArrowCallerName);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Before a prefix has ever been saved this is null, which leaves the field empty.
        prefixEditText.setText(prefs.getString("prefixText", null));

        // Tapping the header toggles the test/save button row and swaps the arrow icon. isShown
        // also reports false when an ancestor is hidden, so in that case the tap always expands
        // the row.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buttonLayout.isShown()) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    prefixImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_blue, 0);
                } else {
                    buttonLayout.setVisibility(View.GONE);
                    prefixImage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_blue, 0);
                }
            }
        });

        // The engine initialises asynchronously; until onInit reports success it has no locale
        // applied from preferences.
        try {
            tts = new TextToSpeech(getActivity(), this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Speaks the text currently in the field rather than the saved value, so a prefix can be
        // tried before it is saved.
        testPrefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakCallerName(prefixEditText.getText().toString());
            }
        });

        // Stores the field text as is, including an empty string, then collapses the button row.
        savePrefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor = prefs.edit();
                prefsEditor.putString("prefixText", prefixEditText.getText().toString());
                prefsEditor.apply();
                buttonLayout.setVisibility(View.GONE);

                Toast.makeText(getActivity(), "Saved Succesfully", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    /**
     * Cloning the inflater with a ContextThemeWrapper makes every view in this layout use
     * CallerNameTheme, whatever theme the host activity has.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.CallerNameTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        rootView = localInflater.inflate(R.layout.jzz_caller_name_settings, container, false);
        // When the activity is already gone, the view is returned without starting an ad request.
        if (getActivity() == null || getActivity().isFinishing())
            return rootView;
        // The ad request starts only after rootView is assigned above, because its load callback
        // looks up the ad container inside rootView.
        loadNativeAd();

        return rootView;
    }

    /**
     * Releases the native ad so the SDK drops its views and listeners along with the fragment.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Stops any speech and releases the engine before the view goes; any exception here is logged
     * and swallowed.
     */
    @Override
    public void onDestroyView() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            super.onDestroyView();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs both the SDK's error message and its numeric code.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("Error fb ADD", adError.getErrorMessage());
        Log.e("Error fb ADD", String.valueOf(adError.getErrorCode()));
    }

    /**
     * Only a successful init applies the saved locale; "Default" is the fallback when none is
     * stored, which localeFromCode turns into the device locale. On failure the engine keeps its
     * own default language.
     */
    @Override
    public void onInit(final int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                tts.setLanguage(localeFromCode(prefs.getString("speakingLocale", "Default")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Stops and releases the engine and nulls the field, so onResume knows to build a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
            super.onDestroyView();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onPause shuts the engine down, so a fresh instance is created on each later resume;
            // the first one keeps the engine from onActivityCreated. onInit then reapplies the
            // saved locale to it.
            if (tts == null) tts = new TextToSpeech(getActivity(), this);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
