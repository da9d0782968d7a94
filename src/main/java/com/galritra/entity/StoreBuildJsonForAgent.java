/*
 * Serializes a store's details into JSON object text, with picture files embedded inline as
 * Base64. initJson writes the text fields through escapeJson, then one array per picture category
 * through initJsonByImg, then a creation time, then the product sample array through
 * initJsonByProduct. Every section before the product array ends with a comma and the product
 * array ends without one, so the closing brace follows a complete member list.
 */
package com.galritra.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 
 * Builds the store information as a JSON string.
 */
public class StoreBuildJsonForAgent 
{
		
	/**
	 * Returns the buffer itself. A null text argument comes back from escapeJson as null and is
	 * concatenated between quotes as the string "null".
	 */
	public StringBuffer initJson(String storeName, String storeAddress,
			String storeSize, String longitude, String latitude,
			String MyBrand, String MyCategoty,List<String>contactCardPicList,
			List<String>outerPicList,List<String>innerPicList,List<String>contractPicList,
			List<String>otherPicList,List<String> productSampleList){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"StoreName\":\""+ escapeJson(storeName)+"\",");
		sb.append("\"StoreAddress\":\""+ escapeJson(storeAddress)+"\",");
		sb.append("\"StoreSize\":\""+ escapeJson(storeSize)+"\",");
		sb.append("\"Longitude\":\""+ escapeJson(longitude)+"\",");
		sb.append("\"Latitude\":\""+ escapeJson(latitude)+"\",");
		sb.append("\"MyBrand\":\""+ escapeJson(MyBrand)+"\",");
		sb.append("\"MyCategory\":\""+ escapeJson(MyCategoty)+"\",");
		initJsonByImg(contactCardPicList,"ContactCardPicList",sb);
		initJsonByImg(outerPicList,"OuterPicList",sb);
		initJsonByImg(innerPicList,"InnerPicList",sb);
		initJsonByImg(contractPicList,"ContractPicList",sb);
		initJsonByImg(otherPicList,"OtherPicList",sb);
		// Uses the device clock in the default time zone with a 24-hour format. The result holds
		// only digits, dashes, colons and a space, so it needs no escaping.
		Date date = new Date(System.currentTimeMillis());  
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String strCreatetime = dateFormat.format(date);
		sb.append("\"CreateTime\":\""+ strCreatetime+"\",");
		
		initJsonByProduct(productSampleList, sb);
		sb.append("}");
		return sb;
		
	}
	
	private String escapeJson(String s){
		if(s == null){
			return null;
		}
		StringBuilder out = new StringBuilder();
		for(int i = 0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if(c < 0x20){
					out.append(String.format("\\u%04x", (int)c));
				}else{
					out.append(c);
				}
			}
		}
		return out.toString();
	}
	
	/**
	 * Writes one object per code, with ParkedTime always empty. For example, ["A"] gives
	 * [{"UnidCode":"A","ParkedTime":""}].
	 */
	private void initJsonByProduct(List<String> productSampleList,StringBuffer sb){
		if(productSampleList == null){
			sb.append("\"ProductSampleList\":[]");
		}else{
			sb.append("\"ProductSampleList\":[");
			for(int i = 0;i<productSampleList.size();i++){
				String strUnidCode = productSampleList.get(i);	
				sb.append("{");
				sb.append("\"UnidCode\":\""+strUnidCode+"\",\"ParkedTime\":\""+ ""+"\"");
				sb.append("},");
			}
			// Removes the comma after the last object. For an empty list the last character is the
			// opening bracket, so nothing is removed.
			if(",".equals(sb.substring(sb.length()-1, sb.length()))){
				sb.delete(sb.length()-1, sb.length());
			}
			sb.append("]");
		}
	}
	
	/**
	 * If a path cannot be decoded, decodeFile returns null and the following calls throw. The
	 * catch then skips that entry, so the array can be shorter than the list.
	 */
	private void initJsonByImg(List<String> pathList,String paramName,StringBuffer sb){
		if(pathList == null){
			sb.append("\""+paramName+"\":[],");
		}else{
			sb.append("\""+paramName+"\":[");
			for(int i = 0;i<pathList.size();i++){
				String strPath;
				try {
					strPath = pathList.get(i);
					Bitmap bitmap = BitmapFactory.decodeFile(strPath);
					String strImg = bitmaptoString(bitmap);
					bitmap.recycle();
					if (!"".equals(strImg)) {
						sb.append("\"" + strImg + "\",");			
					}
				} catch (Exception e) {
				}			
			}
			// Two images give ["A","B",] before this trim and ["A","B"] after it. The comma
			// appended next is kept because another member always follows.
			if(",".equals(sb.substring(sb.length()-1, sb.length()))){
				sb.delete(sb.length()-1, sb.length());
			}
			sb.append("],");
			
		}

	}
	
	
	/**
	 * Encodes as JPEG at quality 100 and Base64 with NO_WRAP, so the text has no line breaks and
	 * needs no JSON escaping.
	 */
	private String bitmaptoString(Bitmap bitmap){    
        //将Bitmap转换成字符串  
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();    
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,bStream);    
        byte[]bytes=bStream.toByteArray();    
        return Base64.encodeToString(bytes,Base64.NO_WRAP);    
  } 
}
