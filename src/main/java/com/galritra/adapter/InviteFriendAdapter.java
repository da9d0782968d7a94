/*
 * Lists contacts for inviting, sorted by letter, and shows a letter header on the first row of
 * each letter. Each row is drawn by userType: 0 is a contact with a mobile number and a checkbox,
 * 1 is a user with an add button, and 2 is a user with an added label. Clicking a type 0 row
 * toggles its checkbox, adds or removes the mobile number in Numbers, and sends message 1 to the
 * handler. The checkbox listener stores the checked state by position in a SparseBooleanArray,
 * which binding reads back for recycled rows. The add button on a type 1 row calls addFriend on a
 * new thread and reports the outcome to the handler, and tapping a photo opens CompInfoActivity
 * for a result.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.entity.InviteFriendEntity;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.view.sidebarbychinese.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendAdapter extends BaseAdapter {

    private Activity              context;
    private List<InviteFriendEntity> friendEntities = new ArrayList<InviteFriendEntity>();

    private LayoutInflater    inflater;

    private Handler           handler;

    /**
     * Maps row position to checked state. It is read on every bind, so a recycled checkbox shows
     * the state of its new row.
     */
    private SparseBooleanArray array;

    /**
     * Mobile numbers of the type 0 rows checked by row clicks, returned to callers by
     * getNumberList. A click adds the number when the box was unchecked and removes one occurrence
     * when it was checked.
     */
    private ArrayList<String>        Numbers        = new ArrayList<String>();

    private String            searchWord     = "";

    public InviteFriendAdapter(Activity context, List<InviteFriendEntity> friendEntities, Handler handler) {
        this.context = context;
        this.friendEntities = friendEntities;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
        array = new SparseBooleanArray();
    }

    public ArrayList<String> getNumberList() {
        return Numbers;
    }

    @Override
    public int getCount() {
        return friendEntities.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the entity.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.invite_friend_item, null);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.number = (TextView) view.findViewById(R.id.number);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkperson);
            viewHolder.add = (TextView) view.findViewById(R.id.invite_friend_add);
            viewHolder.added = (TextView) view.findViewById(R.id.invite_friend_added);
            viewHolder.photo = (ImageView) view.findViewById(R.id.headerimage);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.letter_text);
            viewHolder.line = view.findViewById(R.id.letter_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final InviteFriendEntity entity = friendEntities.get(i);
        // The section is the character code of the first sort letter. The header shows only when
        // this row is the first with that letter; for sort letters "A", "A", "B", rows 0 and 2 get
        // headers.
        int section = getSectionForPosition(i);

        if (i == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
            // Only the first character of the sort letters is passed through
            // CharacterParser.getSelling before being shown.
            String sortLetter = entity.getSortLetters().substring(0, 1);
            sortLetter = CharacterParser.getInstance().getSelling(sortLetter);
            if ("#".equals(sortLetter)) {
                viewHolder.tvLetter.setText("#");
            } else {
                viewHolder.tvLetter.setText(sortLetter);
            }
        } else {
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        switch (entity.getUserType()) {
            case 0:
                // Type 0: the real name, or empty when null, with the mobile number below it, a
                // visible checkbox and no photo or buttons.
                if (entity.getRealName() != null) {
                    viewHolder.name.setText(entity.getRealName());
                } else {
                    viewHolder.name.setText("");
                }
                viewHolder.number.setText(entity.getMobile());
                // The tag carries the current position so the checkbox listener can tell whether
                // it belongs to this binding.
                viewHolder.checkBox.setTag(i);
                viewHolder.checkBox.setChecked(array.get(i));
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.add.setVisibility(View.GONE);
                viewHolder.added.setVisibility(View.GONE);
                viewHolder.photo.setVisibility(View.GONE);
                break;
            case 1:
                String name = "";
                // The name is the real name unless it is null, empty or the text "null", and
                // otherwise the mobile number under the same rule. A nickname is appended in
                // parentheses, so real name "Ann" with nickname "a1" gives "Ann(a1)".
                if (!StringHelper.isNullOrEmpty(entity.getRealName()) && !entity.getRealName().equals("null")) {
                    name += entity.getRealName();
                } else if (!StringHelper.isNullOrEmpty(entity.getMobile()) && !entity.getMobile().equals("null")) {
                    name += entity.getMobile();
                }
                if (!StringHelper.isNullOrEmpty(entity.getNickName())) {
                    name += ("(" + entity.getNickName() + ")");
                }
                viewHolder.name.setText(name);
                viewHolder.number.setText("");
                viewHolder.checkBox.setTag(i);
                viewHolder.checkBox.setChecked(array.get(i));
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.add.setVisibility(View.VISIBLE);
                viewHolder.added.setVisibility(View.GONE);
                viewHolder.photo.setVisibility(View.VISIBLE);
                // Type 1 loads the face image into the photo and shows the add button.
                ImageLoader.getInstance().displayImage(entity.getFaceimg(), viewHolder.photo, ImageOptionsBuilder.getInstance().getUserOptions());
                break;
            case 2:
                // Type 2 builds the name by the same rules as type 1 but shows the added label
                // instead of the add button.
                name = "";
                if (!StringHelper.isNullOrEmpty(entity.getRealName()) && !entity.getRealName().equals("null")) {
                    name += entity.getRealName();
                } else if (!StringHelper.isNullOrEmpty(entity.getMobile()) && !entity.getMobile().equals("null")) {
                    name += entity.getMobile();
                }
                if (!StringHelper.isNullOrEmpty(entity.getNickName())) {
                    name += ("(" + entity.getNickName() + ")");
                }
                viewHolder.name.setText(name);
                viewHolder.number.setText("");
                viewHolder.checkBox.setTag(i);
                viewHolder.checkBox.setChecked(array.get(i));
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.add.setVisibility(View.GONE);
                viewHolder.added.setVisibility(View.VISIBLE);
                viewHolder.photo.setVisibility(View.VISIBLE);

                ImageLoader.getInstance()
                        .displayImage(entity.getFaceimg(), viewHolder.photo, ImageOptionsBuilder.getInstance().getUserOptions());
                break;
            default:
                break;
        }

        // When setChecked ran above, the listener from this view's previous binding was still
        // attached. The tag already held the new position, which differs from that old i, so the
        // stale listener wrote nothing to the array. This new listener replaces it.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switch (entity.getUserType()) {
                    case 0:
                        int position = (Integer) compoundButton.getTag();
                        if (i == position) {
                            // Only type 0 rows record a state, and only while the tag still
                            // matches this row's position.
                            array.put(position, b);
                        }
                        break;
                    default:
                        break;
                }
            }

        });

        viewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, CompInfoActivity.class);
                intent.putExtra("userid", String.valueOf(entity.getUserId()));

                // The row position doubles as the request code, so the result can be matched to
                // the row.
                context.startActivityForResult(intent, i);
            }
        });

        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (entity.getUserType()) {
                    case 1:
                        // The network call runs off the main thread. The handler gets 1002 when
                        // the result code is 0 and 1003 otherwise, including when an
                        // GalriTraException is thrown.
                        new Thread() {
                            public void run() {
                                try {
                                    GalriTraState resultState = GalriTraCommon.getGalriTraInfo().addFriend(
                                            String.valueOf(entity.getUid()));
                                    if (resultState != null && resultState.code == 0) {
                                        handler.sendEmptyMessage(1002);
                                    } else {
                                        handler.sendEmptyMessage(1003);
                                    }
                                } catch (GalriTraException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(1003);
                                }
                            }
                        }.start();
                        break;
                    default:
                        break;
                }
            }
        });

        // A final copy of the holder so the click listener below can use it.
        final ViewHolder holder = viewHolder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (entity.getUserType()) {
                    case 0:
                        // setChecked fires the checkbox listener, which stores the new state in
                        // the array. Message 1 is sent on both branches so the handler learns that
                        // Numbers changed.
                        if (!holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(true);
                            Numbers.add(entity.getMobile());
                            handler.sendEmptyMessage(1);
                        } else {
                            holder.checkBox.setChecked(false);
                            Numbers.remove(entity.getMobile());
                            handler.sendEmptyMessage(1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        TextView  name;
        TextView  number;
        CheckBox  checkBox;
        TextView  add;
        TextView  added;
        ImageView photo;
        TextView  tvLetter;
        View      line;
    }

    /**
     * Returns the character code of the first sort letter, as it stands.
     */
    public int getSectionForPosition(int position) {
        return friendEntities.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans rows in order and returns the first one whose upper-cased first letter equals the
     * section, or -1 if none matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friendEntities.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }
}
