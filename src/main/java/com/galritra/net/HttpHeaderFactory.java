package com.galritra.net;

/**
 * Builds the authorization header of a request from its method, base string and parameters;
 * each kind of authorization (e.g. Oauth2AccessTokenHeader) gives its own rules.
 */
public abstract class HttpHeaderFactory {

	public HttpHeaderFactory() {
	}

	public abstract String getWeiboAuthHeader(String method, String baseString, GalriTraParameters params);

	public abstract GalriTraParameters generateSignatureList(GalriTraParameters bundle);

	public abstract String generateSignature(String baseString);

	public abstract void addAdditionalParams(GalriTraParameters des, GalriTraParameters src);
}
