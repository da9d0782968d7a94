package com.galritra.net;

import static com.galritra.support.AppTestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galritra.AppTestRunner;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Hosts;
import com.galritra.entity.LoginResult;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The network layer the jobs rest on: Utility.openUrl (form, multipart, GET, error status),
 * GalriTraInfo's login reply and UserToken echo, and RestAPI following GalriTraInfo's host.
 */
@RunWith(AppTestRunner.class)
public class NetRulesTest {

	/** A local server that keeps the last request and answers with the given status and body. */
	private HttpServer server;
	private volatile String method, path, query, contentType, body;
	private volatile int status = 200;
	private volatile String reply = "";

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::record);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
		backend();
	}

	private void record(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		query = ex.getRequestURI().getRawQuery();
		contentType = ex.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		InputStream is = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) {
			in.write(buf, 0, n);
		}
		body = new String(in.toByteArray(), StandardCharsets.UTF_8);
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void openUrlSendsFormsFilesAndQueriesAndReturnsTheReply() throws Exception {
		File file = File.createTempFile("avatar", ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
		fos.close();
		final int[] progress = { -1 };

		// a parameter naming a local file makes the POST multipart, the file sent as that part
		reply = "{\"state\":{\"code\":0}}";
		GalriTraParameters params = new GalriTraParameters();
		params.add("uid", "501001");
		params.add("f_upload", file.getAbsolutePath());
		String result = Utility.openUrl(url() + "Service/UploadMultipleFiles", "POST", params,
				p -> progress[0] = p);
		assertEquals(reply, result);
		assertEquals("POST", method);
		assertTrue(contentType, contentType.startsWith("multipart/form-data"));
		assertTrue(body, body.contains("name=\"uid\"") && body.contains("501001"));
		assertTrue(body, body.contains("name=\"f_upload\"; filename=\"" + file.getName() + "\""));
		assertTrue(body, body.contains("JPEGDATA"));
		assertEquals(100, progress[0]);

		// without a file: an url-encoded form, in UTF-8
		params = new GalriTraParameters();
		params.add("action", "login");
		params.add("username", "张三 & co");
		Utility.openUrl(url() + "dinodirect/user/Index/action", "POST", params);
		assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
		assertEquals("action=login&username=%E5%BC%A0%E4%B8%89+%26+co", body);

		// GET carries the parameters in the query, added to the one the url has
		Utility.openUrl(url() + "Service/GetHost?a=1", "GET", params);
		assertEquals("GET", method);
		assertEquals("a=1&action=login&username=%E5%BC%A0%E4%B8%89+%26+co", query);

		// a status other than 200 is an error carrying the status and the reply
		status = 500;
		reply = "boom";
		try {
			Utility.openUrl(url() + "x", "POST", params);
			fail("500 accepted");
		} catch (GalriTraException e) {
			assertEquals(500, e.getStatusCode());
			assertEquals("boom", e.getMessage());
		}
	}

	@Test
	public void loginReplyIsParsedAndItsTokenIsSentWithLaterCalls() throws Exception {
		backend();
		GalriTraInfo info = GalriTraCommon.getGalriTraInfo();
		LoginResult wrong = info.getLogin("alice", "nope");
		assertEquals(1, wrong.mState.code);
		assertEquals("Wrong user name or password", wrong.mState.errorMsg);

		LoginResult ok = info.getLogin("alice", "alice123");
		assertEquals(0, ok.mState.code);
		assertEquals("1001", ok.mLogin.userID);
		assertEquals("501001", ok.mLogin.uid);
		// the reply's UserToken is kept for the user (the stand-in issues a new UUID at each login)
		String token = GalritraCenter.getInstance().sharedHelper.getMultiString("1001", "usertoken");
		assertEquals(36, token.length());

		// signed in as GetLogin does: every later GalriTraInfo call carries the stored token
		GalriTraCommon.saveLoginResult(RuntimeEnvironment.getApplication(), ok.mLogin);
		info.setHost_ip(url());
		reply = "garbage before the object {\"state\":{\"code\":0,\"errorMsg\":\"\"},\"data\":{\"userID\":\"1002\",\"uid\":\"501002\"}}";
		LoginResult bob = info.getUserInfo("501002");
		assertEquals("/dinodirect/user/Index/action", path);
		assertTrue(body, body.contains("UserToken=" + token));
		assertEquals("501002", bob.mLogin.uid);
	}

	@Test
	public void retrofitCallsGoToTheHostSetLater() {
		RestAPI api = RestAPI.getInstance();
		GalriTraCommon.getGalriTraInfo().setHost_ip(url());
		reply = "{\"state\":{\"code\":0,\"errorMsg\":\"\"},\"data\":[{\"o2oHost\":\"http://h.example\"}]}";
		ResponseData<List<Hosts>> hosts = api.galriTraService().GetUrlList().toBlocking().first();
		assertEquals("/Common/GetUrlList", path);
		assertEquals(0, hosts.state.code);
		assertEquals("http://h.example", hosts.data.get(0).o2oHost);

		// and back to the stand-in
		backend();
		hosts = api.galriTraService().GetUrlList().toBlocking().first();
		assertEquals(backend().baseUrl(), hosts.data.get(0).o2oHost + "/");
	}
}
