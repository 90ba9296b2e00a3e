/*
 * Exercises the manager screen and the screens it opens (password change, contact sorting, batch
 * delete, time machine), plus the settings screen with its introduce and contact pages. Navigation
 * is checked by clicking a view and comparing the next started intent's component with the
 * expected activity class. Lists are checked by idling the main looper and then reading the
 * RecyclerView's current rows. Contacts are inserted through ContactManager before a screen is
 * opened.
 */
package com.valmevex.syncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.google.android.material.tabs.TabLayout;
import com.valmevex.AppTestBase;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.syncmanager.view.activity.login.LoginActivity;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;
import com.valmevex.syncmanager.view.activity.manager.ContactDeleteActivity;
import com.valmevex.syncmanager.view.activity.manager.ContactSortActivity;
import com.valmevex.syncmanager.view.activity.manager.ManagerActivity;
import com.valmevex.syncmanager.view.activity.manager.SettingActivity;
import com.valmevex.syncmanager.view.activity.manager.TimeMachineActivity;
import com.valmevex.syncmanager.view.activity.manager.UpdatePwdActivity;
import com.valmevex.syncmanager.view.activity.other.FeedbackActivity;
import com.valmevex.syncmanager.view.activity.other.IntroduceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Jobs 11 to 15: the manager screen and what it opens, and the settings screen. */
public class ManagerScreensTest extends AppTestBase {

