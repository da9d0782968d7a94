/*
 * Builds JSON request bodies by hand, one for a store visit report and one for visit details.
 * initJsonForStoreVisitInfo writes fixed fields and passes the image and voice arrays to helpers
 * that append into the same buffer; initJsonForVisitInfo does the same for a product array. The
 * image and voice helpers end with a trailing comma because more fields follow them; the product
 * helper does not, because its caller closes the objects right after it.
 */
package com.galritra.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RevisitShopBuildJsonForAgent {
	
	/**
	 * Text values pass through escapeJson, and the four coordinates are joined with commas into
	 * one Point string, such as 1,2,3,4. A null argument comes back from escapeJson as null and is
	 * written as the text null inside quotes.
	 */
	public StringBuffer initJsonForStoreVisitInfo(String userID, String storeID,
			String visitTime,List<String> imgListShopImg,Map<String,String> voiceMemoMap,
			String completeTime,String longitudeStartVisit,String latitudeStartVisit,String longitudeEndVisit,String latitudeEndVisit,String remarkInfo){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"UserID\":\""+escapeJson(userID)+"\","); 
		sb.append("\"StoreID\":\""+escapeJson(storeID)+"\","); 
		sb.append("\"VisitTime\":\""+escapeJson(visitTime)+"\",");
		initJsonByImg(imgListShopImg,"ImageList",sb);
		initJsonByVoice(voiceMemoMap,sb);
		sb.append("\"CompleteTime\":\""+escapeJson(completeTime)+"\",");
		sb.append("\"Point\":\""+ escapeJson(longitudeStartVisit+","+latitudeStartVisit+","+longitudeEndVisit+","+latitudeEndVisit)+"\",");
		sb.append("\"Remark\":\""+ escapeJson(remarkInfo)+"\"");
		sb.append("}");
		return sb;
	}
	
	/**
	 * Nests Currency and Amount under VisitContent.ReceInfo, then appends the ProductInfo array;
	 * the final two braces close VisitContent and the outer object.
	 */
	public StringBuffer initJsonForVisitInfo(String visitGoal,String moneyType,String moneyTotall
			,List<String> scanListGoodsInfo){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"VisitGoal\":\""+visitGoal+"\",");
		sb.append("\"VisitContent\":{\"ReceInfo\":{\"Currency\":\""+moneyType+"\",");
		sb.append("\"Amount\":\""+moneyTotall+"\"},");
		initJsonByProduct(scanListGoodsInfo,sb);
		sb.append("}}");
		return sb;
	}
	
	/**
	 * Writes only the map's keys, as a string array in the map's iteration order; a null map gives
	 * an empty array.
	 */
	private void initJsonByVoice(Map<String,String> voiceMemoMap, StringBuffer sb) {
		if(voiceMemoMap==null){
			sb.append("\"VideoList\":[]"+",");
		}else {
			sb.append("\"VideoList\":[");
			Set<String> keys = voiceMemoMap.keySet();
			for (String voiceMemoName : keys) {
				sb.append("\""+ voiceMemoName+"\"" + ",");
			}
			// Drops the comma after the last element. When nothing was appended, the last
			// character is the opening bracket, so nothing is removed and the result is [].
			if(",".equals(sb.substring(sb.length()-1, sb.length()))){
				sb.delete(sb.length()-1, sb.length());
			}
			sb.append("]"+",");
		}
		
	}

	//拼接产品数据
	private void initJsonByProduct(List<String> productScanList, StringBuffer sb){
		if(productScanList==null){
			sb.append("\"ProductInfo\":[]");
		}else {
			sb.append("\"ProductInfo\":[");
			for (int i = 0; i < productScanList.size(); i++) {
				String strUnidCode = productScanList.get(i);
				sb.append("{");
				sb.append("\"Sku\":\""+strUnidCode+"\"");
				sb.append("},");
			}
			if(",".equals(sb.substring(sb.length()-1, sb.length()))){
				sb.delete(sb.length()-1, sb.length());
			}
			sb.append("]");
		}
	}

	//拼接拍照数据
	private void initJsonByImg(List<String> pathList,String paramName,StringBuffer sb) {
		// Each path is decoded, compressed to JPEG at quality 100 and embedded as Base64 text. A
		// path whose decoding or encoding throws is skipped by the catch, and empty encodings are
		// not written.
		if(pathList==null){
			sb.append("\""+paramName+"\":[]"+",");
		}else {
			sb.append("\""+paramName+"\":["); 
			for (int i = 0; i < pathList.size(); i++) {
				try {
					String strPath = pathList.get(i);
					Bitmap  bitmap = BitmapFactory.decodeFile(strPath);
					String strImg = bitmaptoString(bitmap);
					// Recycling right after encoding frees the bitmap's pixel memory before the
					// next image is decoded.
					bitmap.recycle();
					if(!"".equals(strImg)){
						sb.append("\""+strImg+"\"" + ",");
					}
				} catch (Exception e) {
				}
			}
			if(",".equals(sb.substring(sb.length()-1, sb.length()))){
				sb.delete(sb.length()-1, sb.length());
			}
			sb.append("]"+",");
		}
	}
	//拼接base64数据
	private String bitmaptoString(Bitmap bitmap){
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();  
	    // NO_WRAP keeps the Base64 text on one line, so no line breaks end up inside the JSON
	    // string value.
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);  
	    return Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP);
	     
	}

	private String escapeJson(String s){
		if(s==null){
			return s;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if(c=='"' || c=='\\'){
				out.append('\\').append(c);
			}else if(c<0x20){
				out.append(String.format("\\u%04x", (int) c));
			}else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
