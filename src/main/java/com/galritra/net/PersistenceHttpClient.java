/*
 * Sends GET and form POST requests through a pooled Apache HttpClient and returns each response
 * body as a UTF-8 string. get and post build the request and hand it to fetchResponse.
 * fetchResponse loads the class-wide static cookie store into this client before executing and
 * snapshots the client's cookies back afterwards, so every instance shares one set of cookies.
 * Interceptors ask servers for gzip and inflate gzip bodies transparently. Statuses 200 through
 * 304 return the body; any other status throws HttpException carrying the code.
 */
package com.galritra.net;

import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient that is able to persistence cookie.
 * 
 */
public class PersistenceHttpClient {
	private static final String TAG = PersistenceHttpClient.class
			.getSimpleName();

	/**
	 * Built once in the constructor; its connection manager is thread-safe, so one instance can
	 * serve concurrent calls.
	 */
	private final DefaultHttpClient innerClient;
	/**
	 * Supplied by the caller and passed to every execute call, so state kept in the context
	 * persists across this client's requests.
	 */
	private final SyncBasicHttpContext httpCtx;

	private static final String ENCODING_GZIP = "gzip";
	private static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	/**
	 * Null until the first request completes; afterwards it is replaced by a fresh snapshot after
	 * each request, and it is read and written only under the PersistenceHttpClient.class lock.
	 */
	private static CookieStore COOKIE_STORE;

