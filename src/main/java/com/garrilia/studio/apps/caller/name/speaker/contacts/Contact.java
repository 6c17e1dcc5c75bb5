package com.garrilia.studio.apps.caller.name.speaker.contacts;

/**
 * One entry of the announcer list as stored in ContactsDatabase. The name may be null.
 */
public class Contact {
    private final String name;
    private final String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
