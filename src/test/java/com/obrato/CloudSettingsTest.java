/*
 * Robolectric tests that drive the router settings screens while signed in to a cloud account, so
 * each load and save travels from the app through CloudStandIn to RouterStandIn. The @Before step
 * must run in its order: network on, router marked set up, an account created and bound to the
 * router's serial, sign-in, and then a wait until the application has chosen that serial as its
 * device. Most tests open a screen, wait for the loaded values, change them, save, then reopen the
 * screen and check that the router kept the change. The last test switches the device offline and
 * stalls the cloud to reach the app's failure paths.
 */
package com.obrato;

import static com.obrato.RouterSettingsTest.awaitToast;
import static com.obrato.RouterSettingsTest.busy;
import static com.obrato.RouterSettingsTest.checked;
import static com.obrato.RouterSettingsTest.light;
import static com.obrato.RouterSettingsTest.shows;
import static com.obrato.RouterSettingsTest.submit;
import static com.obrato.RouterSettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrato.activity.SysActivity;
import com.obrato.application.ObraToApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.RouterStandIn;

/** Jobs 17 and 20-24 through the cloud stand-in's /oapi relay to the router bound to the account. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Host and app.
     */
    private final Host host = new Host();

    @Before
    public void signIn() {
        // The network flag is static on Host, so each test sets it again rather than relying on a
        // previous test.
        Host.network(true);
        RouterStandIn.setUp = true;
        // The final true makes an account that can sign in at once. CloudSignInTest passes false
        // for an account that still gets an activation mail.
        CloudStandIn.addAccount("alice", "secret1", "alice@example.com", true);
        // Binding before sign-in means the account already has a device when the main screen first
        // asks for one.
        CloudStandIn.bind(RouterStandIn.serial, "alice");
        host.signIn("alice", "secret1");
        // the one online device of the account is chosen
        ObraToApplication app = (ObraToApplication) RuntimeEnvironment.getApplication();
        // Device selection happens after sign-in returns, so the test polls getDevSn for up to
        // 8000 ms instead of reading it once.
        assertTrue(host.await(() -> RouterStandIn.serial.equals(app.getDevSn()), 8000));
    }

    @After
    public void tearDown() {
        // Closing the Host stops this test's app so the next test starts from a fresh launch.
        host.close();
    }

    /** A cloud save: the progress stays 5 s, then the success toast. */
    private void save(String id, String succeeded) {
        // Clears recorded toasts so that a matching toast left from an earlier step cannot satisfy
        // the wait below.
        ShadowToast.reset();
        submit(host, id);
        // The 10000 ms limit leaves room beyond the progress hold before the success toast
        // appears.
        assertTrue(awaitToast(host, succeeded, 10000));
    }

    private void openSys() {
        // Over the cloud this tile opens SysActivity. DirectSignInTest expects the same id to open
        // WanActivity.
        host.click("main_activity_wan_tv");
        assertTrue(host.awaitScreen(SysActivity.class, 3000));
    }

    @Test
    public void sysHidesResetAndRebootsTheRouter() {
        openSys();
        // The version text comes from the router through the relay.
        assertEquals("1.0", text(host, "sys_activity_version_3_tv"));
        // Both rows exist in the layout but must stay hidden when signed in through the cloud.
        assertFalse(host.view("sys_activity_reset_tv").isShown());
        assertFalse(host.view("sys_activity_speed_tv").isShown());
        RouterStandIn.loggedIn = true; // someone signed in on the router itself
        host.click("sys_activity_reboot_tv");
        // -1 is DialogInterface.BUTTON_POSITIVE, which confirms the reboot prompt.
        host.dialogButton(-1);
        assertTrue(awaitToast(host, "重启指令已发送", 8000));
        // The message stays on screen after the toast, so it is read from the view texts.
        assertTrue(host.texts().contains("后路由器启动完成"));
        // The reboot relayed through the cloud clears the router's own sign-in.
        assertFalse(RouterStandIn.loggedIn);
    }

    @Test
    public void wifiConfigLoadsAndSavesBothBands() {
        host.click("main_activity_wifi_set_tv");
        // The 5G name is the last field filled, so waiting for it means the load has finished.
        assertTrue(host.await(() -> "Router_0001_5G".equals(text(host, "wifi_config_activity_5g_ssid_2_tv")), 8000));
        host.set("wifi_config_activity_2g_ssid_2_tv", "Cloud24");
        // An empty 5G name must stop the submit with a dialog, and no save happens.
        host.set("wifi_config_activity_5g_ssid_2_tv", "");
        submit(host, "wifi_config_activity_submit_btn");
        assertTrue(host.texts().contains("5G WiFi名称不能为空"));
        // Dismisses the validation dialog before the field is fixed and saved for real.
        host.dialogButton(-1);
        host.set("wifi_config_activity_5g_ssid_2_tv", "Cloud5");
        save("wifi_config_activity_submit_btn", "提交成功");
        host.back();
        host.click("main_activity_wifi_set_tv");
        // Reopening reloads from the router, so both names prove the save reached it.
        assertTrue(host.await(() -> "Cloud5".equals(text(host, "wifi_config_activity_5g_ssid_2_tv")), 8000));
        assertEquals("Cloud24", text(host, "wifi_config_activity_2g_ssid_2_tv"));
    }

    @Test
    public void wifiPowerSetsALevelAndAuto() {
        host.click("main_activity_health_tv");
        // The router starts at the 100 level. Its radio must be checked before anything is
        // changed.
        assertTrue(host.await(() -> checked(host, "wifi_power_activity_100_rb"), 8000));
        // The test clicks the row (_rl), not the radio button, so the row must check its radio
        // button (_rb).
        host.click("wifi_power_activity_75_rl");
        save("wifi_power_activity_submit_btn", "提交成功");
        // The auto switch saves on its own tap and shows the same toast text, so the earlier toast
        // is cleared first.
        ShadowToast.reset();
        host.click("wifi_auto_tb");
        assertTrue(awaitToast(host, "提交成功", 10000));
        host.back();
        host.click("main_activity_health_tv");
        assertTrue(host.await(() -> checked(host, "wifi_power_activity_75_rb") && checked(host, "wifi_auto_tb"), 8000));
    }

    @Test
    public void guestWifiSaves() {
        openSys();
        host.click("sys_activity_client_wifi_tv");
        assertTrue(host.await(() -> "Router_0001_Guest".equals(text(host, "guest_wifi_activity_ssid_et")), 8000));
        // Turns guest WiFi on and reveals the rows that follow.
        host.click("guest_wifi_activity_tb");
        host.set("guest_wifi_activity_ssid_et", "Guests");
        // Toggling the encryption switch makes the password field below apply.
        host.click("guest_wifi_activity_enctype_tb");
        host.set("guest_wifi_activity_password_et", "guest1234");
        save("guest_wifi_activity_submit_btn", "客人WiFi设置成功");
        host.back();
        host.click("sys_activity_client_wifi_tv");
        assertTrue(host.await(() -> "Guests".equals(text(host, "guest_wifi_activity_ssid_et")), 8000));
        // Both switches are read back as checked after the reload.
        assertTrue(checked(host, "guest_wifi_activity_tb") && checked(host, "guest_wifi_activity_enctype_tb"));
    }

    @Test
    public void lightSwitchesAndSetsItsTimes() {
        openSys();
        host.click("sys_activity_light_tv");
        // light(host) returns the drawable resource id, so the icon tells whether the light is on.
        assertTrue(host.await(() -> light(host) == R.drawable.img_light_on, 8000));
        // A tap on the icon saves at once, with no submit button.
        host.click("light_activity_iv");
        assertTrue(awaitToast(host, "背光设置成功", 8000));
        assertEquals(R.drawable.img_light_off, light(host));
        // Turns on the timer so the start and end times are sent.
        host.click("light_activity_tb");
        host.set("light_activity_start_tp", "20:15");
        host.set("light_activity_end_tp", "23:00");
        // The earlier light toast has the same text and is cleared so the submit's own toast must
        // appear.
        ShadowToast.reset();
        submit(host, "light_activity_submit_btn");
        assertTrue(awaitToast(host, "背光设置成功", 8000));
        host.back();
        host.click("sys_activity_light_tv");
        // Minutes are shown unpadded: 23:00 comes back as "23:0" while 20:15 stays "20:15".
        assertTrue(host.await(() -> "20:15 - 23:0".equals(text(host, "light_activity_time_part_tv")), 8000));
    }

    @Test
    public void schedSetsTheWifiSchedule() {
        openSys();
        host.click("sys_activity_sched_tv");
        // This prompt text means no schedule is stored on the router.
        assertTrue(host.await(() -> "未设置定时".equals(text(host, "sched_activity_prompt_tv")), 8000));
        host.click("sched_activity_tb");
        host.set("sched_activity_start_tp", "2:00");
        host.set("sched_activity_end_tp", "5:45");
        submit(host, "sched_activity_submit_btn");
        // Submitting first asks for confirmation; the positive button sends it.
        host.dialogButton(-1);
        assertTrue(awaitToast(host, "提交成功", 8000));
        host.back();
        host.click("sys_activity_sched_tv");
        // As on the light screen, the start time 2:00 is shown as "2:0" and 5:45 is unchanged.
        assertTrue(host.await(() -> "WiFi关闭时段：2:0 - 5:45".equals(text(host, "sched_activity_prompt_tv")), 8000));
    }

    @Test
    public void anOfflineDeviceShowsTheCloudsMessageAndAFailedRequestANetworkError() throws Exception {
        // With the device marked offline, the cloud's offline message is shown as a toast.
        CloudStandIn.setOnline(RouterStandIn.serial, false);
        host.click("main_activity_wifi_set_tv");
        assertTrue(awaitToast(host, "设备不在线", 8000));
        host.click("wifi_config_activity_2g_enabled_tb"); // nothing loaded: the band's rows follow the switch
        // Whatever state the switch ends in, the band's rows must match it even though no settings
        // were loaded.
        assertEquals(checked(host, "wifi_config_activity_2g_enabled_tb"), host.view("wifi_config_activity_2g_ssid_ll").isShown());
        host.back();
        host.click("main_activity_health_tv");
        assertTrue(awaitToast(host, "设备不在线", 8000));
        host.back();
        // Back online so the schedule screen can load before the save is tried offline.
        CloudStandIn.setOnline(RouterStandIn.serial, true);
        openSys();
        host.click("sys_activity_sched_tv");
        assertTrue(host.await(() -> "未设置定时".equals(text(host, "sched_activity_prompt_tv")), 8000));
        host.click("sched_activity_tb");
        // Going offline after the load makes only the save fail.
        CloudStandIn.setOnline(RouterStandIn.serial, false);
        // The end is set before the start, and the order of the two sets differs from the earlier
        // schedule test.
        host.set("sched_activity_end_tp", "23:59");
        host.set("sched_activity_start_tp", "0:00");
        submit(host, "sched_activity_submit_btn");
        host.dialogButton(-1);
        assertTrue(awaitToast(host, "设备不在线", 8000));
        host.back();
        // Online again, so the failure that follows comes from the timeout and not from the
        // offline message.
        CloudStandIn.setOnline(RouterStandIn.serial, true);

        // the cloud answers nothing within the app's 10 s: the request fails
        Thread busy = busy(CloudStandIn.class, 11000);
        host.click("sys_activity_light_tv");
        // The 15000 ms wait covers the 10 s timeout plus the time needed to show the toast.
        assertTrue(awaitToast(host, "网络错误", 15000));
        // Joining lets the busy thread finish before tearDown closes the Host.
        busy.join();
    }
}
