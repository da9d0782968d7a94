/*
 * Lets the user browse external storage as a list and upload one file, returning the upload's
 * details to the calling screen. Listing starts at the storage root and hides names that begin
 * with a dot. Tapping a folder lists it, and the back row lists the parent folder. Tapping a file
 * whose extension is in addLlist asks for confirmation and starts an HttpMultipartPost. Its
 * handler then either sets RESULT_OK with the url, name, size and path and finishes, or shows a
 * toast. The tap records the file's path, name and size in fields, and the handler reads them
 * later.
 */
package com.galritra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.adapter.SendFileAdapter;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.HttpMultipartPost;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendFileActivity extends ListActivity {
    private RelativeLayout back;
    private TextView title;
    private RelativeLayout backBtn;
    /**
     * Parallel lists rebuilt together by getFileDir: index i is the display name in items and the
     * full path in paths for the same entry, and onListItemClick reads paths by list position.
     */
    private List<String> items = null;
    private List<String> paths = null;
    private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private TextView tv;
    /**
     * The entry last tapped, or the folder that back navigation moved to; the back listener works
     * out which folder to list next from it.
     */
    private File file;
    /**
     * This path, filename and fileSize are filled in when a file is chosen and read by the handler
     * to build the result intent.
     */
    private String thisFliePath = "";
    private HttpMultipartPost post;
    private String filename ;
    private String fileSize = "0k";
    private String erromsg ;
    private ProgressDialog mProgressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.send_file_layout);
        back = (RelativeLayout) findViewById(R.id.back);
        // back must already be looked up here, because getFileDir sets its visibility.
        getFileDir(rootPath);
        title = (TextView) findViewById(R.id.nav_header_title);
        title.setText(getString(R.string.file));
        backBtn = (RelativeLayout) findViewById(R.id.nav_header_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps up from the file to its folder, lists that folder's parent, then moves
                // file up to match. Example: after tapping /root/a/b.txt, file becomes /root/a,
                // /root is listed, and file becomes /root.
                if (!file.isDirectory()) file = file.getParentFile();
                getFileDir(file.getParent());
                file = new File(file.getParent());
            }
        });
    }

    public void getFileDir(String filePath) {
        try {
            items = new ArrayList();
            paths = new ArrayList();

            File f = new File(filePath);
            File[] files = f.listFiles();

            // The back row shows only below the storage root; the check is a string comparison, so
            // the path must match rootPath exactly.
            if (!filePath.equals(rootPath)) {
                back.setVisibility(View.VISIBLE);
            }else{
                back.setVisibility(View.GONE);
            }

            // listFiles returns null for an unreadable path or a non-folder, which leaves both
            // lists empty.
            if (files != null) {
                for (File file : files) {
                    if (!file.getName().startsWith(".")) {
                        items.add(file.getName());
                        paths.add(file.getPath());
                    }
                }
            }
            // Replaces the list contents with the new folder each time it is called.
            SendFileAdapter adapter = new SendFileAdapter(this, items, paths);
            setListAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        thisFliePath = paths.get(position);
        file = new File(thisFliePath);
        if (file.isDirectory()){
            getFileDir(thisFliePath);
        }else{

            filename = file.getName();

            // Takes the text after the last dot, in lower case: "Photo.JPG" gives "jpg". A name
            // with no dot gives the whole name, because lastIndexOf returns -1 and adding 1 starts
            // at 0.
            String prx = filename.substring(filename.lastIndexOf(".")+1).toLowerCase();
            if (addLlist().indexOf(prx) >=0) {
                //判断网络
                if (GalriTraCommon.verifyNetwork(this)) {

                    // Built here and dismissed by the handler when the upload reports success or
                    // failure.
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setMessage(getString(R.string.footer_loading_text));
                    mProgressDialog.setCancelable(false);

                    new AlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.to_send) + file.getName()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checks again when the user confirms, since the file may have gone
                            // while the dialog was open. The size is captured before the upload
                            // starts.
                            if (file.exists()) {
                                fileSize = getSizeString(file.length());
                                // The upload gets this activity's handler, which receives its
                                // result messages.
                                post = new HttpMultipartPost(SendFileActivity.this, thisFliePath, handler);
                                post.execute();

                            } else {
                                StringsApp.getInstance().showToast("file not exists");
                            }
                        }

                    }).setNegativeButton(getString(R.string.no), null).show();

                }else{
                    StringsApp.getInstance().showToast(R.string.network_error);
                }
            }else{
                StringsApp.getInstance().showToast(R.string.wrong_file);
            }
        }
    }

    private String getSizeString(long size) {
        String tag = "";
        DecimalFormat df = new DecimalFormat("0.00");
        // Picks the largest unit below 1024. Example: 3,145,728 bytes gives kb 3072, then mb 3.0,
        // so the result is "3.00MB".
        if (size < 1024) {
            tag = size + "B";
            return tag;
        }
        // size / 1024 is long division, so the fraction is dropped before the float: 1536 bytes
        // gives 1, formatted as "1.00KB".
        float kb = size / 1024;
        if (kb <1024) {
            tag = df.format(kb)+"KB";
            return tag;
        }

        float mb = kb / 1024;
        if (mb < 1024) {
            tag = df.format(mb)+"MB";
            return tag;
        }

        float gb = mb / 1024;
        if (gb < 1024) {
            tag = df.format(gb)+"GB";
            return tag;
        }

        float tb = gb / 1024;
        tag = df.format(tb)+"TB";
        return tag;

    }


    /**
     * Runs on the main thread. what 2201 hands the result back to the caller and closes this
     * screen; 2200 shows erromsg and keeps the list open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2201:
                    // Reuses the intent that started this activity as the result, adding the
                    // upload url from post and the recorded file fields.
                    Intent intent = getIntent();
                    intent.putExtra("url", post.Url);
                    intent.putExtra("filename", filename);
                    intent.putExtra("filesize", fileSize);
                    intent.putExtra("thisfilepath", thisFliePath);
                    setResult(Activity.RESULT_OK, intent);
                    mProgressDialog.dismiss();
                    finish();
                    break;
                case 2200:
                    StringsApp.getInstance().showToast(erromsg);
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a new list on every call. The entries are lower case and must equal the extracted
     * extension exactly, so "tar.gz" files are checked as "gz".
     */
    public List<String> addLlist(){
        List<String> list = new ArrayList<String>();
        String[] str = new String[]{"bmp", "jpg", "gif", "psd", "cdr", "png", "avi", "dv-avi", "mpeg", "mov", "rm",
                "rmvb", "mp4", "3gp", "flv", "mkv", "wmv", "swf", "cd", "wav", "aiff", "mp3", "wma", "realaudio",
                "amr", "zip", "rar", "7z", "cab", "iso", "txt", "log", "ini", "inf", "doc", "docx", "xls", "ppt", "xlsx"};
        Collections.addAll(list, str);
        return list;
    }
}
