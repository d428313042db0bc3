/*
 * Robolectric tests of the cloud account flows: sign-in with its field checks and cloud error
 * codes, a remembered password across restarts, the reset mail, registration with the router's
 * serial, setting a new password, and the settings screen. @Before turns the network on, marks the
 * router set up and adds one activated account with no bound device, so a successful sign-in lands
 * on the main screen offering to bind one. Private helpers wrap the repeated steps: opening cloud
 * sign-in, filling and tapping sign-in, waiting for a toast, and answering the input dialog.
 * Results are checked on screen and in CloudStandIn's records of sent mails and bindings.
 */
package com.obrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.obrato.activity.ForgetPwdActivity;
import com.obrato.activity.LoginActivity;
import com.obrato.activity.LoginChooseActivity;
import com.obrato.activity.MainActivity;
import com.obrato.activity.RegisterActivity;
import com.obrato.activity.SettingActivity;
import com.obrato.activity.UserinfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

import standin.CloudStandIn;
import standin.RouterStandIn;

/** Jobs 2, 3, 5-8, 14 and 16: cloud sign-in, remembered password, reset mail, registration, new password, settings. */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    /**
     * A new Host per test, since JUnit creates a new instance of the class for each test.
     */
    private final Host host = new Host();

    @Before
    public void setUp() {
        Host.network(true);
        RouterStandIn.setUp = true;
        // No device is bound to this account here, so main shows the offer to bind one.
        CloudStandIn.addAccount("alice", "pw123456", "alice@example.com", true);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void toLogin() {
        // true asks for the cloud way of signing in. DirectSignInTest passes false for the router
        // way.
        host.toSignIn(true);
    }

    private void login(String user, String pw) {
        host.set("login_activity_user_actv", user);
        host.set("login_activity_passwd_et", pw);
        // The fields are set first, because the tap reads them.
        host.click("login_activity_login_btn");
    }

    private void says(String toast) {
        // The current toast is the failure message, so a miss shows what appeared instead.
        assertTrue(host.toast(), host.await(() -> toast.equals(host.toast()), 5000));
    }

    /** Types into the input dialog on top and presses OK. */
    private void answer(String text) {
        // The dialog may open a moment after the tap, so the test waits for it before typing.
        assertTrue(host.await(() -> host.dialog() != null, 3000));
        // dialog_dev_2_tv is the dialog's text field. The positive button (-1) then submits what
        // was typed.
        host.set("dialog_dev_2_tv", text);
        host.dialogButton(-1);
    }

    /** Main opened; the account has no device: the offer to bind one is declined. */
    private void noDevice() {
        // The longer 12000 ms wait covers a sign-in that also loads the device list before main
        // opens.
        assertTrue(host.toast(), host.awaitScreen(MainActivity.class, 12000));
        assertTrue(host.await(() -> host.texts().contains("该账号还没有绑定设备"), 5000));
        // -2 is DialogInterface.BUTTON_NEGATIVE, which declines binding.
        host.dialogButton(-2);
    }

    private String text(String id) {
        // The id must name a TextView or subclass, or the cast fails.
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void cloudSignInOpensMain() {
        toLogin();
        login("alice", "pw123456");
        assertTrue(host.toast(), host.awaitScreen(MainActivity.class, 8000));
        assertTrue(host.await(() -> host.texts().contains("该账号还没有绑定设备"), 5000));
        // The settings tile label must be on the main screen as well.
        assertTrue(host.texts().contains("系统设置"));
    }

    @Test
    public void signInChecksAndCloudCodes() {
        // false leaves this account unactivated, so signing in with it sends an activation mail.
        CloudStandIn.addAccount("dora", "pw654321", "dora@example.com", false);
        toLogin();
        // Empty account and empty password are rejected before any request, each with its own
        // toast.
        login("", "pw123456");
        says("账号不能为空");
        login("alice", "");
        says("密码不能为空");
        // A wrong password gets the cloud's error code shown as text.
        login("alice", "wrong1");
        says("用户名不存在或密码错误");
        login("dora", "pw654321");
        says("激活邮件已发送，请查看");
        // Exactly one activation mail, to the unactivated account's address.
        assertEquals(Collections.singletonList("dora@example.com"), CloudStandIn.activationMails());
        // An unactivated account stays on the sign-in screen.
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void rememberedPasswordSignsInOnTheNextStartAndUserinfo() {
        toLogin();
        login("alice", "pw123456");
        noDevice();
        host.click("main_activity_user_iv");
        assertTrue(host.awaitScreen(UserinfoActivity.class, 3000));
        assertEquals("alice", text("userinfoNameTv"));
        // The remember switch only comes into play after this button is tapped.
        host.click("userinfoVerBtn");
        host.set("userinfoRemberTb", "true");
        // Closing the Host stops the app, so the next launch must rely on the saved password
        // alone.
        host.close();

        // The relaunch signs in by itself and reaches main without the sign-in screen.
        host.launch();
        noDevice();
        host.click("main_activity_user_iv");
        assertTrue(host.awaitScreen(UserinfoActivity.class, 3000));
        // Signing in again opens the sign-in screen filled with the saved account and password.
        host.click("userinfoRelogBtn");
        assertTrue(host.awaitScreen(LoginActivity.class, 3000));
        assertEquals("alice", text("login_activity_user_actv"));
        assertEquals("pw123456", text("login_activity_passwd_et"));
        host.click("login_activity_login_btn");
        noDevice();
        host.click("main_activity_user_iv");
        assertTrue(host.awaitScreen(UserinfoActivity.class, 3000));
        host.click("userinfoExit");
        // After exit no activity remains and the process has been killed.
        assertNull(host.screenName(), host.top());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void passwordEyeAndConnectionSwitch() {
        toLogin();
        EditText pw = (EditText) host.view("login_activity_passwd_et");
        // The password starts masked. Each tap on the eye button toggles the mask.
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.click("login_activity_passwd_ib");
        assertFalse(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.click("login_activity_passwd_ib");
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);

        // This sign-in saves the cloud credentials that the way switch restores below.
        login("alice", "pw123456");
        assertTrue(host.awaitScreen(MainActivity.class, 8000));
        host.close();
        toLogin();
        // The direct way hides the account row and puts the router's admin name in its field.
        host.set("login_activity_direct_rb", "true");
        assertFalse(host.view("login_activity_user_ll").isShown());
        assertEquals("admin", text("login_activity_user_actv"));
        // Switching back to the cloud way restores the saved account and password.
        host.set("login_activity_cloud_rb", "true");
        assertTrue(host.view("login_activity_user_ll").isShown());
        assertEquals("alice", text("login_activity_user_actv"));
        assertEquals("pw123456", text("login_activity_passwd_et"));
    }

    @Test
    public void passwordResetMail() {
        // A second activated account, used as the address that succeeds.
        CloudStandIn.addAccount("erin", "pw111111", "erin@example.com", true);
        toLogin();
        host.click("forgetPwdTv");
        host.rotate(); // the dialog the system recreates has lost its listeners: it closes
        assertNull(host.dialog());
        host.click("forgetPwdTv");
        // An empty address is refused in the app before any mail request.
        answer("");
        says("邮箱地址不能为空!");
        host.click("forgetPwdTv");
        // An address without @ fails the format check.
        answer("erin.example.com");
        says("非法的邮箱地址");
        host.click("forgetPwdTv");
        // A well-formed address that no account has makes the cloud send fail.
        answer("nobody@example.com");
        says("发送邮件失败");
        host.click("forgetPwdTv");
        answer("erin@example.com");
        says("邮件已发送，请查看");
        // Only the last attempt reached a mail, and exactly one reset mail is recorded.
        assertEquals(Collections.singletonList("erin@example.com"), CloudStandIn.resetMails());
    }

    private void toRegister() {
        // With the router set up, launch stops at LoginChooseActivity, where registration starts.
        host.launch();
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 8000));
        host.click("login_activity_reg_btn");
        assertTrue(host.awaitScreen(RegisterActivity.class, 3000));
    }

    private void fillRegistration(String user, String pw, String pw2, String email) {
        host.set("register_activity_username_2_tv", user);
        host.set("register_activity_password_2_tv", pw);
        host.set("register_activity_password_again_2_tv", pw2);
        host.set("register_activity_email_et", email);
        host.click("register_activity_submit_btn");
    }

    @Test
    public void registrationWithTheRoutersSerial() {
        toRegister();
        // Tapping the serial field asks for the router password before it fills the serial.
        host.click("register_activity_sn_2_tv");
        answer(RouterStandIn.DEFAULT_PASSWORD);
        // The field shows the router's serial only after the password was accepted.
        assertTrue(host.await(() -> RouterStandIn.serial.equals(text("register_activity_sn_2_tv")), 5000));
        fillRegistration("carol_1", "pw222222", "pw222222", "carol@example.com");
        // Registration succeeds and returns to the sign-in screen.
        assertTrue(host.toast(), host.awaitScreen(LoginActivity.class, 8000));
        // The serial read from the router is now bound to the new account.
        assertEquals("carol_1", CloudStandIn.boundTo(RouterStandIn.serial));
        login("carol_1", "pw222222");
        // A new account is unactivated, so its first sign-in sends an activation mail.
        says("激活邮件已发送，请查看");
        assertEquals(Collections.singletonList("carol@example.com"), CloudStandIn.activationMails());
    }

    @Test
    public void registeringFromTheSignInScreenLeavesOneSignInScreen() {
        toLogin();
        host.click("login_activity_register_btn");
        assertTrue(host.awaitScreen(RegisterActivity.class, 3000));
        fillRegistration("dave", "pw333333", "pw333333", "dave@example.com");
        assertTrue(host.toast(), host.awaitScreen(LoginActivity.class, 8000));
        login("dave", "pw333333");
        // The first sign-in sends the activation mail.
        says("激活邮件已发送，请查看");
        login("dave", "pw333333");
        // The second attempt with the same credentials reaches main, as this test expects.
        assertTrue(host.toast(), host.awaitScreen(MainActivity.class, 8000));
        host.top().finish(); // one main screen, over one sign-in screen
        assertTrue(host.awaitScreen(LoginActivity.class, 3000));
    }

    @Test
    public void registrationChecks() {
        toRegister();
        host.click("register_activity_sn_2_tv");
        // An empty router password is refused in the app, and a wrong one is refused by the
        // router.
        answer("");
        says("密码不能为空!");
        host.click("register_activity_sn_2_tv");
        answer("wrong");
        says("密码错误");
        // Each fill changes one field from a valid set, so each toast tests one check.
        fillRegistration("", "pw222222", "pw222222", "carol@example.com");
        says("用户名不能为空");
        fillRegistration("carol!", "pw222222", "pw222222", "carol@example.com");
        says("用户名含有非法字符，只能使用中英文、数字和下划线");
        fillRegistration("carol", "", "", "carol@example.com");
        says("密码不能为空");
        fillRegistration("carol", "pw222222", "pw333333", "carol@example.com");
        says("两次输入的密码不相同");
        fillRegistration("carol", "pw222222", "pw222222", "carol.example.com");
        says("非法的邮箱地址");
        // All fields are valid but the name is taken, so the cloud's answer is shown.
        fillRegistration("alice", "pw222222", "pw222222", "carol@example.com");
        says("用户名已存在");
        // Every failure leaves the user on the registration screen.
        assertTrue(host.top() instanceof RegisterActivity);
    }

    private void fillNewPassword(String user, String pw, String pw2, String email) {
        host.set("forgetUsernameEt", user);
        host.set("forgetNewPwdEt", pw);
        host.set("forgetNewPwdAgainEt", pw2);
        host.set("forgetEmailEt", email);
        host.click("forgetSubmitBtn");
    }

    @Test
    public void newPasswordThroughTheOldCloud() {
        // The router is bound to the account whose password is changed, so the binding check
        // passes.
        CloudStandIn.bind(RouterStandIn.serial, "alice");
        // The screen is opened directly, without going through sign-in.
        host.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class));
        host.click("forgetSn");
        answer(RouterStandIn.DEFAULT_PASSWORD);
        assertTrue(host.await(() -> RouterStandIn.serial.equals(text("forgetSn")), 5000));
        fillNewPassword("alice", "Nw&55x", "Nw&55x", "alice@example.com");
        // The new password is accepted, and the screen then closes with no activity left.
        says("设置密码成功!");
        assertTrue(host.await(() -> host.top() == null, 3000));
        toLogin();
        // Signing in with the new password proves the cloud stored it.
        login("alice", "Nw&55x");
        assertTrue(host.toast(), host.awaitScreen(MainActivity.class, 8000));
    }

    @Test
    public void newPasswordChecks() {
        // The router is bound to another account, so the final submit fails the binding check.
        CloudStandIn.bind(RouterStandIn.serial, "someone");
        host.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class));
        // The name and password checks run before the serial is filled, so they are hit with the
        // serial still empty.
        fillNewPassword("", "pw999999", "pw999999", "alice@example.com");
        says("用户名不能为空!");
        fillNewPassword("alice", "", "pw999999", "alice@example.com");
        says("密码不能为空!");
        fillNewPassword("alice", "pw999999", "pw888888", "alice@example.com");
        says("两次输入的密码不相同!");
        host.click("forgetSn");
        answer("wrong");
        says("密码错误");
        host.click("forgetSn");
        answer(RouterStandIn.DEFAULT_PASSWORD);
        assertTrue(host.await(() -> RouterStandIn.serial.equals(text("forgetSn")), 5000));
        // With the serial filled, a bad address is still refused in the app.
        fillNewPassword("alice", "pw999999", "pw999999", "alice.example.com");
        says("非法的邮箱地址");
        fillNewPassword("alice", "pw999999", "pw999999", "alice@example.com");
        // All input is valid. The cloud refuses because the router belongs to another account.
        says("用户未绑定该设备");
        assertTrue(host.top() instanceof ForgetPwdActivity);
    }

    @Test
    public void settingScreenOpensWithTheDefaultsLoaded() {
        host.launch();
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 8000));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Launch writes first_run and an is_auto_logging value to the default preferences before
        // the settings screen reads them.
        assertTrue(sp.getBoolean("first_run", false));
        assertTrue(sp.contains("is_auto_logging"));
        // The settings screen must open and stay on top with those defaults present.
        host.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertTrue(host.top() instanceof SettingActivity);
    }
}
