package com.obrato;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrato.activity.DiskActivity;
import com.obrato.activity.LoginActivity;
import com.obrato.activity.LoginChooseActivity;
import com.obrato.activity.MainActivity;
import com.obrato.activity.SysActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RouterStandIn;

/** Jobs 28-29: the router's USB disk (direct) and the local file picker for uploads. */
@RunWith(RobolectricTestRunner.class)
public class UsbDiskTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    private void openDisk() {
        Host.network(true);
        RouterStandIn.setUp = true;
        host.launch();
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 8000));
        host.click("login_activity_direct_btn");
        assertTrue(host.awaitScreen(LoginActivity.class, 8000));
        host.set("login_activity_passwd_et", RouterStandIn.password);
        host.click("login_activity_login_btn");
        assertTrue(host.awaitScreen(MainActivity.class, 8000));
        host.click("main_activity_advanced_tv");
        assertTrue(host.awaitScreen(SysActivity.class, 8000));
        host.click("sys_activity_speed_tv");
        assertTrue(host.awaitScreen(DiskActivity.class, 8000));
    }

    /** The row of the list showing name (a file, folder or partition). */
    private View row(String name) {
        ListView list = (ListView) host.view("lvUsb");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvFileName);
            if (tv.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in\n" + host.texts());
    }

    private void open(String name) {
        ListView list = (ListView) host.view("lvUsb");
        View r = row(name);
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, pos);
        host.settle(1500);
    }

    @Test
    public void explore() throws Exception {
        java.io.File ext = Environment.getExternalStorageDirectory();
        new java.io.File(ext, "照片/旅行").mkdirs();
        java.nio.file.Files.writeString(new java.io.File(ext, "照片/海边.txt").toPath(), "sea sea sea\n");
        openDisk();
        host.settle(2000);
        System.out.println(host.texts() + host.toast());
        open("sda1");
        host.tap(row("readme.txt").findViewById(R.id.ivDownload));
        host.settle(1500);
        System.out.println("DL " + host.toast() + " " + java.util.Arrays.toString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list()));
        open("docs");
        System.out.println(host.texts() + host.toast());
        host.tap(row("notes.txt").findViewById(R.id.ivDelete));
        System.out.println(host.texts() + host.toast());
        host.dialogButton(-1);
        host.settle(1500);
        System.out.println("DEL " + host.texts() + host.toast());
        host.click("ivUpload");
        System.out.println(host.screenName() + host.texts() + host.toast());
        open("照片");
        System.out.println(host.screenName() + host.texts() + host.toast());
        open("旅行");
        open("上级目录");
        System.out.println(host.screenName() + host.texts() + host.toast());
        open("海边.txt");
        System.out.println(host.screenName() + host.texts() + host.toast());
        host.dialogButton(-1);
        host.settle(2000);
        System.out.println("UP " + host.screenName() + host.texts() + host.toast());
        System.out.println(java.util.Arrays.toString(new java.io.File(RouterStandIn.usbRoot, "sda1/docs").list()));
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof android.app.ProgressDialog) System.out.println("PD " + ((android.app.ProgressDialog) d).getMax() + " " + ((android.app.ProgressDialog) d).getProgress());
    }
}