    /**
     * Builds a fresh activity of the given class through create, start and resume, apart from any
     * intent another screen started.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Clicks the view, then compares the class named by the next started intent with the expected
     * screen; a click that starts nothing or a different screen fails the assertion.
     */
    private static void assertOpens(Activity from, int id, Class<?> screen) {
        click(from, id);
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    private static RecyclerView list(Activity activity) {
        // Idling first runs whatever the screen posted to the main thread, so the rows reflect the
        // latest tab switch or click.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.contact_recyclerview);
    }

    private static String groupName(View row) {
        return ((TextView) row.findViewById(R.id.group_item_group_name)).getText().toString();
    }

    @Test
    public void managerOpensFromMainWhenLoggedInAndOpensEachEntry() {
        // The left title button depends on login state: before login it leads to the login screen,
        // and after a new account logs in it leads to the manager.
        grantContacts();
        MainActivity main = launchMain();
        waitFor(() -> text(main, R.id.loginStateTextView).equals("账号:未登录"));
        assertOpens(main, R.id.title_left_tv, LoginActivity.class);
        loginNewAccount();
        MainActivity loggedIn = launchMain();
        waitFor(() -> loggedIn.findViewById(R.id.logoutButton).isShown());
        assertOpens(loggedIn, R.id.title_left_tv, ManagerActivity.class);
        assertOpens(loggedIn, R.id.title_right_tv, SettingActivity.class);

        // The manager is then built directly rather than from the started intent, so its menu and
        // entries can be checked.
        ManagerActivity manager = open(ManagerActivity.class);
        assertTrue(manager.findViewById(R.id.log_menu).isShown());
        assertOpens(manager, R.id.update_pwd, UpdatePwdActivity.class);
        assertOpens(manager, R.id.contact_sort, ContactSortActivity.class);
        assertOpens(manager, R.id.contact_delete_batch, ContactDeleteActivity.class);
        assertOpens(manager, R.id.time_machine, TimeMachineActivity.class);
        // The back arrow finishes the manager screen.
        click(manager, R.id.title_back);
        assertTrue(manager.isFinishing());

        UpdatePwdActivity updatePwd = open(UpdatePwdActivity.class);
        // The password page shows a web page, and only its https scheme is checked.
        assertTrue(shadowOf((WebView) updatePwd.findViewById(R.id.m_webView)).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void contactSortListsTheLetterGroupsInOrder() {
        // Four contacts give three letter groups in the order L, S, Z. The Smith contact falls
        // under S and 张 under Z; both 李 and the contact with an empty family name and given name
        // Lucy fall under L.
        ContactManager manager = ContactManager.getInstance(app);
        manager.insert(contact("张", "三", "13800000001"));
        manager.insert(contact("Smith", "Tom", "13800000002"));
        manager.insert(contact("李", "四", "13800000003"));
        manager.insert(contact("", "Lucy", "13800000004"));
        ContactSortActivity screen = open(ContactSortActivity.class);
        RecyclerView groups = list(screen);
        assertEquals(3, groups.getChildCount());
        assertEquals("L", groupName(groups.getChildAt(0)));
        assertEquals("S", groupName(groups.getChildAt(1)));
        assertEquals("Z", groupName(groups.getChildAt(2)));
        // Clicking the first group expands it in place, so the first row afterwards holds the
        // texts of both L contacts.
        groups.getChildAt(0).performClick();
        String expanded = texts(list(screen).getChildAt(0));
        assertTrue(expanded, expanded.contains("四") && expanded.contains("Lucy"));
    }

    @Test
    public void batchDeleteRemovesTheContactsTickedInTheListAndGroupTabs() {
        // The returned ids are kept so that the deletions can be checked one contact at a time.
        ContactManager manager = ContactManager.getInstance(app);
        int zhang = manager.insert(contact("张", "三", "13800000001"));
        int smith = manager.insert(contact("Smith", "Tom", "13800000002"));
        int li = manager.insert(contact("李", "四", "13800000003"));
        ContactDeleteActivity screen = open(ContactDeleteActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);

        // Tab 1 lists all three contacts as rows, tab 2 lists the letter groups (index 2 is Z),
        // and tab 0 lists the current selection.
        tabs.getTabAt(1).select();
        RecyclerView contacts = list(screen);
        assertEquals(3, contacts.getChildCount());
        for (int i = 0; i < contacts.getChildCount(); i++) {
            // Ticks only the row whose text contains Tom.
            if (texts(contacts.getChildAt(i)).contains("Tom")) contacts.getChildAt(i).performClick();
        }
        tabs.getTabAt(2).select();
        RecyclerView groups = list(screen);
        assertEquals("Z", groupName(groups.getChildAt(2)));
        // Ticking Z's header box selects every contact in that group, here the single 张 contact.
        groups.getChildAt(2).findViewById(R.id.group_item_checkbox).performClick();
        // Shown again, a header is ticked when all its contacts are: S by Tom, Z by its own box.
        tabs.getTabAt(1).select();
        // Switching away and back redraws the group list, so the header boxes are rebuilt from the
        // current selection.
        tabs.getTabAt(2).select();
        groups = list(screen);
        for (int i = 0; i < 3; i++) {
            CheckBox header = groups.getChildAt(i).findViewById(R.id.group_item_checkbox);
            assertEquals(groupName(groups.getChildAt(i)), i > 0, header.isChecked());
        }

        // The selection tab holds the contacts ticked in both other tabs, one from the list and
        // one from the Z header, and not the unticked 李 contact.
        tabs.getTabAt(0).select();
        String selected = texts(list(screen));
        assertTrue(selected, selected.contains("SmithTom") && selected.contains("张三") && !selected.contains("李四"));
        click(screen, R.id.delete_btn);
        // The confirmation names the selection size, 2 here; cancelling it leaves all three
        // contacts stored.
        SweetAlertDialog ask = waitForDialog("是否删除选中的2个联系人?");
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals(3, manager.getContactCount());
        click(screen, R.id.delete_btn);
        // Confirming deletes both ticked contacts by id and keeps only the 李 contact; the
        // selection tab is then empty.
        confirm(waitForDialog("是否删除选中的2个联系人?"));
        assertNull(manager.getContactById(zhang));
        assertNull(manager.getContactById(smith));
        assertEquals(1, manager.getContactCount());
        assertEquals("四", manager.getContactById(li).getGivenName());
        assertEquals(0, list(screen).getChildCount());
    }

    @Test
    public void timeMachineShowsItsNoticeAndTheSampleTimeline() {
        // Opening shows a notice that the time machine is not on. The seven-entry timeline under
        // it starts with an entry that lists the contacts added.
        TimeMachineActivity screen = open(TimeMachineActivity.class);
        assertEquals("时光机未开启", latestSweetDialog().getTitleText());
        RecyclerView timeline = screen.findViewById(R.id.content_recylerview);
        assertEquals(7, timeline.getAdapter().getItemCount());
        assertTrue(texts(timeline.getChildAt(0)).contains("增加\n张三、李四"));
        // Tapping an entry asks whether to go back to that entry's point in time.
        timeline.getChildAt(0).performClick();
        assertEquals("是否回到2020.12.15-12:13:00时间节点？", latestSweetDialog().getTitleText());
    }

    @Test
    public void settingsOpensIntroduceContactUsAndTheAgreement() {
        // Each settings entry is checked by the intent it starts. The agreement opens as a VIEW
        // intent on licenceWeb, the same address the first-launch dialog links to.
        SettingActivity settings = open(SettingActivity.class);
        assertOpens(settings, R.id.introduce, IntroduceActivity.class);
        assertOpens(settings, R.id.talk_to_us, FeedbackActivity.class);
        click(settings, R.id.user_agreement_tv);
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(settings.getString(R.string.licenceWeb), web.getDataString());

        // The introduce and contact pages show their text straight from string resources.
        IntroduceActivity introduce = open(IntroduceActivity.class);
        assertEquals(introduce.getString(R.string.introduce_function), text(introduce, R.id.introduce_tv));
        FeedbackActivity contactUs = open(FeedbackActivity.class);
        assertEquals(contactUs.getString(R.string.contact_to_us), text(contactUs, R.id.contact_to_us_tv));
        click(contactUs, R.id.title_back);
        assertTrue(contactUs.isFinishing());
    }
}
