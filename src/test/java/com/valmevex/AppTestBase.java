/*
 * Base for the Robolectric tests. Before each test it clears the app's singletons and type
 * registries, starts SyncServerStub and registers ContactsProviderStub under the contacts
 * authority. The helpers drive the real services and screens as a user would: register and log in
 * an account, launch the main screen, type and click, and find and confirm SweetAlert dialogs.
 * Network callbacks write into a one-element String array. waitFor runs the main looper until that
 * slot fills, so replies posted to the main thread are processed before a test asserts on them.
 */
package com.valmevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valmevex.myapi.model.CommonConfig;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.model.contact.model.ContactInfo;
import com.valmevex.myapi.service.LoginService;
import com.valmevex.myapi.service.RegisterService;
import com.valmevex.myapi.service.SyncService;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.util.DESUtils;
import com.valmevex.myapi.util.SharedPreferencesUtils;
import com.valmevex.stubs.ContactsProviderStub;
import com.valmevex.stubs.SyncServerStub;
import com.valmevex.syncmanager.model.DownloadType;
import com.valmevex.syncmanager.model.SyncType;
import com.valmevex.syncmanager.model.UploadType;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;
import com.valmevex.syncmanager.view.viewmodel.ManagerContactViewModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * What every test starts from: fresh singletons, the Contacts provider stand-in and the server
 * stand-in on loopback; and the helpers a user's steps need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // For each listed class, any static field typed as that class itself (the usual singleton
        // holder) is set to null. An instance cached in one test is then not seen by the next.
        for (Class<?> c : Arrays.asList(ContactManager.class, SyncService.class, LoginService.class,
                RegisterService.class, CommonConfig.class, ManagerContactViewModel.class)) {
            for (Field f : c.getDeclaredFields()) {
                // The match is on the exact type; fields declared as a supertype or interface are
                // left alone.
                if (f.getType() == c) {
                    // Needed because such holders are usually private.
                    f.setAccessible(true);
                    // The receiver is null because the field is static.
                    f.set(null, null);
                }
            }
        }
        // The type registries are reset as well, so static state in these model classes starts
        // over for each test.
        SyncType.reset();
        UploadType.reset();
        DownloadType.reset();
        SyncServerStub.start();
        // com.android.contacts is the Contacts provider authority, so ContactsContract queries
        // from ContactManager reach the stub provider.
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
    }

    protected void grantContacts() {
        // Grants the same two permissions BaseActivity requests; call it before launching a screen
        // that checks them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is tested first, so one that already holds returns without waiting.
            // Past the deadline, the assertion fails the test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper clock by 50 ms, which runs delayed messages such as
            // countdown ticks. The short real sleep gives background network threads time to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs anything posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String newPhone() {
        // 139 followed by eight zero-padded random digits always makes eleven digits; nextInt 4567
        // gives 13900004567.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers a new phone with password secret123 through the app's own service, as the screens do. */
    protected String registerNewAccount() {
        String phone = newPhone();
        // A one-slot array, because a lambda cannot assign a local; the callback fills the slot.
        String[] body = new String[1];
        RegisterService.getInstance(app).getAuthVerifyCode(phone, callback(body));
        waitFor(() -> body[0] != null);
        // Cleared so the next wait is for the register reply, not the verify-code reply still in
        // the slot.
        body[0] = null;
        RegisterService.getInstance(app).registerWithPhone(phone, DESUtils.encryptDES("secret123", "CHANGEME"),
                SyncServerStub.lastCode(phone), callback(body));
        waitFor(() -> body[0] != null);
        return phone;
    }

    /** A registered phone, logged in as LoginByLicenseActivity logs in. */
    protected String loginNewAccount() {
        String phone = registerNewAccount();
        String[] body = new String[1];
        LoginService.getInstance(app).loginWithLicense(phone, "secret123", callback(body));
        waitFor(() -> body[0] != null);
        // The "result" object of the login reply is stored as kLoginEvidence, the value that sync
        // calls need in order to be sent.
        SharedPreferencesUtils.saveString(app, "kLoginEvidence",
                com.alibaba.fastjson.JSON.parseObject(body[0]).getJSONObject("result").toString());
        SharedPreferencesUtils.saveString(app, "username", phone);
        // The login flag is set directly, as the login screen would after a successful login.
        LoginService.getInstance(app).loginState = true;
        return phone;
    }

    protected static INetCallback callback(String[] body) {
        return new INetCallback() {
            @Override
            public void onResponse(int code, boolean success, String answer) {
                // Success and failure both fill the slot, so a waitFor on it ends either way.
                body[0] = answer;
            }

            @Override
            public void onError(int code, String message) {
                // The prefix lets tests tell errors from replies; message "need login" becomes
                // "error:need login".
                body[0] = "error:" + message;
            }
        };
    }

    /** Launches the main screen as a user does who agreed to the privacy dialog before. */
    protected MainActivity launchMain() {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        app.getSharedPreferences("Cache_UserInfo", 0).edit().putBoolean("isFirstEnterApp", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that setup posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Only the family name, given name and one mobile are set; every other field keeps
     * ContactInfo's defaults.
     */
    protected static ContactInfo contact(String family, String given, String mobile) {
        ContactInfo info = new ContactInfo();
        info.setFamilyName(family);
        info.setGivenName(given);
        info.getMobile().add(mobile);
        return info;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so that work posted by the click handler runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * No idle here; the text is only read when a later click acts on it.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static SweetAlertDialog latestSweetDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has shown or the latest one is another kind.
        return dialog instanceof SweetAlertDialog ? (SweetAlertDialog) dialog : null;
    }

    /** Waits until a SweetAlertDialog with this title shows. */
    protected static SweetAlertDialog waitForDialog(String title) {
        // The title must match exactly; a dialog with a different title keeps the wait going.
        waitFor(() -> latestSweetDialog() != null && title.equals(latestSweetDialog().getTitleText()));
        return latestSweetDialog();
    }

    protected static void confirm(SweetAlertDialog dialog) {
        // The button is found by the SweetAlert library's own view id.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The visible text views below a view, joined by new lines. */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // A view that is not VISIBLE is skipped with all its children; a GONE layout full of
        // TextViews adds nothing.
        if (view.getVisibility() == View.VISIBLE) {
            // Buttons are TextViews, so their labels are included.
            if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return all.toString();
    }
}
