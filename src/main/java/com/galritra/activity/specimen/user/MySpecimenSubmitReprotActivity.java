/*
 * Collects a report on a received specimen (four star ratings, up to 16 picked images and a text)
 * and uploads it. initData reads a start time from the intent, and initView binds the views,
 * starts a one-second countdown, sets up the image grid and watches the text. Each change to
 * stars, images or text runs checkSubmitEnable, which shows a hint view for each missing part and
 * enables the submit button only when nothing is missing. UpLoadTask uploads each image, joins the
 * returned strings with commas, sends the report, and closes the screen with RESULT_OK when the
 * reply code is 0.
 */
package com.galritra.activity.specimen.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.DragGridViewAdapter;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.FiveStarsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MySpecimenSubmitReprotActivity extends GalritraBaseSwipeActivity{

    private Context context;

    private FiveStarsView sView_1, sView_2, sView_3, sView_4;
    private TextView textTime;
    private EditText editText;
    private TextView editTextCount;
    private GridView gridView;
    private Button submitBtn;

    private List<String> list;

    private final static int UPDATE_TIME = 1001;
    /**
     * Start of the countdown window in milliseconds, taken from the "time" extra.
     */
    private Long time = 0l;
    /**
     * Countdown parts, set once in initTimeRun and then decremented one second per handler tick.
     */
    private int seconds, mins, hours, days;
    private Timer timer;

    private DragGridViewAdapter adapter;

    private View p1, p2, p3, p4, p5, p6;

    private static final int QUEST_FOR_IMG = 0x3ea;

    /**
     * Bare file paths, the ones sent by UpLoadTask and counted by checkSubmitEnable.
     */
    private List<String> listuri;

    @Override
    protected int mainLayout() {
        return R.layout.activity_sample_report;
    }

    @Override
    protected void initData() {
        context = this;
        list = new ArrayList<>();
        listuri = new ArrayList<>();
        String t = getIntent().getStringExtra("time");
        // A missing extra reaches Long.valueOf as null and a non-numeric one fails to parse; both
        // throw, so the window starts at the current time instead.
        try {
            time = Long.valueOf(t);
        } catch (Exception e) {
            e.printStackTrace();
            time = System.currentTimeMillis();
        }
    }

    private void initHeader(){
        setNavigationTitle(R.string.sample_record_upload_report);
    }

    @Override
    protected void initView(){
        initHeader();

        sView_1 = (FiveStarsView) findViewById(R.id.activity_sample_report_start_1);
        sView_1.setOnStarClickListener(onStarClickListener);

        sView_2 = (FiveStarsView) findViewById(R.id.activity_sample_report_start_2);
        sView_2.setOnStarClickListener(onStarClickListener);

        sView_3 = (FiveStarsView) findViewById(R.id.activity_sample_report_start_3);
        sView_3.setOnStarClickListener(onStarClickListener);

        sView_4 = (FiveStarsView) findViewById(R.id.activity_sample_report_start_4);
        sView_4.setOnStarClickListener(onStarClickListener);


        textTime = (TextView) findViewById(R.id.activity_sample_report_text_time);
        editText = (EditText) findViewById(R.id.activity_sample_report_edit);

        editTextCount = (TextView) findViewById(R.id.activity_sample_report_edit_count);

        gridView = (GridView) findViewById(R.id.activity_sample_report_grid);
        submitBtn = (Button) findViewById(R.id.activity_sample_submit);
        submitBtn.setOnClickListener(submitLister);

        p1 = findViewById(R.id.activity_sample_report_p1);
        p2 = findViewById(R.id.activity_sample_report_p2);
        p3 = findViewById(R.id.activity_sample_report_p3);
        p4 = findViewById(R.id.activity_sample_report_p4);
        p5 = findViewById(R.id.activity_sample_report_p5);
        p6 = findViewById(R.id.activity_sample_report_p6);

        initTimeRun();
        initGrid();
        initEdit();
    }

    private void initEdit(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = editText.getText().toString();
                editTextCount.setText(String.valueOf(str.length()));

                checkSubmitEnable();
            }
        });
    }

    private void initGrid(){
        adapter = new DragGridViewAdapter(this, list);
        // The same 16 is used to work out how many images the gallery may still return.
        adapter.setMaxCount(16);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the last cell is the "add image" button
                if(i == list.size()){
                    // Asks only for the free slots; with 3 images already in the grid the gallery
                    // is told 13. The paths come back in onActivityResult under QUEST_FOR_IMG.
                    Intent intent = new Intent(context, GalleryMoreActivity.class);
                    intent.putExtra(
                            "OVERVIEWACTIVITY_KEY_IMAGE_COUNT",
                            16 - list.size());
                    intent.putExtra("flag", "returnpath");
                    startActivityForResult(intent, QUEST_FOR_IMG);
                }
            }
        });
    }

    private void initTimeRun() {
        // remaining time of a 30-day window starting at the given time
        Long dif = time + 2592000000l - getWebtime();
        // 2592000000 ms is 30 × 24 × 3600 × 1000. A window that has already ended is clamped to
        // zero so the display shows all zeros instead of negative parts.
        if (dif < 0)
            dif = 0l;
        // Splits the remainder into parts; for example 90061000 ms is 90061 s, giving 1 day, 1
        // hour, 1 minute and 1 second.
        seconds = (int) ((dif/1000)%60);
        mins = (int) (dif / 1000 / 60 % 60);
        hours = (int) (dif / 1000 / 60 / 60 % 24);
        days = (int) (dif / 1000 / 60 / 60 / 24);
        initTimeView();
        // The task runs on the timer's thread, so it only posts a message, and the handler updates
        // the views on the thread that created it.
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = UPDATE_TIME;
                handler.sendMessage(message);
            }
        };
        // A daemon timer; the first tick comes one second after start, then one every second.
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks and drops any already queued so the handler no longer touches the views
        // after the screen is destroyed.
        if (timer != null)
            timer.cancel();
        handler.removeMessages(UPDATE_TIME);
        super.onDestroy();
    }

    /**
     * Device clock plus a stored offset read from preferences; with no stored value the offset is
     * 0 and this is plain System.currentTimeMillis().
     */
    public Long getWebtime(){
        SharedPreferences sharedPreferences = StringsApp.getInstance().getSharedPreferences("locale_time_share", MODE_PRIVATE);
        Long d = sharedPreferences.getLong("locale_time_share", 0);
        return d + System.currentTimeMillis();
    }

    private void initTimeView(){
        // "00" pads each part to at least two digits, so 5 prints as "05" while 120 days still
        // print as "120".
        java.text.DecimalFormat decimalFormat=new java.text.DecimalFormat("00");
        String ss = decimalFormat.format(seconds);
        String sm = decimalFormat.format(mins);
        String sh = decimalFormat.format(hours);
        String sd = decimalFormat.format(days);
        String t = String.format(getString(R.string.sample_report_t2) ,sd, sh, sm, ss);
        // The format resource is parsed as HTML, so markup in it shapes how the four parts look.
        textTime.setText(Html.fromHtml(t));
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    // Borrows from the next larger unit; 1 day 00:00:00 becomes 0 days 23:59:59.
                    // Once days drops below zero every part is reset to zero, so the display stays
                    // at zero.
                    seconds --;
                    if(seconds < 0){
                        seconds = 59;
                        mins --;
                    }
                    if(mins < 0){
                        mins = 59;
                        hours --;
                    }
                    if(hours < 0){
                        hours = 23;
                        days --;
                    }
                    if(days < 0){
                        days = 0;
                        hours = 0;
                        mins = 0;
                        seconds = 0;
                    }
                    initTimeView();
                    break;
            }
        }
    };

    FiveStarsView.OnStarClickListener onStarClickListener = new FiveStarsView.OnStarClickListener() {
        @Override
        public void onStarClick(int level, View v) {
            // A star change only re-runs the completeness check; the levels themselves are read
            // later by UpLoadTask.
            checkSubmitEnable();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves both lists as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case QUEST_FOR_IMG:
                    // The extra "pathlist" is cast without a check to a list of path strings.
                    List<String> str = (List<String>) data
                            .getSerializableExtra("pathlist");
                    for (int i = 0; i < str.size(); i++) {
                        // Adding to both lists at once keeps them index-aligned; the grid needs
                        // the URI form and the upload needs the bare path.
                        list.add("file://" + str.get(i));
                        listuri.add(str.get(i));
                    }

                    adapter.setImages(list);
                    checkSubmitEnable();
                    break;
            }
        }
    }

    /**
     * @function:删除图片
     * @param i
     */
    public void remvoeImage(int i) {
        if (!listuri.isEmpty()) {
            listuri.remove(list.get(i).replace("file://", ""));
        }
        upadteimages.remove(list.get(i));
        list.remove(i);
        adapter.notifyDataSetChanged();
        checkSubmitEnable();
    }

    /**
     * True only when all four ratings are above 0, at least one bare path exists and the text is
     * not empty. Each of p1 to p6 is shown while its part is missing and hidden once it is filled,
     * so all hints are refreshed on every call.
     */
    private boolean checkSubmitEnable() {
        boolean b = true;

        if (sView_1.getLevel() == 0) {
            b = false;
            p1.setVisibility(View.VISIBLE);
        } else
            p1.setVisibility(View.GONE);

        if (sView_2.getLevel() == 0) {
            b = false;
            p2.setVisibility(View.VISIBLE);
        } else
            p2.setVisibility(View.GONE);

        if (sView_3.getLevel() == 0) {
            b = false;
            p3.setVisibility(View.VISIBLE);
        } else
            p3.setVisibility(View.GONE);

        if (sView_4.getLevel() == 0) {
            b = false;
            p4.setVisibility(View.VISIBLE);
        } else
            p4.setVisibility(View.GONE);

        if (listuri.size() == 0) {
            b = false;
            p5.setVisibility(View.VISIBLE);
        } else
            p5.setVisibility(View.GONE);

        if (editText.getText().toString().length() == 0) {
            b = false;
            p6.setVisibility(View.VISIBLE);
        } else
            p6.setVisibility(View.GONE);

        submitBtn.setEnabled(b);

        return b;
    }

    View.OnClickListener submitLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };

    private void submit() {
        new UpLoadTask().execute();
    }

    /**
     * Results of updataImage, one per uploaded path in listuri order, joined later into the
     * report.
     */
    private List<String> upadteimages = new ArrayList<String>();

    private class UpLoadTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            try {
                String updateStr = "";

                // An GalriTraException stops the loop at the failing image, and no report is sent:
                // null reports it.
                try {
                    // Cleared first so results from an earlier, failed attempt are not sent again.
                    upadteimages.clear();
                    for(int i = 0; i< listuri.size(); i++){
                        String str = GalriTraCommon.getGalriTraInfo().updataImage(listuri.get(i));
                        upadteimages.add(str);
                    }
                } catch (GalriTraException e) {
                    e.printStackTrace();
                    return null;
                }

                // Joins with commas and no trailing comma; ["a","b","c"] becomes "a,b,c", and with
                // no images the string stays "".
                for (int i = 0; i < upadteimages.size(); i++) {
                    if (i == upadteimages.size() - 1) {
                        updateStr = updateStr + upadteimages.get(i);
                    } else {
                        updateStr = updateStr + upadteimages.get(i) + ",";
                    }
                }

                // Sends the "SampleId" and "ReceivedID" intent extras, the logged-in user id, the
                // four levels in order, the joined image string and the typed text; a null reply
                // falls through to the final return null.
                String s = GalriTraCommon.getGalriTraInfo().AddExperienceReport(
                        getIntent().getStringExtra("SampleId"),
                        getIntent().getStringExtra("ReceivedID"), getLoginInfo().userID,
                        sView_1.getLevel(), sView_2.getLevel(),
                        sView_3.getLevel(), sView_4.getLevel(), updateStr,
                        editText.getText().toString());

                if (s != null)
                    return s;
            } catch (Exception e) {
                // Any other failure returns null too. onPostExecute then hides the dialog and says
                // network error, with no result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute, whether the task succeeds or fails.
            showProgressDialog(getString(R.string.chat_group_loading));
        }

        @Override
        protected void onPostExecute(String s) {
            hideProgressDialog();
            // A null or empty reply means no usable answer. Otherwise a non-zero code shows the
            // reply's message if it has one, and code 0 sets RESULT_OK and closes the screen.
            if (!StringHelper.isNullOrEmpty(s)) {
                OstateNomalEntity entity = new OstateNomalEntity(s);
                if(entity.code != 0){
                    if (!StringHelper.isNullOrEmpty(entity.message))
                        showToast(entity.message);
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                showToast(R.string.network_error);
            }
        }
    }
}
