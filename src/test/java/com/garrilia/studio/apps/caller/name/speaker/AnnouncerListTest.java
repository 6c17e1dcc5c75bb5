package com.garrilia.studio.apps.caller.name.speaker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrilia.studio.apps.caller.name.speaker.contacts.Contact;
import com.garrilia.studio.apps.caller.name.speaker.contacts.ContactsDatabase;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.AnnouncerListAddPrimePro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncerListTest {
    private Application app;
    private ActivityController<GetContacts> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakePhoneProviders.clear();
        FakePhoneProviders.install();
        SelectableItemAdapter.items.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private AnnouncerListAddPrimePro listScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AnnouncerListAddPrimePro.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AnnouncerListAddPrimePro.class, intent).setup().get();
    }

    private GetContacts open(Activity list, int button) {
        list.findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GetContacts.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(GetContacts.class, intent).setup();
        return controller.get();
    }

    private AnnouncerListAddPrimePro start() {
        return Robolectric.buildActivity(AnnouncerListAddPrimePro.class).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static List<String> rows(Activity activity, int list) {
        ListAdapter adapter = ((ListView) activity.findViewById(list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    private List<String> stored() {
        List<String> stored = new ArrayList<>();
        for (Contact contact : new ContactsDatabase(app).getAllContacts()) {
            stored.add(contact.getName() + "|" + contact.getNumber());
        }
        return stored;
    }

    // List screen -> contacts -> Select all -> Next stores each number once and lists it; back returns.
    @Test
    public void contactsAddedFromListScreenAreListedOnce() {
        FakePhoneProviders.contacts.put("+1 555 0100", "Alice");
        FakePhoneProviders.contacts.put("+1 555 0200", "Bob");
        List<String> expected = Arrays.asList("Alice\n+1 555 0100", "Bob\n+1 555 0200");
        AnnouncerListAddPrimePro list = start();
        assertEquals(Collections.emptyList(), rows(list, R.id.announcer_list_view));
        for (int run = 0; run < 2; run++) {
            GetContacts get = open(list, R.id.button_add_contacts);
            assertEquals(2, rows(get, R.id.lv).size());
            click(get, R.id.select);
            click(get, R.id.next);
            list = listScreen();
            assertEquals(expected, rows(list, R.id.announcer_list_view));
        }
        open(list, R.id.button_add_contacts).onBackPressed();
        assertEquals(expected, rows(listScreen(), R.id.announcer_list_view));
    }

    // Rule: Deselect all stores nothing; a tapped row check box stores only that number.
    @Test
    public void rowChecksDecideWhatNextStores() {
        FakePhoneProviders.contacts.put("+1 555 0100", "Alice");
        FakePhoneProviders.contacts.put("+1 555 0200", "Bob");
        GetContacts get = open(start(), R.id.button_add_contacts);
        click(get, R.id.select);
        click(get, R.id.deselect);
        click(get, R.id.next);
        assertEquals(Collections.emptyList(), stored());
        get = open(listScreen(), R.id.button_add_contacts);
        ListView lv = get.findViewById(R.id.lv);
        lv.getChildAt(1).findViewById(R.id.item_check).performClick();
        click(get, R.id.next);
        assertEquals(Collections.singletonList("Bob|+1 555 0200"), stored());
    }

    // Rule: the call log loads only with READ_CALL_LOG (Next with nothing listed stores nothing); nameless numbers are listed by number.
    @Test
    public void callLogNeedsPermissionAndListsNamelessNumbers() {
        FakePhoneProviders.callLog.add(new String[]{"+15550300", null});
        FakePhoneProviders.callLog.add(new String[]{"+15550400", "Carol"});
        GetContacts get = open(start(), R.id.button_add_call_log);
        assertNull(((ListView) get.findViewById(R.id.lv)).getAdapter());
        click(get, R.id.next);
        assertEquals(Collections.emptyList(), rows(listScreen(), R.id.announcer_list_view));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        get = open(start(), R.id.button_add_call_log);
        click(get, R.id.select);
        click(get, R.id.next);
        assertEquals(Arrays.asList("+15550300", "Carol\n+15550400"),
                rows(listScreen(), R.id.announcer_list_view));
    }

    // Rule: SMS senders keep only phone numbers (alphanumeric dropped), named from contacts; no closed cursor stays
    // managed, as the screen's restart would requery it.
    @Test
    public void smsSendersKeepPhoneNumbersNamedFromContacts() {
        FakePhoneProviders.contacts.put("+1 555 0100", "Alice");
        FakePhoneProviders.sms.add(new String[]{"1", "+15550100"});
        FakePhoneProviders.sms.add(new String[]{"2", "BANK"});
        FakePhoneProviders.sms.add(new String[]{"3", "+15550500"});
        GetContacts get = open(start(), R.id.button_add_sms_senders);
        assertEquals(Collections.emptyList(), shadowOf(get).getManagedCursors());
        click(get, R.id.select);
        click(get, R.id.next);
        assertEquals(Arrays.asList("Alice|+15550100", "null|+15550500"), stored());
    }

    // Rule: a picked contact is stored and listed; a cancelled pick stores nothing and returns.
    @Test
    public void pickedContactStoredCancelledPickNot() {
        FakePhoneProviders.contacts.put("+1 555 0100", "Alice");
        FakePhoneProviders.contacts.put("+1 555 0200", "Bob");
        GetContacts get = open(start(), R.id.button_pick_contact);
        ShadowActivity.IntentForResult pick = shadowOf(get).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(4, pick.requestCode);
        shadowOf(get).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), stored());
        get = open(listScreen(), R.id.button_pick_contact);
        pick = shadowOf(get).getNextStartedActivityForResult();
        shadowOf(get).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
        assertEquals(Collections.singletonList("Bob\n+1 555 0200"),
                rows(listScreen(), R.id.announcer_list_view));
    }

    // Rule: an empty source shows nothing_found_second on the next resume.
    @Test
    public void emptySourceShowsNothingFound() {
        GetContacts get = open(start(), R.id.button_add_contacts);
        controller.pause().resume();
        assertEquals(View.VISIBLE, get.findViewById(R.id.nothing_found_second).getVisibility());
        assertEquals(View.GONE, get.findViewById(R.id.lv).getVisibility());
        assertEquals(View.GONE, get.findViewById(R.id.layout_btn).getVisibility());
    }
}