	public PersistenceHttpClient(SyncBasicHttpContext theHttpCtx) {
		HttpParams theHttpParams = new BasicHttpParams();

		HttpProtocolParams.setVersion(theHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(theHttpParams, "UTF-8");
		// With expect-continue on, POSTs send "Expect: 100-continue" and wait for the server
		// before sending the body.
		HttpProtocolParams.setUseExpectContinue(theHttpParams, true);

		// Set the specified user agent.
		HttpProtocolParams.setUserAgent(theHttpParams, "sumaibao_android");

		// Set the timeout in milliseconds for obtaining a connection from
		// the connection manager.
		ConnManagerParams.setTimeout(theHttpParams, 2000);

		// Set the connection timeout and the default socket timeout
		// (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setConnectionTimeout(theHttpParams, 10000);
		// With these settings a request can wait up to 2 s for a pooled connection, 10 s to
		// connect, and 20 s between received data.
		HttpConnectionParams.setSoTimeout(theHttpParams, 20000);

		// Register standard protocols.
		SchemeRegistry theSchemeRegistry = new SchemeRegistry();
		theSchemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		theSchemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// The thread-safe manager pools connections, so concurrent callers don't block each other
		// on a single connection.
		ClientConnectionManager connManager = new ThreadSafeClientConnManager(
				theHttpParams, theSchemeRegistry);

		innerClient = new DefaultHttpClient(connManager, theHttpParams);
		// The request interceptor adds the gzip Accept-Encoding header, and the response
		// interceptor unwraps gzip bodies before fetchResponse reads them.
		innerClient.addRequestInterceptor(new GZipHttpRequestInterceptor());
		innerClient.addResponseInterceptor(new GZipHttpResponseInterceptor());

		httpCtx = theHttpCtx;
	}

	/**
	 * Synchronize cookies to static field.
	 */
	private synchronized void syncCookies() {
		// COOKIE_STORE is static, so the method's instance lock alone would not exclude other
		// instances; the class lock serialises all of them.
		synchronized (PersistenceHttpClient.class) {
		// A new store is built each time, so cookies the client has dropped also disappear from
		// the shared snapshot.
		COOKIE_STORE = new BasicCookieStore();
		List<Cookie> theCookieList = innerClient.getCookieStore().getCookies();

		if (theCookieList != null) {
			for (Cookie aCookie : theCookieList) {
				// Only name, value, comment, domain, expiry, path and version are carried into the
				// copy.
				BasicClientCookie newCookie = new BasicClientCookie(aCookie
						.getName(), aCookie.getValue());
				newCookie.setComment(aCookie.getComment());
				newCookie.setDomain(aCookie.getDomain());
				newCookie.setExpiryDate(aCookie.getExpiryDate());
				newCookie.setPath(aCookie.getPath());
				newCookie.setVersion(aCookie.getVersion());

				COOKIE_STORE.addCookie(newCookie);
			}
		}
		}
	}

	/**
	 * Restore cookie to Http client.
	 */
	private synchronized void restoreCookies() {
		synchronized (PersistenceHttpClient.class) {
		// Before any request has synced, the client keeps whatever cookies it already holds.
		if (COOKIE_STORE != null) {
			List<Cookie> theCookieList = COOKIE_STORE.getCookies();
			if (theCookieList != null) {
				// Clearing first leaves the client holding exactly the shared set rather than a
				// merge of the two.
				innerClient.getCookieStore().clear();
				for (Cookie aCookie : theCookieList) {
					BasicClientCookie newCookie = new BasicClientCookie(aCookie
							.getName(), aCookie.getValue());
					newCookie.setComment(aCookie.getComment());
					newCookie.setDomain(aCookie.getDomain());
					newCookie.setExpiryDate(aCookie.getExpiryDate());
					newCookie.setPath(aCookie.getPath());
					newCookie.setVersion(aCookie.getVersion());

					innerClient.getCookieStore().addCookie(newCookie);
				}
			}
		}
		}
	}

	/**
	 * Do the post request and return server response.
	 * 
	 * @param url
	 * @param postData
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 */
	public String post(String url, List<? extends NameValuePair> postData)
			throws IOException, HttpException {
		HttpPost request = new HttpPost(url);

		LogHelper.d(TAG, "post to '" + url + "'");
		// postData must be non-null, since it is iterated here before the entity is built; each
		// item's toString is logged followed by "&".
		StringBuilder content = new StringBuilder();
		for (NameValuePair item : postData) {
			content.append(item.toString());
			content.append("&");
		}
		LogHelper.d(TAG, content.toString());

		// Set the post data and execute.
		try {
			// The pairs are form-urlencoded in UTF-8; an UnsupportedEncodingException is rethrown
			// as HttpException.
			request.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(
					"Exception when Checking login name exists", e);
		}
		return fetchResponse(request);
	}

	/**
	 * Do the get request and return server response.
	 * 
	 * @param url
	 * @param requestData
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 */
	public String get(String url, List<? extends NameValuePair> requestData)
			throws IOException, HttpException {
		if (requestData != null && requestData.size() > 0) {
			for (NameValuePair pair : requestData) {
				url = url + (url.indexOf("?") == -1 ? "?" : "&");

				// Only values are URL-encoded; names are appended as given.
				String s = (StringHelper.isNullOrEmpty(pair.getValue())) ? ""
						: URLEncoder.encode(pair.getValue(), "UTF-8");
				url = url + pair.getName() + "=" + s;
			}
		}
		HttpGet request = new HttpGet(url);
		return fetchResponse(request);
	}

	/**
	 * Actually do the http request.
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 */
	private String fetchResponse(final HttpUriRequest request)
			throws IOException, HttpException {
		// Restore the cookie before doing the request.
		restoreCookies();

		// A null response is checked below and turned into an HttpException.
		HttpResponse theResponse = innerClient.execute(request, httpCtx);

		if (theResponse == null) {
			throw new HttpException("The response is null.");
		}

		// The status is read before syncing so cookies from error responses are still captured.
		int statusCode = theResponse.getStatusLine().getStatusCode();

		// Sync the cookie after doing the request.
		syncCookies();

		// Success covers 200 to 304 inclusive; for example, 304 takes this branch and 404 takes
		// the throwing branch.
		if (statusCode >= 200 && statusCode < 305) {
			// Retrieve the response, using the correct encode.
			try {
				// A charset declared by the response overrides the UTF-8 default. By now the gzip
				// interceptor has already wrapped the entity, so this reads inflated text.
				String str = EntityUtils.toString(theResponse.getEntity(),
						"UTF-8");
				LogHelper.d(TAG, "Server response: " + str);
				return str;
			} catch (ParseException e) {
				throw new HttpException("Exception when reading response.", e);
			}
		} else {
			// Server return error status code.
			if (theResponse.getEntity() != null) {
				// The body is consumed so the connection returns to the pool before the exception
				// is thrown.
				theResponse.getEntity().consumeContent();
			}
			throw new HttpException("The server returns error status code: "
					+ statusCode, String.valueOf(statusCode));
		}
	}

	
	/**
	 * Wraps the entity in InflatingEntity when any element of its Content-Encoding header is gzip;
	 * entities without that header pass through untouched.
	 */
	private static class GZipHttpResponseInterceptor implements
			HttpResponseInterceptor {
		@Override
		public void process(HttpResponse response, HttpContext context)
				throws org.apache.http.HttpException, IOException {
			HttpEntity entity = response.getEntity();
			Header encoding = entity == null ? null : entity.getContentEncoding();
			if (encoding != null) {
				for (HeaderElement el : encoding.getElements()) {
					if (el.getName().equalsIgnoreCase(ENCODING_GZIP)) {
						response
								.setEntity(new InflatingEntity(response
										.getEntity()));
					}
				}
			}
		}
	}

	private static class GZipHttpRequestInterceptor implements
			HttpRequestInterceptor {
		@Override
		public void process(HttpRequest request, HttpContext context)
				throws org.apache.http.HttpException, IOException {
			// An Accept-Encoding header already set by the caller is left as it is.
			if (!request.containsHeader(HTTP_HEADER_ACCEPT_ENCODING)) {
				request.addHeader(HTTP_HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
			}
		}
	}

	private static class InflatingEntity extends HttpEntityWrapper {

		public InflatingEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public long getContentLength() {
			// Returns -1 (unknown) because the wrapped entity's length counts compressed bytes,
			// not the inflated output.
			return -1;
		}

		@Override
		public InputStream getContent() throws IOException {
			// Each call wraps a fresh stream from the wrapped entity.
			return new GZIPInputStream(wrappedEntity.getContent());
		}
	}
}
