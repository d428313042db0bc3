/*
 * Robolectric tests of the direct connection to the router: the choose screen's direct button,
 * admin-password sign-in, switching between the cloud and direct ways, the main tiles, exit, and
 * the setup wizard, including its checks and the skip. There is no @Before; each test sets
 * Host.network and RouterStandIn.setUp itself. Tests that leave setUp untouched expect launch to
 * open WizardActivity. Outcomes are checked on screen and by reading RouterStandIn's fields and
 * its API through router(path).
 */
package com.obrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrato.activity.DevManagerActivity;
import com.obrato.activity.LoginActivity;
import com.obrato.activity.LoginChooseActivity;
import com.obrato.activity.MainActivity;
import com.obrato.activity.SysActivity;
import com.obrato.activity.UserActivity;
import com.obrato.activity.UserinfoActivity;
import com.obrato.activity.WanActivity;
import com.obrato.activity.WifiConfigActivity;
import com.obrato.activity.WifiPowerActivity;
import com.obrato.activity.WizardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RouterStandIn;

/** Direct sign-in, the main screen and the setup wizard against the router (jobs 2, 4, 5, 9-12, 19). */
@RunWith(RobolectricTestRunner.class)
public class DirectSignInTest {
    /**
     * A new Host per test, closed in tearDown.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    /** Starts with a set-up router and goes to its sign-in. */
    private void openDirectSignIn() {
        Host.network(true);
        RouterStandIn.setUp = true;
        // false asks for the router way of signing in, which hides the account row.
        host.toSignIn(false);
    }

    /** Signs in with the router's admin password. */
    private void signIn() {
        Host.network(true);
        RouterStandIn.setUp = true;
        // With no account name, signIn takes the direct way with the router's admin password.
        host.signIn(null, RouterStandIn.DEFAULT_PASSWORD);
    }

    private static JsonObject router(String path) {
        // Calls RouterStandIn's GET handler with an empty body and parses the reply as a JSON
        // object, as the app would see it.
        return JsonParser.parseString(RouterStandIn.call("GET", path, "")).getAsJsonObject();
    }

