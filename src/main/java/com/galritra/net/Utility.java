/*
 * Sends one request per openUrl call, using a fresh Apache client that is shut down afterwards. A
 * GET puts the parameters in the query through encodeUrl. A POST is multipart when hasFile finds a
 * value naming an existing absolute file; otherwise it is a UTF-8 url-encoded form. A multipart
 * body is wrapped in ProgressEntity, which counts bytes with
 * CustomMultipartEntity.CountingOutputStream and reports whole percentages to an
 * UpdataProgressListener.
 */
package com.galritra.net;

import android.content.Context;
import android.text.TextUtils;

import com.galritra.ilistener.UpdataProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends the GalriTraInfo requests: a GET with the parameters in the query, or a POST of an
 * url-encoded form; when a parameter names a local file, the POST is multipart and the file is
 * sent as that part.
 */
public class Utility {

	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";

	private static final int SET_CONNECTION_TIMEOUT = 30000;
	private static final int SET_SOCKET_TIMEOUT = 60000;

	public static String openUrl(String url, String method, GalriTraParameters params)
			throws GalriTraException {
		return openUrl(url, method, params, null);
	}

	/**
	 * @return the reply body as text
	 * @throws GalriTraException on a network failure or a reply status other than 200
	 */
	public static String openUrl(String url, String method, GalriTraParameters params,
			final UpdataProgressListener listener) throws GalriTraException {
		// Each call gets its own client, and the finally block shuts down its connection manager,
		// so the client is never reused.
		DefaultHttpClient client = getHttpClient(null);
		HttpUriRequest request;
		try {
			if (HTTPMETHOD_GET.equalsIgnoreCase(method)) {
				String query = encodeUrl(params);
				if (!TextUtils.isEmpty(query)) {
					// Appends with "&" when the URL already has a query: "a?x=1" plus "k=v" gives
					// "a?x=1&k=v", and "a" gives "a?k=v".
					url = url + (url.contains("?") ? "&" : "?") + query;
				}
				request = new HttpGet(url);
			} else {
				HttpPost post = new HttpPost(url);
				// Null params give false here, so the POST is an empty url-encoded form.
				if (hasFile(params)) {
					// No listener is passed here because ProgressEntity does the counting.
					final CustomMultipartEntity entity = new CustomMultipartEntity(null);
					for (int i = 0; i < params.size(); i++) {
						String value = params.getValue(i);
						// Any value that is an existing absolute file path is uploaded as a file
						// part, even when it was meant as plain text.
						if (isLocalFile(value)) {
							entity.addPart(params.getKey(i), new FileBody(new File(value)));
						} else {
							// A null value is sent as an empty text part.
							entity.addPart(params.getKey(i), new StringBody(value == null ? "" : value,
									Charset.forName(HTTP.UTF_8)));
						}
					}
					post.setEntity(new ProgressEntity(entity, listener));
				} else {
					List<NameValuePair> form = new ArrayList<NameValuePair>();
					if (params != null) {
						for (int i = 0; i < params.size(); i++) {
							String value = params.getValue(i);
							form.add(new BasicNameValuePair(params.getKey(i), value == null ? "" : value));
						}
					}
					post.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
				}
				request = post;
			}
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so the server's error text goes into the
			// exception.
			String result = entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8);
			// Any status other than 200 throws, including other 2xx codes.
			if (statusCode != 200) {
				throw new GalriTraException(result, statusCode);
			}
			return result;
		} catch (IOException e) {
			// Network and protocol errors are IOExceptions here, and each is wrapped in a
			// GalriTraException.
			throw new GalriTraException(e);
		} finally {
			// Runs on success and on every exception, releasing the connections of this call's
			// client.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * A client with the connection and read time-outs of the app, for http and https.
	 */
	public static DefaultHttpClient getHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SET_SOCKET_TIMEOUT);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * Keys and values are URL-encoded as UTF-8 and a null value becomes empty; for example key "q"
	 * with value "a b" gives "q=a+b". Null or empty params give "".
	 */
	public static String encodeUrl(GalriTraParameters params) {
		if (params == null || params.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < params.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				String value = params.getValue(i);
				sb.append(URLEncoder.encode(params.getKey(i), HTTP.UTF_8)).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, HTTP.UTF_8));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not reached.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static boolean hasFile(GalriTraParameters params) {
		if (params == null) {
			return false;
		}
		for (int i = 0; i < params.size(); i++) {
			if (isLocalFile(params.getValue(i))) {
				return true;
			}
		}
		return false;
	}

	/** A value names a local file when it is an absolute path of an existing file. */
	private static boolean isLocalFile(String value) {
		// The leading "/" rules out relative names and web addresses, and isFile then rules out
		// directories and missing paths.
		if (TextUtils.isEmpty(value) || !value.startsWith("/")) {
			return false;
		}
		return new File(value).isFile();
	}

	/**
	 * Passes the multipart body on and reports the percentage written to the listener.
	 */
	private static class ProgressEntity extends org.apache.http.entity.HttpEntityWrapper {

		private final UpdataProgressListener listener;

		ProgressEntity(CustomMultipartEntity entity, UpdataProgressListener listener) {
			super(entity);
			this.listener = listener;
		}

		@Override
		public void writeTo(java.io.OutputStream outstream) throws IOException {
			// Without a listener the body is written as is, with no counting.
			if (listener == null) {
				super.writeTo(outstream);
				return;
			}
			// A length of zero or less (unknown) makes the callback below report nothing.
			final long total = getContentLength();
			wrappedEntity.writeTo(new CustomMultipartEntity.CountingOutputStream(outstream,
					new CustomMultipartEntity.ProgressListener() {
						// Starting at -1 makes the first write always report, even at 0%.
						int last = -1;

						@Override
						public void transferred(long num) {
							if (total <= 0) {
								return;
							}
							// For example, with a total of 2000, a running count of 1500 gives 75.
							// Computing in long keeps num * 100 from overflowing int on large
							// files.
							int percent = (int) (num * 100 / total);
							// The count only grows, so the percentage only rises and the listener
							// is called at most 101 times (0 to 100), however many chunks are
							// written.
							if (percent != last) {
								last = percent;
								listener.getProgress(percent);
							}
						}
					}));
		}
	}
}
