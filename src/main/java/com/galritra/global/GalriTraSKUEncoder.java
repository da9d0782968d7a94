/*
 * Reversibly scrambles a 10-character base-36 SKU into a 14-character "P"-prefixed code and back.
 * convert reads the string as a base-36 number, swaps each pair of neighbouring bytes in its low
 * 64 bits, and writes the result in base 36; because the swap undoes itself, encode and decode
 * both call it and differ only in padding and the prefix.
 */
package com.galritra.global;

import java.math.BigInteger;

public class GalriTraSKUEncoder {
	private static final String SOURCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Example: "0000000001" is 1; byte 0 moves left 8 bits to give 256, written in base 36 as
	 * "74". Bytes 0 and 1, 2 and 3, and so on trade places; bits above the eighth byte are
	 * dropped.
	 */
	private static String convert(String sku) {

		BigInteger lSku = toRadix10(sku.toUpperCase());
		BigInteger[] bytes = new BigInteger[8];
		BigInteger t256 = BigInteger.valueOf(256L);
		BigInteger t255 = BigInteger.valueOf(255L);

		for (int i = 0; i < 8; i++) {
			// 取第i个字节
			bytes[i] = power(t256, i).multiply(t255).and(lSku);
			// 偶数左移8位，奇数右移8位
			bytes[i] = ((i % 2) == 0) ? bytes[i].shiftLeft(8) :bytes[i].shiftRight(8);
		}
		
		BigInteger result = BigInteger.ZERO;
		for (int i = 0; i < bytes.length; i++) {
			result = result.or(bytes[i]);
		}
		return toRadix36(result);
	}

	public static String encode(String sku) {
		try {
			if (sku != null && sku.length() == 10) {
				sku = convert(sku);
				sku = "000000000000" + sku;
				// Keeps the last 13 digits after zero-padding, so "74" becomes "P0000000000074";
				// 64 bits never need more than 13 base-36 digits.
				sku = "P" + sku.substring(sku.length() - 13, sku.length());
			}
		} catch (Exception e) {
		}
		// If convert throws, for example on a character outside SOURCE, the input is returned
		// unchanged.
		return sku;
	}

	public static String decode(String sku) {
		try {

			if (sku != null && sku.length() == 14) {
				// Drops the "P" and converts back; 256 returns to 1 and is padded to "0000000001".
				sku = convert(sku.substring(1, sku.length()));
				while (sku.length() < 10) {
					sku = "0" + sku;
				}

			}
		} catch (Exception e) {
		}
		return sku;
	}


	private static BigInteger toRadix10(String no) {
		BigInteger result = BigInteger.ZERO;
		int len;
		// Accepts 1 to 13 characters, which covers both the 10-character SKU and the 13-digit
		// encoded body.
		if (no == null || (len = no.length()) == 0 || no.length() > 13) {
			throw new IllegalArgumentException("数字长度不能大于12位");
		}
		int number;
		char numberNow;

		BigInteger t36 = BigInteger.valueOf(36L);
		for (int i = len - 1; i > -1; i--) {
			numberNow = no.charAt(i);
			number = SOURCE.indexOf(numberNow);
			if (number == -1)
				throw new IndexOutOfBoundsException("数字超出格式");
			result = result.add( power(t36, (len - i - 1)).multiply(BigInteger.valueOf(number)));
		}
		return result;
	}

	/**
	 * The do-while makes zero come out as "0" rather than an empty string.
	 */
	private static String toRadix36(BigInteger no) {
		BigInteger t36 = BigInteger.valueOf(36L);
		String result = "";
		do {
			result = SOURCE.charAt(no.mod(t36).intValue()) + result;

			no = no.divide(t36);
		} while (no.compareTo(BigInteger.ZERO) > 0);
		return result;
	}

	private static BigInteger power(BigInteger x, int y) {
		return x.pow(y);
	}

}
