/*
 * Tests contact sync with the server: uploads and downloads picked in the main screen's popup,
 * smart sync settings, the background sync service acting on its own, and the upload and download
 * handlers run directly. Popup choices go through choose(), and results are read from the dialog
 * that follows. Other checks use the network count label, the server's count and SyncService's
 * cache of contact ids. Tests that skip the screen bind a handler to endsInto() and wait for the
 * expected number of end messages. In the upload and download popups, option 0 gives the cover
 * result and option 1 the merge result.
 */
package com.valmevex.syncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.myapplication.R;
import com.valmevex.AppTestBase;
import com.valmevex.myapi.model.CommonConfig;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.model.contact.model.ContactInfo;
import com.valmevex.myapi.service.SyncService;
import com.valmevex.myapi.util.SharedPreferencesUtils;
import com.valmevex.syncmanager.handler.DownloadHandler;
import com.valmevex.syncmanager.handler.UploadHandler;
import com.valmevex.syncmanager.handler.base.BaseHandler;
import com.valmevex.syncmanager.handler.base.HandlerMessage;
import com.valmevex.syncmanager.handler.base.IHandlerEventListener;
import com.valmevex.syncmanager.view.activity.login.LoginActivity;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 to 10 and 17: smart sync, upload, download, through the main screen's popup. */
public class SyncTest extends AppTestBase {

    /**
     * The logout button showing is taken as the sign that the screen has loaded the login state,
     * so the sync buttons act for a logged-in account.
     */
    private MainActivity loggedInMain() {
        loginNewAccount();
        grantContacts();
        MainActivity main = launchMain();
        waitFor(() -> main.findViewById(R.id.logoutButton).isShown());
        return main;
    }

