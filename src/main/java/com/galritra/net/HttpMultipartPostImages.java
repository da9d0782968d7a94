/*
 * Uploads the given files in one multipart POST while showing a horizontal progress dialog.
 * onPreExecute shows the dialog. doInBackground adds one part per file, records the total length,
 * sends the request and turns bytes transferred into percent updates. onPostExecute reads
 * data.doResult from the JSON reply into the public Url field, shows a failure toast when there is
 * no usable result, and always sends message 2201. A handler receiving that message can then read
 * Url.
 */
package com.galritra.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.global.AsyncTask;
import com.galritra.util.StringHelper;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpMultipartPostImages extends AsyncTask<String, Integer, String> {
	protected ProgressDialog pd;
	private Context context;
	/**
	 * The progress callback divides by this value. It is assigned before execute starts writing
	 * the entity.
	 */
	private long totalSize;
	private String[] filePaths;
	public Handler handler;
	public String Url = "";

	public HttpMultipartPostImages(Context context, Handler handler, String... filePaths) {
		this.context = context;
		this.filePaths = filePaths;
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
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();

		HttpPost httpPost = new HttpPost("http://oc.market.example/Service/UploadMultipleFiles");
		try {
			CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// The fraction is computed in float, scaled by 100 and truncated; for example,
					// 512 of 2048 bytes gives 25.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});

			// Parts are numbered from 1 in the order the paths were given; three paths give
			// FileInfo1, FileInfo2 and FileInfo3.
			int i = 1;
			for (String path : filePaths) {
				entity.addPart("FileInfo" + i++, new FileBody(new File(path)));
			}
			// The length is measured after every part is added, so it covers all the files.
			totalSize = entity.getContentLength();
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost, httpContext);
			responseString = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseString;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress((int) (progress[0]));
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("result", "result=" + result);
		pd.dismiss();
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				// getJSONObject and getString throw when data or doResult is missing, and the
				// catch below shows the same failure toast.
				JSONObject dataJSON = json.getJSONObject("data");
				Url = dataJSON.getString("doResult");
				if (StringHelper.isNullOrEmpty(Url)) {
					StringsApp.getInstance().showToast(R.string.update_file_faild);
				}
			} else {
				StringsApp.getInstance().showToast(R.string.update_file_faild);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringsApp.getInstance().showToast(R.string.update_file_faild);
		}
		// Sent after every outcome, success or failure.
		handler.sendEmptyMessage(2201);
		pd.dismiss();
	}

	@Override
	protected void onCancelled() {
		System.out.println("cancle");
	}
}
