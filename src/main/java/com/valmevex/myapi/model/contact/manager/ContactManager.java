/*
 * Reads, writes and groups entries in the Android contacts provider, mapping each raw contact to a
 * ContactInfo. Every read queries the whole Data table sorted by raw contact id and passes each
 * row to queryInfo, which merges it into the ContactInfo for that id according to the row's MIME
 * type. insert creates an empty raw contact and then adds one Data row for each name, phone, mail,
 * nickname, event, address and organization. update checks that the contact exists, rewrites its
 * name row in place and replaces all its other rows the way insert writes them. The batch methods
 * loop over the single-item ones and keep the ids that did not come back as RESULT_FAIL.
 */
package com.valmevex.myapi.model.contact.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.alibaba.fastjson.JSON;
import com.valmevex.myapi.model.contact.model.ContactInfo;
import com.valmevex.myapi.model.contact.model.HomeAddress;
import com.valmevex.myapi.model.contact.model.Org;
import com.valmevex.myapi.model.contact.model.WorkAddress;
import com.valmevex.myapi.util.ChineseToFirstLetterUtils;
import com.valmevex.myapi.util.ViLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ContactManager {
    /**
     * Shared instance, created on first use. It is volatile so that the double-checked locking in
     * getInstance hands other threads a fully constructed object.
     */
    private volatile static ContactManager mContactManager;
    /**
     * 上下文
     */
    private Context context;
    /**
     * Failure marker returned by the single-item update, insert(String) and delete. The batch
     * methods compare against it to decide which ids to keep.
     */
    public static final int RESULT_FAIL=-1;

    private ContactManager(Context context) {
        // Every ContentResolver call in this class goes through this context.
        this.context = context;
    }

    /**
     * Only the context from the first call is stored; later calls return the same instance and
     * ignore their argument. The second null check inside the lock stops two threads that both
     * passed the first check from each creating an instance.
     */
    public static ContactManager getInstance(Context context){
        if(mContactManager==null){
            synchronized (ContactManager.class){
                if(mContactManager==null){
                    mContactManager=new ContactManager(context);
                }
            }
        }
        return mContactManager;
    }

    /**
     * 获取所有联系人信息
     * @return 通讯录信息
     */
    public Map<Integer,ContactInfo> getAllContactInfo() {
        // Keyed by raw contact id. Each value gathers every Data row of that raw contact.
        Map<Integer,ContactInfo> contactInfoMap = new HashMap<Integer,ContactInfo>();
        // Reads all Data rows of all raw contacts, with every column, sorted by raw contact id so
        // the rows of one contact arrive together. Example: rows with ids 3, 3, 5 give two
        // entries: 3, built from two rows, and 5, built from one.
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                null, null, null, Data.RAW_CONTACT_ID);
        // -1 means that no row has been seen yet, so the first row always starts a new
        // ContactInfo.
        int oldId = -1;

        while(cursor.moveToNext()) {
            int contactId = cursor.getInt(cursor.getColumnIndex(
                    Data.RAW_CONTACT_ID));
            ContactInfo contactInfo = contactInfoMap.get(contactId);

            // A new ContactInfo starts when the id differs from the previous row's id or the map
            // has no entry for it yet. Otherwise the row is merged into the entry already being
            // filled.
            if (oldId != contactId||contactInfo==null) {
                contactInfo=new ContactInfo();
                contactInfoMap.put(contactId, contactInfo);
                oldId = contactId;
            }

            // queryInfo fills the given object in place and returns that same object, so the map
            // entry already holds the merged data.
            contactInfo=queryInfo(cursor,contactInfo);
        }

        cursor.close();
        return contactInfoMap;
    }

    /**
     * Holds the same objects as getAllContactInfo without the ids. The order is the HashMap's
     * iteration order, not raw contact id order.
     */
    public List<ContactInfo> getAllContactInfoList(){
        return new ArrayList<ContactInfo>(getAllContactInfo().values());
    }

    /**
     * 查询联系条数
     * @return 通讯录联系条数
     */
    public int getContactCount() {
        // Counts distinct raw contact ids in the Data table.
        int count = 0;

        // Sorting by id is what makes counting id changes correct. Example: ids 3, 3, 5, 7, 7 give
        // a count of 3. A raw contact with no Data rows is not counted.
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                null, null, null, Data.RAW_CONTACT_ID);
        // Starts at -1 so the first row always adds one.
        int oldId = -1;

        while(cursor.moveToNext()) {
            int contactId = cursor.getInt(cursor.getColumnIndex(
                    Data.RAW_CONTACT_ID));

            if (oldId != contactId) {
                count++;
                oldId = contactId;
            }
        }

        cursor.close();
        return count;
    }

    /**
     * Scans every Data row and merges the rows of the given raw contact into one ContactInfo.
     * update relies on the null result to detect a contact with no Data rows.
     */
    public ContactInfo getContactById(int id) {
        ContactInfo contactInfo = null;

        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                null, null, null, Data.RAW_CONTACT_ID);
        while(cursor.moveToNext()) {
            int contactId = cursor.getInt(cursor.getColumnIndex(
                    Data.RAW_CONTACT_ID));
            if (contactId != id) {
                continue;
            }
            // Created only when a matching row appears, so an id with no rows yields null rather
            // than an empty object.
            if(contactInfo==null) {
                contactInfo=new ContactInfo();
            }
            contactInfo=queryInfo(cursor,contactInfo);
        }
        cursor.close();
        return contactInfo;
    }

    /**
     * Returns the "version" column of the last Data row for id, or an empty string when the id has
     * no rows.
     */
    public String getContactVersion(int id) {
        String update_version = "";

        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                null, null, null, Data.RAW_CONTACT_ID);
        while(cursor.moveToNext()) {
            int contactId = cursor.getInt(cursor.getColumnIndex(
                    Data.RAW_CONTACT_ID));
            if (contactId != id) {
                continue;
            }
            // Each matching row overwrites the value, so the last row in cursor order wins.
            update_version = cursor.getString(
                    cursor.getColumnIndex("version"));
        }
        cursor.close();
        return update_version;
    }

    /**
     * 批量更新通讯录信息
     * @param contactInfoMap 通讯录列表，key为id,value为contactInfo
     * @return 更新成功的id列表
     */
    public List<Integer> update(Map<Integer,ContactInfo> contactInfoMap) {
        // The single-item update returns its id argument on success, so this list ends up holding
        // the keys that existed in the provider.
        List<Integer> resultIds=new ArrayList<>();
        for(Map.Entry<Integer,ContactInfo> entry:contactInfoMap.entrySet()){
            Integer id=entry.getKey();
            ContactInfo contactInfo=entry.getValue();
            int result=update(id,contactInfo);
            if(result!=RESULT_FAIL) {
                resultIds.add(result);
            }else{
                // A failure is only logged, and the loop continues with the next entry.
                ViLogger.d("update fail:"+contactInfo.toString());
            }
        }
        return resultIds;
    }

    /**
     * 批量删除通讯录信息
     * @param ids 通讯录id
     * @return 删除结果。size为0，说明全部删除失败
     */
    public List<Integer> delete(List<Integer> ids) {
        // Keeps, in input order, each id whose delete removed at least one Data row.
        List<Integer> resultIds=new ArrayList<>();
        for(Integer i:ids){
            if(delete(i)!=RESULT_FAIL) {
                resultIds.add(i);
            }else{
                ViLogger.d("delete fail: id is"+i);
            }
        }
        return resultIds;
    }

    /**
     * 批量插入通讯录信息
     * @param contactInfoList 通讯信息列表
     * @return 插入成功的id列表
     */
    public List<Integer> insert(List<ContactInfo> contactInfoList) {
        // Collects the new raw contact ids in list order. An element that comes back as
        // RESULT_FAIL is logged and left out.
        List<Integer> resultList=new ArrayList<>();
        for(ContactInfo contactInfo:contactInfoList){
            int id=insert(contactInfo);
            if(id!=RESULT_FAIL){
                resultList.add(id);
            }else{
                ViLogger.d("insert fail:"+contactInfo.toString());
            }
        }
        return resultList;
    }

    /**
     * 更新通讯录信息
     * @param id 通讯录id
     * @param contactInfo 通讯录
     * @return 更新成功且返回id，-1为更新失败
     */
    public int update(int id,ContactInfo contactInfo) {
        // Reads the whole Data table through getContactById. It returns RESULT_FAIL before
        // anything is written when the id has no Data rows.
        ContactInfo oldContact=getContactById(id);
        if(oldContact==null){
            return RESULT_FAIL;
        }
        ContentValues values = new ContentValues();
        // The name row is changed in place rather than re-created. The selection matches only this
        // raw contact's StructuredName row, with the id passed as a string argument. If the
        // contact has no name row, this update changes nothing and adds no name row.
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.GIVEN_NAME, contactInfo.getGivenName());
        values.put(StructuredName.PREFIX, contactInfo.getPrefix());
        values.put(StructuredName.SUFFIX, contactInfo.getSuffix());
        values.put(StructuredName.FAMILY_NAME, contactInfo.getFamilyName());
        values.put(StructuredName.MIDDLE_NAME, contactInfo.getMiddleName());
        context.getContentResolver().update(Data.CONTENT_URI, values,
                Data.MIMETYPE + "=? and " + Data.RAW_CONTACT_ID + " = ?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, "" + id});
        // The other data rows are removed and every kind is written afresh, as insert writes it,
        // so the contact reads back exactly as contactInfo, whatever rows it had before.
        context.getContentResolver().delete(Data.CONTENT_URI,
                Data.MIMETYPE + "!=? and " + Data.RAW_CONTACT_ID + " = ?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, "" + id});
        // One ContentValues object is reused for every row, so it is cleared after each write.
        // Without the clear, keys from one row, such as a TYPE value, would carry into the next.
        values.clear();

        // 2.更新手机号
        for (String mobile : contactInfo.getMobile()) {
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            values.put(Phone.NUMBER, mobile);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 2.更新家庭号码
        for (String homeTel : contactInfo.getHomeTel()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, homeTel);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 3.更新个人邮箱
        for (String mail : contactInfo.getHomeMail()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            values.put(Email.DATA, mail);
            values.put(Email.TYPE, Email.TYPE_HOME);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 3-2.更新公司邮箱
        for (String mail : contactInfo.getWorkMail()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            values.put(Email.DATA, mail);
            values.put(Email.TYPE, Email.TYPE_WORK);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 4.更新昵称
        if (StringUtils.isNotEmpty(contactInfo.getNickName())) {
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
            values.put(Nickname.NAME, contactInfo.getNickName());
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 5.更新纪念日
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.START_DATE, contactInfo.getAnniversary());
        values.put(Event.TYPE, Event.TYPE_ANNIVERSARY);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
        values.clear();

        // 6.更新生日
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.START_DATE, contactInfo.getBirthday());
        values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
        values.clear();


        // 7.更新住址
        for (HomeAddress address : contactInfo.getHomeAddress()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.CITY, address.getCity());
            values.put(StructuredPostal.STREET, address.getStreet());
            values.put(StructuredPostal.POSTCODE, address.getPostalCode());
            values.put(StructuredPostal.NEIGHBORHOOD, address.getArea());
            values.put(StructuredPostal.REGION, address.getState());
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }
        // 7-2.更新公司住址
        for (WorkAddress address : contactInfo.getWorkAddresses()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.CITY, address.getCity());
            values.put(StructuredPostal.STREET, address.getStreet());
            values.put(StructuredPostal.POSTCODE, address.getPostalCode());
            values.put(StructuredPostal.NEIGHBORHOOD, address.getArea());
            values.put(StructuredPostal.REGION, address.getState());
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }



        // 9.更新组织
        for (Org org : contactInfo.getOrg()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            values.put(Organization.COMPANY, org.getCompany());
            values.put(Organization.DEPARTMENT, org.getDepartment());
            values.put(Organization.TITLE, org.getPosition());
            values.put(Organization.TYPE, Organization.TYPE_WORK);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }
        // Success here means only that the contact existed. The id is returned regardless of how
        // many rows the provider calls above affected.
        return id;
    }

    /**
     * 添加一条通讯录信息
     *
     * @param jsonObject 添加数据源
     * @return 插入成功返回id，-1为插入失败
     */
    public int insert(String jsonObject) {
        // The initial 0 is always replaced, either by insert's id or by RESULT_FAIL.
        int result = 0;
        try {
            // fastjson maps the JSON object onto ContactInfo's properties. A parse error, or any
            // exception thrown while inserting, is printed and becomes RESULT_FAIL.
            ContactInfo contactInfo = JSON.parseObject(jsonObject, ContactInfo.class);
            result = insert(contactInfo);
        } catch (Exception e) {
            e.printStackTrace();
            result = RESULT_FAIL;
        }
        return result;
    }

    /**
     * 添加一条通讯录信息
     *
     * @param contactInfo 添加数据源
     * @return 插入的联系人id
     */
    public int insert(ContactInfo contactInfo) {
        // 创建一个空的ContentValues
        ContentValues values = new ContentValues();
        // 向RawContacts.CONTENT_URI空值插入，
        // 先获取Uri本身，随后通过ContentUris将Uri转换为数字
        // 用于数据的第二次插入
        Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        // The new raw contact has no data of its own. Every row below is tied to it only through
        // RAW_CONTACT_ID.
        long rawContactId = ContentUris.parseId(rawContactUri);
        //往data表插入姓名数据
        values.clear();
        //首先插入id值，表示这条数据属于id对应的联系人
        values.put(ContactsContract.Data.RAW_CONTACT_ID,rawContactId);
        //插入的类型
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // Getters that return null store null in the name columns. queryInfo turns such nulls into
        // empty strings when reading them back.
        values.put(StructuredName.GIVEN_NAME, contactInfo.getGivenName());
        values.put(StructuredName.PREFIX, contactInfo.getPrefix());
        values.put(StructuredName.SUFFIX, contactInfo.getSuffix());
        values.put(StructuredName.FAMILY_NAME, contactInfo.getFamilyName());
        values.put(StructuredName.MIDDLE_NAME, contactInfo.getMiddleName());
        context.getContentResolver().insert(Data.CONTENT_URI, values);
        values.clear();

        // 2.插入手机号
        for (String mobile : contactInfo.getMobile()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 2.插入家庭号码
        for (String homeTel : contactInfo.getHomeTel()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, homeTel);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }


        // 3.插入个人邮箱
        for (String mail : contactInfo.getHomeMail()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            values.put(Email.DATA, mail);
            values.put(Email.TYPE, Email.TYPE_HOME);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 3-2.插入公司邮箱
        for (String mail : contactInfo.getWorkMail()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            values.put(Email.DATA, mail);
            values.put(Email.TYPE, Email.TYPE_WORK);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 4.插入昵称
        if (StringUtils.isNotEmpty(contactInfo.getNickName())) {
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
            values.put(Nickname.NAME, contactInfo.getNickName());
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }

        // 5.插入纪念日
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.START_DATE, contactInfo.getAnniversary());
        values.put(Event.TYPE, Event.TYPE_ANNIVERSARY);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
        values.clear();

        // 6.插入生日
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.START_DATE, contactInfo.getBirthday());
        values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
        values.clear();


        // 7.插入住址
        for (HomeAddress address : contactInfo.getHomeAddress()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.CITY, address.getCity());
            values.put(StructuredPostal.STREET, address.getStreet());
            values.put(StructuredPostal.POSTCODE, address.getPostalCode());
            values.put(StructuredPostal.NEIGHBORHOOD, address.getArea());
            values.put(StructuredPostal.REGION, address.getState());
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }
        // 7-2.插入公司住址
        for (WorkAddress address : contactInfo.getWorkAddresses()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.CITY, address.getCity());
            values.put(StructuredPostal.STREET, address.getStreet());
            values.put(StructuredPostal.POSTCODE, address.getPostalCode());
            values.put(StructuredPostal.NEIGHBORHOOD, address.getArea());
            values.put(StructuredPostal.REGION, address.getState());
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }


        // 9.插入组织
        for (Org org : contactInfo.getOrg()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            values.put(Organization.COMPANY, org.getCompany());
            values.put(Organization.DEPARTMENT, org.getDepartment());
            values.put(Organization.TITLE, org.getPosition());
            values.put(Organization.TYPE, Organization.TYPE_WORK);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
        }
        // The cast keeps only the low 32 bits of the provider's long id. The batch insert compares
        // this value against RESULT_FAIL.
        return (int) rawContactId;
    }

    /**
     * 删除一条通讯录信息
     *
     * @param id 通讯录id
     * @return 删除成功返回id，-1为删除失败
     */
    public int delete(int id) {
        // Removes the raw contact row and then every Data row carrying its id. Because the id is
        // an int, both selections build it directly into the SQL text.
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts._ID + " = " + id, null);
        int num = resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=" + id,
                null);
        // Success is judged only by the Data delete count. An id with no Data rows returns
        // RESULT_FAIL even though the raw contact delete above was issued. Example: a contact with
        // one name row and two phone rows gives num = 3 and returns id.
        return num==0?RESULT_FAIL:id;
    }

    /**
     * 将通讯录按字母分类
     * @return 分类后结果
     */
    public Map<String,List<ContactInfo>> groupByFirstLetter(){
        // Maps a one-character key to the contacts filed under it.
        Map<String,List<ContactInfo>> groups=new HashMap<>();
        List<ContactInfo> contactInfoList=getAllContactInfoList();
        // An empty contact list returns the empty map straight away.
        if(contactInfoList.size()==0) return groups;
        for(ContactInfo contact:contactInfoList){
            String givenName=contact.getGivenName();
            String familyName=contact.getFamilyName();
            // "#" is the key for contacts whose family name and given name are both null or empty.
            String firstLetter="#";
            if(StringUtils.isNotEmpty(familyName)){
                // The family name takes precedence over the given name. The key is the first
                // character of the string that ChineseToFirstLetterUtils returns for it, and
                // substring(0,1) requires that string to be non-empty.
                firstLetter=ChineseToFirstLetterUtils.ChineseToFirstLetter(familyName).substring(0,1);
            }else if(StringUtils.isNotEmpty(givenName)){
                firstLetter=ChineseToFirstLetterUtils.ChineseToFirstLetter(givenName).substring(0,1);
            }
            // The list is created on the first contact for a key. Putting it back each time is
            // harmless for an existing list because it is the same object.
            List<ContactInfo> contacts=groups.get(firstLetter);
            if(contacts==null){
                contacts=new ArrayList<>();
            }
            contacts.add(contact);
            groups.put(firstLetter,contacts);
        }
        return groups;
    }


    /**
     * Renames every contact whose given name starts with "测试" and writes it back. The new name
     * keeps that prefix, so each run selects the same contacts again.
     */
    public void testUpdate() {
        Map<Integer,ContactInfo> contactInfoMap=getAllContactInfo();
        for(Map.Entry<Integer,ContactInfo> entry:contactInfoMap.entrySet()){
            int updateId=entry.getKey();
            ContactInfo contactInfo=entry.getValue();
            if(StringUtils.isEmpty(contactInfo.getGivenName())) continue;
            if(!contactInfo.getGivenName().startsWith("测试")) continue;
            // The contact object is the one just read from the provider, so update writes all its
            // other rows back from what was read.
            contactInfo.setGivenName("测试更新"+System.currentTimeMillis());
            update(updateId,contactInfo);
        }
    }

    /**
     * Inserts one contact with only a given name and one mobile number. The name starts with "测试",
     * so testUpdate, testDelete and testQuery all pick this contact up.
     */
    public void testInsert(){
        ContactInfo info=new ContactInfo();
        info.setGivenName("测试");
        List<String> mobiles=new ArrayList<>();
        mobiles.add("12345678909");
        info.setMobile(mobiles);
        insert(info);
    }

    /**
     * Deletes every contact whose given name starts with "测试". The checks skip contacts with no
     * name before startsWith is called.
     */
    public void testDelete() {
        Map<Integer,ContactInfo> contactInfoMap=getAllContactInfo();
        for(Map.Entry<Integer,ContactInfo> entry:contactInfoMap.entrySet()){
            int deleteId=entry.getKey();
            ContactInfo contactInfo=entry.getValue();
            if(StringUtils.isEmpty(contactInfo.getGivenName())) continue;
            if(!contactInfo.getGivenName().startsWith("测试")) continue;
            delete(deleteId);
        }
    }


    /**
     * Logs every contact with its raw contact id, as JSON.
     */
    public void testQueryAll() {
        for(Map.Entry<Integer,ContactInfo> entry:getAllContactInfo().entrySet()){
            ViLogger.d("contact "+entry.getKey()+":"+JSON.toJSONString(entry.getValue()));
        }
    }

    /**
     * Logs the contacts whose given name starts with "测试", the ones testUpdate and testDelete
     * select.
     */
    public void testQuery() {
        for(Map.Entry<Integer,ContactInfo> entry:getAllContactInfo().entrySet()){
            String givenName=entry.getValue().getGivenName();
            // isEmpty is checked first, so startsWith is never called on a null name.
            if(StringUtils.isEmpty(givenName)||!givenName.startsWith("测试")) continue;
            ViLogger.d("contact "+entry.getKey()+":"+JSON.toJSONString(entry.getValue()));
        }
    }

    /**
     * Merges one Data row into contactInfo according to its MIME type and returns the same object.
     * A row has only one MIME type, so at most one branch applies. Name, nickname and event
     * strings are turned from null into empty strings by replaceNULL, while phone, mail,
     * organization and address values are stored exactly as read.
     */
    private ContactInfo queryInfo(Cursor cursor, ContactInfo contactInfo) {
        // 查询名称
        String mimeType = cursor.getString(cursor.getColumnIndex(
                Data.MIMETYPE));
        // Each name part overwrites its field, so if a contact has several name rows, the last one
        // read wins.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // displayName 全名称，读取后未使用
            cursor.getString(
                    cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
            // 前缀
            String prefix= cursor.getString(
                    cursor.getColumnIndex(StructuredName.PREFIX));
            prefix=replaceNULL(prefix);
            contactInfo.setPrefix(prefix);
            // 姓氏
            String familyName = cursor.getString(
                    cursor.getColumnIndex(StructuredName.FAMILY_NAME));
            familyName=replaceNULL(familyName);
            contactInfo.setFamilyName(familyName);
            // 中间名
            String middleName= cursor.getString(
                    cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
            middleName=replaceNULL(middleName);
            contactInfo.setMiddleName(middleName);
            // 名字
            String givenName= cursor.getString(
                    cursor.getColumnIndex(StructuredName.GIVEN_NAME));
            givenName=replaceNULL(givenName);
            contactInfo.setGivenName(givenName);
            // 后缀
            String suffix= cursor.getString(
                    cursor.getColumnIndex(StructuredName.SUFFIX));
            suffix=replaceNULL(suffix);
            contactInfo.setSuffix(suffix);
        }
        // 查询昵称
        if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            String nickName = cursor.getString(
                    cursor.getColumnIndex(Nickname.NAME));
            nickName=replaceNULL(nickName);
            contactInfo.setNickName(nickName);
        }
        // 查询电话号码
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // Both phone lists are created when missing and set back after the row is handled. Any
            // Phone row, even of another type, therefore leaves both lists non-null. Only
            // TYPE_MOBILE and TYPE_HOME numbers are kept.
            List<String> mobiles=contactInfo.getMobile();
            if(mobiles==null) mobiles=new ArrayList<>();
            List<String> tels=contactInfo.getHomeTel();
            if(tels==null) tels=new ArrayList<>();

            int phoneType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
            if (phoneType == Phone.TYPE_MOBILE) {
                String mobile = cursor.getString(
                        cursor.getColumnIndex(Phone.NUMBER));
                mobiles.add(mobile);
            }
            if (phoneType == Phone.TYPE_HOME) {
                String homeNum = cursor.getString(
                        cursor.getColumnIndex(Phone.NUMBER));
                tels.add(homeNum);
            }

            contactInfo.setMobile(mobiles);
            contactInfo.setHomeTel(tels);
        }
        // 查询email信息
        if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // Work mails go to workMail; every other type stays in homeMail.
            boolean work = cursor.getInt(cursor.getColumnIndex(Email.TYPE)) == Email.TYPE_WORK;
            List<String> emails=work?contactInfo.getWorkMail():contactInfo.getHomeMail();
            // The list is created on the first mail of the chosen kind and stored back through the
            // matching setter.
            if(emails==null) emails=new ArrayList<>();
            String mobileEmail = cursor.getString(cursor.getColumnIndex(
                    Email.DATA));
            emails.add(mobileEmail);
            if(work) contactInfo.setWorkMail(emails); else contactInfo.setHomeMail(emails);
        }
        // 查询事件信息
        if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // A later birthday or anniversary row overwrites an earlier one, and other event types
            // are ignored.
            int eventType = cursor.getInt(
                    cursor.getColumnIndex(Event.TYPE));
            if (eventType == Event.TYPE_BIRTHDAY) {
                String birthday = cursor.getString(
                        cursor.getColumnIndex(Event.START_DATE));
                birthday=replaceNULL(birthday);
                contactInfo.setBirthday(birthday);
            }
            if (eventType == Event.TYPE_ANNIVERSARY) {
                String anniversary = cursor.getString(
                        cursor.getColumnIndex(Event.START_DATE));
                anniversary=replaceNULL(anniversary);
                contactInfo.setAnniversary(anniversary);
            }
        }

        // This runs for every row, not only organization rows. After queryInfo, the org list is
        // therefore set to a non-null list even for a contact without organizations.
        List<Org> orgList=contactInfo.getOrg();
        if(orgList==null) orgList=new ArrayList<>();

        //查询公司号信息
        if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            int orgType = cursor.getInt(
                    cursor.getColumnIndex(Organization.TYPE));
            // Only work organizations are kept, and each row adds one Org to the list.
            if (orgType == Organization.TYPE_WORK) {
                Org org=new Org();
                String company = cursor.getString(
                        cursor.getColumnIndex(Organization.COMPANY));
                org.setCompany(company);
                String positionTitle = cursor.getString(
                        cursor.getColumnIndex(Organization.TITLE));
                org.setPosition(positionTitle);
                String department = cursor.getString(
                        cursor.getColumnIndex(Organization.DEPARTMENT));
                org.setDepartment(department);
                orgList.add(org);
            }
        }
        contactInfo.setOrg(orgList);
        // 查询住址信息
        if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // Only work and home addresses are kept, each appended as a new object. Other postal
            // types are skipped. Each list is created on its first matching row if the getter
            // returns null.
            int postalType = cursor.getInt(cursor
                    .getColumnIndex(StructuredPostal.TYPE));
            if (postalType == StructuredPostal.TYPE_WORK) {
                List<WorkAddress> workAddressList=contactInfo.getWorkAddresses();
                if(workAddressList==null) workAddressList=new ArrayList<>();
                WorkAddress workAddress=new WorkAddress();
                String street = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.STREET));
                workAddress.setStreet(street);
                String city = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.CITY));
                workAddress.setCity(city);
                String area = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                workAddress.setArea(area);
                String state = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.REGION));
                workAddress.setState(state);
                String postalCode = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.POSTCODE));
                workAddress.setPostalCode(postalCode);
                workAddressList.add(workAddress);
                contactInfo.setWorkAddresses(workAddressList);
            }
            if (postalType == StructuredPostal.TYPE_HOME) {
                List<HomeAddress> homeAddressList=contactInfo.getHomeAddress();
                if(homeAddressList==null) homeAddressList=new ArrayList<>();
                HomeAddress homeAddress=new HomeAddress();
                String street = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.STREET));
                homeAddress.setStreet(street);
                String city = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.CITY));
                homeAddress.setCity(city);
                String area = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                homeAddress.setArea(area);
                String state = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.REGION));
                homeAddress.setState(state);
                String postalCode = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.POSTCODE));
                homeAddress.setPostalCode(postalCode);
                homeAddressList.add(homeAddress);
                contactInfo.setHomeAddress(homeAddressList);
            }
        }
        return contactInfo;
    }

    /**
     * Maps null to an empty string, so name, nickname and event fields read back as "" rather than
     * null.
     */
    private String replaceNULL(String value){
        return value!=null?value:"";
    }
}
