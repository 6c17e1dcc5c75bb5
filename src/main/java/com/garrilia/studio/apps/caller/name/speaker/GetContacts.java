/*
 * Lists phone numbers from one source, lets the user mark which ones to announce, and saves the
 * marked numbers into ContactsDatabase before returning to AnnouncerListAddPrimePro. The source is
 * the int "Number" in the launching intent's "bundle" extra: 1 reads phone contacts, 2 the call
 * log, 3 the SMS threads, 4 opens the system contact picker. ContactsLoadTask reads the source off
 * the UI thread. Each reader fills contactRows with Name/Number maps and calls refreshList, which
 * builds CallerInfo items and attaches an adapter on the UI thread. The select and deselect
 * buttons rebuild the list all marked or all unmarked, and the next button saves the marked items.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garrilia.studio.apps.caller.name.speaker.contacts.CallerInfo;
import com.garrilia.studio.apps.caller.name.speaker.contacts.Contact;
import com.garrilia.studio.apps.caller.name.speaker.contacts.ContactsDatabase;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.AnnouncerListAddPrimePro;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GetContacts extends AppCompatActivity {

    /**
     * Raw rows from the current source, each a map with keys "Name" and "Number". Filled on the
     * background thread and turned into CallerInfo items by getContactList; readContacts and
     * getCallLogs clear it first.
     */
    ArrayList<HashMap<String, String>> contactRows = new ArrayList<>();
    String logTag="Call Logs";
    private ListView listView;
    private Button selectButton;
    private Button deselectButton;
    private Button nextButton;
    private SelectableItemAdapter adapter;
    ProgressBar progressBar;
    LinearLayout buttonLayout;
    RelativeLayout relativeLayout;
    /**
     * Current item list behind the adapter; it is replaced by a new list on every refresh, select
     * or deselect, never edited in place.
     */
    public ArrayList<CallerInfo> selectedContacts;

    /**
     * Builds one new CallerInfo per row, all with the same announced flag; for example, three rows
     * with announce=true give three items, all marked. A null name or number in a row is copied as
     * null.
     */
    private ArrayList<CallerInfo> getContactList(boolean announce) {
        ArrayList<CallerInfo> names = new ArrayList<>();
        for (int i = 0; i < contactRows.size(); i++) {
            CallerInfo callerInfo = new CallerInfo();
            callerInfo.setAnnounced(announce);
            callerInfo.setName(contactRows.get(i).get("Name"));
            callerInfo.setNumber(contactRows.get(i).get("Number"));
            names.add(callerInfo);
        }
        return names;
    }

    /**
     * Reads every call-log entry with the name the log cached for it, but only when READ_CALL_LOG
     * is granted; otherwise the rows stay cleared and no adapter is set. A number called several
     * times appears once per call.
     */
    private void getCallLogs() {
        contactRows.clear();
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_CALL_LOG);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Cursor phones = GetContacts.this.getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            int numberIndex = phones.getColumnIndex(CallLog.Calls.NUMBER);
            int nameIndex = phones.getColumnIndex(CallLog.Calls.CACHED_NAME);
            while (phones.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();

                String phoneNumberString = phones.getString(numberIndex);
                String name = phones.getString(nameIndex);

                row.put("Name", name);
                row.put("Number", phoneNumberString);
                contactRows.add(row);
            }
            phones.close();
            refreshList();
        }
    }

    /**
     * Works in two passes. The first collects the thread id of every conversation, newest first.
     * The second reads each thread's first message and takes its "address". Only addresses that
     * PhoneNumberUtils.isGlobalPhoneNumber accepts are kept, so alphanumeric senders are dropped.
     * Each kept number gets its contact name from lookupContactName, or null when it is not in
     * contacts.
     */
    private void getSmsLogs() {
        try {
            Uri uri = Uri.parse("content://sms/conversations/");

            Cursor conversations;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                conversations = getContentResolver().query(Telephony.Sms.Conversations.CONTENT_URI, null, null, null, "date desc");
            } else {
                conversations = getContentResolver().query(uri, null, null, null, "date desc");
            }

            startManagingCursor(conversations);

            // The ids are copied into an array so the conversations cursor can be closed before
            // the per-thread queries run.
            String[] threadIds = new String[conversations.getCount()];
            conversations.moveToFirst();

            for (int i = 0; i < conversations.getCount(); i++) {
                threadIds[i] = conversations.getString(conversations.getColumnIndexOrThrow("thread_id"));
                Log.i(logTag, "getSmsLogs: " + threadIds[i]);
                conversations.moveToNext();
            }
            // A managed cursor is requeried when the screen restarts, so it stops being managed
            // before it is closed.
            stopManagingCursor(conversations);
            conversations.close();

            for (String threadId : threadIds) {
                uri = Uri.parse("content://sms");
                Cursor cursor;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    cursor = getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "thread_id=" + threadId, null, null);
                } else {
                    cursor = getContentResolver().query(uri, null, "thread_id=" + threadId, null, null);
                }
                startManagingCursor(cursor);
                HashMap<String, String> row = new HashMap<>();
                // A thread with no message gives no address, which is skipped below.
                String smsNumber = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("address")) : null;

                if (PhoneNumberUtils.isGlobalPhoneNumber(smsNumber)) {
                    row.put("Number", smsNumber);
                    row.put("Name", lookupContactName(getApplicationContext(), smsNumber));
                    contactRows.add(row);
                }
                stopManagingCursor(cursor);
                cursor.close();
            }
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the background task, so the list and adapter are built here but attached on the
     * UI thread; every item starts unmarked.
     */
    private void refreshList() {
        selectedContacts = getContactList(false);
        adapter = new SelectableItemAdapter(GetContacts.this, selectedContacts);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    listView.setAdapter(adapter);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the display name of the first PhoneLookup match, or null when no contact matches or
     * the query gives no cursor.
     */
    public String lookupContactName(Context context, String phoneNumber) {
        String name = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Reads every phone-number row, sorted by the primary sort key, so a contact with two numbers
     * appears twice.
     */
    public void readContacts(ContentResolver cr) {
        contactRows.clear();

        Cursor contacts = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " ASC");
        while (contacts.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            String name = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumberString = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            row.put("Name", name);
            row.put("Number", phoneNumberString);
            contactRows.add(row);
        }
        contacts.close();
        refreshList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so this activity's views get that library's
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Handles the contact picker started for source 4. On success it reads the chosen row's number
     * and name, stores the pair unless that number is already saved, and opens
     * AnnouncerListAddPrimePro. A cancel or any other result opens that screen without saving.
     * Both paths finish this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cursor = GetContacts.this.getApplicationContext().getContentResolver()
                    .query(uri, projection, null, null, null);
            cursor.moveToFirst();
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            cursor.close();
            ContactsDatabase database = new ContactsDatabase(getApplicationContext());
            if (!database.existsByNumber(number)) {
                database.insertContact(new Contact(name, number));
            }
            Intent intent = new Intent(getApplicationContext(), AnnouncerListAddPrimePro.class);
            startActivity(intent);
            finish();

        } else {
            startActivity(new Intent(getApplicationContext(), AnnouncerListAddPrimePro.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity; AnnouncerListAddPrimePro is then started
        // explicitly, so back always lands on that list.
        Intent intent = new Intent(GetContacts.this, AnnouncerListAddPrimePro.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_contacts);

        listView = findViewById(R.id.lv);
        selectButton = findViewById(R.id.select);
        deselectButton = findViewById(R.id.deselect);
        nextButton = findViewById(R.id.next);
        progressBar = findViewById(R.id.progressBar2);
        buttonLayout = findViewById(R.id.layout_btn);
        relativeLayout = findViewById(R.id.nothing_found_second);

        // Declared final so the next-button listener below can use the same database instance.
        final ContactsDatabase database = new ContactsDatabase(GetContacts.this);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedContacts = getContactList(true);
                adapter = new SelectableItemAdapter(GetContacts.this, selectedContacts);
                listView.setAdapter(adapter);
            }
        });

        deselectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedContacts = getContactList(false);
                adapter = new SelectableItemAdapter(GetContacts.this, selectedContacts);
                listView.setAdapter(adapter);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the static SelectableItemAdapter.items list and saves each announced item
                // whose number is not stored yet, so pressing next twice adds no duplicates.
                for (int i = 0; i < SelectableItemAdapter.items.size(); i++) {
                    if (SelectableItemAdapter.items.get(i).isAnnounced()) {
                        if (!database.existsByNumber(SelectableItemAdapter.items.get(i).getNumber())) {
                            database.insertContact(new Contact(SelectableItemAdapter.items.get(i).getName(), SelectableItemAdapter.items.get(i).getNumber()));
                        }
                    }
                }
                Intent intent = new Intent(getApplicationContext(), AnnouncerListAddPrimePro.class);
                startActivity(intent);
                finish();
            }
        });

        // Loading starts here; the list and buttons stay hidden until onPostExecute.
        new ContactsLoadTask().execute();
    }

    /**
     * Shows only the progress bar while doInBackground reads the chosen source, then shows the
     * list and buttons again. With no "bundle" extra nothing is read and the list stays empty.
     */
    private class ContactsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (getIntent().getBundleExtra("bundle") != null) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                // A bundle without the "Number" key defaults to 1, the contacts source; values
                // other than 1 to 4 read nothing.
                int value = bundle.getInt("Number", 1);
                switch (value) {
                    case 1: {
                        readContacts(GetContacts.this.getApplicationContext().getContentResolver());
                        break;
                    }
                    case 2: {
                        getCallLogs();
                        break;
                    }
                    case 3: {
                        getSmsLogs();
                        break;
                    }
                    case 4: {
                        Uri uri = Uri.parse("content://contacts");
                        Intent intent = new Intent(Intent.ACTION_PICK, uri);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        // The result arrives in onActivityResult under request code 4, which that
                        // method checks.
                        startActivityForResult(intent, 4);
                        break;
                    }
                    default:
                        break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the nothing-found layout instead of the list when the adapter has no items. Nothing
     * changes while adapter is null, that is, before a reader has built the list.
     */
    @Override
    protected void onResume() {
        if (adapter != null) {
            if (adapter.getCount() < 1) {
                listView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.VISIBLE);
            } else {
                relativeLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

}
