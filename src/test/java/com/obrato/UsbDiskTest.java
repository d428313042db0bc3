package com.obrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrato.activity.DiskActivity;
import com.obrato.activity.FileActivity;
import com.obrato.activity.LoginActivity;
import com.obrato.activity.SysActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.RouterStandIn;

/**
 * Jobs 28-29: the router's USB disk (direct; the stand-in's disk: sda1/readme.txt, sda1/docs/notes.txt)
 * and FileActivity, which picks a file of the phone's storage (Environment.getExternalStorageDirectory()).
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDiskTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Host, closed in
     * tearDown.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    /** Main → Sys (advanced) → the disk row, signed in directly. */
    private void openDisk() {
        RouterStandIn.setUp = true;
        host.signIn(null, RouterStandIn.password);
        host.click("main_activity_advanced_tv");
        assertTrue(host.awaitScreen(SysActivity.class, 8000));
        host.click("sys_activity_speed_tv");
        assertTrue(host.awaitScreen(DiskActivity.class, 8000));
    }

    private boolean shows(String text) {
        // texts() serves as an assertion message in row, so it is a String and contains is a
        // substring test, polled until it holds or the wait ends.
        return host.await(() -> host.texts().contains(text), 10000);
    }

    private String path() {
        return ((TextView) host.view("tvFilePath")).getText().toString();
    }

    /** The row of the list whose name starts with name. */
    private View row(String name) {
        // Waiting for "] " right before the name means the search below runs only once the list
        // shows that entry; "sda1 (" matches a partition row whatever follows.
        assertTrue(host.texts(), shows("] " + name));
        ListView list = (ListView) host.view("lvUsb");
        // Only rows the ListView has laid out are searched, and the first whose name starts with
        // name wins, so a shorter prefix can match a longer name.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvFileName);
            if (tv.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in\n" + host.texts());
    }

    /** Taps a row (partition, folder, parent, file) and waits for the path shown to be expected. */
    private void open(String name, String expected) {
        ListView list = (ListView) host.view("lvUsb");
        View r = row(name);
        // The found row is turned back into its adapter position, which is passed as both position
        // and id to fire the list's item click listener.
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, pos);
        // A null expected is for taps that leave the folder unchanged, such as a file that opens a
        // confirmation dialog or a request that ends in an error.
        if (expected != null) {
            assertTrue(host.texts(), host.await(() -> path().equals(expected), 10000));
        } else {
            host.settle(500);
        }
    }

    /** Does action and waits for the next toast, which must be text. */
    private void toast(String text, Runnable action) {
        // The count is read first so that an earlier toast, even with the same text, cannot
        // satisfy the wait.
        int n = ShadowToast.shownToastCount();
        action.run();
        assertTrue("no toast " + text, host.await(() -> ShadowToast.shownToastCount() > n, 10000));
        assertEquals(text, host.toast());
    }

    @Test
    public void partitionsFoldersAndUpALevel() {
        Host.network(true);
        // The nested docs puts one name at two depths, so each 上级目录 step is checked against the
        // full path: from /sda1/docs/2024/docs/ one step must give /sda1/docs/2024/, not
        // /sda1/docs/.
        new File(RouterStandIn.usbRoot, "sda1/docs/2024/docs").mkdirs();
        openDisk();
        row("sda1 (");
        // sdb1 appears only after the list is shown, so finding it proves the refresh reads the
        // partitions again.
        new File(RouterStandIn.usbRoot, "sdb1").mkdirs();
        host.refresh("disk_activity_pfl");
        row("sdb1 (");
        open("sda1", "/sda1/");
        row("readme.txt");
        open("docs", "/sda1/docs/");
        open("2024", "/sda1/docs/2024/");
        open("docs", "/sda1/docs/2024/docs/");
        open("上级目录", "/sda1/docs/2024/");
        row("docs");
        open("上级目录", "/sda1/docs/");
        row("notes.txt");
        open("上级目录", "/sda1/");
        open("上级目录", "/");
        row("sdb1 (");
    }

    @Test
    public void aFileIsDownloadedAndTheDownloadFinishes() throws IOException {
        Host.network(true);
        Files.writeString(new File(RouterStandIn.usbRoot, "sda1/清单.txt").toPath(), "一二三\n");
        openDisk();
        open("sda1", "/sda1/");
        host.tap(row("清单.txt").findViewById(R.id.ivDownload));
        assertTrue(host.await(() -> "下载完成".equals(host.toast()), 10000));
        File got = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "清单.txt");
        assertEquals("一二三\n", Files.readString(got.toPath()));
    }

    @Test
    public void aFileIsDeleted() {
        Host.network(true);
        openDisk();
        open("sda1", "/sda1/");
        open("docs", "/sda1/docs/");
        host.tap(row("notes.txt").findViewById(R.id.ivDelete));
        assertTrue(shows("确定删除该文件吗？"));
        // -1 is DialogInterface.BUTTON_POSITIVE, the confirming button.
        host.dialogButton(-1);
        assertTrue(host.await(() -> !host.texts().contains("notes.txt"), 10000));
        assertFalse(new File(RouterStandIn.usbRoot, "sda1/docs/notes.txt").exists());
    }

    /** Job 28's upload with job 29: FileActivity browses the phone's storage and returns the file picked. */
    @Test
    public void aFilePickedInFileActivityIsUploadedWithProgress() throws IOException {
        Host.network(true);
        File phone = Environment.getExternalStorageDirectory();
        new File(phone, "照片/旅行/照片").mkdirs();
        Files.writeString(new File(phone, "照片/旅行/海边.txt").toPath(), "海边的照片\n");
        openDisk();
        open("sda1", "/sda1/");
        open("docs", "/sda1/docs/");
        host.click("ivUpload");
        assertTrue(host.awaitScreen(FileActivity.class, 8000));
        // FileActivity starts at "/", its name for the phone's external storage directory, so /照片/
        // is that directory's 照片 folder.
        assertEquals("/", path());
        open("照片", "/照片/");
        open("旅行", "/照片/旅行/");
        open("照片", "/照片/旅行/照片/");
        open("上级目录", "/照片/旅行/");
        open("海边.txt", null);
        assertTrue(shows("确定上传该文件吗？"));
        toast("上传成功", () -> host.dialogButton(-1));
        assertTrue(host.top() instanceof DiskActivity);
        row("海边.txt");
        assertEquals("海边的照片\n", Files.readString(new File(RouterStandIn.usbRoot, "sda1/docs/海边.txt").toPath()));
        ProgressDialog progress = null;
        // The last ProgressDialog shown whose message names this upload is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && String.valueOf(shadowOf((ProgressDialog) d).getMessage()).equals("正在上传 海边.txt")) {
                progress = (ProgressDialog) d;
            }
        }
        // The bar's maximum is the file's length in bytes and the final progress equals it, so the
        // upload ran to the end.
        assertEquals(new File(phone, "照片/旅行/海边.txt").length(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
    }

    /** No USB disk (code 5), then an upload before a partition is open, at the root, and with none. */
    @Test
    public void withoutADiskOrPartitionNothingIsUploaded() throws IOException {
        Host.network(true);
        File phone = Environment.getExternalStorageDirectory();
        phone.mkdirs();
        Files.writeString(new File(phone, "a.txt").toPath(), "a\n");
        File disk = RouterStandIn.usbRoot;
        RouterStandIn.usbRoot = null;
        openDisk();
        assertTrue(host.await(() -> "没有USB存储设备".equals(host.toast()), 10000));
        host.click("ivUpload");
        open("a.txt", null);
        toast("没有USB存储设备", () -> host.dialogButton(-1));
        RouterStandIn.usbRoot = disk;
        host.refresh("disk_activity_pfl");
        row("sda1 (");
        host.click("ivUpload");
        open("a.txt", null);
        // A disk now exists but the list is still at its root with no partition open, so the
        // upload is refused.
        toast("请先选择一个分区", () -> host.dialogButton(-1));
        assertFalse(new File(disk, "a.txt").exists());
    }

    /** Session expired (-3) on opening a folder: the message, then sign-in again. */
    @Test
    public void anExpiredSessionLeadsToSignIn() {
        Host.network(true);
        openDisk();
        // Clearing loggedIn after the disk is open makes the next folder request come back as an
        // expired session, so the path never changes.
        RouterStandIn.loggedIn = false;
        open("sda1", null);
        assertTrue(shows("登录已超时，请重新登录"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginActivity.class, 8000));
    }

    /** The router is gone (a failed request) when a file is deleted: the message, then sign-in again. */
    @Test
    public void aFailedDeleteLeadsToSignIn() {
        Host.network(true);
        openDisk();
        open("sda1", "/sda1/");
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo gone = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, so 0x7f gives 127 and the top byte
        // 0x02 gives the last octet.
        gone.gateway = 0x0200007f; // 127.0.0.2: no router answers there
        shadowOf(wm).setDhcpInfo(gone);
        host.tap(row("readme.txt").findViewById(R.id.ivDelete));
        host.dialogButton(-1);
        assertTrue(shows("读取USB存储失败"));
        assertTrue(host.texts().contains("请重新登录"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginActivity.class, 8000));
        assertTrue(new File(RouterStandIn.usbRoot, "sda1/readme.txt").exists());
    }
}
