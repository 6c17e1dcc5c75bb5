/*
 * Gates entry to SplashScreenPro on five runtime permissions: contacts, SMS receive and read,
 * phone state, and camera. When all five are already granted the activity forwards at once.
 * Otherwise its button requests them, and the result handler forwards only when all five hold,
 * else it shows a toast so the user can tap again. On Android 5.1 and below the button forwards
 * without checking.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.SplashScreenPro;

public class PermissionActivityPro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_pro);

        // Checks the same five permissions as the button handler and the result handler below.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // finish() does not end onCreate, so the action bar and button setup below still run
            // on the finishing activity.
            startActivity(new Intent(this, SplashScreenPro.class));
            finish();
        }

        getSupportActionBar().hide();
        findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up to Android 5.1 permissions are granted at install, so there is nothing to
                // request at runtime.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startActivity(new Intent(PermissionActivityPro.this, SplashScreenPro.class));
                    finish();
                } else {

                    // Rechecked on every tap, so permissions granted since the screen opened let
                    // the user through without a new request.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(PermissionActivityPro.this, SplashScreenPro.class));
                        finish();
                    } else {
                        // Asks for all five together with request code 1; the answer arrives in
                        // onRequestPermissionsResult, which does not look at the code.
                        ActivityCompat.requestPermissions(PermissionActivityPro.this, new String[]{
                                        Manifest.permission.READ_CONTACTS,
                                        Manifest.permission.RECEIVE_SMS,
                                        Manifest.permission.READ_SMS,
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CAMERA
                                },
                                1);
                    }
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and grantResults and rechecks the live state of all five. A partial
        // grant, for example contacts allowed but camera denied, falls to the toast and the screen
        // stays.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(PermissionActivityPro.this, SplashScreenPro.class));
            finish();
        } else {
            // The button stays active, so tapping it again repeats the request.
            Toast.makeText(getApplicationContext(), "Please allow permissions to proceed.", Toast.LENGTH_SHORT).show();
        }

    }
}
