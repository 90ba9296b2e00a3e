/*
 * A plain mutable bean that pairs one index group name with the contacts filed under it. The list
 * is kept by reference, so later changes to the caller's list show through getContacts.
 */
package com.valmevex.syncmanager.model;

import java.util.List;

/**
 * 通讯录分组类
 */
public class ContactGroup {
    // 组名 A-Z 或者 #
    private String groupName;
    // 每个组的联系人
    private List<ContactItem> contacts;

    public ContactGroup() {
    }


    public ContactGroup(String groupName, List<ContactItem> contacts) {
        this.groupName = groupName;
        this.contacts = contacts;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<ContactItem> getContacts() {
        return contacts;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setContacts(List<ContactItem> contacts) {
        this.contacts = contacts;
    }

    @Override
    public String toString() {
        // The contact list prints through each ContactItem's own toString.
        return "ContactGroup{" +
                "groupName='" + groupName + '\'' +
                ", contacts=" + contacts +
                '}';
    }
}
