/*
 * Data class of the maker's platform library (com.selronia.proxy.bt), which can't be had: a
 * contact as ContactT9Seacher found it.
 */
package com.selronia.proxy.bt;

public class SearchedContact extends Contact {
    /** 0 listed without a search, 2 matched by the name's keypad digits, 3 matched by a number. */
    public int searchType;
    /** Index in tel of the number that matched (searchType 3). */
    public int searchTelIndex;
    /** One keypad digit per character of the name. */
    public String abbrSortKey = "";

    public SearchedContact(Contact contact) {
        super(contact.name, null, contact.status, null);
        tel = contact.tel;
        telType = contact.telType;
        lastTimeContacted = contact.lastTimeContacted;
        hasPhoto = contact.hasPhoto;
        raw_contact_id = contact.raw_contact_id;
        photoBitmap = contact.photoBitmap;
    }
}
