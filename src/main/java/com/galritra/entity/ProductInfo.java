/*
 * Product record built from one JSON object: identifiers, name and base price as strings, a nested
 * "Des" object holding video, voice and text descriptions, a category name, a total count and a
 * list of image URLs. Each field is copied only when its key is present and non-null, so absent
 * data leaves fields null or, for VoiceSec, zero. Parsing stops silently at the first
 * JSONException and keeps the fields set before it.
 */
package com.galritra.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo
{
    public String ProductID;
    public String Cid;
    public String CUserID;
    public String ItemName;
    public String BasePrice;

    // "VideoDesc": "这是中文简述啊",
    // "VoiceSec": 2,
    // "VoiceDesc": "voice/20140423/2d2f0327dba24bccba1d256ce5c2bd10.mp3",
    // "TextDesc": "",
    // "TextShortDes": "啊啊啊巴巴爸爸",
    // "VideoImageUrl": "video/20140423/245218e6939d4d35b6882496786f3b5d.jpg"
    public String VideoDesc;
    public int VoiceSec;
    public String VoiceDesc;
    public String TextDesc;
    public String TextShortDes;
    public String VideoImageUrl;

    public String CategoryName;
    public String TotalCount;
    public List<String> Images;

    public ProductInfo(JSONObject json)
    {
        try
        {
            if (!json.isNull("ProductID"))
            {
                ProductID = json.getString("ProductID");
            }
            if (!json.isNull("Cid"))
            {
                Cid = json.getString("Cid");
            }
            if (!json.isNull("CUserID"))
            {
                CUserID = json.getString("CUserID");
            }
            if (!json.isNull("ItemName"))
            {
                ItemName = json.getString("ItemName");
            }
            if (!json.isNull("BasePrice"))
            {
                BasePrice = json.getString("BasePrice");
            }
            // The six description fields are read from inside "Des", not from the top level; if
            // Des is absent or null, all six stay unset.
            if (!json.isNull("Des"))
            {
                JSONObject jsonObject = json.getJSONObject("Des");

                if (!jsonObject.isNull("VideoDesc"))
                {
                    VideoDesc = jsonObject.getString("VideoDesc");
                }
                if (!jsonObject.isNull("VoiceSec"))
                {
                    // VoiceSec is the only numeric description field; getInt accepts either a
                    // number or a numeric string.
                    VoiceSec = jsonObject.getInt("VoiceSec");
                }
                if (!jsonObject.isNull("VoiceDesc"))
                {
                    VoiceDesc = jsonObject.getString("VoiceDesc");
                }
                if (!jsonObject.isNull("TextDesc"))
                {
                    TextDesc = jsonObject.getString("TextDesc");
                }
                if (!jsonObject.isNull("TextShortDes"))
                {
                    TextShortDes = jsonObject.getString("TextShortDes");
                }
                if (!jsonObject.isNull("VideoImageUrl"))
                {
                    VideoImageUrl = jsonObject.getString("VideoImageUrl");
                }
            }
            if (!json.isNull("CategoryName"))
            {
                CategoryName = json.getString("CategoryName");
            }
            if (!json.isNull("TotalCount"))
            {
                TotalCount = json.getString("TotalCount");
            }
            if (!json.isNull("Images"))
            {
            	JSONArray array = json.getJSONArray("Images");

                // The list is created only when Images is present, so callers must handle a null
                // list as well as an empty one.
                Images = new ArrayList<String>();
                JSONObject jsonObject;
                String str;

                for (int i = 0; i < array.length(); i++)
                {
                    jsonObject = array.getJSONObject(i);
                    // Each image URL is the host and the path joined with no separator, so host
                    // "h/" and path "a.jpg" give "h/a.jpg". If either key is missing, the loop
                    // throws and Images keeps only the earlier entries.
                    str = jsonObject.getString("ImageHost") + jsonObject.getString("ImageUrl");
                    Images.add(str);
                }
            }
        }
        catch (JSONException e)
        {
        }
    }
}
