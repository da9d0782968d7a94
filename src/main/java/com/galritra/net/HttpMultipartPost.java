package com.galritra.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.util.StringHelper;

import org.json.JSONObject;

/**
 * Uploads one file to the server with a progress dialog (as HttpMultipartPostImages does); the
 * address of the stored file is left in Url, and the handler gets 2201 on success, 2200 on failure.
 */
public class HttpMultipartPost extends HttpMultipartPostImages {

	public HttpMultipartPost(Context context, String filePath, Handler handler) {
		super(context, handler, filePath);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("HttpMultipartPost", "result=" + result);
		pd.dismiss();
		try {
			if (result != null) {
				Url = new JSONObject(result).getJSONObject("data").getString("doResult");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (StringHelper.isNullOrEmpty(Url)) {
			StringsApp.getInstance().showToast(R.string.update_file_faild);
			handler.sendEmptyMessage(2200);
		} else {
			handler.sendEmptyMessage(2201);
		}
	}
}
