package com.valmevex.myapi.model.contact.model;

/**
 * 联系人的公司住址; it has the same parts as a home address.
 */
public class WorkAddress extends HomeAddress {
}
