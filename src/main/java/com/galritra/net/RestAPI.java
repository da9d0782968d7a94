/*
 * Keeps one shared RestAPI whose three Retrofit services use a single OkHttpClient. The
 * constructor builds the services on the current host and registers for host changes. onChange
 * rebuilds all three on the new root. A service a caller keeps still points at the old host, so
 * callers should fetch it through the getter each time.
 */
package com.galritra.net;

import com.galritra.global.GalriTraCommon;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit services of the app. Their base is the server root of GalriTraInfo
 * (GalriTraCommon.getGalriTraInfo().getHost_ip()); when that host changes (setHost_ip), the
 * services are built again on the new root.
 */
public class RestAPI implements GalriTraInfo.OnHostChangListener {

	private static RestAPI instance;

	private final OkHttpClient client;
	private GalriTraService galriTraService;
	private OrderService orderService;
	private UploadFileService uploadFileService;

	private RestAPI() {
		// The client is made once, so every rebuild keeps these timeouts and the same connection
		// pool.
		client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.build();
		GalriTraInfo info = GalriTraCommon.getGalriTraInfo();
		build(info.getHost_ip());
		// Registration comes after the first build, so the service fields are set before any host
		// change triggers a rebuild.
		info.addOnHostChangListener(this);
	}

	public static synchronized RestAPI getInstance() {
		if (instance == null) {
			instance = new RestAPI();
		}
		return instance;
	}

	@Override
	public void onChange(String newHost) {
		build(newHost);
	}

	/**
	 * Uses the same lock as the getters, so a getter never returns a field while build is
	 * replacing it.
	 */
	private synchronized void build(String host) {
		String url = host.endsWith("/") ? host : host + "/";
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(url)
				.client(client)
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		galriTraService = retrofit.create(GalriTraService.class);
		orderService = retrofit.create(OrderService.class);
		uploadFileService = retrofit.create(UploadFileService.class);
	}

	public synchronized GalriTraService galriTraService() {
		return galriTraService;
	}

	public synchronized OrderService orderService() {
		return orderService;
	}

	public synchronized UploadFileService uploadFileService() {
		return uploadFileService;
	}
}
