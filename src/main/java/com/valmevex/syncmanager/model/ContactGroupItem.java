package com.valmevex.syncmanager.model;

/**
 * A group row of a contact list: the group and whether its contacts are shown.
 */
public class ContactGroupItem {
    public ContactGroup group;
    public boolean isExpanded;

    public ContactGroupItem(ContactGroup group) {
        this.group = group;
    }

    public ContactGroup getGroup() {
        return group;
    }
}
