/*
 * Holds one contact entry for a sorted list: a name, a list of phone numbers, a list of phone
 * types, and the letters used to sort it.
 */
package com.selronia.bluetoothphone;

import java.util.ArrayList;

public class SortModel {

    private String name;
    private ArrayList<String> phonenumbers;
    private String sortLetters;  //排序字母
    private ArrayList<String> telType; //电话类型



    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here. The list setters
     * likewise keep the caller's list rather than a copy.
     */
    public ArrayList<String> getNumber() {
        return phonenumbers;
    }


    public void setNumber(ArrayList<String> number) {
        this.phonenumbers = number;
    }



    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }


    public ArrayList<String> getTelType() {
        return telType;
    }

    public void setTelType(ArrayList<String> telType) {
        this.telType = telType;
    }
}
