package com.garrilia.studio.apps.caller.name.speaker.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The announcer list, kept in SQLite on the phone. Every method opens the database and closes it
 * again before returning. Values always go to SQL as parameters.
 */
public class ContactsDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "announcerContacts.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CONTACTS = "contacts";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";

    public ContactsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id keeps the insertion order for getAllContacts.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, "
                + KEY_NUMBER + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    /**
     * Stores one entry. It does not check for duplicates; callers check existsByNumber first.
     */
    public void insertContact(Contact contact) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, contact.getName());
            values.put(KEY_NUMBER, contact.getNumber());
            db.insert(TABLE_CONTACTS, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * True when a stored number equals the given one exactly. A null number, as
     * PhoneNumberUtils.formatNumber can return, is never found.
     */
    public boolean existsByNumber(String number) {
        if (number == null) {
            return false;
        }
        return exists(KEY_NUMBER + " = ?", new String[]{number});
    }

    /**
     * True when a stored number ends with the given suffix. For example, the suffix "5551234"
     * finds "+1 5551234".
     */
    public boolean existsByNumberSuffix(String suffix) {
        // substr with a negative start takes that many characters from the end. Unlike LIKE, the
        // comparison is exact, so no wildcard characters need escaping.
        return exists("substr(" + KEY_NUMBER + ", -length(?)) = ?", new String[]{suffix, suffix});
    }

    /**
     * Every stored entry, oldest first.
     */
    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CONTACTS, new String[]{KEY_NAME, KEY_NUMBER},
                    null, null, null, null, KEY_ID + " ASC");
            int nameIndex = cursor.getColumnIndexOrThrow(KEY_NAME);
            int numberIndex = cursor.getColumnIndexOrThrow(KEY_NUMBER);
            while (cursor.moveToNext()) {
                contacts.add(new Contact(cursor.getString(nameIndex), cursor.getString(numberIndex)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return contacts;
    }

    private boolean exists(String selection, String[] selectionArgs) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CONTACTS, new String[]{KEY_ID}, selection, selectionArgs,
                    null, null, null, "1");
            return cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
