/*
 * Builds the JSON text of a store record by appending strings rather than using a JSON library.
 * initJson writes the store fields, one array per picture category, a CreateTime stamp and finally
 * the product sample array, and passes one shared StringBuffer through the helpers. Each picture
 * entry is either an http URL kept as text or a local file re-encoded as Base64 JPEG.
 */
package com.galritra.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyShopStoreBuildJsonForAgent {

	public MyShopStoreBuildJsonForAgent() { }
	
	public StringBuffer initJson(String storeName, String storeID, String storeAddress,
			String storeSize, String longitude, String latitude, String MyBrand,
			String MyCategoty, List<String> contactCardPicList, List<String> outerPicList,
			List<String> innerPicList, List<String> contractPicList, List<String> otherPicList,
			List<String> productSampleList) 
	{
		StringBuffer sb = new StringBuffer();
		
		// 先把门店基本信息写入
		sb.append("{");
		sb.append("\"StoreName\":\"" + storeName + "\",");
		sb.append("\"StoreID\":\"" + storeID + "\",");
		sb.append("\"StoreAddress\":\"" + storeAddress + "\",");
		sb.append("\"StoreSize\":\"" + storeSize + "\",");
		sb.append("\"Longitude\":\"" + longitude + "\",");
		sb.append("\"Latitude\":\"" + latitude + "\",");
		sb.append("\"MyBrand\":\"" + MyBrand + "\",");
		sb.append("\"MyCategory\":\"" + MyCategoty + "\",");
		
		// 再把各种照片写入
		initJsonByImg(contactCardPicList, "ContactCardPicList", sb);
		initJsonByImg(outerPicList, "OuterPicList", sb);
		initJsonByImg(innerPicList, "InnerPicList", sb);
		initJsonByImg(contractPicList, "ContractPicList", sb);
		initJsonByImg(otherPicList, "OtherPicList", sb);
		// 把时间写入
		
		Date date = new Date(System.currentTimeMillis());
		// CreateTime uses the device clock in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strCreatetime = dateFormat.format(date);
		sb.append("\"CreateTime\":\"" + strCreatetime + "\",");
		initJsonByProduct(productSampleList, sb);
		sb.append("}");
		return sb;
	}

	private void initJsonByProduct(List<String> productSampleList, StringBuffer sb) {
		if(productSampleList == null) {
			sb.append("\"ProductSampleList\":[]");
		} else {
			sb.append("\"ProductSampleList\":[");
			for(int i = 0; i < productSampleList.size(); i ++) {
				String strUnidCode = productSampleList.get(i);
				sb.append("{");
				// ParkedTime is always written as an empty string.
				sb.append("\"UnidCode\":\"" + strUnidCode + "\",\"ParkedTime\":\"" + "\"");
				sb.append("},");
			}
			// Drops the comma after the last item. With an empty list the last character is '['
			// and nothing is removed.
			if(",".equals(sb.substring(sb.length() - 1, sb.length()))) {
				sb.delete(sb.length() - 1, sb.length());
			}
			sb.append("]");
		}
	}

	/**
	 * 把商品、名片等照片对象转为json
	 * @param pathList 照片路径列表
	 * @param paramName Json中的字段名
	 */
	private void initJsonByImg(List<String> pathList, String paramName, StringBuffer sb) {
		if(pathList == null) {
			sb.append("\"" + paramName + "\":[],");
		} else {
			sb.append("\"" + paramName + "\":[");
			for(int i = 0; i < pathList.size(); i ++) {
				try {
					String strPath = pathList.get(i);
					if(strPath.startsWith("http")) {
						sb.append("\"" + strPath + "\",");
					} else {
						// If the file cannot be decoded, decodeFile returns null and the next call
						// throws. The catch then skips that picture without writing anything.
						Bitmap bitmap = BitmapFactory.decodeFile(strPath);
						String strImg = bitmaptoString(bitmap);
						// Recycling must follow encoding, because it frees the pixels that the
						// compress call reads.
						bitmap.recycle();
						if(!"".equals(strImg)) {
							sb.append("\"" + strImg + "\",");
						}
					}
				} catch (Exception e) { }
			}
			if(",".equals(sb.substring(sb.length() - 1, sb.length()))) {
				sb.delete(sb.length() - 1, sb.length());
			}
			sb.append("],");
		}
	}

	private String bitmaptoString(Bitmap bitmap) {

		// 将Bitmap转换成字符串
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail and gives the largest Base64 text.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
