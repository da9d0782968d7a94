/*
 * Builds a new vote for a chat room and submits it to the server. Screen input is gathered into
 * one VoteEntity: theme text, an optional photo picked through a gallery activity, a vote type,
 * start and end times, anonymous and public flags, and a list of option rows that can grow and
 * shrink. The type and the times are chosen in bottom dialogs that keep a working value (type,
 * tempDate) and only write it back when the confirm button is pressed. Sending validates the
 * entity, uploads the photo and posts the vote on a background task. On success it messages the
 * room, broadcasts a refresh, opens the vote's detail page and finishes.
 */
package com.galritra.activity.vote;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.VoteEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.view.ScrollerNumberPicker;
import com.galritra.view.ScrollerNumberPicker.OnSelectListener;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen for creating a vote; the nav bar's right button submits it through sendVote.
 */
public class VoteActivity extends SwipeBackActivity {
    /**
     * Local path of the chosen photo; empty means no photo. The photo click only opens the gallery
     * while this is empty, and the delete button resets it.
     */
    private String             	imgPath              	= "";
    private ImageView          	photoImg;
    private View               	deletePhotoView;
    private EditText           	themeEditText;
    private VoteItem           	itemType;
    private VoteItem           	itemStartTime;
    private VoteItem           	itemEndTime;
    private VoteItem           	itemAm;
    private VoteItem           	itemOpen;
    private VelocityQuickAdapter adapter;
    private ListView           	listView;
    /**
     * Request code passed to the gallery activity and matched again in onActivityResult.
     */
    private static final int   	REQUEST_GET_BITMAP   	= 1003;
    private VoteEntity         	voteEntity;
    private Context            	mContext;
    /**
     * Working selection of the type dialog, held as a list position: positions 0 and 1 are the
     * vote types 1 and 0 swapped, and positions from 2 up equal the vote type.
     */
    private int                	type                 	= 0;
    private VelocityQuickAdapter typeAdapter;
    /**
     * Time of the last accepted send; a send within MaxClickTime (1000 ms) of it is ignored.
     */
    private long               	clickTime            	= 0;
    private int                	MaxClickTime         	= 1000;
    /** 
     * 时间picker的临时传递值
     */
    private Date               	tempDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView reads the vote type, the times and
        // the option list from voteEntity.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.vote_activity);
        setNavigationTitle(R.string.vote_head);
        setNavRightBtnText(R.string.public_goods);
        initData();
        initView();
    }
    @Override
    protected boolean isLoginRequired() {
        return false;
    }
    @Override
    protected void onNavRightBtnClick() {
        sendVote();
    }
    private void initData() {
        voteEntity = new VoteEntity();
        // The room code is sent with the vote and names the room that gets the vote message after
        // a successful send.
        voteEntity.setRoomCode(getIntent().getStringExtra("roomName"));
    }
    private void initView() {
        themeEditText = (EditText)findViewById(R.id.vote_theme_text);
        photoImg = (ImageView)findViewById(R.id.vote_photo_img);
        photoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo is only added while none is set; to replace one, the user deletes it
                // first.
                if (StringHelper.isNullOrEmpty(imgPath))
                    getImageFromGallery();
            }
        });
        deletePhotoView = findViewById(R.id.vote_photo_delete);
        deletePhotoView.setVisibility(View.GONE);
        deletePhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPath = "";
                photoImg.setImageResource(R.drawable.vote_dafault);
                deletePhotoView.setVisibility(View.GONE);
            }
        });
        // Row for the vote type. Its initial text is replaced straight away by setTypeText from
        // the entity. A click re-registers the row listener and opens the type dialog.
        itemType = new VoteItem(R.id.vote_item_1, getString(R.string.vote_type), getString(R.string.vote_option_1), null, false) {
            protected void onViewClick() {
                super.setNormeViweClick();
                showTypeDialog();
            }
        };
        itemType.setTypeText(voteEntity.getVoteType());
        // These rows use the time constructor, which parses the entity's time string as epoch
        // milliseconds, so getStartTime and getEndTime must return numeric strings here.
        itemStartTime = new VoteItem(R.id.vote_item_2, getString(R.string.vote_start_time), voteEntity.getStartTime(), null) {
            protected void onViewClick() {
                showDatePicer(voteEntity.getStartTime(), 0);
            }
        };
        itemEndTime = new VoteItem(R.id.vote_item_3, getString(R.string.vote_end_time), voteEntity.getEndTime(), getString(R.string.vote_time_explain)) {
            protected void onViewClick() {
                showDatePicer(voteEntity.getEndTime(), 1);
            }
        };
        // Checkbox rows: the whole row toggles the box, and sendVote reads the state into the
        // anonymous and public flags as 1 or 0.
        itemAm = new VoteItem(R.id.vote_item_4, getString(R.string.vote_anonymous), null, getString(R.string.vote_anonymous_explain), true);
        itemOpen = new VoteItem(R.id.vote_item_5, getString(R.string.vote_public), null, getString(R.string.vote_public_explain), true);
        listView = (ListView)findViewById(R.id.vote_option_list);
        // Footer row for adding an option. It sits at list position equal to the option count, and
        // the adapter hides it once 30 options exist.
        final View footer = LayoutInflater.from(mContext).inflate(R.layout.vote_option_footer, null);
        listView.addFooterView(footer);
        adapter = new VelocityQuickAdapter(mContext, R.layout.vote_option_item, voteEntity.getVoteoption()) {
            // Binds one option row. The hint numbers the row from 1, the text is set from the
            // entity (cleared when empty), and the option entity is stored as the EditText's tag,
            // so the watcher writes edits into that entity and not into a row position.
            public void convert(VelocityBaseAdapter.ViewHolder holder, Object item, final int position) {
            	final EditText editText = (EditText)holder.findViewById(R.id.vote_option_text);
                editText.setHint(String.format(VoteActivity.this.getString(R.string.vote_option), position + 1));
                String name = voteEntity.getVoteoption().get(position).getOptionName();
                if (!StringHelper.isNullOrEmpty(name)) {
                    editText.setText(name);
                }else {
					editText.setText("");
				}
                
                editText.setTag(voteEntity.getVoteoption().get(position));
                ImageView imageView = (ImageView)holder.findViewById(R.id.vote_option_img);
                // The first two options have no delete icon, so the list can never drop below two
                // rows.
                switch (position) {
                    case 0:
                    case 1:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        imageView.setVisibility(View.VISIBLE);
                        break;
                }
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the option and, if the vote type now exceeds the option count,
                        // clamps it. Example: 4 options with type 4, delete one, type becomes 3
                        // and the type row is relabelled.
                        voteEntity.getVoteoption().remove(position);
                        adapter.notifyDataSetChanged();
                        hideSoftInput();
                        if (voteEntity.getVoteType() > voteEntity.getVoteoption().size()) {
                            voteEntity.setVoteType(voteEntity.getVoteoption().size());
                            itemType.setTypeText(voteEntity.getVoteType());
                        }
                    }
                });
                editText.setFilters(new InputFilter[] {GalritraCenter.getInstance().helper.getfilter(50)});
                // Every text change is copied into the tagged option entity at once, so the entity
                // always holds the typed names without reading the views at send time.
                editText.addTextChangedListener(new TextWatcher() {
                	  
                    @Override  
                    public void beforeTextChanged(CharSequence s, int start, int count,  
                            int after) {  
                          
                    }  
       
                    @Override  
                    public void onTextChanged(CharSequence s, int start, int before, int count) {  
                          
                    }  
       
                    @Override  
                    public void afterTextChanged(Editable s) {  
                    	// Failures of the cast or the setter are printed and the edit is not
                    	// stored.
                    	try {
							((VoteEntity.VoteoptionEntity)editText.getTag()).setOptionName(editText.getText().toString());
						} catch (Exception e) {
							e.printStackTrace();
						} 
                    }  
                      
                });  
            }
            @Override
            public int getCount() {
                // Shows at most 30 rows, whatever the list holds.
                return datas.size() < 30 ? super.getCount() : 30;
            }
            @Override
            public void notifyDataSetChanged() {
                // The footer visibility follows the option count on every refresh: hidden at 30 or
                // more, so no option can be added beyond the cap.
                if (datas.size() >= 30)
                    footer.findViewById(R.id.vote_option_root).setVisibility(View.GONE);
                else
                    footer.findViewById(R.id.vote_option_root).setVisibility(View.VISIBLE);
                super.notifyDataSetChanged();
            }
            @Override
            public VelocityBaseAdapter.ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
                // The convertView argument is not passed on; the holder is fetched with null in
                // its place, and every row is bound again through convert.
                VelocityBaseAdapter.ViewHolder holder = VelocityBaseAdapter.ViewHolder.get(context, null, parent, layoutId);
                data = getItem(position);
                convert(holder, data, position);
                return holder;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the footer has a position at or past the option count, so only a footer tap
                // adds an option. The new option's id is its 1-based number, and its name is
                // empty.
                if (position >= voteEntity.getVoteoption().size()) {
                	hideSoftInput();
                    voteEntity.getVoteoption().add(new VoteEntity.VoteoptionEntity(String.valueOf(position + 1), ""));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        
        
    }
    /**
     * Opens the gallery activity for one image and asks it to return the file path rather than an
     * image.
     */
    private void getImageFromGallery() {
        Intent intent = new Intent(mContext, GalleryMoreActivity.class);
        intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
        intent.putExtra("flag", "returnpath");
        startActivityForResult(intent, REQUEST_GET_BITMAP);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_GET_BITMAP:
				// The gallery can answer with either a path list or a single path. Each non-empty
				// path in the list goes through setPhoto, so the last one wins.
				List<String> path_list = data.getStringArrayListExtra("pathlist");
				if (path_list == null) {
					String path = data.getStringExtra("path");
					setPhoto(path);
				}else {
					for (int i = 0; i < path_list.size(); i++) {
						String path = path_list.get(i);
						if (path != null && !path.equals("")) {
							setPhoto(path);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}
    
    private void setPhoto(String path) {
        if (!StringHelper.isNullOrEmpty(path)) {
        	// The path is turned into a file URI for the image loader. The delete button is shown
        	// and imgPath is set only for a non-empty path.
        	ImageLoader.getInstance().displayImage("file://" + path, photoImg, ImageOptionsBuilder.getInstance().getNomalOptions());
            deletePhotoView.setVisibility(View.VISIBLE);
            imgPath = path;
        }
    }
    /**
     * 显示投票类型窗口
     */
    private void showTypeDialog() {
        // Converts the stored vote type into a list position by swapping 0 and 1; the confirm
        // button swaps them back. Example: type 1 becomes position 0, whose label is
        // vote_option_1, matching setTypeText(1).
        type = voteEntity.getVoteType();
        switch (type) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 0;
                break;
        }
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.vote_type_dialog, null);
        // A minimum width larger than any screen makes the dialog content as wide as the window
        // allows.
        layout.setMinimumWidth(10000);
        List<Integer> list = new ArrayList<Integer>();
        // Offers one entry more than there are options (0 up to the option count). Example: 3
        // options give positions 0 to 3.
        for (int i = 0; i <= voteEntity.getVoteoption().size(); i++)
            list.add(i);
        ListView typeList = (ListView)layout.findViewById(R.id.vote_type_dialog_list);
        typeAdapter = new VelocityQuickAdapter(mContext, R.layout.vote_type_dialog_item, list) {
            public void convert(VelocityBaseAdapter.ViewHolder holder, Object item, int position) {
                TextView t = (TextView)holder.findViewById(R.id.vote_type_dialog_item_text);
                switch (position) {
                    case 0:
                        t.setText(getString(R.string.vote_option_1));
                        break;
                    case 1:
                        t.setText(getString(R.string.vote_option_0));
                        break;
                    default:
                        t.setText(String.format(getString(R.string.vote_option_n), position));
                        break;
                }
                // Highlights the row whose position matches the working selection.
                if (type == position)
                    t.setTextColor(getResources().getColor(R.color.gallery_count_color));
                else
                    t.setTextColor(getResources().getColor(R.color.text_color_gray));
            }
        };
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the highlight. The entity changes on confirm, so closing the
                // dialog by touch outside or back leaves the vote type as it was.
                type = position;
                typeAdapter.notifyDataSetChanged();
            }
        });
        View v = layout.findViewById(R.id.vote_type_dialog_btn);
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Converts the list position back into a vote type before storing it and
                // relabelling the type row.
                switch (type) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        type = 0;
                        break;
                }
                voteEntity.setVoteType(type);
                itemType.setTypeText(voteEntity.getVoteType());
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // The window is anchored to the bottom of the screen, like the time dialog.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
        // Called after show so the list exists. It scrolls a far selection into view; example:
        // position 6 scrolls to position 4.
        if (type > 3)
            typeList.smoothScrollToPosition(type - 2);
    }
    /**
     * 显示时间选择器
     * @param time
     * @param type 0--开始时间，1--结束时间
     */
    private void showDatePicer(String time, final int type) {
        // tempDate is the working time while the dialog is open; the pickers edit it and only
        // confirm writes it into the entity.
        tempDate = new Date(Long.valueOf(time));
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.vote_time_dialog, null);
        layout.setMinimumWidth(10000);
        ScrollerNumberPicker datePicker = (ScrollerNumberPicker)layout.findViewById(R.id.vote_time_picker_1);
        ScrollerNumberPicker hourPicker = (ScrollerNumberPicker)layout.findViewById(R.id.vote_time_picker_2);
        ScrollerNumberPicker minPicker = (ScrollerNumberPicker)layout.findViewById(R.id.vote_time_picker_3);
        // Fixed single-entry column showing the separator between hour and minute.
        ScrollerNumberPicker _Picker = (ScrollerNumberPicker)layout.findViewById(R.id.vote_time_picker_);
        ArrayList<String> dateS = new ArrayList<String>();
        ArrayList<String> hourS = new ArrayList<String>();
        ArrayList<String> minuteS = new ArrayList<String>();
        ArrayList<String> _S = new ArrayList<String>();
        _S.add(":");
        _Picker.setData(_S);
        _Picker.setDefault(0);
        int choosenDay = 0;
        // Builds 30 day labels, from 15 days before today to 14 days after, with today shown as a
        // word. Picker index is i + 15. choosenDay keeps the offset of tempDate's day; if that day
        // is outside the range it stays 0, which selects today.
        for (int i = -15; i < 15; i++) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(System.currentTimeMillis()));
            c.add(Calendar.DAY_OF_MONTH, i);
            String s = String.format(getString(R.string.date_form), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            c.setTime(tempDate);
            String s_now = String.format(getString(R.string.date_form), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            if (i == 0)
                dateS.add(getString(R.string.today));
            else
                dateS.add(s);
            if (s_now.equals(s))
                choosenDay = i;
        }
        // Hours 0 to 23 and minutes 0 to 59, so a picker index equals its value.
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                hourS.add(String.valueOf(i));
            }
            minuteS.add(String.valueOf(i));
        }
        datePicker.setData(dateS);
        // Example: tempDate three days after today gives choosenDay 3 and default index 18.
        datePicker.setDefault(choosenDay + 15);
        hourPicker.setData(hourS);
        minPicker.setData(minuteS);
        Calendar ca = Calendar.getInstance();
        ca.setTime(tempDate);
        hourPicker.setDefault(ca.get(Calendar.HOUR_OF_DAY));
        minPicker.setDefault(ca.get(Calendar.MINUTE));
        datePicker.setOnSelectListener(new OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Rebuilds the date from today plus the picked offset, keeping tempDate's hour and
                // minute; seconds and milliseconds come from the current time. Example: index 17
                // is two days after today.
                Calendar ca = Calendar.getInstance();
                Calendar c_ = Calendar.getInstance();
                ca.setTime(new Date(System.currentTimeMillis()));
                c_.setTime(tempDate);
                ca.set(Calendar.HOUR_OF_DAY, c_.get(Calendar.HOUR_OF_DAY));
                ca.set(Calendar.MINUTE, c_.get(Calendar.MINUTE));
                ca.add(Calendar.DAY_OF_MONTH, id - 15);
                tempDate = ca.getTime();
            }
            @Override
            public void selecting(int id, String text) {
            }
        });
        hourPicker.setOnSelectListener(new OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                Calendar ca = Calendar.getInstance();
                ca.setTime(tempDate);
                // Moves the hour by the difference to the picked one. Example: tempDate at 10:xx
                // with 14 picked adds 4 hours.
                ca.add(Calendar.HOUR_OF_DAY, id - ca.get(Calendar.HOUR_OF_DAY));
                tempDate = ca.getTime();
            }
            @Override
            public void selecting(int id, String text) {
            }
        });
        minPicker.setOnSelectListener(new OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                Calendar ca = Calendar.getInstance();
                ca.setTime(tempDate);
                // Same difference step for minutes, leaving date and hour as they are.
                ca.add(Calendar.MINUTE, id - ca.get(Calendar.MINUTE));
                tempDate = ca.getTime();
            }
            @Override
            public void selecting(int id, String text) {
            }
        });
        
        // The parameter type (0 start, 1 end) hides the field of the same name, so it picks which
        // time is stored. The value is saved as an epoch-millisecond string and the row is
        // relabelled.
        View v = layout.findViewById(R.id.vote_type_dialog_btn);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 0:
                        voteEntity.setStartTime(String.valueOf(tempDate.getTime()));
                        itemStartTime.setTimeText(voteEntity.getStartTime());
                        break;
                    case 1:
                        voteEntity.setEndTime(String.valueOf(tempDate.getTime()));
                        itemEndTime.setTimeText(voteEntity.getEndTime());
                        break;
                }
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }
    /**
     * 发起投票
     */
    private void sendVote() {
        // Drops a second tap within MaxClickTime milliseconds of the last accepted one.
        if (System.currentTimeMillis() - clickTime < MaxClickTime)
            return;
        clickTime = System.currentTimeMillis();
        // The screen state is copied into the entity before validation, so it is stored even when
        // a check below fails.
        voteEntity.setVotetheme(themeEditText.getText().toString());
        voteEntity.setAmVote(itemAm.checkBox.isChecked() ? 1 : 0);
        voteEntity.setIsopen(itemOpen.checkBox.isChecked() ? 1 : 0);
        // The theme must be at least 2 characters long.
        if (StringHelper.isNullOrEmpty(voteEntity.getVotetheme()) || voteEntity.getVotetheme().length() < 2) {
            showToast(getString(R.string.vote_title_hint));
            return;
        }
        List<VoteEntity.VoteoptionEntity> es = new ArrayList<VoteEntity.VoteoptionEntity>();
        // Any empty option stops the send with a toast; empty options are never skipped. So es
        // holds every option when the loop ends, and its size is checked next.
        for (VoteEntity.VoteoptionEntity e : voteEntity.getVoteoption()) {
            if (!StringHelper.isNullOrEmpty(e.getOptionName()))
                es.add(e);
            else {
                showToast(getString(R.string.vote_options_minimum));
                return;
            }
        }
        if (es.size() < 2) {
            showToast(getString(R.string.vote_least_option));
            return;
        }
        // Runs the network calls off the main thread and handles the answer on it.
        new AsyncTask<Object, Object, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The send button is disabled while the request runs. It is enabled again when
                // the request returns nothing or the server answers with a non-zero code.
                mNavRightBtn.setClickable(false);
            }
            @Override
            protected String doInBackground(Object... params) throws UnsupportedEncodingException {
                String strResult = null;
                try {
                    // The photo is uploaded first so that the vote carries the uploaded image
                    // path. A GalriTraException in either call is printed and leaves the result
                    // null.
                    if (!StringHelper.isNullOrEmpty(imgPath)) {
                        String path = GalriTraCommon.getGalriTraInfo().uploadFile(imgPath, 2);
                        voteEntity.setThemeImge(path);
                    }
                    strResult = GalriTraCommon.getGalriTraInfo().addVote(GalriTraCommon.getUserId(mContext), voteEntity);
                } catch (GalriTraException e) {
                    e.printStackTrace();
                }
                return strResult;
            }
            @Override
            protected void onPostExecute(String result) {
                // A null or empty result means the request failed: a failure toast is shown and
                // the button is enabled again.
                if (StringHelper.isNullOrEmpty(result)) {
                    showToast(R.string.faild_shangquan);
                    mNavRightBtn.setClickable(true);
                } else {
                    // Code 0 means success. The vote is sent to the room as a chat message built
                    // from the returned JSON, a refresh broadcast goes out, and the detail page
                    // opens with the returned vote id. The page link carries one extra query
                    // parameter that the share link lacks. Then the activity returns RESULT_OK and
                    // closes.
                    OstateEntity<VoteEntity> e = OstateEntity.getOstateEntity(result, new VoteEntity());
                    if (e.code == 0) {
                        SendMsgHelper sendMsgHelper = new SendMsgHelper(mContext);
                        sendMsgHelper.sendVote(voteEntity.getRoomCode(), e.objJson);
                        sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
                        Intent intent = new Intent(mContext, VoteDetailWebActivity.class);
                        intent.putExtra("url", "http://vote.example/Vote/VoteWeb?VoteID=" + e.obj.getVoteID() + "&IAO=1");
                        intent.putExtra("shareUrl", "http://vote.example/Vote/VoteWeb?VoteID=" + e.obj.getVoteID());
                        intent.putExtra("name", getString(R.string.vote));
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other code shows the send button again and makes it clickable,
                        // without a message.
                        setNavRightBtnVisibility(View.VISIBLE);
                        mNavRightBtn.setClickable(true);
                    }
                }
            }
        }.execute();
    }
    /**
     * Wraps one row layout found by id. In arrow mode a row click calls onViewClick, which the
     * anonymous subclasses override; in checkbox mode a row click toggles the checkbox.
     */
    private class VoteItem {
        View     view;
        View     arrView;
        TextView textView1;
        TextView textView2;
        TextView textViewExplain;
        CheckBox checkBox;
        /**
         * Time row: the second text comes from setTimeText, so time must parse as a long; the row
         * always uses arrow mode.
         */
        protected VoteItem(int id, String text1, String time, String explain) {
            init(id);
            setViews(textView1, text1);
            setTimeText(time);
            setViews(textViewExplain, explain);
            arrView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            setNormeViweClick();
        }
        /**
         * General row: text2 is shown only when non-empty, and isCheckBox chooses between checkbox
         * mode and arrow mode.
         */
        protected VoteItem(int id, String text1, String text2, String explain, boolean isCheckBox) {
            init(id);
            setViews(textView1, text1);
            setViews(textView2, text2);
            setViews(textViewExplain, explain);
            if (isCheckBox) {
                arrView.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                setCheckBoxClick();
            } else {
                arrView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                setNormeViweClick();
            }
        }
        /**
         * Must run first in both constructors, since the other helpers use the view fields it
         * fills.
         */
        private void init(int id) {
            view = findViewById(id);
            arrView = view.findViewById(R.id.vote_item_arr);
            textView1 = (TextView)view.findViewById(R.id.vote_item_text_1);
            textView2 = (TextView)view.findViewById(R.id.vote_item_text_2);
            textViewExplain = (TextView)view.findViewById(R.id.vote_item_text_explain);
            checkBox = (CheckBox)view.findViewById(R.id.vote_item_checkbox);
        }
        /**
         * Hides the text view for a null or empty string, otherwise shows the text.
         */
        private void setViews(TextView v, String s) {
            if (StringHelper.isNullOrEmpty(s)) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                v.setText(s);
            }
        }
        /**
         * Parses epoch milliseconds and shows them as year.month.day/hour:minute in the default
         * time zone. A null or non-numeric string throws NumberFormatException.
         */
        public void setTimeText(String time) {
            Long l = Long.valueOf(time);
            Date date = new Date(l);
            SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd/HH:mm");
            textView2.setText(df.format(date));
            if (textView2.getVisibility() == View.GONE)
                textView2.setVisibility(View.VISIBLE);
        }
        /**
         * Labels a vote type: 0 and 1 have fixed strings, and any larger value is formatted into
         * vote_option_n.
         */
        public void setTypeText(int type) {
            String s;
            switch (type) {
                case 0:
                    s = getString(R.string.vote_option_0);
                    break;
                case 1:
                    s = getString(R.string.vote_option_1);
                    break;
                default:
                    s = String.format(getString(R.string.vote_option_n), type);
                    break;
            }
            textView2.setText(s);
        }
        /**
         * No-op by default; the checkbox rows never reach it because their click only toggles the
         * box.
         */
        protected void onViewClick() {
        }
        /**
         * Makes the whole row, not just the box, toggle the checkbox.
         */
        private void setCheckBoxClick() {
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        /**
         * Public so the type row's override can call it again before opening its dialog.
         */
        public void setNormeViweClick() {
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onViewClick();
                }
            });
        }
    }
}
