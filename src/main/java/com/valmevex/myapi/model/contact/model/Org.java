/*
 * One organization entry of a contact, mapped to and from JSON by fastjson through its getters and
 * setters; all three fields may be null, since nothing here sets or checks them.
 */
package com.valmevex.myapi.model.contact.model;

/**
 * 联系人的组织：公司、部门、职位
 */
public class Org {
    private String company;
    private String department;
    private String position;

    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
}
