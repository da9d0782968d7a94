/*
 * Parses a JSON string into one recommended Login, an ordered list of group ids with their names,
 * and the parsed Logins grouped by their groupid. A null or empty string returns before any
 * collection is created, leaving all four fields null. Any exception during parsing is printed and
 * swallowed, so the collections may be partly filled.
 */
package com.galritra.entity;

import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Translators implements Serializable {
    public Login recomtran;

    public Map<Integer,String> groupnames;

    public List<Integer> groupIds;

    public Map<Integer,List<Login>> map;

    public Translators(String json){
        if(StringHelper.isNullOrEmpty(json))
            return;
        this.map=new HashMap<>();
        groupnames=new HashMap<>();
        // These are created before parsing, so after a parse failure they exist but may be partly
        // filled, unlike the early return above.
        groupIds=new ArrayList<>();


        try {
            JSONObject object = new JSONObject(json);

            JSONObject recomt = object.getJSONObject("recomtran");
            recomtran=new Login(recomt);

            JSONArray group =object.getJSONArray("grouplist");

            for (int i=0;i<group.length();i++){
                JSONObject item =  group.getJSONObject(i);
                // A repeated groupid overwrites its name in groupnames but is appended to groupIds
                // a second time.
                int groipid =  item.getInt("groupid");
                String  groupname=  item.getString("groupname");
                groupnames.put(groipid,groupname);
                groupIds.add(groipid);
            }

            JSONArray tranlist =object.getJSONArray("tranlist");

            for (int i=0;i<tranlist.length();i++){
                JSONObject o =  tranlist.getJSONObject(i);
                Login login=new Login(o);

                // Removing the list and putting it back adds the login to the existing list for
                // its group. For groupids 3, 3, 5, the map ends as 3 → two logins and 5 → one. A
                // groupid missing from grouplist still gets its own entry.
                List<Login> ls=new ArrayList<>();
                if(map.containsKey(login.groupid)){
                    ls = map.get(login.groupid);
                    map.remove(login.groupid);
                }
                ls.add(login);
                map.put(login.groupid,ls);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
