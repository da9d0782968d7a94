/*
 * Header factory whose auth header is always the fixed prefix "OAuth2 ", whatever the method, base
 * string or parameters. The signature is empty, the signature list is null, and
 * addAdditionalParams adds nothing.
 */
package com.galritra.net;

/**
 * Oauth2HeaderFactory.
 */
public class Oauth2AccessTokenHeader extends HttpHeaderFactory {

    @Override
    public String getWeiboAuthHeader(String method, String baseString, GalriTraParameters params) {
        return "OAuth2 ";
    }

    @Override
    public GalriTraParameters generateSignatureList(GalriTraParameters bundle) {
        return null;
    }

    @Override
    public String generateSignature(String baseString) {
        return "";
    }

    @Override
    public void addAdditionalParams(GalriTraParameters des, GalriTraParameters src) {
    }
}
