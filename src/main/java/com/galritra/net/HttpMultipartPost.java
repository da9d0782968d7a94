package com.galritra.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Uploads one file to the server with a progress dialog; the address of the stored file is left
 * in Url, and the handler gets 2201 on success, 2200 on failure.
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private ProgressDialog pd;
	private Context context;
	private long totalSize;
	private String filePath;
	private Handler handler;
	public String Url = "";

	public HttpMultipartPost(Context context, String filePath, Handler handler) {
		this.context = context;
		this.filePath = filePath;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getString(R.string.update_file));
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String responseString = null;
		HttpClient httpClient = Utility.getHttpClient(context);
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(GalriTraCommon.getGalriTraInfo().getHost_ip() + "Service/UploadMultipleFiles");
		try {
			CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					if (totalSize > 0) {
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				}
			});
			entity.addPart("FileInfo1", new FileBody(new File(filePath)));
			totalSize = entity.getContentLength();
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			responseString = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return responseString;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("HttpMultipartPost", "result=" + result);
		pd.dismiss();
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				Url = json.getJSONObject("data").getString("doResult");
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
