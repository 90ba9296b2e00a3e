/*
 * Drives the login, registration and logout screens through Robolectric against SyncServerStub.
 * Each step is checked by the toast, SweetAlert title or next started activity it produces. Every
 * screen is built on its own with buildActivity; when the next screen needs extras, the intent
 * captured by nextStarted is passed to the next buildActivity. Server replies arrive
 * asynchronously, so steps that send a request wait with waitForToast or waitForDialog. Checks
 * made locally read the latest toast or dialog at once.
 */
package com.valmevex.syncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.example.myapplication.R;
import com.valmevex.AppTestBase;
import com.valmevex.myapi.service.LoginService;
import com.valmevex.myapi.util.SharedPreferencesUtils;
import com.valmevex.stubs.SyncServerStub;
import com.valmevex.syncmanager.view.activity.login.LoginActivity;
import com.valmevex.syncmanager.view.activity.login.LoginByLicenseActivity;
import com.valmevex.syncmanager.view.activity.login.LoginByPhoneActivity;
import com.valmevex.syncmanager.view.activity.manager.ManagerActivity;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;
import com.valmevex.syncmanager.view.activity.register.RegisterStepOneActivity;
import com.valmevex.syncmanager.view.activity.register.RegisterStepThreeActivity;
import com.valmevex.syncmanager.view.activity.register.RegisterStepTwoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 6: login by account and by phone, register, logout. */
public class LoginRegisterTest extends AppTestBase {

