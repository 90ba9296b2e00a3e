/*
 * Keeps the contact page's state in one shared instance: all contacts, the selected subset, and
 * groups by first letter. Contacts come from ContactManager's id-to-info map, and each one is
 * wrapped as an unselected ContactItem. Callers flip isSelected on items and then call
 * refreshFilterList, which rebuilds the subset in place. refreshGroup buckets those same item
 * objects by letter. The getters hand out the lists themselves, so later in-place changes show up
 * for whoever holds them.
 */
package com.valmevex.syncmanager.view.viewmodel;

import android.content.Context;

import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.model.contact.model.ContactInfo;
import com.valmevex.myapi.util.ChineseToFirstLetterUtils;
import com.valmevex.syncmanager.model.ContactGroup;
import com.valmevex.syncmanager.model.ContactGroupItem;
import com.valmevex.syncmanager.model.ContactItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 联系人页ViewModel
 */
public class ManagerContactViewModel {
    private ContactManager mContactManager;

    private List<ContactItem> contacts;//所有联系人
    private List<ContactItem> filtered;//选中联系人
    private List<ContactGroupItem> groups;//所有群组

    /**
     * volatile plus the double-checked lock in getInstance means only one instance is ever
     * created, even if two threads call it first together. The context passed on any later call is
     * ignored.
     */
    private static volatile ManagerContactViewModel instance;

    public static ManagerContactViewModel getInstance(Context context) {
        if (instance == null) {
            synchronized (ManagerContactViewModel.class) {
                if (instance == null) {
                    instance = new ManagerContactViewModel(context);
                }
            }
        }
        return instance;
    }

    private ManagerContactViewModel(Context context) {
        this.mContactManager = ContactManager.getInstance(context);
        init();
    }

    /**
     * Clears and refills the existing list rather than making a new one, and keeps the order of
     * contacts. For example, contacts A, B, C with B and C ticked gives [B, C].
     */
    public void refreshFilterList() {
        filtered.clear();
        for (ContactItem item:contacts) {
            if (item.isSelected) {
                filtered.add(item);
            }
        }
    }

    /**
     * Every entry becomes a new unselected item, so earlier selections are lost. filtered and
     * groups still hold the old objects until they are refreshed too.
     */
    public void refreshContactList() {
        contacts.clear();
        Map<Integer, ContactInfo> contactInfoMap = mContactManager.getAllContactInfo();
        for (Map.Entry<Integer, ContactInfo> entry: contactInfoMap.entrySet()) {
            ContactItem item = new ContactItem(entry.getValue(), "", entry.getKey(), false);
            contacts.add(item);
        }
    }

    /**
     * Rebuilds the groups by first letter, in letter order, from this view model's own contact
     * items, so ticking a group selects the same items that refreshFilterList reads.
     */
    public void refreshGroup() {
        groups.clear();
        Map<String, List<ContactItem>> byLetter = new TreeMap<>();
        for (ContactItem item : contacts) {
            String name = StringUtils.isNotEmpty(item.getContact().getFamilyName())
                    ? item.getContact().getFamilyName() : item.getContact().getGivenName();
            // If both family and given name are empty, the key is "#". Otherwise the key is the
            // first character of what ChineseToFirstLetter returns. The TreeMap sorts keys as
            // strings, so "#" comes before A to Z.
            String letter = StringUtils.isNotEmpty(name)
                    ? ChineseToFirstLetterUtils.ChineseToFirstLetter(name).substring(0, 1) : "#";
            if (!byLetter.containsKey(letter)) {
                byLetter.put(letter, new ArrayList<>());
            }
            byLetter.get(letter).add(item);
        }
        for (Map.Entry<String, List<ContactItem>> entry : byLetter.entrySet()) {
            groups.add(new ContactGroupItem(new ContactGroup(entry.getKey(), entry.getValue())));
        }
    }

    /**
     * The lists are created on the first call and then cleared and reloaded. The same list objects
     * are reused on repeat calls, so existing references stay valid.
     */
    public void init() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        contacts.clear();

        if (filtered == null) {
            filtered = new ArrayList<>();
        }
        filtered.clear();

        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.clear();

        //init all contacts
        Map<Integer, ContactInfo> contactInfoMap = mContactManager.getAllContactInfo();
        for (Map.Entry<Integer, ContactInfo> entry: contactInfoMap.entrySet()) {
            ContactItem item = new ContactItem(entry.getValue(), "", entry.getKey(), false);
            contacts.add(item);
        }

        //init selected contacts
        for (ContactItem item:contacts) {
            if (item.isSelected) {
                filtered.add(item);
            }
        }
    }

    public List<ContactItem> getContacts() {
        return contacts;
    }

    /**
     * This swaps the reference. The refresh methods then clear and fill the new list, not the old
     * one.
     */
    public void setContacts(List<ContactItem> contacts) {
        this.contacts = contacts;
    }

    public List<ContactItem> getFiltered() {
        return filtered;
    }

    public void setFiltered(List<ContactItem> filtered) {
        this.filtered = filtered;
    }

    public List<ContactGroupItem> getGroups() {
        return groups;
    }

    public void setGroups(List<ContactGroupItem> groups) {
        this.groups = groups;
    }
}
