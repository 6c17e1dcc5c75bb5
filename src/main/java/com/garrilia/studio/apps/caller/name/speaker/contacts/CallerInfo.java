package com.garrilia.studio.apps.caller.name.speaker.contacts;

/**
 * One row of the GetContacts list. The name may be null when the number has no saved contact.
 * announced is the row's check box: true means Next stores the number.
 */
public class CallerInfo {
    private String name;
    private String number;
    private boolean announced;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isAnnounced() {
        return announced;
    }

    public void setAnnounced(boolean announced) {
        this.announced = announced;
    }
}