    /** Opens the popup with a main screen button, picks an option and confirms. */
    private void choose(MainActivity main, int button, int option) {
        // The popup is fetched as the latest one the application showed, so it must be the one
        // this click opened.
        click(main, button);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recylerview_content);
        // A RecyclerView creates its rows only during layout. Measuring and laying it out in a
        // fixed 480 by up to 800 pixel box makes getChildAt(option) return a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        list.getChildAt(option).performClick();
        // After the option is picked, the right button applies the choice. Idling runs what that
        // posted, so the result dialog can appear for waitForDialog.
        popup.getContentView().findViewById(R.id.pop_window_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int serverCount() {
        // A one-element array carries the callback's body out of the lambda, which may only
        // capture effectively final locals; the count comes from result.count in the JSON.
        String[] body = new String[1];
        SyncService.getInstance(app).syncContactCount(callback(body));
        waitFor(() -> body[0] != null);
        return JSON.parseObject(body[0]).getJSONObject("result").getIntValue("count");
    }

    @Test
    public void uploadCoverAddsUpdatesAndDeletes() {
        // Cover upload makes the server match the phone and reports adds, updates and deletes. Two
        // new contacts give 2 added, an edited given name gives 1 updated, and a local delete
        // gives 1 deleted, leaving 1 contact on the server and 1 id in the cache.
        ContactManager manager = ContactManager.getInstance(app);
        int zhang = manager.insert(contact("张", "三", "13800000001"));
        manager.insert(contact("Smith", "Tom", "13800000002"));
        MainActivity main = loggedInMain();

        choose(main, R.id.upload_contact, 0);
        waitForDialog("增加2条;更新0条;删除0条");
        waitFor(() -> text(main, R.id.contactNetNumberTextView).equals("网络通讯录2人"));
        // The cache holds one server id for each uploaded contact, 2 here.
        assertEquals(2, SyncService.getInstance(app).getCacheContactIdMap().size());

        ContactInfo changed = manager.getContactById(zhang);
        changed.setGivenName("三丰");
        manager.update(zhang, changed);
        choose(main, R.id.upload_contact, 0);
        waitForDialog("增加0条;更新1条;删除0条");

        manager.delete(zhang);
        choose(main, R.id.upload_contact, 0);
        waitForDialog("增加0条;更新0条;删除1条");
        assertEquals(1, serverCount());
        assertEquals(1, SyncService.getInstance(app).getCacheContactIdMap().size());
    }

    @Test
    public void uploadMergeShowsTheEightCounts() {
        // Merge upload reports eight counts: total, skipped, succeeded, failed, added, updated,
        // same and deleted. After the first contact is uploaded, a second run over two contacts
        // finds 1 new and 1 unchanged.
        int zhang = ContactManager.getInstance(app).insert(contact("张", "三", "13800000001"));
        MainActivity main = loggedInMain();
        choose(main, R.id.upload_contact, 1);
        waitForDialog("总数:1, 跳过:0, 成功:1, 失败:0, 添加:1, 更新:0, 相同:0, 删除:0");
        ContactManager.getInstance(app).insert(contact("李", "四", "13800000002"));
        choose(main, R.id.upload_contact, 1);
        waitForDialog("总数:2, 跳过:0, 成功:2, 失败:0, 添加:1, 更新:0, 相同:1, 删除:0");
        waitFor(() -> text(main, R.id.contactNetNumberTextView).equals("网络通讯录2人"));
        // The added ids were mapped, so the phone keeps one copy of each.
        choose(main, R.id.download_contact, 1);
        waitForDialog("增加0条;更新0条;删除0条");
        assertEquals(2, ContactManager.getInstance(app).getContactCount());
        // A renamed contact keeps its server id; the account keeps both names.
        ContactManager.getInstance(app).update(zhang, contact("张", "三三", "13800000001"));
        // After the rename, merge upload again reports 1 added and 1 same rather than 1 updated.
        choose(main, R.id.upload_contact, 1);
        waitForDialog("总数:2, 跳过:0, 成功:2, 失败:0, 添加:1, 更新:0, 相同:1, 删除:0");
        // Cover download then adds the other name and updates the mapped one, so the phone holds 3
        // contacts; a merge download afterwards finds nothing to change.
        choose(main, R.id.download_contact, 0);
        waitForDialog("增加1条;更新1条;删除0条");
        assertEquals(3, ContactManager.getInstance(app).getContactCount());
        choose(main, R.id.download_contact, 1);
        waitForDialog("增加0条;更新0条;删除0条");
    }

    @Test
    public void downloadCoverRestoresTheAccountAndMergeKeepsPhoneContacts() {
        ContactManager manager = ContactManager.getInstance(app);
        // Home mail, work mail and nickname are set so that the cover download can be shown to
        // restore every field, not only the name and number.
        ContactInfo zhang = contact("张", "三", "13800000001");
        zhang.getHomeMail().add("zhang@home.example");
        zhang.getWorkMail().add("zhang@work.example");
        zhang.setNickName("小张");
        int id = manager.insert(zhang);
        MainActivity main = loggedInMain();
        choose(main, R.id.upload_contact, 0);
        waitForDialog("增加1条;更新0条;删除0条");

        manager.delete(id);
        int other = manager.insert(contact("李", "四", "13800000002"));
        // Cover download makes the phone match the account. The locally deleted contact comes back
        // and the phone-only contact is removed, giving 1 added and 1 deleted.
        choose(main, R.id.download_contact, 0);
        waitForDialog("增加1条;更新0条;删除1条");
        assertEquals(1, manager.getContactCount());
        ContactInfo back = manager.getAllContactInfoList().get(0);
        assertEquals("三", back.getGivenName());
        assertEquals("zhang@home.example", back.getHomeMail().get(0));
        assertEquals("13800000001", back.getMobile().get(0));
        assertEquals("zhang@work.example", back.getWorkMail().get(0));
        assertEquals("小张", back.getNickName());

        manager.insert(contact("王", "五", "13800000003"));
        // Merge download leaves the new phone-only contact in place, so the phone holds 2, while
        // the contact removed by the cover download stays gone.
        choose(main, R.id.download_contact, 1);
        waitForDialog("增加0条;更新0条;删除0条");
        assertEquals(2, manager.getContactCount());
        assertTrue(manager.getContactById(other) == null);
    }

    @Test
    public void dailySmartSyncIsSavedShownStartsTheServiceAndBlocksManualUpload() {
        MainActivity main = loggedInMain();
        // Option 1 of the smart sync popup turns on daily sync. It is stored as sync_freq 1 (the
        // default of 3 in the read applies only if nothing is stored) and shown on the label. It
        // also starts the app's own SyncService, a different class from the API's SyncService that
        // serves the counts.
        choose(main, R.id.auto_sync, 1);
        waitForDialog("每日同步一次开启成功");
        assertEquals(1, SharedPreferencesUtils.getInt(app, "sync_freq", 3));
        waitFor(() -> text(main, R.id.auto_sync_tv).equals("已开启每日同步"));
        assertEquals(com.valmevex.syncmanager.service.SyncService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // While smart sync is on, both the upload and the download button show a notice asking to
        // close auto sync instead of opening the popup.
        click(main, R.id.upload_contact);
        assertEquals("请先关闭自动同步", latestSweetDialog().getTitleText());
        click(main, R.id.download_contact);
        assertEquals("请先关闭自动同步", latestSweetDialog().getTitleText());
    }

    @Test
    public void instantSyncUploadsAContactChangeOnTheServicesTick() throws Exception {
        loginNewAccount();
        ContactManager manager = ContactManager.getInstance(app);
        manager.insert(contact("张", "三", "13800000001"));
        // sync_freq 0 selects instant sync; the service is created directly rather than started
        // from the screen.
        SharedPreferencesUtils.saveInt(app, "sync_freq", 0);
        ServiceController<com.valmevex.syncmanager.service.SyncService> service =
                Robolectric.buildService(com.valmevex.syncmanager.service.SyncService.class).create();
        try {
            waitFor(() -> serverCount() == 1);
            manager.insert(contact("李", "四", "13800000002"));
            // Each probe is a full count request, repeated every 500 ms for up to 15 s while the
            // service picks up the newly inserted contact.
            long end = System.currentTimeMillis() + 15000;
            while (serverCount() != 2 && System.currentTimeMillis() < end) {
                Thread.sleep(500);
            }
            assertEquals(2, serverCount());
            waitFor(() -> SyncService.getInstance(app).getCacheContactIdMap().size() == 2);
        } finally {
            // Destroying the service in finally stops it even when an assertion above fails.
            service.destroy();
        }
    }

    @Test
    public void dailySyncUploadsOnceADayAndKeepsTheServersIds() throws Exception {
        loginNewAccount();
        ContactManager manager = ContactManager.getInstance(app);
        manager.insert(contact("冯", "一", "13800000001"));
        manager.insert(contact("陈", "二", "13800000002"));
        SharedPreferencesUtils.saveInt(app, "sync_freq", 1);
        // Two days is 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which makes the daily sync due as
        // soon as the service starts.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        SharedPreferencesUtils.saveLong(app, "last_sync_time", twoDaysAgo);
        ServiceController<com.valmevex.syncmanager.service.SyncService> service =
                Robolectric.buildService(com.valmevex.syncmanager.service.SyncService.class).create();
        // The due daily sync uploads both contacts, which fills the id cache with 2 and moves
        // last_sync_time forward.
        waitFor(() -> SyncService.getInstance(app).getCacheContactIdMap().size() == 2);
        service.destroy();
        assertTrue(SharedPreferencesUtils.getLong(app, "last_sync_time", 0) > twoDaysAgo);

        // The next tick, the same day, uploads nothing.
        manager.insert(contact("王", "三", "13800000003"));
        service = Robolectric.buildService(com.valmevex.syncmanager.service.SyncService.class).create();
        // One second lets the recreated service act. last_sync_time was just moved to now, so
        // daily sync is not due and the server still counts 2.
        Thread.sleep(1000);
        service.destroy();
        assertEquals(2, serverCount());

        // The merge download's handler, run directly, reports no changes and leaves 3 contacts on
        // the phone, because both server entries already map to local ids.
        List<HandlerMessage> ends = new ArrayList<>();
        ((DownloadHandler) new DownloadHandler().bind(endsInto(ends))).downloadContactAndMergeLocal();
        waitFor(() -> ends.size() == 1);
        assertEquals("增加0条;更新0条;删除0条", ends.get(0).getMessage());
        assertEquals(3, manager.getContactCount());
    }

    /**
     * Records only end messages and ignores begin and processing events. The lock guards the list
     * because handlers may report from another thread while the test thread reads its size.
     */
    private static IHandlerEventListener endsInto(List<HandlerMessage> ends) {
        return new IHandlerEventListener() {
            public void onHandleBegin(BaseHandler handler, Method method, HandlerMessage message) { }
            public void onHandleProcessing(BaseHandler handler, Method method, HandlerMessage message) { }
            public void onHandleEnd(BaseHandler handler, Method method, HandlerMessage message) {
                assertEquals(handler.getClass(), method.getDeclaringClass());
                synchronized (ends) {
                    ends.add(message);
                }
            }
        };
    }

    @Test
    public void uploadEndsWhenTheServerCannotBeReachedOrAnswersNothing() throws Exception {
        loginNewAccount();
        // serverURL is private, so reflection rewrites it on the config instance. The handlers
        // then aim first at a closed loopback port and then at a path under the configured server.
        Field url = CommonConfig.class.getDeclaredField("serverURL");
        url.setAccessible(true);
        String served = CommonConfig.getInstance(app).getServerURL();
        List<HandlerMessage> ends = new ArrayList<>();
        for (String unusable : new String[] {"http://127.0.0.1:1/", served + "nothing/"}) {
            url.set(CommonConfig.getInstance(app), unusable);
            ((UploadHandler) new UploadHandler().bind(endsInto(ends))).uploadContactAndCoverRemote();
            ((UploadHandler) new UploadHandler().bind(endsInto(ends))).uploadContactAndMergeRemote();
        }
        // Two URLs times cover and merge give 4 ends. Each must have status -1 and a message
        // starting with the upload error prefix.
        waitFor(() -> ends.size() == 4);
        for (HandlerMessage end : ends) {
            assertEquals(-1, end.getStatus());
            assertTrue(end.getMessage().startsWith("上传联系人出错，错误信息:"));
        }
        // endsInto checks that each end names the handler's own method.
        url.set(CommonConfig.getInstance(app), served);
        ((UploadHandler) new UploadHandler().bind(endsInto(ends))).uploadContactAndCoverRemote();
        // The fifth end, at index 4, comes from a cover upload run after the original URL is put
        // back, and has status 0.
        waitFor(() -> ends.size() == 5);
        assertEquals(0, ends.get(4).getStatus());
    }

    @Test
    public void handlersEndWithTheServersErrorAndLoggedOutUsersGoToLogin() {
        // Login evidence with an unknown session makes each of the three handlers end with status
        // -1 and the message that the login has expired.
        SharedPreferencesUtils.saveString(app, "kLoginEvidence", "{\"session\":\"unknown\"}");
        List<HandlerMessage> ends = new ArrayList<>();
        IHandlerEventListener listener = endsInto(ends);
        ((UploadHandler) new UploadHandler().bind(listener)).uploadContactAndCoverRemote();
        ((UploadHandler) new UploadHandler().bind(listener)).uploadContactAndMergeRemote();
        ((DownloadHandler) new DownloadHandler().bind(listener)).downloadContactAndCoverLocal();
        waitFor(() -> ends.size() == 3);
        for (HandlerMessage end : ends) {
            assertEquals(-1, end.getStatus());
            assertEquals("登录已失效，请重新登录", end.getMessage());
        }

        // With that evidence the main screen still reads as logged out, and the upload button
        // opens the login screen instead of the popup.
        grantContacts();
        MainActivity main = launchMain();
        waitFor(() -> text(main, R.id.loginStateTextView).equals("账号:未登录"));
        click(main, R.id.upload_contact);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