    /**
     * Polls until the latest toast's text equals this exactly.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerInThreeStepsThenTheAccountLogsIn() {
        String phone = newPhone();
        // setup takes the activity through create, start and resume.
        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        type(one, R.id.editTextPhone, phone);
        click(one, R.id.getTokenBtn);
        // Waited for because the code request goes to the server first.
        waitForToast(phone + ",验证码已发送，请注意短信消息");
        // Types the code the stub server issued for this phone.
        type(one, R.id.editTextToken, SyncServerStub.lastCode(phone));
        click(one, R.id.title_right_tv);
        // The intent that step two is built with below carries step one's phone and code as
        // extras.
        Intent next = nextStarted();
        assertEquals(RegisterStepTwoActivity.class.getName(), next.getComponent().getClassName());

        RegisterStepTwoActivity two = Robolectric.buildActivity(RegisterStepTwoActivity.class, next).setup().get();
        type(two, R.id.editTextPassword, "secret123");
        type(two, R.id.editTextPasswordConfirm, "secret123");
        click(two, R.id.title_right_tv);
        waitForToast("注册成功");
        assertEquals(RegisterStepThreeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Step three needs no extras, so it is built without an intent.
        RegisterStepThreeActivity three = Robolectric.buildActivity(RegisterStepThreeActivity.class).setup().get();
        confirm(waitForDialog("注册成功"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        LoginByLicenseActivity login = Robolectric.buildActivity(LoginByLicenseActivity.class).setup().get();
        type(login, R.id.editTextTextPersonName, phone);
        type(login, R.id.editTextTextPassword, "secret123");
        click(login, R.id.title_right_tv);
        waitForToast("登陆成功");
        assertTrue(LoginService.getInstance(app).loginState);
        // A successful login stores the phone under login_username.
        assertEquals(phone, SharedPreferencesUtils.getString(app, "login_username", ""));
        // Granted before launch, so the main screen's permission check passes.
        grantContacts();
        MainActivity main = launchMain();
        // The label shows the account once the main screen has loaded its login state.
        waitFor(() -> text(main, R.id.loginStateTextView).equals("账号:" + phone));
    }

    @Test
    public void registerRefusesIncompleteInputBadPhoneBadCodeAndWeakPasswords() {
        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        // With the fields empty the toast is checked at once, because no request is sent.
        click(one, R.id.title_right_tv);
        assertEquals("请输入完整的信息", ShadowToast.getTextOfLatestToast());
        type(one, R.id.editTextPhone, "12345");
        click(one, R.id.getTokenBtn);
        waitForToast("手机号码有误");
        // Reset so that the next assertion sees a toast from the next click, not the old one.
        ShadowToast.reset();
        type(one, R.id.editTextToken, "123456");
        click(one, R.id.title_right_tv);
        // The bad phone is rejected again on submit, before the code is checked.
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        type(one, R.id.editTextPhone, newPhone());
        // A valid phone with a letter in the code fails the local code check.
        type(one, R.id.editTextToken, "12a456");
        click(one, R.id.title_right_tv);
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());

        // Supplies the extras step one would pass, so step two can be tested alone.
        Intent intent = new Intent().putExtra("username", newPhone()).putExtra("verify_code", "000000");
        RegisterStepTwoActivity two = Robolectric.buildActivity(RegisterStepTwoActivity.class, intent).setup().get();
        // Each row holds the password, the confirmation and the expected dialog title. The rows
        // cover empty, 5 characters, 8 digits only and a mismatch, in that order.
        String[][] cases = {{"", "", "密码不能为空"}, {"abc12", "abc12", "密码长度不能低于8位"},
                {"12345678", "12345678", "密码不能为纯数字"}, {"secret123", "secret124", "密码输入不一致"}};
        for (String[] c : cases) {
            type(two, R.id.editTextPassword, c[0]);
            type(two, R.id.editTextPasswordConfirm, c[1]);
            click(two, R.id.title_right_tv);
            // Read without waiting because these checks run locally.
            assertEquals(c[2], latestSweetDialog().getTitleText());
        }
        // The password field still holds secret123 from the mismatch row. A matching confirmation
        // passes the local checks and reaches the server, whose code check then fails.
        type(two, R.id.editTextPasswordConfirm, "secret123");
        click(two, R.id.title_right_tv);
        waitForToast("验证码错误");
    }

    @Test
    public void loginByAccountShowsTheServersErrorForAWrongPassword() {
        String phone = registerNewAccount();
        LoginByLicenseActivity login = Robolectric.buildActivity(LoginByLicenseActivity.class).setup().get();
        type(login, R.id.editTextTextPersonName, phone);
        type(login, R.id.editTextTextPassword, "wrongpass1");
        click(login, R.id.title_right_tv);
        waitForDialog("账号或密码错误");
        assertFalse(LoginService.getInstance(app).loginState);
    }

    @Test
    public void loginByPhoneWithAnSmsCode() {
        String phone = registerNewAccount();
        LoginByPhoneActivity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        // A fresh random phone, so the server reports it as unregistered.
        type(login, R.id.editTextTextPersonPhone, newPhone());
        click(login, R.id.getTokenBtn);
        waitForToast("该手机号未注册");

        type(login, R.id.editTextTextPersonPhone, phone);
        click(login, R.id.getTokenBtn);
        waitForDialog("验证码已发送，请注意短信消息");
        Button button = login.findViewById(R.id.getTokenBtn);
        // waitFor's idleFor advances the clock, so the countdown shows its ticks; the button stays
        // disabled while it runs.
        waitFor(() -> button.getText().toString().equals("重新发送(30)"));
        assertFalse(button.isEnabled());

        // Picks a code certain to differ from the issued one: 111111 if the stub issued 000000,
        // else 000000.
        type(login, R.id.editTextTextPersonToken, "000000".equals(SyncServerStub.lastCode(phone)) ? "111111" : "000000");
        click(login, R.id.title_right_tv);
        waitForDialog("验证码错误");
        type(login, R.id.editTextTextPersonToken, SyncServerStub.lastCode(phone));
        click(login, R.id.title_right_tv);
        waitForToast("登陆成功");
        // Phone login stores the number under login_mobile rather than login_username.
        assertEquals(phone, SharedPreferencesUtils.getString(app, "login_mobile", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheMainScreen() {
        loginNewAccount();
        grantContacts();
        MainActivity main = launchMain();
        // The button shows only after the main screen has applied the login state.
        waitFor(() -> main.findViewById(R.id.logoutButton).isShown());
        click(main, R.id.logoutButton);
        confirm(waitForDialog("是否退出登录?"));
        waitForToast("退出登陆成功");
        waitFor(() -> text(main, R.id.loginStateTextView).equals("账号:未登录"));
        assertFalse(LoginService.getInstance(app).loginState);
    }

    @Test
    public void logoutFromTheManagerScreenEndsTheSession() {
        loginNewAccount();
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        click(manager, R.id.logout);
        confirm(waitForDialog("是否退出登录?"));
        waitForToast("退出登陆成功");
        // Logout clears the stored evidence.
        assertEquals("", SharedPreferencesUtils.getString(app, "kLoginEvidence", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A new ManagerActivity built after logout hides the logged-in menu.
        ManagerActivity loggedOut = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        assertFalse(loggedOut.findViewById(R.id.log_menu).isShown());
    }

    @Test
    public void theLoginScreenOpensEachWayIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Parallel arrays: button i must start screen i. Cancel leads to MainActivity, and
        // nextStarted consumes each intent so each click's check sees its own.
        int[] buttons = {R.id.btn_login_license, R.id.btn_login_phone, R.id.btn_login_register, R.id.btn_login_cancel};
        Class<?>[] screens = {LoginByLicenseActivity.class, LoginByPhoneActivity.class, RegisterStepOneActivity.class, MainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(login, buttons[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
