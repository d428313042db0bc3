/*
 * Lets the user browse the device's external storage, or /mnt when that is missing, and pick a
 * file whose absolute path is returned to the caller. The current folder is kept as a list of path
 * segments, which getCurrentPath joins into a slash-terminated relative path. loadData reads that
 * folder into the list shared with FileAdapter. The adapter's notifyDataSetChanged sorts the list
 * and adds a parent entry below the root. Clicks on the list either move between folders or
 * confirm a file and finish with a result.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrato.R;
import com.obrato.bean.UsbFileBean;
import com.obrato.bean.UsbFileType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import tools.androidtools.DlgUs;

public class FileActivity extends Activity {

    private TextView mTvFilePath;
    private ListView mLvFiles;
    private FileAdapter mFileAda;

    /**
     * Backing list shared with FileAdapter, whose constructor takes this same instance, so it must
     * be cleared and refilled in place rather than replaced.
     */
    private List<UsbFileBean> mListFileBean;

    /**
     * Folder segments below the storage root; index 0 holds a "/" sentinel that getCurrentPath
     * skips, so a size of 1 means the root.
     */
    private LinkedList<String> mLListCurrent;


    /**
     * Absolute storage root prepended to every relative path, both for reading folders and for the
     * returned filePath.
     */
    private String mPathPrex = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        // Order matters: initViews attaches the adapter created here, and loadData writes to
        // mTvFilePath, which initViews looks up.
        initVariables();
        initViews();
        loadData();
    }

    private void initVariables() {
        File f = Environment.getExternalStorageDirectory();
        if (f.exists()) mPathPrex = f.getAbsolutePath();
        else mPathPrex = "/mnt";

        mLListCurrent = new LinkedList<>();
        mListFileBean = new ArrayList<>();
        mLListCurrent.add("/");

        mFileAda = new FileAdapter(this);
    }

    private void initViews() {

        TextView back = (TextView) findViewById(R.id.file_activity_back_tv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout ll = (LinearLayout) findViewById(R.id.file_activity_include);
        mTvFilePath = (TextView) ll.findViewById(R.id.tvFilePath);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_disk_location);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
        // its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvFilePath.setCompoundDrawables(drawable, null, null, null);
        mLvFiles = (ListView) ll.findViewById(R.id.lvUsb);
        mLvFiles.setAdapter(mFileAda);
        mLvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final UsbFileBean bean = mListFileBean.get(position);
                // type: -1 parent entry, 0 directory, 1 file
                switch (bean.getType()) {
                    case UsbFileType.USB_UP:
                        // Removing the last segment at the root would drop the "/" sentinel, so
                        // the click is ignored there.
                        if (!getCurrentPath().equals("/")) {
                            mLListCurrent.removeLast();
                            loadData();
                        }
                        break;
                    case UsbFileType.USB_FILE:
                        DlgUs.getConfirmDialog(FileActivity.this,
                                getString(R.string.msgAllprompt), getString(R.string.msg_if_upload_file), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        // getCurrentPath ends with a slash, so with root P,
                                        // segments [/, DCIM] and name a.jpg this yields
                                        // P/DCIM/a.jpg.
                                        intent.putExtra("filePath", mPathPrex + getCurrentPath() + bean.getName());
                                        // Only the confirm button sets a result; the negative
                                        // button just dismisses the dialog and leaves the browser
                                        // open.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        break;
                    case UsbFileType.USB_FLODER:
                        // Entering a folder appends its name as a segment and reloads; the parent
                        // entry pops it again.
                        mLListCurrent.addLast(bean.getName());
                        loadData();
                        break;
                }
            }
        });
    }


    /**
     * Refills the shared list from disk for the current segments; the label shows the relative
     * path, not the storage root.
     */
    private void loadData() {
        mTvFilePath.setText(getCurrentPath());
        mListFileBean.clear();
        mListFileBean.addAll(getPathFiles(getCurrentPath()));
        mFileAda.notifyDataSetChanged();
    }

    public class FileAdapter extends ArrayAdapter<UsbFileBean> {

        public FileAdapter(Context context) {
            super(context, R.layout.item_usb, mListFileBean);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout ll;
            // A recycled row is reused as is; a new row wraps the inflated item_usb layout in a
            // fresh LinearLayout.
            if (convertView == null) {
                ll = new LinearLayout(getContext());
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.item_usb, ll, true);
            } else {
                ll = (LinearLayout) convertView;
            }

            UsbFileBean bean = mListFileBean.get(position);
            TextView tv = (TextView) ll.findViewById(R.id.tvFileName);
            TextView tvSize = (TextView) ll.findViewById(R.id.tvFileSize);
            ImageView ivDelete = (ImageView) ll.findViewById(R.id.ivDelete);
            ImageView ivIcon = (ImageView) ll.findViewById(R.id.ivIcon);
            ImageView ivDownload = (ImageView) ll.findViewById(R.id.ivDownload);
            tv.setText(bean.getName());
            ivDownload.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            tvSize.setText(convertStringSize(bean.getSize()));

            if (bean.getType() == UsbFileType.USB_FLODER) {
                ivIcon.setImageResource(R.drawable.ic_floder_1);
                tvSize.setVisibility(View.GONE);
            } else if (bean.getType() == UsbFileType.USB_FILE) {
                ivIcon.setImageResource(R.drawable.ic_file_1);
                tvSize.setVisibility(View.VISIBLE);
            } else if (bean.getType() == UsbFileType.USB_UP) {
                tvSize.setVisibility(View.GONE);
                ivIcon.setImageResource(R.drawable.ic_action_undo);
            }
            return ll;
        }

        @Override
        public void notifyDataSetChanged() {
            // Orders entries by ascending type value; with the codes noted in the click handler,
            // folders come before files, and the stable sort keeps listFiles order within each
            // type.
            Collections.sort(mListFileBean, new Comparator<UsbFileBean>() {
                @Override
                public int compare(UsbFileBean lhs, UsbFileBean rhs) {
                    return rhs.getType() > lhs.getType() ? -1 : (rhs.getType() == lhs.getType() ? 0 : 1);
                }
            });
            // Inserted after sorting so the parent entry is always first; loadData clears the list
            // before each call, giving one such entry per load.
            if (!getCurrentPath().equals("/")) {
                UsbFileBean usbFileBean = new UsbFileBean();
                usbFileBean.setName("上级目录");
                usbFileBean.setType(UsbFileType.USB_UP);
                mListFileBean.add(0, usbFileBean);
            }
            super.notifyDataSetChanged();
        }
    }

    private List<UsbFileBean> getPathFiles(String path) {
        File f = new File(mPathPrex + path);
        File[] files = f.listFiles();
        List<UsbFileBean> l = new ArrayList<>();
        // listFiles returns null when the path is unreadable or not a directory; the folder then
        // shows as empty.
        if (files == null) {
            return l;
        }
        UsbFileBean b;
        for (File ff : files) {
            b = new UsbFileBean();
            b.setName(ff.getName());
            b.setType(ff.isDirectory() ? UsbFileType.USB_FLODER : UsbFileType.USB_FILE);
            // Directories get size 0; their size text is hidden anyway.
            b.setSize(ff.isFile() ? ff.length() : 0);
            l.add(b);
        }
        return l;
    }


    /**
     * Example: segments [/, DCIM, Camera] give "/DCIM/Camera/", and the lone sentinel gives "/".
     */
    private String getCurrentPath() {
        String a = "/";
        for (int i = 1; i < mLListCurrent.size(); i++) {
            a += mLListCurrent.get(i) + "/";
        }
        return a;
    }


    private String convertStringSize(long size) {
        String temp;
        // Units step by 1024; e.g. 1536 bytes gives 1.5 formatted as "1.50KB". The "#.00" pattern
        // drops a zero integer part, so 0 bytes shows as ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            temp = df.format((double) size) + "B";
        } else if (size < 1048576) {
            temp = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            temp = df.format((double) size / 1048576) + "MB";
        } else {
            temp = df.format((double) size / 1073741824) + "GB";
        }
        return temp;
    }

}
