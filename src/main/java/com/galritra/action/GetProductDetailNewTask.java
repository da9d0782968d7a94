/*
 * Fetches one room's product detail off the main thread and uses it to refresh the room's stored
 * thumbnail. The constructor tags the image view with the product id and shows any image the room
 * already has. doInBackground calls the product-detail service and parses its state and data.
 * onPostExecute, back on the UI thread, either saves and shows a new thumbnail or broadcasts a
 * success or failure intent.
 */
package com.galritra.action;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.ProductO2O;
import com.galritra.entity.Room;
import com.galritra.global.GalriTraCommon;
import org.json.JSONObject;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

public class GetProductDetailNewTask extends AsyncTask<Object, Object, GalriTraState>{
	private ProductO2O productO2O;
	private String productId;
	private Context context;
	private Room room;
	private AsyncImageView imageView;
	
	public GetProductDetailNewTask(Context context,Room room ,AsyncImageView imageView){
		this.room = room;
		this.productId = room.productId;
		this.context = context;
		this.imageView = imageView;
		// The tag records which product this view was last asked to show, and onPostExecute checks
		// it before swapping the image.
		this.imageView.setTag(productId);
		if(!TextUtils.isEmpty(room.productImg)){
			imageView.setRemoteImageURL(room.productImg);
		}
	}
	
	@Override
	protected GalriTraState doInBackground(Object... params) {
		try{
			String resoult = GalriTraCommon.getGalriTraInfo().GetMyProductDetail(productId);
			if(!StringHelper.isNullOrEmpty(resoult)){
				JSONObject object = new JSONObject(resoult);
				GalriTraState state = new GalriTraState(object.getJSONObject("state"));
				// Code 0 means success, and only then is the data object parsed; a missing data
				// key returns null, so onPostExecute broadcasts a failure.
				if(state.code == 0){
					if(!object.has("data")) return null;
					JSONObject data = object.getJSONObject("data");
					productO2O = new ProductO2O(data.toString());
				}
				return state;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(GalriTraState galriTraState) {
		RoomTable roomTable = new RoomTable(DBHelper.getInstance(context).getWritableDatabase());
		// Nothing happens when the room already holds the same thumbnail that was fetched;
		// otherwise the image is updated or an intent is broadcast.
		if(room == null || TextUtils.isEmpty(room.productImg) || productO2O == null || !room.productImg.equals(productO2O.ThumbImg)){
			if(galriTraState != null && galriTraState.code == 0 && imageView != null &&(productO2O) != null && !StringHelper.isNullOrEmpty(productO2O.ThumbImg)){
				if(room != null){
					room.productImg = productO2O.ThumbImg;
				}
				// Persists the new thumbnail URL so the next constructor call can show it right
				// away.
				roomTable.updata_productImg(room);
				
				if(imageView.getTag() != null && imageView.getTag()==productId){
					imageView.setRemoteImageURL(productO2O.ThumbImg);
				}
			}else{
				Intent intent = new Intent();
				if(galriTraState == null){
					intent.setAction("CHATMAINPRODUCT_ACTIVITY_GET_PRODUCT_FAILD");
				}else if(galriTraState.code != 0){
					intent.setAction("CHATMAINPRODUCT_ACTIVITY_GET_PRODUCT_FAILD");
					intent.putExtra("errorMsg", galriTraState.errorMsg);
				}else{
					// Reached on code 0 when the fetched product has no thumbnail, so the product
					// itself is sent to listeners.
					intent.setAction("CHATMAINPRODUCT_ACTIVITY_GET_PRODUCT_SUCCESS");
					intent.putExtra("Product", productO2O);
				}
				context.sendBroadcast(intent);
			}
		}
	}
}
