/*
 * Lets the user compose a post from text plus either a grid of up to nine images or one video,
 * choose a category and a topic, then upload the media and publish it off the main thread. Clicks
 * are routed through onClick. The send path checks its inputs, then starts a thread running
 * sendImage or sendVideo, which report back by posting message codes to handler; on success
 * handler broadcasts, returns the category id as the result and finishes. Dictation fills the edit
 * box through recognizerDialogListener and printResult. The emoji panel inserts bracketed image
 * spans into the same box.
 */
package com.galritra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.R;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.EmojiAdapter;
import com.galritra.adapter.SendImageAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.HuaTi;
import com.galritra.global.GalriTraCommon;
import org.json.JSONException;
import org.json.JSONObject;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class SendTextandImageActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView titleText, sendText, huatiTitli;
    private EditText sendEdit;
    private GridView gridView;
    private SendImageAdapter adapter;
    private List<String> pathList;
    /**
     * Request code for the image picker, checked in onActivityResult; the three codes below are
     * the message types the upload threads post to handler.
     */
    private final int FOR_PATHLIST = 3;
    private final int SEND_SUCCSS = 1;
    private final int SEND_FAILE = 2;
    private final int SEND_IAMGE_WRONG = 4;
    private ImageView bacImage;
    private RelativeLayout bacLayout;
    private String lan = "";
    private Button talkBtn;
    private ImageView smileImage;
    private GridView mEmotionGridView;
    private LinearLayout linearLayout;
    private EmojiAdapter mEmojiAdapter;
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private String mEngineType = "cloud";
    /**
     * Category TypeID for the post; it must be non-empty before sending, and it is filled
     * automatically when the login info has exactly one category.
     */
    private String catId;
    private TextView catText, moreTips;
    private TextView huatiText;
    private AlertDialog dialog;
    List<HuaTi> topicList = new ArrayList<HuaTi>();//话题集合
    /**
     * Topic id, taken from the "huati" extra or the topic picker; sending is refused while it is
     * empty.
     */
    private String HuatiId;

    private LinearLayout movieLinearLayout;
    private VideoView videoView;

    /**
     * Topic names for the picker dialog, each prefixed with five spaces; it stays null when the
     * login info has no topic list, and showListdailog then opens nothing.
     */
    String[] str;
    /**
     * Category names padded the same way; it stays null when there are no categories.
     */
    String[] catStr;

    /**
     * Created on the main thread, so its cases run there; the upload threads post codes here so
     * that toasts, dialogs and finish run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_SUCCSS:
                    showToast(R.string.send_succss);
                    Intent intent = new Intent();
                    intent.setAction("SEND_FRIEND_SUCCSS");
                    sendBroadcast(intent);
                    // The chosen category id travels back to the caller as the result data.
                    getIntent().putExtra("id", catId);
                    setResult(RESULT_OK, getIntent());
                    hideProgressDialog();
                    finish();
                    break;
                case SEND_IAMGE_WRONG:
                    hideProgressDialog();
                    showToast(R.string.network_error);
                    break;
                case SEND_FAILE:
                    hideProgressDialog();
                    showToast((String) msg.obj);
                    break;
                // The handler is also handed to SendImageAdapter in initView and onActivityResult;
                // this code only redraws the grid.
                case 10:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_text_image_layout);
        // The recognizer is created before initView because setParam configures it, and the dialog
        // is shown later from onClick.
        mIat = SpeechRecognizer.createRecognizer(SendTextandImageActivity.this, mInitListener);
        mIatDialog = new RecognizerDialog(SendTextandImageActivity.this, mInitListener);
        initView();
    }

    private void initView() {
        sendEdit = (EditText) findViewById(R.id.send_image_edit);// 发送输入框
        sendEdit.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.image_grid);
        // Paths chosen before this screen opened; an empty list replaces null so that the size
        // checks and addAll further down work.
        pathList = getIntent().getStringArrayListExtra("pathlist");
        if (pathList == null) {
            pathList = new ArrayList<String>();
        }

        // Delete clicks in the grid are forwarded to deleImage, which removes the entry from
        // pathList.
        adapter = new SendImageAdapter(pathList, this, handler) {
            @Override
            public void onclickDeletePhoto(int position) {
                deleImage(position);
            }
        };
        gridView.setAdapter(adapter);
        titleText = (TextView) findViewById(R.id.title_text);// 标题栏
        titleText.setText(getString(R.string.edit_shangquan));

        talkBtn = (Button) findViewById(R.id.chat_box_btn_chinese_speak);
        talkBtn.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击最后一格时选择更多图片
                if (position == pathList.size()) {
                    Intent intent = new Intent(SendTextandImageActivity.this, GalleryMoreActivity.class);
                    intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 9 - pathList.size());
                    intent.putExtra("flag", "returnpath");
                    startActivityForResult(intent, FOR_PATHLIST);
                }
            }
        });
        bacImage = (ImageView) findViewById(R.id.back_btn);// 后退按钮
        bacImage.setVisibility(View.VISIBLE);
        bacLayout = (RelativeLayout) findViewById(R.id.left_press);
        bacLayout.setOnClickListener(this);
        sendText = (TextView) findViewById(R.id.sendt_text);// 发送按钮
        sendText.setOnClickListener(this);
        smileImage = (ImageView) findViewById(R.id.smile);// 表情按钮
        smileImage.setOnClickListener(this);
        mEmotionGridView = (GridView) findViewById(R.id.emoji_grid);
        linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalritraCenter.getInstance().helper.hidekeybo(sendEdit);
            }
        });

        catText = (TextView) findViewById(R.id.choose_cat);
        // With one category it is preselected and the picker is not wired; with several the user
        // must pick; with none catId stays null and sending shows the send_business toast.
        if (getLoginInfo().CategoryList.size() == 1) {
            catText.setText(getLoginInfo().CategoryList.get(0).CategoryName);
            catId = getLoginInfo().CategoryList.get(0).TypeID;
        } else if (getLoginInfo().CategoryList.size() > 1) {
            catText.setOnClickListener(this);
        }

        huatiText = (TextView) findViewById(R.id.choose_huati);// 话题
        huatiText.setOnClickListener(this);
        huatiTitli = (TextView) findViewById(R.id.huati_title);
        HuaTi huaTi = (HuaTi) getIntent().getSerializableExtra("huati");
        // A topic passed in is preselected and shown as "#name" in the header; without one the
        // header stays hidden until a topic is picked.
        if (huaTi != null) {
            huatiTitli.setText("#" + huaTi.getName());
            huatiText.setText(huaTi.getName());
            HuatiId = huaTi.getID();
        } else {
            huatiTitli.setVisibility(View.GONE);
        }

        topicList = getLoginInfo().HuatiList;
        if (topicList != null) {
            str = new String[topicList.size()];
            for (int j = 0; j < topicList.size(); j++) {
                // Names are built in list order, so a dialog index maps directly back into
                // topicList in showListdailog.
                str[j] = "     " + topicList.get(j).getName();
            }
        }
        if (getLoginInfo().CategoryList.size() != 0) {
            catStr = new String[getLoginInfo().CategoryList.size()];
            for (int i = 0; i < getLoginInfo().CategoryList.size(); i++) {
                catStr[i] = "     " + getLoginInfo().CategoryList.get(i).CategoryName;
            }
        }
        movieLinearLayout = (LinearLayout) findViewById(R.id.videoview_layout);
        videoView = (VideoView) findViewById(R.id.send_video);
        movieLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
            }
        });
        // Video mode hides the image grid and plays MOVIE_ACTIVITY_PATH at once; tapping the video
        // area starts it again, and sendVideo uploads the same path.
        if (getIntent().getBooleanExtra("ismovie", false)) {
            gridView.setVisibility(View.GONE);
            movieLinearLayout.setVisibility(View.VISIBLE);
            if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra("MOVIE_ACTIVITY_PATH"))) {
                videoView.setVideoPath(getIntent().getStringExtra("MOVIE_ACTIVITY_PATH"));
                videoView.start();
            }
        } else {
            gridView.setVisibility(View.VISIBLE);
            movieLinearLayout.setVisibility(View.GONE);
        }
        
        moreTips = (TextView) findViewById(R.id.more_tips);
        moreTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_box_btn_chinese_speak:
                // Dictation runs only when the helper reports the version as supported; the text
                // box and stored fragments are cleared because printResult rebuilds the whole text
                // from mIatResults.
                if (!GalritraCenter.getInstance().helper.isVersionNotSupport(SendTextandImageActivity.this)) {
                    sendEdit.setText(null);// 清空显示内容
                    mIatResults.clear();
                    lan = GalriTraCommon.getLanguage();
                    setParam(lan);
                    // Any code starting with "zh" (for example "zh_TW") or exactly "cn" gives a
                    // Chinese dialog; every other code gives US English.
                    if (lan.toLowerCase().startsWith("zh") || lan.toLowerCase().equals("cn")) {
                        mIatDialog.setUILanguage(Locale.SIMPLIFIED_CHINESE);
                    } else {
                        mIatDialog.setUILanguage(Locale.US);
                    }
                    mIatDialog.setListener(recognizerDialogListener);
                    mIatDialog.show();
                }
                break;
            case R.id.send_image_edit:
                mEmotionGridView.setVisibility(View.GONE);
                break;
            case R.id.left_press:// 检测返回按钮
                // Leaves at once only when both the text and the image list are empty; otherwise a
                // confirm dialog guards the draft. A video is not part of pathList, so it does not
                // count here.
                if (TextUtils.isEmpty(sendEdit.getText().toString()) && (pathList.size() == 0 || pathList == null)) {
                    finish();
                } else {
                    finishDalog();
                }
                break;
            case R.id.sendt_text:// 发送信息
                // Photo posts must carry at least one image from the adapter.
                if (getIntent().getBooleanExtra("isphoto", false) && adapter.getSmallePath().size() == 0){
                    showToast(R.string.least_one_picture);
                    return;
                }
                // Checks run in order: network, non-blank text, topic, then category; the first
                // one that fails shows its toast and nothing is sent.
                if (GalriTraCommon.verifyNetwork(SendTextandImageActivity.this)) {
                    if (!StringHelper.isNullOrEmpty(sendEdit.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(HuatiId)) {
                            if (!TextUtils.isEmpty(catId)) {
                                showProgressDialog(getString(R.string.footer_loading_text));
                                // The upload and release calls run on a new thread; their outcome
                                // reaches the UI only through handler.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (getIntent().getBooleanExtra("ismovie", false)) {
                                            sendVideo();
                                        } else {
                                            sendImage();
                                        }
                                    };
                                }.start();
                            } else {
                                showToast(R.string.send_business);
                            }
                        } else {
                            showToast(R.string.send_topics);
                        }
                    } else {
                        showToast(R.string.no_empty);
                    }
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.choose_cat:
                showListdailog(catStr, false);
                break;
            case R.id.choose_huati:
                showListdailog(str, true);
                break;
            case R.id.smile:
                // The emoji panel toggles, and a new adapter over the full emoji list is built
                // each time it opens; the keyboard is hidden in both cases.
                if (mEmotionGridView.getVisibility() == View.VISIBLE) {
                    mEmotionGridView.setVisibility(View.GONE);
                } else {
                    mEmotionGridView.setVisibility(View.VISIBLE);
                    mEmojiAdapter = new EmojiAdapter(getBaseContext(), getEmojiList());
                    mEmotionGridView.setAdapter(mEmojiAdapter);
                    mEmotionGridView.setOnItemClickListener(emojiOncListener);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FOR_PATHLIST:
                if (resultCode == RESULT_OK) {
                    // New paths are appended to the existing list, and a fresh adapter over that
                    // list is set so the grid rebuilds with the extra images.
                    pathList.addAll(data.getStringArrayListExtra("pathlist"));
                    adapter = new SendImageAdapter(pathList, this, handler) {
                        @Override
                        public void onclickDeletePhoto(int position) {
                            deleImage(position);
                        }
                    };
                    gridView.setAdapter(adapter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds names of the form "emoji_N" in a fixed order of ranges that together cover 0 through
     * 373 once each, 374 names in all; grid positions follow this order.
     */
    private List<String> getEmojiList() {
        List<String> emojiList = new ArrayList<String>();
        String baseName = "emoji_";
        for (int i = 85; i <= 88; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 340; i <= 363; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 94; i <= 101; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 115; i <= 117; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 364; i <= 373; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 12; i <= 17; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 0; i <= 11; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 18; i <= 84; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 89; i <= 93; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 102; i <= 114; i++) {
            emojiList.add(baseName + i);
        }
        for (int i = 118; i <= 339; i++) {
            emojiList.add(baseName + i);
        }
        return emojiList;
    }

    private AdapterView.OnItemClickListener emojiOncListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Only ImageView cells holding a BitmapDrawable are inserted; other cells are ignored.
            if (view instanceof ImageView) {

                Drawable mDrawable = ((ImageView) view).getDrawable();
                if (mDrawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
                    String emojiName = mEmojiAdapter.getItem(position);
                    // A new drawable wraps the same bitmap, so the bounds set below resize only
                    // the copy in the text and not the one in the grid cell.
                    mDrawable = new BitmapDrawable(getResources(), bitmap);
                    int imageWidth = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
                    int imageHeight = imageWidth;
                    if (imageWidth <= 0) {
                        imageWidth = 0;
                    }
                    if (imageHeight <= 0) {
                        imageHeight = 0;
                    }
                    mDrawable.setBounds(0, 0, imageWidth, imageHeight);
                    ImageSpan span = new ImageSpan(mDrawable);
                    // The span covers the whole "[emoji_N]" token, so the text sent to the server
                    // holds the bracketed name while the box shows the image.
                    SpannableString spannableString = new SpannableString("[" + emojiName + "]");
                    spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Editable etext = sendEdit.getEditableText();
                    // 剩余字数足够时才插入表情
                    int edit = 1000 - sendEdit.getText().length();
                    if (edit > 11) {
                        // The token goes in at the cursor, or at the start of the selection when
                        // there is one.
                        int curIndex = sendEdit.getSelectionStart();
                        etext.insert(curIndex, spannableString);
                    }
                }
            }
        }
    };

    // 设置语音听写参数
    public void setParam(String lan) {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // Same language rule as the dialog UI in onClick: Chinese for "zh…" or "cn", English
        // otherwise.
        if (lan.toLowerCase().startsWith("zh") || lan.toLowerCase().equals("cn")) {
            mIat.setParameter("language", "zh_cn");
        } else {
            mIat.setParameter("language", "en_us");
        }


        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");
        // 设置音频保存路径
        mIat.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
        mIat.setParameter("asr_dwa", "0");
    }

    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Every result, partial or last, goes through printResult; isLast is not used because
            // each call rebuilds the full text.
            printResult(results);
        }

        // 识别回调错误.
        @Override
        public void onError(SpeechError error) {

        }
    };

    private void printResult(RecognizerResult results) {
        // The spoken text comes from ChatMainActivity.parseIatResult; the raw JSON is parsed again
        // here only to read sn.
        String text = ChatMainActivity.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If the JSON cannot be parsed, sn stays null and the fragment is stored under the
            // null key, which a LinkedHashMap allows.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fragments are joined in key order: sn "1" holding "hello" and sn "2" holding " world"
        // give "hello world", and the cursor moves to the end.
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        sendEdit.setText(resultBuffer.toString());
        sendEdit.setSelection(sendEdit.length());
    }

    private void showListdailog(final String[] str, final boolean ishuati) {
        if (str != null) {
            // The picked index is used directly on topicList or CategoryList, which holds because
            // str and catStr were built in the same order; the names are trimmed to drop the
            // five-space padding.
            dialog = new AlertDialog.Builder(this, R.style.item_dialog).setItems(str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ishuati) {
                        huatiTitli.setText("#" + str[which].trim());
                        huatiText.setText(str[which].trim());
                        HuatiId = topicList.get(which).getID();
                        huatiTitli.setVisibility(View.VISIBLE);
                    } else {
                        catText.setText(catStr[which].trim());
                        catId = getLoginInfo().CategoryList.get(which).TypeID;
                    }
                }
            }).setTitle("").create();
            dialog.show();
        }
    }

    /**
     * Runs on the background thread. Each small image is uploaded in turn, and an empty upload
     * result stops the post with SEND_IAMGE_WRONG before anything is released. The returned URLs
     * are joined with commas, so three uploads give "a,b,c".
     */
    public void sendImage() {
        try {
            String strUrl = "";
            List<String> listUrl = adapter.getSmallePath();
            for (int i = 0; i < listUrl.size(); i++) {
                String str = GalriTraCommon.getGalriTraInfo().updataImage(listUrl.get(i));
                if (StringHelper.isNullOrEmpty(str)) {
                    handler.sendEmptyMessage(SEND_IAMGE_WRONG);
                    return;
                } else {
                    if (i != listUrl.size() - 1) {
                        strUrl = strUrl + str + ",";
                    } else {
                        strUrl = strUrl + str;
                    }
                }
            }
            // The image URLs go in the third argument and the video argument stays empty;
            // sendVideo fills the opposite slots.
            String reString = GalriTraCommon.getGalriTraInfo().releaseInfo(getLoginInfo().userID,
                    sendEdit.getText().toString().trim(), strUrl, "", catId, HuatiId);
            JSONObject object = new JSONObject(reString).getJSONObject("state");
            // A state.code of 0 means success; any other code sends the server's errorMsg to
            // handler as SEND_FAILE.
            if (object.getInt("code") == 0) {
                handler.sendEmptyMessage(SEND_SUCCSS);
            } else {
                Message messge = new Message();
                messge.obj = object.getString("errorMsg");
                messge.what = SEND_FAILE;
                handler.sendMessage(messge);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message messge = new Message();
            messge.obj = e.toString();
            messge.what = SEND_FAILE;
            handler.sendMessage(messge);
            hideProgressDialog();
        }
    }

    public void sendVideo() {
        try {
            String jietu = "";
            // The video file goes through the same upload call as images; an empty result stops
            // the post.
            String str = GalriTraCommon.getGalriTraInfo().updataImage(getIntent().getStringExtra("MOVIE_ACTIVITY_PATH"));
            if (StringHelper.isNullOrEmpty(str)) {
                handler.sendEmptyMessage(SEND_IAMGE_WRONG);
                return;
            }
            // The screenshot is uploaded only when its extra is present, and its result is not
            // checked, so jietu may be empty when it is released as the image field.
            if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra("MOVIE_ACTIVITY_SCREEN_PATH"))) {
                jietu = GalriTraCommon.getGalriTraInfo().updataImage(getIntent().getStringExtra("MOVIE_ACTIVITY_SCREEN_PATH"));
            }

            String reString = GalriTraCommon.getGalriTraInfo().releaseInfo(getLoginInfo().userID,
                    sendEdit.getText().toString().trim(), jietu, str, catId, HuatiId);
            JSONObject object = new JSONObject(reString).getJSONObject("state");
            if (object.getInt("code") == 0) {
                handler.sendEmptyMessage(SEND_SUCCSS);
            } else {
                Message messge = new Message();
                messge.obj = object.getString("errorMsg");
                messge.what = SEND_FAILE;
                handler.sendMessage(messge);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message messge = new Message();
            messge.obj = e.toString();
            messge.what = SEND_FAILE;
            handler.sendMessage(messge);
        }
    }

    /**
     * Built once and reused on later back presses.
     */
    private AlertDialog canceldialog;

    /**
     * Asks before throwing the draft away: the first listener only dismisses the dialog and keeps
     * editing, while the second finishes the activity.
     */
    private void finishDalog() {
        if (canceldialog == null) {
            canceldialog = new AlertDialog.Builder(this).create();
        }
        canceldialog.show();
        AlertDialogUtil.setTowButAndNotitle(canceldialog, getResources().getString(R.string.give_up_send),
                getString(R.string.go_on), getString(R.string.send_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        canceldialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Position is the grid index reported by the adapter and must be within pathList.
     */
    public void deleImage(int position) {
        pathList.remove(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back follows the same rule as the on-screen back button; returning true stops
        // the default handling from closing the screen without the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (TextUtils.isEmpty(sendEdit.getText().toString()) && (pathList.size() == 0 || pathList == null)) {
                finish();
            } else {
                finishDalog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
