package com.valmevex.myapi.model.contact.model;

/**
 * A contact as the time machine's history shows it: name, phone and photo.
 */
public class Contact {
    public String name;
    public String phone;
    public String photo;

    public Contact(String name, String phone, String photo) {
        this.name = name;
        this.phone = phone;
        this.photo = photo;
    }
}
