/*
 * Feeds an expandable list with two fixed groups: group 0 shows recommended rooms and group 1
 * shows joined rooms, whose avatars come from the roomUserList map. The constructor stores the
 * passed lists and map as given. Each group header is hidden when its list is empty. When showMore
 * is set, group 0 gets one extra child after its last room, and binItemView shows that child's
 * show-more area instead of a room item. Child rows keep an Item_ViewHolder in their tag, and
 * binItemView fills it according to the group.
 */
package com.galritra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.entity.RecommendRoom;
import com.galritra.entity.Room;
import com.galritra.util.StringHelper;
import com.galritra.view.circularavatar.CircularRealImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupsAdapter extends BaseExpandableListAdapter {

    private Context context;

    private LayoutInflater         inflater;
    private List<Room>             rooms;
    private List<RecommendRoom>    recommendRooms;
    private Map<Room, List<Login>> roomUserList;
    private Bitmap                 defaultMaps;

    /**
     * Denominator of the count text for joined rooms; a room with 12 members shows "12/100".
     */
    private final int defaultMaxCount = 100;

    /**
     * Starts false. The setter does not notify the list, so the extra row in group 0 appears or
     * disappears only after the list is refreshed.
     */
    private boolean showMore;

    public GroupsAdapter(Context context, List<Room> result, List<RecommendRoom> recResults, Map<Room, List<Login>> roomUserList) {
        this.rooms = result;
        this.recommendRooms = recResults;
        this.context = context;
        this.roomUserList = roomUserList;
        inflater = LayoutInflater.from(context);
        // Decoded once here and handed to every avatar view in binItemView.
        defaultMaps = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default);
        showMore = false;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    @Override
    public int getGroupCount() {
        // Both groups always exist, even when empty; an empty group is hidden by its header view
        // instead.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            // With 3 recommended rooms and showMore true this returns 4, and child 3 becomes the
            // show-more row.
            return showMore ? recommendRooms.size() + 1 : recommendRooms.size();
        } else if (groupPosition == 1) {
            return rooms.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == 0) {
            return recommendRooms;
        } else if (groupPosition == 1) {
            return rooms;
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole list of the group rather than one element, and null for the show-more
        // position in group 0.
        if (groupPosition == 0 && childPosition < recommendRooms.size()) {
            return recommendRooms;
        } else if (groupPosition == 1) {
            return rooms;
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across the two groups because only the child position is used; hasStableIds
        // reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; a recycled header passed in is reused as is.
            convertView = inflater.inflate(R.layout.groups_group_item, null);
        }
        // A recycled header may have been set to GONE for an empty group, so visibility is reset
        // before the checks below.
        convertView.setVisibility(View.VISIBLE);
        TextView text = (TextView) convertView.findViewById(R.id.username);
        if (groupPosition == 0) {
            text.setText(R.string.recommend_groups);
            if (recommendRooms.size() == 0) {
                convertView.setVisibility(View.GONE);
            }
        } else if (groupPosition == 1) {
            text.setText(R.string.in_groups);
            if (rooms.size() == 0) {
                convertView.setVisibility(View.GONE);
            }
        } else {
            // Unreachable while getGroupCount returns 2.
            text.setText("");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.e("getChildView", " groupPosition  :" + groupPosition + " childPosition  :" + childPosition);
        Item_ViewHolder holder = null;
        // The holder is built once per inflated row and stored in its tag, so recycled rows skip
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.groups_item, null);
            holder = new Item_ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Item_ViewHolder) convertView.getTag();

        }

        binItemView(groupPosition, childPosition, holder);
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Group 0 positions below the list size bind a recommended room, and any later position shows
     * the show-more area. Group 1 binds a joined room and its members.
     */
    private void binItemView(int groupPosition, int childPosition, Item_ViewHolder holder) {
        switch (groupPosition) {
            case 0:
                if (childPosition < recommendRooms.size()) {
                    holder.showmore.setVisibility(View.GONE);
                    holder.item.setVisibility(View.VISIBLE);
                    com.galritra.entity.RecommendRoom insDetail = recommendRooms.get(childPosition);
                    int count = 0;
                    // Caps the faces at 5, or usercount if lower. With usercount 8 and 10 faces, 5
                    // URLs are taken; with usercount 3 and only 2 faces, count is not below the
                    // size, so both faces are taken.
                    if (insDetail.usercount > 5) {
                        count = 5;
                    } else {
                        count = insDetail.usercount;
                    }
                    ArrayList<String> sMaps = new ArrayList<String>();
                    if (count < insDetail.userfaces.size()) {
                        for (int i = 0; i < count; i++) {
                            sMaps.add(insDetail.userfaces.get(i));
                        }
                    } else {
                        sMaps.addAll(insDetail.userfaces);
                    }

                    holder.headImg.setDefaultMaps(defaultMaps);
                    // The tag is the list's string form, for example "[a, b]".
                    holder.headImg.setTag(sMaps.toString());
                    // Before the view is measured its size is 0, so a fixed 53dp square is set
                    // before the URLs; at density 2.0 that is 106 px.
                    if (holder.headImg.getWidth() == 0 || holder.headImg.getHeight() == 0) {
                        int W_AND_H = dip2px(context, 53f);
                        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(W_AND_H, W_AND_H);
                        holder.headImg.setLayoutParams(mLayoutParams);
                        holder.headImg.setUrls(sMaps);
                    } else {
                        holder.headImg.setUrls(sMaps);
                    }
                    holder.nameText.setText(insDetail.roomname);
                    holder.countText.setText(insDetail.usercount + "/" + insDetail.maxcount);
                    holder.contentText.setText(insDetail.sign);
                    holder.showmore.setVisibility(View.GONE);
                    holder.item.setVisibility(View.VISIBLE);
                } else {
                    // Show-more row: the room area is hidden and only the show-more view is
                    // visible.
                    holder.showmore.setVisibility(View.VISIBLE);
                    holder.item.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (childPosition < rooms.size()) {
                    holder.showmore.setVisibility(View.GONE);
                    holder.item.setVisibility(View.VISIBLE);
                    Room room = rooms.get(childPosition);
                    List<Login> userList = new ArrayList<Login>();
                    // A room missing from the map keeps the empty list and is hidden just below.
                    if (roomUserList.containsKey(room)) {
                        userList = roomUserList.get(room);
                    }

                    // The hidden row keeps whatever texts a recycled view already held, since none
                    // are set on this branch.
                    if (userList.size() < 1 || room == null) {
                        holder.item.setVisibility(View.GONE);

                    } else {
                        ArrayList<String> sMaps = new ArrayList<String>();
                        // Takes up to 5 faces. 4 members give 4 URLs, and 7 members give the first
                        // 5.
                        if (userList.size() < 6) {
                            for (int i = 0; i < userList.size(); i++) {
                                sMaps.add(userList.get(i).userFace);
                            }
                        } else {
                            for (int i = 0; i < 5; i++) {
                                sMaps.add(userList.get(i).userFace);
                            }
                        }

                        holder.headImg.setDefaultMaps(defaultMaps);
                        holder.headImg.setTag(sMaps.toString());
                        // Any exception from layout or URL setting is printed, and binding
                        // continues with the name and count.
                        try {

                            if (holder.headImg.getWidth() == 0 || holder.headImg.getHeight() == 0) {
                                int W_AND_H = dip2px(context, 53f);
                                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(W_AND_H, W_AND_H);
                                holder.headImg.setLayoutParams(mLayoutParams);
                                holder.headImg.setUrls(sMaps);
                            } else {
                                holder.headImg.setUrls(sMaps);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The name is the room's showName, or empty when it has none.
                        // The count is the member list size over defaultMaxCount.
                        if (!userList.isEmpty() && !StringHelper.isNullOrEmpty(room.showName)) {
                            holder.nameText.setText(room.showName);
                        } else {
                            holder.nameText.setText("");
                        }
                        holder.countText.setText(userList.size() + "/" + defaultMaxCount);
                        holder.contentText.setText("");

                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Caches the child row's views; showmore and item are two areas that binItemView toggles so
     * that only one of them is visible.
     */
    private class Item_ViewHolder {

        private CircularRealImageView headImg;
        private TextView              nameText;
        private TextView              countText;
        private TextView              contentText;
        private View                  showmore;
        private View                  item;

        public Item_ViewHolder(View item) {
            headImg = (CircularRealImageView) item.findViewById(R.id.group_header_groups);
            nameText = (TextView) item.findViewById(R.id.username_groups);
            countText = (TextView) item.findViewById(R.id.count_groups);
            contentText = (TextView) item.findViewById(R.id.content_groups);
            showmore = item.findViewById(R.id.group_show_more);
            this.item = item.findViewById(R.id.group_show_item);
        }
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 before truncating, which rounds to the
     * nearest pixel; 53 dp at density 1.5 is 79.5 + 0.5, giving 80.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
