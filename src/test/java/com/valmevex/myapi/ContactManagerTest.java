/*
 * Exercises ContactManager against ContactsProviderStub. It covers single inserts from a
 * ContactInfo and from JSON, read-back, updates, version strings, counts, grouping by first letter
 * and delete. It also tests the list forms of insert, update and delete with an unknown id mixed
 * in, and the built-in test* helpers. Round trips are checked by comparing fastjson
 * serialisations, so any field that changes during a write fails the test.
 */
package com.valmevex.myapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valmevex.AppTestBase;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.model.contact.model.ContactInfo;
import com.valmevex.myapi.model.contact.model.HomeAddress;
import com.valmevex.myapi.model.contact.model.Org;
import com.valmevex.myapi.model.contact.model.WorkAddress;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 16: the contact store API on the Contacts provider stand-in. */
public class ContactManagerTest extends AppTestBase {

    /**
     * Fills most of ContactInfo's field kinds, so the round trip in the first test checks each of
     * them. A fresh copy is built per call so it can be compared later.
     */
    private static ContactInfo full() {
        ContactInfo info = contact("张", "三", "13800000001");
        info.setPrefix("");
        info.setMiddleName("");
        info.setSuffix("");
        info.setNickName("小张");
        info.getHomeTel().add("010-1234567");
        info.getHomeMail().add("zhang@home.example");
        info.getWorkMail().add("zhang@work.example");
        info.setBirthday("1990-01-02");
        info.setAnniversary("2015-06-07");
        HomeAddress home = new HomeAddress();
        home.setCity("北京");
        home.setStreet("长安街1号");
        info.getHomeAddress().add(home);
        WorkAddress work = new WorkAddress();
        work.setCity("上海");
        work.setStreet("南京路2号");
        info.getWorkAddresses().add(work);
        Org org = new Org();
        org.setCompany("示例公司");
        org.setDepartment("研发");
        org.setPosition("工程师");
        info.getOrg().add(org);
        return info;
    }

    @Test
    public void insertReadCountUpdateGroupAndDelete() {
        ContactManager manager = ContactManager.getInstance(app);
        // The ContactInfo overload of insert returns the new contact's id.
        int zhang = manager.insert(full());
        // The String overload parses the JSON before inserting.
        int tom = manager.insert(JSON.toJSONString(contact("Smith", "Tom", "13800000002")));

        // Every kind reads back as written: after insert, after an update of the name only, and
        // after an update that gives a contact with one phone every other kind.
        ContactInfo read = manager.getContactById(zhang);
        // Comparing against a new full() shows that nothing written was lost or altered on the way
        // back.
        assertEquals(JSON.toJSONString(full()), JSON.toJSONString(read));
        read.setGivenName("三丰");
        assertEquals(zhang, manager.update(zhang, read));
        assertEquals(JSON.toJSONString(read), JSON.toJSONString(manager.getContactById(zhang)));
        assertEquals(2, manager.getContactCount());
        assertEquals(2, manager.getAllContactInfoList().size());

        // The version is read before the update and must differ afterwards.
        String version = manager.getContactVersion(tom);
        ContactInfo renamed = full();
        renamed.setFamilyName("Smith");
        renamed.setGivenName("Tommy");
        assertEquals(tom, manager.update(tom, renamed));
        assertEquals(JSON.toJSONString(renamed), JSON.toJSONString(manager.getContactById(tom)));
        assertNotEquals(version, manager.getContactVersion(tom));

        Map<String, List<ContactInfo>> groups = manager.groupByFirstLetter();
        // Keys are upper-case Latin letters; the Chinese family name 张 is grouped under Z and
        // Smith under S.
        assertEquals("三丰", groups.get("Z").get(0).getGivenName());
        assertEquals("Tommy", groups.get("S").get(0).getGivenName());

        // delete(int) returns the deleted id on success.
        assertEquals(zhang, manager.delete(zhang));
        assertNull(manager.getContactById(zhang));
        assertEquals("", manager.getContactVersion(zhang));
        assertEquals(1, manager.getContactCount());
    }

    @Test
    public void batchCallsReportOnlyWhatSucceeded() {
        ContactManager manager = ContactManager.getInstance(app);
        // Malformed JSON yields RESULT_FAIL rather than an exception.
        assertEquals(ContactManager.RESULT_FAIL, manager.insert("{not json"));
        List<Integer> ids = manager.insert(Arrays.asList(contact("李", "四", "1"), contact("王", "五", "2")));
        assertEquals(2, ids.size());

        Map<Integer, ContactInfo> changes = new HashMap<>();
        changes.put(ids.get(0), contact("李", "四四", "1"));
        // 999 is used as an id no contact has, so only the first entry can succeed.
        changes.put(999, contact("无", "人", "3"));
        // The map form returns only the ids actually updated.
        assertEquals(Arrays.asList(ids.get(0)), manager.update(changes));
        assertEquals(ContactManager.RESULT_FAIL, manager.update(999, contact("无", "人", "3")));

        // The list form of delete likewise reports only the removed id.
        assertEquals(Arrays.asList(ids.get(1)), manager.delete(Arrays.asList(ids.get(1), 999)));
        assertEquals(ContactManager.RESULT_FAIL, manager.delete(999));
        assertEquals(1, manager.getContactCount());
        // The remaining contact, family name 李, is grouped under L.
        assertTrue(manager.groupByFirstLetter().containsKey("L"));
    }

    @Test
    public void testHelpersInsertRenameAndDeleteOnlyTheTestContacts() {
        ContactManager manager = ContactManager.getInstance(app);
        manager.insert(contact("张", "三", "13800000001"));
        // Afterwards the count is 2, so testInsert adds exactly one contact. testUpdate gives it a
        // name containing 测试更新, and testDelete removes only that contact, leaving 张三.
        manager.testInsert();
        manager.testUpdate();
        manager.testQuery();
        manager.testQueryAll();
        assertEquals(2, manager.getContactCount());
        assertTrue(JSON.toJSONString(manager.getAllContactInfo()).contains("测试更新"));
        manager.testDelete();
        assertEquals(1, manager.getContactCount());
        assertEquals("三", manager.getAllContactInfoList().get(0).getGivenName());
    }
}
