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
		
	public StringBuffer initJson(String storeName, String storeAddress,
			String storeSize, String longitude, String latitude,
			String MyBrand, String MyCategoty,List<String>contactCardPicList,
			List<String>outerPicList,List<String>innerPicList,List<String>contractPicList,
			List<String>otherPicList,List<String> productSampleList){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"StoreName\":\""+ storeName+"\",");
		sb.append("\"StoreAddress\":\""+ storeAddress+"\",");
		sb.append("\"StoreSize\":\""+ storeSize+"\",");
		sb.append("\"Longitude\":\""+ longitude+"\",");
		sb.append("\"Latitude\":\""+ latitude+"\",");
		sb.append("\"MyBrand\":\""+ MyBrand+"\",");
		sb.append("\"MyCategory\":\""+ MyCategoty+"\",");
		initJsonByImg(contactCardPicList,"ContactCardPicList",sb);
		initJsonByImg(outerPicList,"OuterPicList",sb);
		initJsonByImg(innerPicList,"InnerPicList",sb);
		initJsonByImg(contractPicList,"ContractPicList",sb);
		initJsonByImg(otherPicList,"OtherPicList",sb);
		Date date = new Date(System.currentTimeMillis());  
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String strCreatetime = dateFormat.format(date);
		sb.append("\"CreateTime\":\""+ strCreatetime+"\",");
		
		initJsonByProduct(productSampleList, sb);
		sb.append("}");
		return sb;
		
	}
	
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
			if(",".equals(sb.substring(sb.length()-1, sb.length()))){
				sb.delete(sb.length()-1, sb.length());
			}
			sb.append("]");
		}
	}
	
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
			if(",".equals(sb.substring(sb.length()-1, sb.length()))){
				sb.delete(sb.length()-1, sb.length());
			}
			sb.append("],");
			
		}

	}
	
	
	private String bitmaptoString(Bitmap bitmap){    
        //将Bitmap转换成字符串  
        String string=null;    
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();    
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,bStream);    
        byte[]bytes=bStream.toByteArray();    
        string=Base64.encodeToString(bytes,Base64.DEFAULT);    
        return string;    
  } 
}
