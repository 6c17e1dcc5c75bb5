/*
 * Answers content queries under the contacts, call_log and sms authorities with rows built from
 * the static collections, choosing rows by authority, URI path and selection. Every returned
 * cursor is recorded in served, so tests can check it was closed. Rows become MatrixCursor rows
 * whose columns follow the projection when one is given.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's own contacts, call-log and SMS providers, which the host supplies: tests fill the
 * static data and call {@link #install()}. Lookups compare numbers by their digits.
 */
public class FakePhoneProviders extends ContentProvider {
    /** number -> display name, in insertion order; a contact's id is its position + 1. */
    public static final Map<String, String> contacts = new LinkedHashMap<>();
    /** call-log rows: {number, cached name (may be null)}. */
    public static final List<String[]> callLog = new ArrayList<>();
    /** SMS messages: {thread id, address}; threads are listed newest first in insertion order. */
    public static final List<String[]> sms = new ArrayList<>();
    /** every cursor handed out, to check that callers close them. */
    public static final List<Cursor> served = new ArrayList<>();

    /**
     * The same class is registered under three authorities, so the one query method branches on
     * uri.getAuthority().
     */
    public static void install() {
        Robolectric.setupContentProvider(FakePhoneProviders.class, "com.android.contacts");
        Robolectric.setupContentProvider(FakePhoneProviders.class, "call_log");
        Robolectric.setupContentProvider(FakePhoneProviders.class, "sms");
    }

    /**
     * Also empties served, so the closed-cursor checks cover only the current test's queries.
     */
    public static void clear() {
        contacts.clear();
        callLog.clear();
        sms.clear();
        served.clear();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Each row is a column-to-value map; rows from different branches carry different columns.
        List<Map<String, String>> rows = new ArrayList<>();
        String path = uri.getPath();
        if ("call_log".equals(uri.getAuthority())) {
            // Every call-log row is returned, whatever the path, selection or order.
            for (String[] call : callLog) {
                rows.add(row("number", call[0], "name", call[1]));
            }
        } else if ("sms".equals(uri.getAuthority())) {
            List<String> threads = new ArrayList<>();
            for (String[] message : sms) {
                // A /conversations path yields one row per distinct thread id, in first-seen
                // order. Any other path returns the messages whose selection is exactly
                // "thread_id=" plus their thread id. For example, "thread_id=7" matches only
                // thread "7", and any other form of selection returns no rows.
                if (path.startsWith("/conversations") && !threads.contains(message[0])) {
                    threads.add(message[0]);
                    rows.add(row("thread_id", message[0]));
                } else if (!path.startsWith("/conversations") && ("thread_id=" + message[0]).equals(selection)) {
                    rows.add(row("thread_id", message[0], "address", message[1]));
                }
            }
        } else {
            int id = 0;
            for (Map.Entry<String, String> contact : contacts.entrySet()) {
                id++;
                // For /phone_lookup/, the normalised stored number must equal the normalised last
                // path segment. /data/phones returns every contact, and /data/N returns only the
                // contact at position N; for example, the second contact inserted has id 2.
                boolean match = path.startsWith("/phone_lookup/")
                        ? digits(contact.getKey()).equals(digits(uri.getLastPathSegment()))
                        : path.equals("/data/phones") || path.equals("/data/" + id);
                if (match) {
                    rows.add(row("_id", String.valueOf(id), "display_name", contact.getValue(),
                            "number", contact.getKey(), "data1", contact.getKey(),
                            "normalized_number", digits(contact.getKey())));
                }
            }
        }
        // Column choice: the given projection, otherwise the first row's keys, otherwise just
        // "_id" when there are no rows. A projected column that a row lacks comes out as null.
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        // The cursor is recorded before any rows are added, so even an empty result is checked for
        // being closed.
        served.add(cursor);
        for (Map<String, String> r : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = r.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * normalizeNumber strips formatting such as dashes and spaces, so "555-123-4567" and
     * "5551234567" compare equal.
     */
    private static String digits(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are not stored: insert returns null, and delete and update report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
