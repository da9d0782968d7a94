/*
 * Loads one product's details in the background, then either refreshes a product thumbnail or
 * broadcasts the result. The three-argument form serves list rows: it tags the image view with the
 * product id and shows the room's cached image at once. When the fetched thumbnail differs, it
 * updates the stored room and the view. The two-argument form has no view, so it always ends in a
 * success or failure broadcast.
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
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.util.List;

import org.json.JSONObject;

public class GetProductDetailTask extends AsyncTask<Object, Object, GalriTraState> {

	private Context context;
	private String productId;
	private Room room;
	private AsyncImageView imageView;
	private ProductO2O productO2O;

	/**
	 * 获取产品信息
	 * @param context
	 * @param productId  产品ID
	 */
	public GetProductDetailTask(Context context, String productId) {
		this.productId = productId;
		this.context = context;
	}

	/**
	 * 获取产品信息
	 * @param context
	 * @param room  会话对象
	 * @param imageView 产品图片显示
	 */
	public GetProductDetailTask(Context context,Room room,AsyncImageView imageView){
		this.room=room;
		this.productId = room.productId;
		this.context = context;
		this.imageView=imageView;
		// The tag lets onPostExecute tell whether the view still shows this product before it
		// swaps in the fetched image.
		this.imageView.setTag(productId);
		if(!TextUtils.isEmpty(room.productImg)){
			imageView.setRemoteImageURL(room.productImg);
		}
	}


	@Override
	protected GalriTraState doInBackground(Object... arg0) {
		try {
			String resoult = GalriTraCommon.getGalriTraInfo().GetMyProductDetail(productId);

			if (!StringHelper.isNullOrEmpty(resoult)) {

				JSONObject object = new JSONObject(resoult);
				GalriTraState state = new GalriTraState(object.getJSONObject("state"));
				// A zero code without a data object returns null, so it is reported as a plain
				// failure. A non-zero code returns the state with productO2O left null.
				if (state.code == 0) {
					if (!object.has("data")) {
						return null;
					}
					JSONObject data = object.getJSONObject("data");
					productO2O = new ProductO2O(data.toString());
				}
				return state;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(GalriTraState galriTraState) {
		RoomTable roomTable = new RoomTable(
				DBHelper.getInstance(context).getWritableDatabase());
		if (galriTraState != null && galriTraState.code == 0 && imageView != null
				&& productO2O!=null && !StringHelper.isNullOrEmpty(productO2O.ThumbImg)) {

			Room temproom = this.room;
			if (temproom == null){
				List<Room> list = roomTable.query_by_product_ID(productO2O.ProductID);
				if (list != null && list.size() > 0)
					temproom = list.get(0);
			}

			// The stored image already matches the fetched one, so there is nothing to write or
			// reload.
			if(temproom!=null && !TextUtils.isEmpty(temproom.productImg)
					&& productO2O!=null && temproom.productImg.equals(productO2O.ThumbImg)){
				return;
			}

			if(temproom != null){
				temproom.productImg = productO2O.ThumbImg;
				roomTable.updata_productImg(temproom);
			}

			// Compares the tag by reference with the productId String set in the constructor.
			if (imageView.getTag() != null && imageView.getTag() == productId) {
				imageView.setRemoteImageURL(productO2O.ThumbImg);
			}
			if(!StringHelper.isNullOrEmpty(productO2O.ThumbImg)) {
					SaveReadLocalImg.saveBitmap(productO2O.ThumbImg);
			}
		} else {
			// Reached by every two-argument task, and by a three-argument task whose fetch failed
			// or returned an empty thumbnail. A successful fetch is broadcast with the product
			// attached.
			Intent intent = new Intent();
			if (galriTraState == null) {
				intent.setAction("CHATMAINPRODUCT_ACTIVITY_GET_PRODUCT_FAILD");
			} else if (galriTraState.code != 0) {
				intent.setAction("CHATMAINPRODUCT_ACTIVITY_GET_PRODUCT_FAILD");
				intent.putExtra("errorMsg", galriTraState.errorMsg);
			}else {
				intent.setAction("CHATMAINPRODUCT_ACTIVITY_GET_PRODUCT_SUCCESS");
				intent.putExtra("Product", productO2O);
			}
			context.sendBroadcast(intent);
		}
	}

}
