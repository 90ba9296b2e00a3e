/*
 * Supplies history entries for a timeline. fakeHistories builds a fixed list of seven sample
 * HistoryItem objects for testing. Each item has a timestamp string, an op code and an extras map.
 * The map's "contact" key holds a list of the same two sample contacts. Timestamps run one minute
 * apart in list order, and the op codes are 2, 2, 1, 0, 1, 2, 0.
 */
package com.valmevex.syncmanager.view.viewmodel;

import com.valmevex.myapi.model.contact.model.Contact;
import com.valmevex.syncmanager.model.HistoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeLineViewModel {

    /**
     * This field is public with no initializer, so it stays null unless a caller assigns it.
     */
    public List<HistoryItem> histories;

    //模拟7条数据用于测试
    public static List<HistoryItem> fakeHistories() {

        List<HistoryItem> fakeList = new ArrayList<>();

        HistoryItem item1 = new HistoryItem();
        // The timestamp is a plain string in year.month.day-hour:minute:second form. Nothing here
        // parses it.
        item1.timestamp = "2020.12.15-12:13:00";
        item1.op = 2;
        // Each item gets its own map, list and Contact objects, so changing one item's extras
        // never touches another item.
        Map<String, Object> extras1 = new HashMap<>();
        List<Contact> temp1 = new ArrayList<>();
        temp1.add(new Contact("张三", "13800000001", ""));
        temp1.add(new Contact("李四", "13800000002", ""));
        // The map holds Object values, so readers must cast extras.get("contact") back to a List
        // of Contact.
        extras1.put("contact", temp1);
        item1.extras = extras1;

        HistoryItem item2 = new HistoryItem();
        item2.timestamp = "2020.12.15-12:14:00";
        item2.op = 2;
        Map<String, Object> extras2 = new HashMap<>();
        List<Contact> temp2 = new ArrayList<>();
        temp2.add(new Contact("张三", "13800000001", ""));
        temp2.add(new Contact("李四", "13800000002", ""));
        extras2.put("contact", temp2);
        item2.extras = extras2;

        HistoryItem item3 = new HistoryItem();
        item3.timestamp = "2020.12.15-12:15:00";
        item3.op = 1;
        Map<String, Object> extras3 = new HashMap<>();
        List<Contact> temp3 = new ArrayList<>();
        temp3.add(new Contact("张三", "13800000001", ""));
        temp3.add(new Contact("李四", "13800000002", ""));
        extras3.put("contact", temp3);
        item3.extras = extras3;

        HistoryItem item4 = new HistoryItem();
        item4.timestamp = "2020.12.15-12:16:00";
        item4.op = 0;
        Map<String, Object> extras4 = new HashMap<>();
        List<Contact> temp4 = new ArrayList<>();
        temp4.add(new Contact("张三", "13800000001", ""));
        temp4.add(new Contact("李四", "13800000002", ""));
        extras4.put("contact", temp4);
        item4.extras = extras4;

        HistoryItem item5 = new HistoryItem();
        item5.timestamp = "2020.12.15-12:17:00";
        item5.op = 1;
        Map<String, Object> extras5 = new HashMap<>();
        List<Contact> temp5 = new ArrayList<>();
        temp5.add(new Contact("张三", "13800000001", ""));
        temp5.add(new Contact("李四", "13800000002", ""));
        extras5.put("contact", temp5);
        item5.extras = extras5;

        HistoryItem item6 = new HistoryItem();
        item6.timestamp = "2020.12.15-12:18:00";
        item6.op = 2;
        Map<String, Object> extras6 = new HashMap<>();
        List<Contact> temp6 = new ArrayList<>();
        temp6.add(new Contact("张三", "13800000001", ""));
        temp6.add(new Contact("李四", "13800000002", ""));
        extras6.put("contact", temp6);
        item6.extras = extras6;

        HistoryItem item7 = new HistoryItem();
        item7.timestamp = "2020.12.15-12:19:00";
        item7.op = 0;
        Map<String, Object> extras7 = new HashMap<>();
        List<Contact> temp7 = new ArrayList<>();
        temp7.add(new Contact("张三", "13800000001", ""));
        temp7.add(new Contact("李四", "13800000002", ""));
        extras7.put("contact", temp7);
        item7.extras = extras7;

        // The order of these calls fixes the list order, oldest timestamp first.
        fakeList.add(item1);
        fakeList.add(item2);
        fakeList.add(item3);
        fakeList.add(item4);
        fakeList.add(item5);
        fakeList.add(item6);
        fakeList.add(item7);

        // Each call builds and returns a fresh list, so callers may change it freely.
        return fakeList;
    }

}
