/*
 * Replacement for the maker's T9 contact search (com.selronia.proxy.bt.ContactT9Seacher), which
 * can't be had: real code. Digits typed on a keypad find the contacts whose numbers hold them or
 * whose names, spelled on the keypad, hold them.
 */
package com.selronia.proxy.bt;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactT9Seacher {
    /** Keypad digit of each Latin letter, a to z. */
    private static final String LATIN_KEYS = "22233344455566677778889999";
    /** Keypad digit of each Hebrew letter, alef (U+05D0) to tav (U+05EA), final forms included. */
    private static final String HEBREW_KEYS = "333222666555544449999888777";

    private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();
    static {
        PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private ArrayList<SearchedContact> mContacts = new ArrayList<SearchedContact>();

    /** Keeps the contacts in the order of their spelling; null keeps none. */
    public void setContacts(ArrayList<Contact> contacts) {
        ArrayList<SearchedContact> list = new ArrayList<SearchedContact>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                SearchedContact searched = new SearchedContact(contact);
                String name = contact.name == null ? "" : contact.name;
                StringBuilder spelling = new StringBuilder();
                StringBuilder keys = new StringBuilder();
                for (int i = 0; i < name.length(); i++) {
                    String spelt = spell(name.charAt(i));
                    spelling.append(spelt);
                    keys.append(keyOf(spelt.charAt(0)));
                }
                // A name with no spelling goes to the "#" bucket.
                searched.sortKey = spelling.length() > 0 ? spelling.toString() : "#";
                searched.abbrSortKey = keys.toString();
                list.add(searched);
            }
        }
        Collections.sort(list, new Comparator<SearchedContact>() {
            @Override
            public int compare(SearchedContact a, SearchedContact b) {
                return a.sortKey.compareTo(b.sortKey);
            }
        });
        mContacts = list;
    }

    /** Null or empty digits list every contact. */
    public ArrayList<SearchedContact> searchContact(String digits) {
        ArrayList<SearchedContact> found = new ArrayList<SearchedContact>();
        for (SearchedContact contact : mContacts) {
            contact.searchType = 0;
            if (digits == null || digits.length() == 0) {
                found.add(contact);
                continue;
            }
            for (int i = 0; i < contact.tel.size() && contact.searchType == 0; i++) {
                String tel = contact.tel.get(i);
                if (tel != null && tel.contains(digits)) {
                    contact.searchType = 3;
                    contact.searchTelIndex = i;
                }
            }
            if (contact.searchType == 0 && contact.abbrSortKey.contains(digits)) {
                contact.searchType = 2;
            }
            if (contact.searchType != 0) {
                found.add(contact);
            }
        }
        return found;
    }

    /** A Chinese character becomes its pinyin, any other character its upper case. */
    private static String spell(char c) {
        try {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
            if (pinyin != null && pinyin.length > 0) {
                return pinyin[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
        }
        return String.valueOf(Character.toUpperCase(c));
    }

    /** Digits stand for themselves; a character with no key gives a blank. */
    private static char keyOf(char c) {
        char lower = Character.toLowerCase(c);
        if (lower >= 'a' && lower <= 'z') {
            return LATIN_KEYS.charAt(lower - 'a');
        }
        if (c >= '\u05d0' && c <= '\u05ea') {
            return HEBREW_KEYS.charAt(c - '\u05d0');
        }
        if (c >= '0' && c <= '9') {
            return c;
        }
        return ' ';
    }
}
