package com.galritra.global;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of strings (UTF-8), as 32 hexadecimal digits.
 */
public class MD5 {

	public MD5() {
	}

	/** The digest in lower-case hexadecimal. */
	public String getMD5ofStr(String inbuf) {
		if (inbuf == null) {
			inbuf = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(inbuf.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The 32-digit digest, as the servers and web pages expect it. */
	public String get32MD5Str(String str) {
		return getMD5ofStr(str);
	}
}
