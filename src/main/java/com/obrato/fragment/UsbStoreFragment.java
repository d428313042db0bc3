/*
 * Browses and manages a USB disk attached to a gateway over its HTTP API: it lists partitions and
 * folders, moves between them, deletes entries, downloads files through the system DownloadManager
 * and uploads a local file with a progress dialog. Requests run on a thread pool and their replies
 * come back as EventBus events whose tags, from EventType, pick the subscriber method that parses
 * the reply and refills mUsbList. The navigation stack mPathLList is the shared state:
 * getCurrentPath builds every listing, download, delete and upload path from it. Partitions must
 * first be loaded through CHECK_USB, which resets the stack to the root, before a folder can be
 * opened or an upload accepted.
 */
package com.obrato.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.bean.UsbFileBean;
import com.obrato.bean.UsbFileType;
import com.obrato.bean.UsbPartInfoBean;
import com.obrato.connect.direct.okhttp.DirectGetEngine;
import com.obrato.connect.direct.okhttp.DirectPostEngine;
import com.obrato.connect.direct.okhttp.DirectRevData;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.httptools.AsyncCallback;
import tools.httptools.HttpManager;
import tools.httptools.UploadRequestBody;

public class UsbStoreFragment extends Fragment {

    /**
     * Backing list for UsbAdapter. It is only ever cleared and refilled in place, because the
     * adapter keeps this same list object; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<UsbFileBean> mUsbList;
    private View view;
    /**
     * Lower-case file extension to icon drawable, filled in initData and read by getFileIcon.
     */
    private Map<String, Integer> map;
    private Gson gson;
    private ListView mLvUsb;
    private RequestQueue que;
    private UsbAdapter mUsbAdapter;
    private TextView mTvFilePath;
    private Activity mActivity;
    /**
     * Path last requested for listing. getUsbPathInfoEvent copies it to the path label once the
     * listing arrives.
     */
    private String mCurrentPath;
    /**
     * Navigation stack. Index 0 holds "/" as the root marker, followed by the partition name and
     * then each folder name, for example ["/", "sda1", "docs"]. It is empty until partitions have
     * loaded.
     */
    private LinkedList<String> mPathLList = new LinkedList<String>();
    private EventBus bus;
    private ObraToApplication application;
    private DownloadManager downloadManager;
    /**
     * Id of the most recently enqueued download, or -1 when none is awaited. Only one id is kept,
     * so only the latest download's completion is announced.
     */
    private long mrefrence = -1;
    private String downloadName;
    private ProgressDialog mPd;
    /**
     * Set when the user cancels an upload, so that the failure the cancelled call then reports
     * shows no error toast.
     */
    private boolean cancelUpload = false;
    /**
     * Created and registered in initData and unregistered in onDestroy, so the two must stay
     * paired.
     */
    private BroadcastReceiver broadcast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        application = ((ObraToApplication) mActivity.getApplication());
        que = application.getRequestQueue();
        bus = EventBus.getDefault();
        // Registration happens here, before any request is sent, so the tagged replies always have
        // a subscriber; onDestroy undoes it.
        bus.register(this);
        downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        gson = new Gson();
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        mActivity.unregisterReceiver(broadcast);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_usb_store, container, false);
        // initViews has to run first, because initData sets the adapter on the list view that
        // initViews looks up.
        initViews();
        initData();
        return view;
    }

    public void initViews() {
        mTvFilePath = (TextView) view.findViewById(R.id.tvFilePath);
        mLvUsb = (ListView) view.findViewById(R.id.lvUsb);
        mLvUsb.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On every scroll-state change, posts 0 when the first row is visible and 0xff
                // otherwise, under the "checkFreshEvent" tag.
                if (UsbStoreFragment.this.mLvUsb.getFirstVisiblePosition() == 0) {
                    bus.post(0, "checkFreshEvent");
                } else {
                    bus.post(0xff, "checkFreshEvent");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //绑定listview事件
        mLvUsb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                          @Override
                                          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                              // Only partition, folder and parent rows navigate;
                                              // file rows are handled by their download and delete
                                              // icons. Opening a row pushes its name onto the
                                              // stack, while the parent row pops one name, and the
                                              // new path is then loaded.
                                              UsbFileBean bean = mUsbList.get(position);
                                              //存储选中的文件夹
                                              if (bean.getType() == UsbFileType.USB_FLODER || bean.getType() == UsbFileType.USB_PART || bean.getType() == UsbFileType.USB_UP) {
                                                  if (bean.getType() == UsbFileType.USB_UP) {
                                                      // The -1 entry is the synthetic parent row, so going
                                                      // up pops the last segment; removeLast throws on an
                                                      // empty list, which the "/" check keeps from being
                                                      // reached at the root.
                                                      mPathLList.removeLast();
                                                  } else {
                                                      mPathLList.addLast(bean.getName());
                                                  }
                                                  // Back at the root there is no folder listing, so
                                                  // the partition list is requested again through
                                                  // CHECK_USB. Otherwise the folder contents are
                                                  // fetched, for example "/sda1/docs/".
                                                  if (getCurrentPath().equals("/")) {
                                                      bus.post("", UsbStoreFragment.EventType.CHECK_USB);
                                                  } else {
                                                      String fpath = getCurrentPath();
                                                      mCurrentPath = fpath;
                                                      getUsbPathInfo(fpath);
                                                  }
                                              }
                                          }
                                      }
        );
    }

    public void initData() {
        // The list must exist before the adapter is built, since the UsbAdapter constructor hands
        // mUsbList to ArrayAdapter.
        mUsbList = new ArrayList<>();
        mUsbAdapter = new UsbAdapter(getActivity());
        mLvUsb.setAdapter(mUsbAdapter);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        broadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // DownloadManager broadcasts completion for every download. Comparing the id makes
                // the toast appear only for the one enqueued by downloadFile, and the reset to -1
                // stops it from firing twice.
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (mrefrence == reference) {
                    ToastUs.showLongly(mActivity, ResUs.getString(mActivity, R.string.msg_finish_download));
                    mrefrence = -1;
                }
            }
        };
        // Registered here rather than in onCreate, so it only exists once the view has been built.
        mActivity.registerReceiver(broadcast, intentFilter);
        // Keys are lower case because getFileIcon lower-cases the extension before looking it up.
        map = new HashMap<>();
        map.put("avi", R.drawable.ic_ftype_avi);
        map.put("bmp", R.drawable.ic_ftype_bmp);
        map.put("css", R.drawable.ic_ftype_css);
        map.put("dll", R.drawable.ic_ftype_dll);
        map.put("dmg", R.drawable.ic_ftype_dmg);
        map.put("doc", R.drawable.ic_ftype_doc);
        map.put("exe", R.drawable.ic_ftype_exe);
        map.put("gif", R.drawable.ic_ftype_gif);
        map.put("html", R.drawable.ic_ftype_html);
        map.put("ini", R.drawable.ic_ftype_ini);
        map.put("jpg", R.drawable.ic_ftype_jpg);
        map.put("m4a", R.drawable.ic_ftype_m4a);
        map.put("midi", R.drawable.ic_ftype_midi);
        map.put("mov", R.drawable.ic_ftype_mov);
        map.put("mp3", R.drawable.ic_ftype_mp3);
        map.put("mpg", R.drawable.ic_ftype_mpg);
        map.put("pdf", R.drawable.ic_ftype_pdf);
        map.put("php", R.drawable.ic_ftype_php);
        map.put("png", R.drawable.ic_ftype_png);
        map.put("rar", R.drawable.ic_ftype_rar);
        map.put("rtf", R.drawable.ic_ftype_rtf);
        map.put("sit", R.drawable.ic_ftype_sit);
        map.put("swf", R.drawable.ic_ftype_swf);
        map.put("tiff", R.drawable.ic_ftype_tiff);
        map.put("txt", R.drawable.ic_ftype_txt);
        map.put("unknow", R.drawable.ic_ftype_unknow);
        map.put("wav", R.drawable.ic_ftype_wav);
        map.put("wma", R.drawable.ic_ftype_wma);
        map.put("wmv", R.drawable.ic_ftype_wmv);
        map.put("xml", R.drawable.ic_ftype_xml);
        map.put("zip", R.drawable.ic_ftype_zip);
    }

    private void downloadFile(UsbFileBean fileBean) {
        // The current path already ends in "/", so "/sda1/docs/" plus "a.txt" gives
        // "/sda1/docs/a.txt", appended to the gateway address. The file is saved under the public
        // Downloads folder with its own name.
        String filePath = getCurrentPath() + fileBean.getName();
        Uri uri = Uri.parse(application.getGatewayIP() + filePath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription(fileBean.getName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, fileBean.getName());
        // Overwrites any earlier id, so a previous download that finishes later gets no toast.
        mrefrence = downloadManager.enqueue(request);
        ToastUs.showShortly(mActivity, ResUs.getString(mActivity, R.string.msg_begin_download));
    }

    /**
     * Picks the largest unit below which the size falls and formats it with two decimals. For
     * example, 1536 is under 1024*1024, so 1536/1024.0 = 1.5 becomes "1.50KB", and 500 becomes
     * "500.00B". The "#.00" pattern prints 0 as ".00B".
     */
    private String convertStringSize(long size) {
        String temp = null;
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024l) {
            temp = df.format(size * 1.0) + "B";
        } else if (size < 1024 * 1024l) {
            temp = df.format(size / (1024.0)) + "KB";
        } else if (size < 1024 * 1024 * 1024l) {
            temp = df.format(size / (1024 * 1024.0)) + "MB";
        } else {
            temp = df.format(size / (1024 * 1024 * 1024.0)) + "GB";
        }
        return temp;
    }

    /**
     * Takes the text after the last dot and lower-cases it. "Photo.JPG" gives "jpg" and its icon,
     * while "a.tar.gz" gives "gz", which is not mapped. A name with no dot, or ending in a dot,
     * keeps the unknown icon.
     */
    private int getFileIcon(String name) {
        int i = R.drawable.ic_ftype_unknow;
        if (name.indexOf(".") != -1) {
            String type = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            if (map.containsKey(type)) {
                i = map.get(type);
            }
        }
        return i;
    }

    /**
     * Used when a request fails or returns an unexpected code. The dialog's button sends the user
     * back to the login screen.
     */
    private void gotoLogin() {
        DlgUs.getInfoDialog(mActivity, ResUs.getString(mActivity, R.string.prompt_USB_Fail), mActivity.getString(R.string.msgReLogin),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        application.gotoLoginActivity(mActivity);
                    }
                });
    }

    /**
     * Used for reply code -3. It shows a different message, but its button also goes to the login
     * screen.
     */
    private void gotoLoginFromTimeOut() {
        DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(), R.string.msgAllprompt), getString(R.string.msgNeg3String),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        application.gotoLoginActivity(getActivity());
                    }
                });
    }

    /**
     * Skips index 0, the "/" marker, and appends each remaining segment followed by "/". ["/",
     * "sda1", "docs"] gives "/sda1/docs/", while an empty stack or one holding only the marker
     * gives "/".
     */
    private String getCurrentPath() {
        String temp = "/";
        for (int i = 1; i < mPathLList.size(); i++) {
            temp += mPathLList.get(i) + "/";
        }
        return temp;
    }

    private void usbAction(UsbFileBean bean) {
        // Always sends a delete action. The reply comes back tagged POST_USB_ACTION and is handled
        // by postUsbActionEvent.
        String url = application.getGatewayIP() + "/api/app/file?action=delete";
        String path = getCurrentPath();
        Map<String, Object> map = new HashMap<>();
        map.put("Type", bean.getType());
        // Drops the leading slash, so "/sda1/docs/" is sent as "sda1/docs/".
        map.put("Path", path.substring(1, path.length()));
        map.put("Name", bean.getName());
        ThreadPollManager.startThread(new DirectPostEngine(url, gson.toJson(map), EventType.POST_USB_ACTION));
    }

    private void uploadFile(String filePath) {
        // The current path is appended as is after an encoded leading slash. At "/sda1/docs/" this
        // gives "dest_dir=%2F/sda1/docs/".
        String url = application.getGatewayIP() + "/boafrm/formusbdisk_uploadfile?dest_dir=%2F" + getCurrentPath();
        L.i(url);
        // A single dialog is created once and reused; each upload sets its title, range, message
        // and cancel button again.
        if (mPd == null) {
            mPd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        File f = new File(filePath);
        DisplayMetrics dm = new DisplayMetrics();
        dm = getActivity().getApplicationContext().getResources().getDisplayMetrics();
        TextView tv = new TextView(getActivity());
        tv.setText(getText(R.string.msg_title_upload_file));
        tv.setTextColor(Color.parseColor("#FF01b2fe"));
        // Scales with screen density; at density 2.0 the value passed is 20.5.
        tv.setTextSize(10 * dm.density + 0.5f);
        tv.setPadding(20, 20, 20, 20);
        mPd.setCustomTitle(tv);
        // Range and progress are both counted in bytes, so the listener can pass bytesWritten
        // straight to setProgress.
        mPd.setMax((int) f.length());
        mPd.setProgress(0);
        mPd.setMessage(getString(R.string.msg_uploading) + " " + f.getName());
        mPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPd.setCanceledOnTouchOutside(false);

        // Cleared before the call is created, so a cancel from an earlier upload does not hide
        // this one's failure toast.
        cancelUpload = false;

        final Call call = HttpManager.getInstantial().postUploadFile(url, f, new UploadRequestBody.UploadListener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // Logs the percentage, for example 512 of 2048 bytes logs "25s".
                L.i((int) (100 * bytesWritten / contentLength) + "s");
                mPd.setProgress((int) bytesWritten);
            }
        });

        mPd.setButton(getString(R.string.msg_button_cancel_upload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before cancel(), so the onFailure triggered by cancelling
                // already sees it and stays silent.
                cancelUpload = true;
                call.cancel();
                dialog.cancel();
            }
        });
        mPd.show();
        call.enqueue(new AsyncCallback(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                L.i(e.toString());
                mPd.dismiss();
                if (!cancelUpload)
                    ToastUs.showLongly(getActivity(), getString(R.string.msg_upload_fail));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A successful upload reloads the current folder so the new file appears in the
                // list.
                mPd.dismiss();
                ToastUs.showLongly(getActivity(), getString(R.string.msg_upload_sucess));
                String fpath = getCurrentPath();
                mCurrentPath = fpath;
                getUsbPathInfo(fpath);
            }
        }));

    }

    /**
     * Bus tags linking each request to its handler. Each engine is given the tag of the subscriber
     * that parses its reply. POST_USB_UPLOAD_FILE carries the local file path to upload.
     */
    public interface EventType {
        String GET_USB_PART = "getUsbPartEvent";
        String CHECK_USB = "checkUsbEvent";
        String GET_USB_PATH_INFO = "getUsbPathInfoEvent";
        String POST_USB_ACTION = "postUsbActionEvent";
        String POST_USB_UPLOAD_FILE = "postUsbUploadFile";
    }

    private void getUsbPathInfo(String path) {
        // The progress dialog opened here is closed by getUsbPathInfoEvent when the reply arrives.
        DlgUs.getProgressDialog(getActivity(), null, getActivity().getString(R.string.prog_getting_data));
        String url = application.getGatewayIP() + "/api/app/file_list?path=" + path;
        L.i(url);
        ThreadPollManager.startThread(new DirectGetEngine(url, EventType.GET_USB_PATH_INFO));
    }

    @Subscriber(tag = EventType.GET_USB_PART)
    public void getUsbPartEvent(DirectRevData result) {
        // Code 0 replaces the list with the partitions from "partLists" and resets navigation to
        // the root. Code 5 means no disk is attached: it shows a toast but still posts the success
        // message. Any other code, or a failed request, reports failure and offers to log in
        // again.
        if (result.isSuccessfull) {
            if (result.getReturnResult().getCode() == 0) {
                Map<String, List<UsbPartInfoBean>> map = gson.fromJson(result.getData(), new TypeToken<Map<String, List<UsbPartInfoBean>>>() {
                }.getType());
                List<UsbPartInfoBean> list = map.get("partLists");
                mUsbList.clear();
                for (UsbPartInfoBean usbPartInfoBean : list) {
                    mUsbList.add(usbPartInfoBean.convertToUsbFileBean());
                }
                mUsbAdapter.notifyDataSetChanged();
                mTvFilePath.setText("/");
                mPathLList.clear();
                // Leaves only the root marker, so getCurrentPath returns "/" and opening a
                // partition pushes its name as the first segment.
                mPathLList.addLast("/");
                bus.post(mActivity.getString(R.string.prompt_usb_succ), "showResutlMsgEvent");
                return;
            } else if (result.getReturnResult().getCode() == 5) {
                ToastUs.showShortly(getActivity(), getActivity().getString(R.string.msg_no_usb_device));
                bus.post(mActivity.getString(R.string.prompt_usb_succ), "showResutlMsgEvent");
                return;
            }
        }
        bus.post(mActivity.getString(R.string.prompt_USB_Fail), "showResutlMsgEvent");
        gotoLogin();
    }

    @Subscriber(mode = ThreadMode.POST, tag = EventType.CHECK_USB)
    public void checkUsbEvent(String s) {
        String url = application.getGatewayIP() + "/api/app/disk_info";
        ThreadPollManager.startThread(new DirectGetEngine(url, EventType.GET_USB_PART));
    }

    @Subscriber(tag = EventType.GET_USB_PATH_INFO)
    public void getUsbPathInfoEvent(DirectRevData result) {
        // Closes the dialog from getUsbPathInfo before any outcome is handled, so every branch
        // leaves it closed.
        DlgUs.dismissProgressDialog();
        if (result.isSuccessfull) {
            if (result.getReturnResult().getCode() == 0) {
                Map<String, List<UsbFileBean>> map = gson.fromJson(result.getData(), new TypeToken<Map<String, List<UsbFileBean>>>() {

                }.getType());
                if (map.containsKey("FileList")) {
                    mUsbList.clear();
                    mUsbList.addAll(map.get("FileList"));
                    mUsbAdapter.notifyDataSetChanged();
                    mTvFilePath.setText(mCurrentPath);
                }
                return;
            } else if (result.getReturnResult().getCode() == 3) {
                // Code 3 means the path could not be opened. Popping the last segment undoes the
                // push made when the row was clicked, so the stack again matches the list still
                // shown.
                mPathLList.removeLast();
                ToastUs.showLongly(getActivity(), getActivity().getString(R.string.msg_open_path_error));
                return;
            } else if (result.getReturnResult().getCode() == -3) {
                gotoLoginFromTimeOut();
                return;
            }
        }
        bus.post(mActivity.getString(R.string.prompt_USB_Fail), "showResutlMsgEvent");
        gotoLogin();
    }

    @Subscriber(tag = EventType.POST_USB_ACTION)
    public void postUsbActionEvent(DirectRevData result) {
        // Only codes 0, -3 and 6 have handling. Code 0 reloads the current folder, and any other
        // code is just logged. A failed request shows the exception message and the login dialog.
        if (result.isSuccessfull) {
            L.i(result.getReturnResult().getMsg());
            switch (result.getReturnResult().getCode()) {
                case 0:
                    String fpath = getCurrentPath();
                    mCurrentPath = fpath;
                    getUsbPathInfo(fpath);
                    break;
                case -3:
                    gotoLoginFromTimeOut();
                    break;
                case 6:
                    ToastUs.showLongly(getActivity(), getString(R.string.msg_no_path));
                    break;
            }

        } else {
            bus.post(mActivity.getString(R.string.msg_set_usb_exception), "showResutlMsgEvent");
            gotoLogin();
        }
    }

    @Subscriber(tag = EventType.POST_USB_UPLOAD_FILE)
    public void postUsbUploadFile(String filePath) {
        // An empty stack means partitions were never loaded. A stack holding only the root marker
        // means the user is still at the partition list, where there is no folder to upload into.
        if (mPathLList.size() == 0) {
            ToastUs.showLongly(getActivity(), getString(R.string.msg_no_usb_device));
            return;
        } else if (mPathLList.size() == 1) {
            ToastUs.showLongly(getActivity(), getString(R.string.msg_please_select_usb));
            return;
        }
        uploadFile(filePath);
    }

    /**
     * Renders mUsbList and handles each row's download and delete icons. Its notifyDataSetChanged
     * also sorts the list and adds the parent row.
     */
    public class UsbAdapter extends ArrayAdapter<UsbFileBean> {

        public UsbAdapter(Context context) {
            super(context, R.layout.item_usb, mUsbList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout ll;
            // A new row is a LinearLayout with item_usb inflated into it, and a recycled row is
            // reused as that same wrapper.
            if (convertView == null) {
                ll = new LinearLayout(getContext());
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                li.inflate(R.layout.item_usb, ll, true);
            } else {
                ll = (LinearLayout) convertView;
            }

            UsbFileBean bean = mUsbList.get(position);
            TextView tv = (TextView) ll.findViewById(R.id.tvFileName);
            TextView tvSize = (TextView) ll.findViewById(R.id.tvFileSize);
            ImageView ivDelete = (ImageView) ll.findViewById(R.id.ivDelete);
            ImageView ivIcon = (ImageView) ll.findViewById(R.id.ivIcon);
            ImageView ivDownload = (ImageView) ll.findViewById(R.id.ivDownload);
            tv.setText(bean.getName());
            //folder
            if (bean.getType() == UsbFileType.USB_FLODER) {
                ivIcon.setImageResource(R.drawable.ic_floder_2);
                ivDownload.setVisibility(View.GONE);
                ivDelete.setVisibility(View.VISIBLE);
                tvSize.setText("");
                tvSize.setVisibility(View.GONE);
            }
            //file
            else if (bean.getType() == UsbFileType.USB_FILE) {
                int fileIcon = getFileIcon(bean.getName());
                ivIcon.setImageResource(fileIcon);
                ivDownload.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);
                tvSize.setVisibility(View.VISIBLE);
                tvSize.setText(convertStringSize(bean.getSize()));
            }
            //disk partition
            else if (bean.getType() == UsbFileType.USB_PART) {
                tv.setText(bean.getName() + " (" + convertStringSize(bean.getSize()) + ")");
                ivIcon.setImageResource(R.drawable.ic_usb_2);
                ivDownload.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                tvSize.setVisibility(View.GONE);
            }
            //parent directory entry
            else if (bean.getType() == UsbFileType.USB_UP) {
                ivIcon.setImageResource(R.drawable.ic_action_undo);
                ivDownload.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                tvSize.setVisibility(View.GONE);
                tvSize.setText("");
            }
            // Listeners are replaced on every bind so that they act on the bean now shown in this
            // row, not on the one the recycled view last held.
            ivDownload.setOnClickListener(new ImageClickListener(true, bean));
            ivDelete.setOnClickListener(new ImageClickListener(false, bean));
            return ll;
        }

        @Override
        public void notifyDataSetChanged() {
            // Orders rows by ascending numeric type value. This runs on every refresh, so server
            // order is not kept across types.
            Collections.sort(mUsbList, new Comparator<UsbFileBean>() {
                @Override
                public int compare(UsbFileBean lhs, UsbFileBean rhs) {
                    return rhs.getType() > lhs.getType() ? -1 : (rhs.getType() == lhs.getType() ? 0 : 1);
                }
            });
            // The parent row is inserted after sorting so it always stays first. It is omitted at
            // the root, where going up is handled by reloading partitions.
            if (!getCurrentPath().equals("/")) {
                UsbFileBean bean=new UsbFileBean();
                bean.setName("上级目录");
                bean.setType(UsbFileType.USB_UP);
                mUsbList.add(0, bean);
            }
            super.notifyDataSetChanged();
        }

        /**
         * flag true means the download icon, which starts downloadFile right away. false means the
         * delete icon, which asks for confirmation before calling usbAction.
         */
        class ImageClickListener implements View.OnClickListener {

            private boolean flag;
            private UsbFileBean bean;

            public ImageClickListener(boolean flag, UsbFileBean bean) {
                this.flag = flag;
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                if (flag) {
                    downloadFile(bean);
                } else {
                    String s;
                    // Files get the file-delete prompt; any other type gets the folder prompt.
                    if (bean.getType() == UsbFileType.USB_FILE) {
                        s = getString(R.string.msg_if_delete_file);
                    } else {
                        s = getString(R.string.msg_if_delete_floder);
                    }
                    DlgUs.getConfirmDialog(getActivity(), getString(R.string.msgAllprompt), s, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    usbAction(bean);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }
    }
}
