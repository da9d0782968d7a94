/*
 * Builds a room summary from a JSON string in its constructor and exposes the values as public
 * fields. The constructor reads each key only when it is present and not JSON null, so absent keys
 * leave ints at 0 and strings and lists at null. A JSONException is printed and swallowed, leaving
 * the fields parsed before the failure set and the rest at their defaults. pagecount is never read
 * from the JSON and can only be set through setPagecount.
 */
package com.galritra.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRoom  implements  Serializable{

    public int roomid;
    public int usercount;//房间人数
    public int maxcount;//房间可人数
    public int sort;
    public int pagecount;
    public String roomcode;

    public String sign;

    public String createuserid;

    public String createtime;
    public String roomname;
    public List<String> userfaces;
    public List<String>partyimgs;

    /**
     * Keys are read in a fixed order, so a type mismatch, such as a non-numeric roomid, stops
     * parsing at that key and every later field keeps its default.
     */
    public RecommendRoom(String json) {

        try {
            JSONObject object = new JSONObject(json);

            if(!object.isNull("roomid")){
                roomid=object.getInt("roomid");
            }
            if(!object.isNull("roomcode")){
                roomcode=object.getString("roomcode");
            }
            if(!object.isNull("roomname")){
                roomname=object.getString("roomname");
            }
            if(!object.isNull("usercount")){
                usercount=object.getInt("usercount");
            }
            if(!object.isNull("maxcount")){
                maxcount=object.getInt("maxcount");
            }
            if(!object.isNull("sign")){
                sign=object.getString("sign");
            }
            if(!object.isNull("sort")){
                sort=object.getInt("sort");
            }
            if(!object.isNull("createuserid")){
                createuserid=object.getString("createuserid");
            }
            if(!object.isNull("createtime")){
                createtime=object.getString("createtime");
            }
            // userfaces stays null when the key is missing or null, but becomes an empty list for
            // an empty array, so callers must handle both cases.
            if(!object.isNull("userfaces")){
                userfaces=new ArrayList<>();
                JSONArray array=object.optJSONArray("userfaces");

                for(int i=0;i< array.length();i++) {

                    Object o= array.get(i);
                    // toString turns each element into text, so a number 5 becomes "5" and a
                    // nested object becomes its JSON text.
                    userfaces.add(o.toString());
                }
            }
            if(!object.isNull("partyimgs")){
                partyimgs=new ArrayList<>();
                JSONArray array=object.optJSONArray("partyimgs");
                for(int i=0;i< array.length();i++) {
                    Object o= array.get(i);

                    partyimgs.add(o.toString()) ;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Set by the caller after construction, because the constructor does not read pagecount from
     * the JSON.
     */
    public void setPagecount(int pagecount){
        this.pagecount=pagecount;
    }
}