    @Test
    public void theDirectButtonFollowsTheRouter() {
        // With the network off, the direct button only shows a toast asking to connect to WiFi.
        Host.network(false);
        host.launch();
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 8000));
        host.click("login_activity_direct_btn");
        assertTrue(host.await(() -> "请检查是否连接上WIFI".equals(host.toast()), 5000));
        // Closing the app first lets the relaunch read the network state set next.
        host.close();

        Host.network(true);
        RouterStandIn.setUp = true;
        host.launch();
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 8000));
        // setUp is changed after the choose screen is shown, so the button must read the router's
        // state at the time of the tap.
        RouterStandIn.setUp = false;
        host.click("login_activity_direct_btn");
        assertTrue(host.awaitScreen(WizardActivity.class, 5000));
        host.back();
        RouterStandIn.setUp = true;
        host.click("login_activity_direct_btn");
        assertTrue(host.awaitScreen(LoginActivity.class, 5000));
        // The account row is INVISIBLE, not GONE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, host.view("login_activity_user_ll").getVisibility());
    }

    @Test
    public void signingInTakesTheAdminPasswordOnly() {
        openDirectSignIn();

        host.click("login_activity_login_btn");
        // The empty-password check runs in the app, so its toast is read at once without waiting.
        assertEquals("密码不能为空", host.toast());
        host.set("login_activity_passwd_et", "wrong-password");
        host.click("login_activity_login_btn");
        assertTrue(host.await(() -> "密码错误，请重新输入".equals(host.toast()), 5000));
        // A rejected password must not leave the router signed in.
        assertFalse(RouterStandIn.loggedIn);

        RouterStandIn.setUp = false;
        host.click("login_activity_login_btn");
        // An unset router answers the sign-in with a dialog whose positive button opens the
        // wizard.
        assertTrue(host.await(() -> host.texts().contains("路由器尚未设置，请先进入设置向导"), 5000));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(WizardActivity.class, 5000));
        host.back();

        RouterStandIn.setUp = true;
        host.set("login_activity_passwd_et", RouterStandIn.DEFAULT_PASSWORD);
        host.click("login_activity_login_btn");
        assertTrue(host.awaitScreen(MainActivity.class, 8000));
        // Only the default admin password signs in, and the router records it.
        assertTrue(RouterStandIn.loggedIn);
    }

    @Test
    public void theWaySwitchesBackToTheRoutersPassword() {
        signIn();
        // Back on main asks to exit. -2 cancels, and finishing main then reveals the sign-in
        // screen beneath.
        host.back();
        host.dialogButton(-2);
        host.top().finish();
        assertTrue(host.awaitScreen(LoginActivity.class, 5000));

        host.click("login_activity_cloud_rb");
        assertEquals(View.VISIBLE, host.view("login_activity_user_ll").getVisibility());
        host.click("login_activity_direct_rb");
        assertEquals(View.INVISIBLE, host.view("login_activity_user_ll").getVisibility());
        // Returning to the direct way refills the router password used earlier.
        assertEquals(RouterStandIn.DEFAULT_PASSWORD, ((EditText) host.view("login_activity_passwd_et")).getText().toString());
    }

    @Test
    public void theMainTilesOpenTheirScreens() {
        signIn();
        assertTrue(host.texts().contains("WAN设置"));
        // In the direct way the advanced tile is visible.
        assertEquals(View.VISIBLE, host.view("main_activity_advanced_tv").getVisibility());
        Object[][] tiles = {
                {"main_activity_wifi_set_tv", WifiConfigActivity.class},
                {"main_activity_user_tv", UserActivity.class},
                {"main_activity_health_tv", WifiPowerActivity.class},
                {"main_activity_advanced_tv", SysActivity.class},
                {"main_activity_wan_tv", WanActivity.class},
                {"main_activity_user_iv", UserinfoActivity.class},
                {"main_activity_setting_iv", DevManagerActivity.class},
        };
        // Each row pairs a tile id with the screen it must open; after each check the screen is
        // finished to return to main.
        for (Object[] tile : tiles) {
            host.click((String) tile[0]);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) tile[1];
            assertTrue(tile[0].toString(), host.awaitScreen(screen, 5000));
            // The device screen must list the router's serial as loaded from the router.
            if (screen == DevManagerActivity.class) {
                assertTrue(host.await(() -> host.texts().contains(RouterStandIn.DEFAULT_SERIAL), 5000));
            }
            host.top().finish();
            assertTrue(host.awaitScreen(MainActivity.class, 5000));
        }
    }

    @Test
    public void exitLogsOutOfTheRouter() {
        signIn();
        host.back();
        // Back on main first shows the exit confirmation.
        assertTrue(host.texts().contains("确定退出吗？"));
        host.dialogButton(-1);
        // Confirming finishes every activity.
        assertTrue(host.await(() -> host.top() == null, 5000));
        // Exit also signs out of the router.
        assertFalse(RouterStandIn.loggedIn);
    }

    @Test
    public void theWizardSetsUpTheRouterAndMovesOn() {
        Host.network(true);
        host.launch();
        // The router is not set up, so launch goes straight to the wizard.
        assertTrue(host.awaitScreen(WizardActivity.class, 8000));
        // Waiting for the loaded WiFi name shows the router's current settings are in the form.
        assertTrue(host.await(() -> "Router_0001".equals(text("wizard_activity_wlan_ssid_2_tv")), 5000));
        host.click("wizard_activity_wan_type_pppoe_rb");
        host.set("wizard_activity_wan_username_2_tv", "user01");
        host.set("wizard_activity_wan_password_2_tv", "pass01");
        host.set("wizard_activity_wlan_ssid_2_tv", "家里的网");
        host.set("wizard_activity_wlan_password_2_tv", "wifikey88");
        // Unticking this separates the login password from the WiFi key, which then comes from the
        // next field.
        host.set("wizard_activity_same_cb", "false");
        host.set("wizard_activity_wlan_login_password_2_tv", "loginpw99");
        host.set("wizard_activity_tb_guest", "true");
        host.set("wizard_activity_wlan_et_guest_name", "guest");
        host.click("wizard_activity_submit_btn");
        // A successful wizard shows a dialog. After the first run it returns to the choose screen.
        assertTrue(host.await(() -> host.texts().contains("设置成功，请连接新的WiFi"), 8000));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 5000));
        assertTrue(RouterStandIn.setUp);
        // The router's admin password is now the separate login password.
        assertEquals("loginpw99", RouterStandIn.password);
        JsonObject wan = router("/api/ntwk/getWantcpipInfo");
        // The test expects type 3 and the account name after PPPoE was chosen.
        assertEquals(3, wan.get("type").getAsInt());
        assertEquals("user01", wan.get("pppoeName").getAsString());
        // The non-ASCII WiFi name reaches the router unchanged.
        assertEquals("家里的网", router("/api/ntwk/getwlanconf").getAsJsonObject("config2g").get("ssid").getAsString());
        assertEquals("guest", router("/api/ntwk/getwlguest").get("ssid").getAsString());

        // Opened again (the sign-in screen's wizard button), a static address and the AP mode.
        openWizard();
        host.click("wizard_activity_wan_type_static_rb");
        host.set("wizard_activity_static_ip", "10.0.0.8");
        host.set("wizard_activity_static_netmask", "255.255.255.0");
        host.set("wizard_activity_static_getaway", "10.0.0.1");
        host.set("wizard_activity_static_dns1", "10.0.0.1");
        // submitWith also sets the WiFi key, which checks the static address fields as they are
        // sent.
        submitWith("wifikey88");
        assertEquals("10.0.0.8", router("/api/ntwk/getWantcpipInfo").get("ipaddr").getAsString());
        // With the tick left at its default this time, the router password follows the WiFi key.
        assertEquals("wifikey88", RouterStandIn.password);
        openWizard();
        host.click("wizard_activity_wan_type_ap_rb");
        submitWith("wifikey77");
        // Choosing AP mode must set opMode to 1 on the router.
        assertEquals(1, router("/api/ntwk/getWantcpipInfo").get("opMode").getAsInt());
    }

    /** The sign-in screen's wizard button (direct sign-in from the first screen if it is on top). */
    private void openWizard() {
        // After the first wizard run the choose screen is on top, so the direct button leads to
        // sign-in. Later runs already return to sign-in.
        if (host.top() instanceof LoginChooseActivity) {
            host.click("login_activity_direct_btn");
        }
        assertTrue(host.awaitScreen(LoginActivity.class, 5000));
        host.click("login_activity_wizard_btn");
        assertTrue(host.awaitScreen(WizardActivity.class, 5000));
    }

    /** Submits; the wizard, opened without a next screen, goes back to the sign-in screen. */
    private void submitWith(String wifiKey) {
        // Sets a new WiFi key before submitting, so each run changes the router password.
        host.set("wizard_activity_wlan_password_2_tv", wifiKey);
        host.click("wizard_activity_submit_btn");
        assertTrue(host.await(() -> host.texts().contains("设置成功，请连接新的WiFi"), 8000));
        host.dialogButton(-1);
        // A wizard opened from sign-in returns there, not to the choose screen.
        assertTrue(host.awaitScreen(LoginActivity.class, 5000));
    }

    @Test
    public void theWizardChecksWhatIsTypedIn() {
        Host.network(true);
        host.launch();
        assertTrue(host.awaitScreen(WizardActivity.class, 8000));
        // Each row: a view, what is typed or set ("click" taps it), and the message expected then.
        String[][] steps = {
                {"wizard_activity_wlan_ssid_2_tv", "", "WiFi名称不能为空"},
                {"wizard_activity_wlan_ssid_2_tv", "abcdefghijabcdefghijabcdefghij", "2.4G WiFi名称长度需在1到29位之间"},
                {"wizard_activity_wlan_ssid_2_tv", "Home", null},
                {"wizard_activity_wlan_password_2_tv", "", "初始化时WIFI密码不能为空"},
                {"wizard_activity_wlan_password_2_tv", "short", "无线密码长度需在8到63位之间"},
                {"wizard_activity_wlan_password_2_tv", "wifikey88", null},
                {"wizard_activity_same_cb", "false", "登录密码不能为空"},
                {"wizard_activity_wlan_login_password_2_tv", "loginpw99", null},
                {"wizard_activity_tb_guest", "true", "客人WiFi名称不能为空"},
                {"wizard_activity_wlan_et_guest_name", "guest", null},
                {"wizard_activity_wan_type_pppoe_rb", "click", "宽带账号不能为空"},
                {"wizard_activity_wan_type_static_rb", "click", "IP地址格式不正确"},
                {"wizard_activity_static_ip", "10.0.0.8", null},
                {"wizard_activity_static_netmask", "255.255.255.0", null},
                {"wizard_activity_static_dns1", "10.0.0.1", null},
                {"wizard_activity_static_getaway", "10.0.1.1", "IP地址与网关必须在同一网段"},
        };
        // Fields are filled in order. A row with a message submits, waits for that message, and
        // dismisses it. A row with null only fixes the field for the next check.
        for (String[] step : steps) {
            // "click" taps a radio button such as the PPPoE or static way; any other value is set
            // as the text or state.
            if ("click".equals(step[1])) {
                host.click(step[0]);
            } else {
                host.set(step[0], step[1]);
            }
            if (step[2] != null) {
                host.click("wizard_activity_submit_btn");
                // The expected text doubles as the failure message, so a miss names the check. The
                // 30-character name fails the 1 to 29 limit.
                assertTrue(step[2], host.await(() -> host.texts().contains(step[2]), 3000));
                host.dialogButton(-1);
            }
        }
        // Every submit was refused, so the router stays unset.
        assertFalse(RouterStandIn.setUp);
    }

    @Test
    public void skippingTheWizardSetsUpTheRouterWithItsDefaultPassword() {
        Host.network(true);
        host.launch();
        assertTrue(host.awaitScreen(WizardActivity.class, 8000));
        // Holding RouterStandIn's class lock stalls its answer until the wizard reports failure.
        synchronized (RouterStandIn.class) { // the router does not answer the skip in time
            host.click("wizard_activity_forward_tv");
            // The 15000 ms wait covers the app's timeout on the skip request.
            assertTrue(host.await(() -> host.texts().contains("设置向导失败"), 15000));
        }
        host.dialogButton(-1);
        // After a failed skip the wizard stays open.
        assertTrue(host.top() instanceof WizardActivity);
        host.click("wizard_activity_forward_tv");
        // A successful skip shows the router's default password in the dialog.
        assertTrue(host.await(() -> host.texts().contains(RouterStandIn.DEFAULT_PASSWORD), 5000));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginActivity.class, 5000));
        assertTrue(RouterStandIn.setUp);
        // No dialog remains once the sign-in screen is shown.
        assertNull(host.dialog());
    }

    private String text(String idName) {
        // The id must name a TextView or subclass, or the cast fails.
        return ((android.widget.TextView) host.view(idName)).getText().toString();
    }
}
