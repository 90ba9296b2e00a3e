/*
 * A contact's full record: name parts, dates as strings, and lists of phones, mails, addresses and
 * organizations. The fastjson library maps each getter/setter pair to a JSON key, so renaming a
 * getter renames that key in the request body and in any stored JSON.
 */
package com.valmevex.myapi.model.contact.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人信息。fastjson serializes it for the server and parses it back; the list fields start
 * empty, since insert and the adapters walk them without a null check. contact_id holds the
 * server's id of the contact, when it has one.
 */
public class ContactInfo {
    private String prefix;
    private String givenName;
    private String middleName;
    private String familyName;
    private String suffix;
    private String nickName;
    /**
     * Birthday and anniversary are plain strings, and no format is checked here, so whatever the
     * server or the phone supplies is carried through unchanged.
     */
    private String birthday;
    private String anniversary;
    private List<String> mobile = new ArrayList<>();
    private List<String> homeTel = new ArrayList<>();
    private List<String> homeMail = new ArrayList<>();
    private List<String> workMail = new ArrayList<>();
    private List<HomeAddress> homeAddress = new ArrayList<>();
    /**
     * The JSON key here is the plural workAddresses while the home list is homeAddress; both names
     * come from the getters, so changing either one changes the key.
     */
    private List<WorkAddress> workAddresses = new ArrayList<>();
    private List<Org> org = new ArrayList<>();
    /**
     * DownloadHandler sets this to null on each downloaded copy, so the id takes no part in its
     * JSON comparison with the phone's copy, because fastjson leaves null fields out by default.
     */
    private String contact_id;

    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public String getGivenName() { return givenName; }
    public void setGivenName(String givenName) { this.givenName = givenName; }
    public String getMiddleName() { return middleName; }
    public void setMiddleName(String middleName) { this.middleName = middleName; }
    public String getFamilyName() { return familyName; }
    public void setFamilyName(String familyName) { this.familyName = familyName; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getAnniversary() { return anniversary; }
    public void setAnniversary(String anniversary) { this.anniversary = anniversary; }
    public List<String> getMobile() { return mobile; }
    /**
     * Each setter replaces the list itself, so passing null undoes the empty default, and code
     * that walks the list would then hit a NullPointerException.
     */
    public void setMobile(List<String> mobile) { this.mobile = mobile; }
    public List<String> getHomeTel() { return homeTel; }
    public void setHomeTel(List<String> homeTel) { this.homeTel = homeTel; }
    public List<String> getHomeMail() { return homeMail; }
    public void setHomeMail(List<String> homeMail) { this.homeMail = homeMail; }
    public List<String> getWorkMail() { return workMail; }
    public void setWorkMail(List<String> workMail) { this.workMail = workMail; }
    public List<HomeAddress> getHomeAddress() { return homeAddress; }
    public void setHomeAddress(List<HomeAddress> homeAddress) { this.homeAddress = homeAddress; }
    public List<WorkAddress> getWorkAddresses() { return workAddresses; }
    public void setWorkAddresses(List<WorkAddress> workAddresses) { this.workAddresses = workAddresses; }
    public List<Org> getOrg() { return org; }
    public void setOrg(List<Org> org) { this.org = org; }
    /**
     * The underscore name is kept because fastjson derives the JSON key contact_id from this
     * getter.
     */
    public String getContact_id() { return contact_id; }
    public void setContact_id(String contact_id) { this.contact_id = contact_id; }
}
