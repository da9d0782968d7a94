/*
 * Downloads a reply body to a local path through a temporary file and hands the outcome to an
 * AjaxCallBack. doInBackground does the network and file work and records any failure cause in two
 * fields. onPostExecute reads those fields afterwards to choose onSuccess or onFailure.
 */
package com.galritra.global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Downloads a voice message: executeOnExecutor(executor, request, localPath) runs the request and
 * writes the reply body to localPath; the callback then gets the file, or the failure.
 */
public class VoiceTask<T> extends AsyncTask<Object, Object, Object> {

	private final AbstractHttpClient client;
	private final HttpContext context;
	private final AjaxCallBack<T> callback;
	private Throwable failure;
	private String failureMsg;

	public VoiceTask(AbstractHttpClient client, HttpContext context, AjaxCallBack<T> callback) {
		this.client = client;
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be an HttpUriRequest and params[1] the target path as a String, or these
		// casts throw.
		HttpUriRequest request = (HttpUriRequest) params[0];
		String target = (String) params[1];
		File file = new File(target);
		// The body goes to target + ".tmp" first, so the target path only ever receives a complete
		// file, by rename.
		File temp = new File(target + ".tmp");
		try {
			HttpResponse response = client.execute(request, context);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// A reply other than 200, or one without a body, counts as failure with the message
			// "status N" and no Throwable; any body is consumed first.
			if (status != 200 || entity == null) {
				if (entity != null) {
					entity.consumeContent();
				}
				failureMsg = "status " + status;
				return null;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// An older file at the target is removed so the rename can put the new one in its
			// place.
			if (file.exists()) {
				file.delete();
			}
			if (!temp.renameTo(file)) {
				failureMsg = "cannot write " + target;
				return null;
			}
			return file;
		} catch (IOException e) {
			failure = e;
			failureMsg = e.getMessage();
			// A partly written temporary file is removed after a read or write error.
			temp.delete();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (callback == null) {
			return;
		}
		if (result != null) {
			// The result is the downloaded File, so T must be a type a File can be cast to.
			callback.onSuccess((T) result);
		} else {
			// failure is null for a bad status or a failed rename; then only failureMsg says what
			// went wrong.
			callback.onFailure(failure, failureMsg);
		}
	}
}
