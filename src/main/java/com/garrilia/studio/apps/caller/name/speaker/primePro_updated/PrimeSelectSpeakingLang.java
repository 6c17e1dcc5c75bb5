/*
 * Shows a list of eleven language buttons and saves the tapped one as a short code under the key
 * speakingLocale in the private SpeakCallerName preferences, marking the chosen button with a
 * check icon at its right edge. onCreate binds the buttons and gives each a listener that writes
 * its code, shows a toast and calls updateLanguageCheckmark, then draws the first check from the
 * stored value. updateLanguageCheckmark reads the code back from the preferences rather than
 * taking it as an argument, so it must run after the write is applied. A missing key, or any code
 * with no case of its own, puts the check on the last button.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrilia.studio.apps.caller.name.speaker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen for choosing the stored language code; all its view fields are bound only in onCreate.
 */
public class PrimeSelectSpeakingLang extends AppCompatActivity {
    /**
     * One button per language plus a fallback button; all are null until onCreate finds them, so
     * updateLanguageCheckmark must not run before then.
     */
    Button japanButton, chinaButton, germanButton,  franceButton, englishButton, italianButton,
            hindiButton, portugueseButton, turkishButton, russianButton,  otherButton
    ;
    /**
     * Opened in onCreate from the SpeakCallerName file in private mode; the check icon is always
     * derived from this store, never from a field of its own.
     */
    private SharedPreferences speakingPrefs;
    /**
     * A single editor shared by every listener; each put is followed at once by apply, so no edit
     * is left pending between taps.
     */
    private SharedPreferences.Editor prefsEditor ;
    /**
     * Puts the check icon on exactly one button and clears the other ten, so after a tap the
     * previously checked button loses its mark. setCompoundDrawablesWithIntrinsicBounds takes
     * left, top, right and bottom drawables, so the icon always sits at the right edge, sized to
     * its own intrinsic bounds.
     */
    private void updateLanguageCheckmark() {
        // The stored code picks the branch, and a missing key yields default. Example: after the
        // Italian listener writes it, getString returns it, the it case checks italianButton and
        // nulls the other ten.
        switch (speakingPrefs.getString("speakingLocale", "default")) {
            case "zh":
                // Resources.getDrawable(int) is the older form without a theme argument; it loads
                // the same check icon every time a case is taken.
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                // Passing null for all four slots removes any drawable the button had, including a
                // check set by an earlier call or by onCreate.
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                break;
            // Every case below follows the same pattern of checking its own button and clearing
            // the other ten, so adding a language means adding a new case and a clear line in
            // every existing case.
            case "de":
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;

            // French uses the same pattern; its code is also the one franceButton's listener
            // writes.
            case "fr":
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case "it":
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case "ja":
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            // English is stored as us, so this label, the us case in onCreate and englishButton's
            // listener must stay the same string or the check lands on the fallback.
            case "us":
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            // Hindi, Portuguese, Turkish and Russian follow the same check-one, clear-the-rest
            // pattern with the codes their listeners write.
            case "hi":
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case "pt":
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case "tr":
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case "ru":
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            // Reached for any string without a case of its own. Example: otherButton writes
            // Default with a capital D; switch labels are case-sensitive, so no case matches and
            // this branch checks otherButton.
            default:
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp), null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;

        }
    }

    /**
     * Wraps the base context with Calligraphy so the library can apply its fonts to views this
     * activity inflates; this has to happen before onCreate sets the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Back closes the screen: the default handling runs first, then finish ends the activity. The
     * chosen language is already stored because each tap applied it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Order matters here: the layout must be set before findViewById, and the preferences and
     * editor must exist before any listener can fire or the first check is drawn.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the views whose ids are looked up below; without it every findViewById would
        // return null.
        setContentView(R.layout.select_speaking_lang);
        // The same file name and key are read back in both switches of this class, so a rename has
        // to change all of them together.
        speakingPrefs = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        prefsEditor = speakingPrefs.edit();
        // A missing id returns null, which fails at that button's setOnClickListener further down.
        japanButton = findViewById(R.id.japan);
        chinaButton = findViewById(R.id.china);
        germanButton = findViewById(R.id.German);
        franceButton = findViewById(R.id.France);
        englishButton = findViewById(R.id.English);
        italianButton = findViewById(R.id.Italian);
        hindiButton = findViewById(R.id.hindi);
        portugueseButton = findViewById(R.id.Português);
        turkishButton = findViewById(R.id.turkish);
        russianButton = findViewById(R.id.russian);
        otherButton = findViewById(R.id.other);

        // The arrow image acts as the close control of this screen.
        ImageView closeBtn = findViewById(R.id.leftArrowLaguage);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The qualified super form is needed because a plain super inside the anonymous
                // listener would refer to the listener's own superclass. It calls the inherited
                // back handling directly, which bypasses this class's onBackPressed override.
                PrimeSelectSpeakingLang.super.onBackPressed();
            }
        });

        // Every language listener follows the same three steps: write its code, show a toast,
        // refresh the check.
        japanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the refresh two lines down already sees the new code.
                prefsEditor.putString("speakingLocale", "ja").apply();
                // The toast text is a literal rather than a string resource, so it stays the same
                // whatever the device locale.
                Toast.makeText(getApplicationContext(), "日本語", Toast.LENGTH_SHORT).show();
                // Must come after apply; called earlier, it would draw the check on the previously
                // stored language.
                updateLanguageCheckmark();
            }
        });
        // Stores hi, which the hi case of both switches maps back to this button.
        hindiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "hi").apply();
                Toast.makeText(getApplicationContext(), "हिंदी", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });

        // Stores pt; the pt cases map it back to portugueseButton.
        portugueseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "pt").apply();
                Toast.makeText(getApplicationContext(), "Português", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });

        // Stores tr; the tr cases map it back to turkishButton.
        turkishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "tr").apply();
                Toast.makeText(getApplicationContext(), "Türk", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });

        // Stores ru; the ru cases map it back to russianButton.
        russianButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "ru").apply();
                Toast.makeText(getApplicationContext(), "русский", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();

            }
        });

        // Stores zh; the zh cases map it back to chinaButton.
        chinaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "zh").apply();
                Toast.makeText(getApplicationContext(), "中文", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();
            }
        });

        // Stores de; the de cases map it back to germanButton.
        germanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "de").apply();
                Toast.makeText(getApplicationContext(), "Deutsche", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();
            }
        });

        // Stores fr; the fr cases map it back to franceButton.
        franceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "fr").apply();
                Toast.makeText(getApplicationContext(), "français", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();
            }
        });

        englishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes us, matching the us case in both switches; changing one without the
                // others moves the check to otherButton.
                prefsEditor.putString("speakingLocale", "us").apply();
                Toast.makeText(getApplicationContext(), "English", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();
            }
        });

        // Stores it; the it cases map it back to italianButton.
        italianButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "it").apply();
                Toast.makeText(getApplicationContext(), "italiano", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();
            }
        });

        otherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes Default with a capital D, which matches no case, so both switches take
                // their default branch and check this button.
                prefsEditor.putString("speakingLocale", "Default").apply();
                Toast.makeText(getApplicationContext(), "Default", Toast.LENGTH_SHORT).show();
                updateLanguageCheckmark();
            }
        });


        // Draws the first check for the stored value. Unlike updateLanguageCheckmark it only sets
        // one icon and clears none, so the other buttons keep whatever right drawable the layout
        // gives them.
        switch (speakingPrefs.getString("speakingLocale", "default")) {
            case "zh":
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "de":

                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "fr":
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "it":
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "ja":
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "us":
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "hi":
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "pt":
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "tr":
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            case "ru":
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
            default:
                // With no key stored yet, getString returns default, so a first visit shows the
                // check on otherButton.
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null,getApplicationContext().getResources().getDrawable( R.drawable.ic_check_black_24dp), null);
                break;
        }
    }
}
