package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.garrilia.studio.apps.caller.name.speaker.GetContacts;
import com.garrilia.studio.apps.caller.name.speaker.R;
import com.garrilia.studio.apps.caller.name.speaker.contacts.Contact;
import com.garrilia.studio.apps.caller.name.speaker.contacts.ContactsDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the numbers stored for the announcer list and opens GetContacts to add more from one
 * source: 1 contacts, 2 call log, 3 SMS senders, 4 the system contact picker.
 */
public class AnnouncerListAddPrimePro extends AppCompatActivity {

    ListView listView;

    // Fills the list with "name\nnumber" rows from the database.
    private void loadList() {
        List<Contact> contacts = new ContactsDatabase(this).getAllContacts();
        ArrayList<String> rows = new ArrayList<>();
        for (Contact contact : contacts) {
            // Call log and SMS entries may have no name.
            String name = contact.getName();
            if (name == null || name.isEmpty()) {
                rows.add(contact.getNumber());
            } else {
                rows.add(name + "\n" + contact.getNumber());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    // GetContacts opens a new list screen when it is done, so this one is closed.
    private void openGetContacts(int number) {
        Bundle bundle = new Bundle();
        bundle.putInt("Number", number);
        Intent intent = new Intent(AnnouncerListAddPrimePro.this, GetContacts.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcer_list_add);

        listView = findViewById(R.id.announcer_list_view);
        listView.setEmptyView(findViewById(R.id.announcer_list_empty));

        Button contacts = findViewById(R.id.button_add_contacts);
        Button callLog = findViewById(R.id.button_add_call_log);
        Button smsSenders = findViewById(R.id.button_add_sms_senders);
        Button pickContact = findViewById(R.id.button_pick_contact);

        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGetContacts(1);
            }
        });

        callLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGetContacts(2);
            }
        });

        smsSenders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGetContacts(3);
            }
        });

        pickContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGetContacts(4);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadList();
    }
}
