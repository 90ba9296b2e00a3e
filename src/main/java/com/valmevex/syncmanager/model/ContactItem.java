/*
 * Wraps a ContactInfo with list-row state: photo, id and a selection flag. photo and isSelected
 * are public and also have accessors, so both routes read and write the same value.
 */
package com.valmevex.syncmanager.model;

import com.valmevex.myapi.model.contact.model.ContactInfo;

/**
 * 通信录列表item类
 */
public class ContactItem {
    // 联系人信息类
    private ContactInfo contactInfo;
    // 通信录头像
    public String photo;
    /**
     * id has no accessor and is left out of toString.
     */
    public int id;
    // 是否处于选择状态
    public boolean isSelected;

    public ContactItem() {
    }

    public ContactItem(ContactInfo contactInfo, String photo, int id, boolean isSelected) {
        this.contactInfo = contactInfo;
        this.photo = photo;
        this.id = id;
        this.isSelected = isSelected;
    }

    /**
     * The accessor pair is named contact, but it reads and writes the contactInfo field.
     */
    public ContactInfo getContact() {
        return contactInfo;
    }

    public void setContact(ContactInfo contact) {
        this.contactInfo = contact;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }


    @Override
    public String toString() {
        return "ContactItem{" +
                "contact=" + contactInfo +
                ", photo='" + photo + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
