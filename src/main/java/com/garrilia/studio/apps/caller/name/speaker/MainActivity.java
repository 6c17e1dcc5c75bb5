package com.garrilia.studio.apps.caller.name.speaker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.AnnouncerListFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.CallerNameFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.FlashAlertSettingsFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.SmsSettingsFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.SpeakerSettingsFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.TorchLightFragment;

/**
 * Home screen. Each button opens one settings screen as a fragment on the back stack, so the
 * fragment's back arrow and the back key return here. System sounds opens PrefsEdit as an activity.
 */
public class MainActivity extends AppCompatActivity {

    LinearLayout homeMenu;

    // Opens a screen over the home menu and keeps it on the back stack.
    private void openScreen(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    // The menu is hidden while a screen shows. Back home, the action bar the screens hid comes back.
    private void updateHomeMenu() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            homeMenu.setVisibility(View.GONE);
        } else {
            homeMenu.setVisibility(View.VISIBLE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        homeMenu = findViewById(R.id.home_menu);

        Button callerName = findViewById(R.id.button_caller_name);
        Button sms = findViewById(R.id.button_sms);
        Button announcerList = findViewById(R.id.button_announcer_list);
        Button flashAlert = findViewById(R.id.button_flash_alert);
        Button speakerSettings = findViewById(R.id.button_speaker_settings);
        Button torchLight = findViewById(R.id.button_torch_light);
        Button systemSounds = findViewById(R.id.button_system_sounds);

        callerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new CallerNameFragment());
            }
        });

        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new SmsSettingsFragment());
            }
        });

        announcerList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new AnnouncerListFragment());
            }
        });

        flashAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new FlashAlertSettingsFragment());
            }
        });

        speakerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new SpeakerSettingsFragment());
            }
        });

        torchLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new TorchLightFragment());
            }
        });

        systemSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PrefsEdit.class));
            }
        });

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateHomeMenu();
            }
        });
        // A recreated activity may come back with a screen still on the back stack.
        updateHomeMenu();
    }

    @Override
    public void onBackPressed() {
        // The screens are android.app fragments, so back pops them here and returns home.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }
}
