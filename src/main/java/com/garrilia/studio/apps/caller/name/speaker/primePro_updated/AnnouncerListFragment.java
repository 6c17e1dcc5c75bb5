/*
 * Shows the screen where the user chooses which incoming calls get their caller name announced.
 * The choice is stored as an int under "AnnouncerList" in the "SpeakCallerName" preferences: 0 for
 * all calls, 1 for the announcer list, 2 for unknown numbers. onCreateView inflates the themed
 * layout into rootView and starts a Facebook Audience Network native ad request;
 * onActivityCreated, which the fragment lifecycle runs afterwards, wires the views found in
 * rootView. On Android 6.0 and later, choosing unknown numbers needs READ_CONTACTS, so that choice
 * is stored only once onRequestPermissionsResult reports a grant. A loaded ad is drawn by
 * showNativeAd into a container of the same layout.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.garrilia.studio.apps.caller.name.speaker.R;

import java.util.ArrayList;
import java.util.List;

public class AnnouncerListFragment extends Fragment {

    /**
     * Set by onCreateView and read by every other method to look up views, so none of them can
     * work before it is assigned.
     */
    View rootView = null;
    TextView selectedNameView;
    LinearLayout adContainer;
    private SharedPreferences prefs;
    /**
     * Created by the radio group listener just before the permission request, and reused by
     * onRequestPermissionsResult to store a granted choice.
     */
    private SharedPreferences.Editor editor;
    /**
     * Holds the current ad request; onAdLoaded compares the loaded ad with it so that callbacks
     * for any other instance are ignored.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;

    /**
     * Creates a native ad for the unit id held in a string resource, attaches a listener and
     * starts the request. The result arrives later through the listener, which draws it only while
     * the activity is still alive.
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
                Log.d("ad", "Native ad is loaded and ready to be displayed!");
                // Loading finishes asynchronously, so the activity may have closed meanwhile;
                // drawing then would touch views of a screen that is gone.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (nativeAd != null) {
                        // Identity check: only the ad this fragment last requested is drawn.
                        if (nativeAd == ad) {
                            // Inflate Native Ad into Container
                            showNativeAd(nativeAd);
                        }
                    }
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
        });


        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Fills native_ad_layout from the loaded ad and registers the views with the SDK, which then
     * tracks impressions and clicks on them.
     */
    private void showNativeAd(NativeAd nativeAd) {
        // Detaches the ad from any views it was registered with before, so the registration below
        // starts fresh.
        nativeAd.unregisterView();

        adContainer = rootView.findViewById(R.id.ad_container_fb_announcer);
        // The container becomes visible only here, so its space stays hidden until an ad has
        // loaded.
        adContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = null;
        if (getActivity() != null && !getActivity().isFinishing()) {
            inflater = LayoutInflater.from(getActivity());
        }
        if (inflater != null) {
            // Inflated with attachToRoot false so the container's layout params are applied, then
            // added explicitly on the next line.
            nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
            adContainer.addView(nativeAdView);
        }

        // Looked up from the root view, so it is found wherever it sits in the fragment's tree.
        LinearLayout adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        // Index 0 puts the AdChoices icon ahead of any children already in that container.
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
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button react to taps; the media and icon views are
        // passed separately so the SDK can fill them.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        RadioGroup radioGroup = rootView.findViewById(R.id.radiogroup_announcer_list);
        TextView imagetvList = rootView.findViewById(R.id.image_tv_list);
        TextView announcerListAdd = rootView.findViewById(R.id.announcer_list_add);
        selectedNameView = rootView.findViewById(R.id.selected_name_textview);

        ImageView backButton = rootView.findViewById(R.id.leftArrowAnnoncerList);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        // The flash alert settings screen uses the same preference file, so both screens share one
        // store.
        prefs = this.getActivity().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

        // Restores the saved choice before the change listener is attached, so this initial check
        // writes nothing back. A stored value outside 0 to 2 leaves the radio buttons as the
        // layout defines them.
        switch (prefs.getInt("AnnouncerList", 0)) {
            case 0:
                radioGroup.check(R.id.radio_all_calls);
                selectedNameView.setText(getResources().getString(R.string.all_calls));
                break;
            case 1:
                radioGroup.check(R.id.radio_announcer_list);
                selectedNameView.setText(getResources().getString(R.string.anouncer_list));
                break;
            case 2:
                radioGroup.check(R.id.radio_unknown_number);
                selectedNameView.setText(getResources().getString(R.string.unknown_number));
                break;
            default:
                break;
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A fresh editor for each change; the field keeps it for
                // onRequestPermissionsResult.
                editor = prefs.edit();
                switch (checkedId) {
                    case R.id.radio_all_calls:
                        editor.putInt("AnnouncerList", 0).apply();
                        selectedNameView.setText(getResources().getString(R.string.all_calls));

                        break;
                    case R.id.radio_announcer_list:
                        editor.putInt("AnnouncerList", 1).apply();
                        selectedNameView.setText(getResources().getString(R.string.anouncer_list));
                        break;
                    case R.id.radio_unknown_number:
                        // Below API 23, permissions are granted at install, so the choice is
                        // stored at once; otherwise storing waits for the user's answer. Example:
                        // stored value 1, the user taps unknown number without the permission, the
                        // dialog is shown and nothing is written yet.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The result arrives in onRequestPermissionsResult
                            requestPermissions(new String[]{Manifest.permission
                                    .READ_CONTACTS}, 1);
                        } else {
                            editor.putInt("AnnouncerList", 2).apply();
                            selectedNameView.setText(getResources().getString(R.string.unknown_number));
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        imagetvList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only when the group and all its ancestors are visible. Each tap
                // swaps between the expanded radio list and the one-line summary of the choice,
                // flipping the arrow icon to match.
                if (radioGroup.isShown()) {
                    radioGroup.setVisibility(View.GONE);
                    selectedNameView.setVisibility(View.VISIBLE);

                    imagetvList.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_red, 0);

                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                    selectedNameView.setVisibility(View.GONE);

                    imagetvList.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_red, 0);
                }
            }
        });

        announcerListAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for editing the announcer list that choice 1 refers to.
                startActivity(new Intent(getActivity(), AnnouncerListAddPrimePro.class));
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setting Themes on Fragment
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AnnouncerListTheme);
        // Inflating through a themed context applies AnnouncerListTheme to this fragment's views
        // only, not to the host activity.
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = localInflater.inflate(R.layout.fragment_announcer_list_, container, false);


        // No ad is requested when the host is already closing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadNativeAd();
        }


        return rootView;
    }


    /**
     * Completes the unknown-number choice started in the radio group listener. Example: stored 1
     * and the user denies; the announcer list button is checked again, which fires the change
     * listener and stores 1 once more. Any other stored value falls back to all calls, and 0 is
     * stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is cancelled. In that case, as on a denial, the
        // stored choice and the label stay unchanged, and its radio button is checked again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // editor is non-null here because the listener created it just before requesting the
            // permission.
            editor.putInt("AnnouncerList", 2).apply();
            selectedNameView.setText(getResources().getString(R.string.unknown_number));
        } else {
            ((RadioGroup) rootView.findViewById(R.id.radiogroup_announcer_list)).check(
                    prefs.getInt("AnnouncerList", 0) == 1 ? R.id.radio_announcer_list : R.id.radio_all_calls);
        }
    }
}
