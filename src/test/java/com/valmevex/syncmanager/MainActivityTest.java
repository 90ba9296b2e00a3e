/*
 * Drives the main screen from its first launch: the privacy dialog shown first, what agreeing or
 * cancelling it does, and the status labels the screen fills in afterwards. Each test builds the
 * activity through Robolectric and takes the dialog as the latest AlertDialog. It clicks the
 * dialog's views by id, then checks labels, the last requested permission or the next started
 * intent. Contacts and login are set up before launch with helpers inherited from AppTestBase.
 */
package com.valmevex.syncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.example.myapplication.R;
import com.valmevex.AppTestBase;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: the first launch's privacy dialog, and the main screen's status. */
public class MainActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume before the test reads its dialog
     * or views.
     */
    private MainActivity firstLaunch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void agreeingSavesTheFlagAsksForContactsAndLoadsTheCounts() {
        // The contact is inserted before launch. The label then reads 0 until the permission
        // result arrives and 1 after it, which ties the count to the grant.
        ContactManager.getInstance(app).insert(contact("张", "三", "13800000001"));
        MainActivity main = firstLaunch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_1)).getText().toString().contains("《隐私政策》"));

        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(MainActivity.isFirstEnterApp());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        // The contact already exists, but the local count still shows 0 people because no
        // permission result has been delivered yet.
        assertEquals("本地通讯录0人", text(main, R.id.contactLocalNumberTextView));

        grantContacts();
        // The result is handed to the activity directly, with request code 1 and a grant for each
        // of two entries; grantContacts just before lets the contact read succeed.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> text(main, R.id.contactLocalNumberTextView).equals("本地通讯录1人"));
        assertEquals("账号:未登录", text(main, R.id.loginStateTextView));
        assertEquals("未登录", text(main, R.id.contactNetNumberTextView));
    }

    @Test
    public void cancelClosesTheAppAndTheLinksOpenTheAgreement() {
        MainActivity main = firstLaunch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spanned content = (Spanned) ((TextView) dialog.findViewById(R.id.tv_1)).getText();
        // The dialog text must carry exactly two links, and the second must cover the user
        // agreement title. Clicking the first link must start a VIEW intent on the licenceWeb
        // string.
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《用户协议》", content.subSequence(content.getSpanStart(links[1]), content.getSpanEnd(links[1])).toString());
        links[0].onClick(dialog.findViewById(R.id.tv_1));
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(main.getString(R.string.licenceWeb), web.getDataString());

        // Cancelling finishes the activity and leaves the first-launch flag true, unlike agreeing,
        // which clears it.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(main.isFinishing());
        assertTrue(MainActivity.isFirstEnterApp());
    }

    @Test
    public void loggedInMainScreenShowsAccountNetworkCountAndSyncMode() {
        // With a newly logged-in account, the network count reads 0 and smart sync shows as
        // closed.
        String phone = loginNewAccount();
        grantContacts();
        MainActivity main = launchMain();
        waitFor(() -> text(main, R.id.loginStateTextView).equals("账号:" + phone));
        assertEquals("网络通讯录0人", text(main, R.id.contactNetNumberTextView));
        assertEquals("已关闭智能同步", text(main, R.id.auto_sync_tv));
        assertTrue(main.findViewById(R.id.logoutButton).isShown());
    }
}
