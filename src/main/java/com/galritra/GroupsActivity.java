/*
 * Shows two sections of business groups in an expandable list: section 0 holds recommended rooms
 * fetched page by page from the server, and section 1 holds the user's own rooms read from the
 * local database. Local rooms are read on the main-thread handler into allRooms, with translation
 * rooms dropped and a display name built from their members, then filtered by the search text into
 * rooms. Recommended rooms are fetched in an AsyncTask, and the result is posted back to the
 * handler, which advances pages and toggles the "more" row. Pull-down refresh, the search key and
 * the clear icon reset pages to 1 and replace the recommended list, while the "more" row appends
 * the next page.
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.web.GroupDetailActivity;
import com.galritra.adapter.GroupsAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.RecommendRoom;
import com.galritra.entity.Room;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsActivity extends SwipeBackActivity {

    private SQLiteDatabase db;
    private List<Room> allRooms;    //本地保存的所有群
    private List<Room> rooms;   //搜索后加载出的群
    private List<RecommendRoom> recommendRooms;
    /**
     * Members of each local room, keyed by the Room object; a room gets an entry only when its
     * member query returned a non-null list.
     */
    private Map<Room, List<Login>> roomUserList;
    /**
     * The adapter is built with the same list and map instances, so they are cleared and refilled
     * in place, never reassigned.
     */
    private GroupsAdapter adapter;
    private Context mContext;
    private ExpandableListView listView;
    private PullToRefreshExpandableListView pulllistView;
    private EditText search_editText; //搜索栏
    private View have_search;
    private View no_search;
    private View clean_icn;

    /**
     * Text last committed by pull-down, the search key or the clear icon; null or empty means no
     * filter on local rooms, and it is also sent as the query for recommended rooms.
     */
    private String search_str;
    /**
     * Next page of recommended rooms to request, starting at 1.
     */
    private int pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_groups);
        setNavigationTitle(R.string.buinisss_groups);
        setNavRightBtnImageRes(R.drawable.title_group);

        setNavBackBtnVisibility(View.VISIBLE);
        setNavRightBtnVisibility(View.VISIBLE);
        db = DBHelper.getInstance(mContext).getReadableDatabase();
        pulllistView = (PullToRefreshExpandableListView) findViewById(R.id.activity_group_listview);
        pulllistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Only the pull-down callback does work, since the mode is PULL_FROM_START.
        pulllistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                //下拉刷新，先刷新搜索框内制定的热门群，再刷新我的群
                pages = 1;
                // Posted to the handler so the search text is read and both sections reload on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        search_str = search_editText.getText().toString();
                        initRecomendData(true);
                        initdata();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            }
        });
        listView = pulllistView.getRefreshableView();
        rooms = new ArrayList<>();
        allRooms = new ArrayList<>();
        recommendRooms = new ArrayList<>();
        roomUserList = new HashMap<>();
        search_str = null;
        pages = 1;
        // Assigns search_editText, which the pull-down runnable reads.
        initsearch();
        // Later in-place changes to these collections reach the list through notifyDataSetChanged.
        adapter = new GroupsAdapter(mContext, rooms, recommendRooms, roomUserList);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setChildDivider(null);
        // Both sections start expanded; the click handler treats group 0 as recommended rooms and
        // group 1 as the user's rooms.
        listView.expandGroup(0);
        listView.expandGroup(1);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child index equal to recommendRooms.size() is the row after the last
                // recommended room, the "more" row; with 10 rooms it is child 10.
                if (groupPosition == 0 && childPosition == recommendRooms.size()) {
                    //点击的是热门群更多
                    initRecomendData();
                } else if (groupPosition == 0) {
                    //点击的是热门群
                    RecommendRoom room = recommendRooms.get(childPosition);
                    Intent intent = new Intent(GroupsActivity.this, GroupDetailActivity.class);
                    // The detail screen receives the room's roomcode under "roomId".
                    intent.putExtra("roomId", room.roomcode);
                    startActivity(intent);
                } else if (groupPosition == 1) {
                    //点击的是我的群
                    Room room = rooms.get(childPosition);
                    Intent chatintent = new Intent(mContext, ChatMainActivity.class);
                    chatintent.putExtra("room", room.roomName);
                    // isRoom 1 opens the chat as a group chat, identified by roomName.
                    chatintent.putExtra("isRoom", 1);
                    chatintent.putExtra("isOwner", room.isOwner);
                    mContext.startActivity(chatintent);
                }
                // Returning true marks every child click as consumed.
                return true;
            }
        });

        initdata();
        initRecomendData();
    }

    /**
     * Posting instead of calling defers the reload to the main thread's next message, after
     * onCreate returns.
     */
    private void initdata() {
        handler.post(getDataRunnable);
    }

    /**
     * Builds the new room list and member map in temporaries, then refills rooms, allRooms and
     * roomUserList in place, so the adapter's references stay valid; the database is read on the
     * main thread.
     */
    Runnable getDataRunnable = new Runnable() {

        @Override
        public void run() {

            RoomTable room_Table = new RoomTable(db);
            UserTable userTable = new UserTable(db);
            List<Room> temp_rooms = room_Table.query();
            Map<Room, List<Login>> temp_maps = new HashMap<>();
            // A null query result is treated as no rooms.
            if (temp_rooms == null)
                temp_rooms = new ArrayList<>();
            temp_rooms = removeTrans(temp_rooms);
            for (Room room : temp_rooms) {
                List<Login> users = userTable.queryList(room.roomName);
                if (users != null) {
                    temp_maps.put(room, users);
                    // Rooms whose member list is null get no map entry and keep their current
                    // showName.
                    room.showName = getRoomShowName(room, users);
                }
            }
            rooms.clear();
            rooms.addAll(temp_rooms);
            allRooms.clear();
            allRooms.addAll(rooms);
            roomUserList.clear();
            roomUserList.putAll(temp_maps);
            // Reapplies the current filter, since rooms was just filled with every room.
            initSearchData();

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Created with the activity on the main thread, so every posted runnable mutates the lists on
     * that thread.
     */
    Handler handler = new Handler();

    /**
     * Filters allRooms by case-sensitive substring match on showName; with search "art", "Market"
     * matches but "ART" does not, and rooms with an empty showName never match a non-empty search.
     */
    private void initSearchData() {
        List<Room> temp_rooms = new ArrayList<>();
        if (StringHelper.isNullOrEmpty(search_str)) {
            rooms.clear();
            rooms.addAll(allRooms);
        } else {
            for (Room room : allRooms) {
                if (!StringHelper.isNullOrEmpty(room.showName) && room.showName.contains(search_str)) {
                    temp_rooms.add(room);
                }
            }
            rooms.clear();
            rooms.addAll(temp_rooms);
        }
    }

    /**
     * The default appends the next page to the current list.
     */
    private void initRecomendData() {
        initRecomendData(false);
    }

    /**
     * With isclean true the fetched page replaces the recommended list; with false it is appended.
     */
    private void initRecomendData(final boolean isclean) {

        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // Runs off the main thread with the current pages and search_str values.
                    final List<RecommendRoom> tempRRs = GalriTraCommon.getGalriTraInfo().GetBusinessRoomList(pages, search_str);
                    if (tempRRs == null)
                        return null;
                    // The list change and adapter refresh are posted so they happen on the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // pages advances only after a non-null result. A null result or an
                            // GalriTraException leaves both the list and the page number unchanged.
                            pages++;
                            if (isclean)
                                recommendRooms.clear();
                            recommendRooms.addAll(tempRRs);
                            // The "more" row shows only while the first item's pagecount is
                            // at least the next page number. For example, with pagecount 3,
                            // after page 1 pages is 2, so the row shows.
                            if (recommendRooms.size() > 0 && recommendRooms.get(0).pagecount >= pages) {
                                //显示更多
                                adapter.setShowMore(true);
                            } else {
                                adapter.setShowMore(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (GalriTraException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Ends the pull-to-refresh indicator whether the fetch succeeded, returned null or
                // threw.
                if (pulllistView.isRefreshing())
                    pulllistView.onRefreshComplete();
            }
        }.execute();
    }

    /**
     * no_search is the collapsed placeholder and have_search the editing bar; tapping the
     * placeholder swaps them and opens the keyboard.
     */
    private void initsearch() {
        no_search = findViewById(R.id.group_no_search);
        have_search = findViewById(R.id.group_have_search);
        search_editText = (EditText) findViewById(R.id.group_search_edit);
        clean_icn = findViewById(R.id.group_clean_icon);

        no_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_search.setVisibility(View.GONE);
                have_search.setVisibility(View.VISIBLE);
                search_editText.setFocusable(true);
                search_editText.setFocusableInTouchMode(true);
                search_editText.findFocus();
                search_editText.requestFocus();
                showSoftInput();
            }
        });

        search_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action commits the text; returning false leaves
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pages = 1;
                    search_str = search_editText.getText().toString();
                    initSearchData();
                    initRecomendData(true);
                    hideSoftInput();
                }
                return false;
            }
        });

        clean_icn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the just-cleared field gives an empty string, which removes the local
                // filter and requests page 1 of recommended rooms with an empty query.
                search_editText.setText("");
                pages = 1;
                search_str = search_editText.getText().toString();
                initSearchData();
                initRecomendData(true);
                hideSoftInput();
            }
        });
    }

    @Override
    protected boolean isLoginRequired() {
        // This screen requires a logged-in user.
        return true;
    }

    @Override
    protected void onNavRightBtnClick() {
        // The right navigation button opens ChatGroupsActivity.
        Intent intent = new Intent(mContext, ChatGroupsActivity.class);
        startActivity(intent);
    }

    /**
     * Drops rooms whose changeName starts with a Chinese, Russian or English translation marker,
     * as "(Translation)Sales" or "Translation(Sales"; "Sales(Translation)" and rooms with a null
     * changeName stay. The input list is changed and returned, and a null input gives a new empty
     * list.
     */
    private List<Room> removeTrans(List<Room> roomList) {
        List<Room> temp_room = new ArrayList<Room>();
        if (roomList != null) {
            for (Room room : roomList) {
                String roomName = room.changeName;
                if (roomName != null) {
                    if( (roomName.startsWith("(" + "翻译" + ")"))
                            || (roomName.startsWith("(" + "Перевести" + ")"))
                            || (roomName.startsWith("(" + "Translation" + ")"))
                            || (roomName.startsWith("翻译" + "("))
                            || (roomName.startsWith("Перевести" + "("))
                            || (roomName.startsWith("Translation" + "("))
                            ) {
                        temp_room.add(room);
                    }
                }
            }
            roomList.removeAll(temp_room);
            temp_room = roomList;
        }
        return temp_room;
    }

    /**
     * A non-empty changeName wins; otherwise the first four members' names are joined with commas,
     * so members A, B, C, D, E give "A,B,C,D". A null or empty member list gives null even when
     * changeName is set.
     */
    private String getRoomShowName(Room room, List<Login> userList) {
        String room_change_name = "";
        if (room != null && !StringHelper.isNullOrEmpty(room.changeName)) {
            room_change_name = room.changeName;
        }
        String s;
        if (userList != null && !userList.isEmpty()) {
            int count = 4;
            if (userList.size() < 4) {
                count = userList.size();
            }
            s = "";
            if (!StringHelper.isNullOrEmpty(room_change_name)) {
                s = room_change_name;
            } else {
                for (int i = 0; i < count; i++) {
                    String displayName = userList.get(i).userName;
                    if (!TextUtils.isEmpty(userList.get(i).markName)) {
                        displayName = userList.get(i).markName;
                    } else if (!TextUtils.isEmpty(userList.get(i).firstName) || !TextUtils.isEmpty(userList.get(i).lastName)) {
                        // Each name prefers markName, then first and last name, then userName;
                        // null parts become empty and trim drops the gap, so first "Ann" with a
                        // null last name gives "Ann".
                        displayName = ((userList.get(i).firstName == null ? "" : userList.get(i).firstName) + " "
                                + (userList.get(i).lastName == null ? "" : userList.get(i).lastName)).trim();
                    }
                    // The last name gets no comma, so the result has no trailing separator.
                    if (i == count - 1) {
                        s += displayName;
                    } else {
                        s += displayName + ",";
                    }
                }
            }
        } else {
            s = null;
        }
        return s;
    }

}
