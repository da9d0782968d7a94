/*
 * Static string helpers for null-tolerant conversion, hex and MD5 text, currency formatting,
 * locale-dependent number splitting, and turning HTML into plain text. One MD5 MessageDigest is
 * created at class load and shared by all getMd5 calls under a lock. Several helpers treat the
 * literal text "null" like an empty string through isNullOrEmpty. Decimal splitting depends on the
 * current language reported by GalriTraCommon.
 */
package com.galritra.util;

import android.text.TextUtils;

import com.galritra.global.GalriTraCommon;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringHelper {
	public static final String EMPTY_STRING = "";
	/**
	 * Lowercase hex digits indexed by nibble value 0 to 15, used by toHexString.
	 */
	static final byte[] HEX_CHAR_TABLE = { (byte)'0', (byte)'1', (byte)'2', (byte)'3',
				(byte)'4', (byte)'5', (byte)'6',(byte)'7', (byte)'8', (byte)'9',
				(byte)'a', (byte)'b', (byte)'c',(byte)'d', (byte)'e', (byte)'f' };

	/* MD5安全加密算法 */
	private static MessageDigest md5 = null;
	static {
		try {
			md5 = MessageDigest.getInstance ("MD5");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public static boolean isNullOrEmpty(String aString) {
		// Literal "null" counts as empty, so text produced from a JSON null or from
		// String.valueOf(null) is treated as missing.
		return aString == null || aString.equals(EMPTY_STRING) || aString.equals("null");
	}
	
	public static String toHexString(byte[] raw) {
		byte[] hex = new byte[2 * raw.length];

		int index = 0;

		for (byte b : raw) {
			// Masking with 0xFF turns a negative byte into 0..255 before it is split into nibbles.
			// Example: byte -1 gives v=255, with high and low nibbles both 15, so it becomes "ff".
			int v = b & 0xFF;

			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}
		String s = "";
		try {
			// The result always holds exactly two characters per input byte.
			s = new String(hex, "ASCII");
		} catch(UnsupportedEncodingException e) {
		}

		return s;
	}
	
	public static String toCurrencyString(BigDecimal money, String currencyCode){
		if(isNullOrEmpty(currencyCode))
			return EMPTY_STRING;
		
		// Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
		Currency theCurrency = Currency.getInstance(currencyCode);
        // US grouping and decimal marks are used whatever the device locale is. Example: 1234.5
        // with "USD" gives "$1,234.50".
        NumberFormat theFormat = NumberFormat.getCurrencyInstance(Locale.US);
        theFormat.setCurrency(theCurrency);
        return theFormat.format(money.doubleValue());
	}

	public static String getCurrencySymbol(String currencyCode){
		if(isNullOrEmpty(currencyCode))
			return EMPTY_STRING;
		Currency theCurrency = Currency.getInstance(currencyCode);
		// The symbol follows the default locale, whereas toCurrencyString fixes Locale.US.
		return theCurrency.getSymbol();
	}

	public static String toString(Object obj){
		 if (obj == null){
		 return "";
		 }
		 return obj.toString();
	}
	
	public static int toInteger(String value, int defaultInteger){
		try{ 
		    // Null, "1.5" or " 3" throws NumberFormatException, so the caller gets defaultInteger.
		    return Integer.parseInt(value); 
		  } catch(NumberFormatException nfe) {
		   return defaultInteger; 
		}
	}
	
	public static String NoHTML(String Htmlstring) {

		Pattern p_script;
		Pattern p_style;
		Pattern p_html;

		Matcher m_script;
		Matcher m_style;
		Matcher m_html;
		String regEx = "\r\n";
		Pattern p_html1 = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher m_html1 = p_html1.matcher(Htmlstring);
		Htmlstring = m_html1.replaceAll("");// 过滤回车符

		//定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script>
		String regEx_script = "<script.*?</script>";
		//定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style>
		String regEx_style = "<style.*?</style>";
		//定义HTML标签的正则表达式
		String regEx_html2 = "<.*?>";
		// The [^>] class also matches line feeds, so this pass catches tags that a lone \n kept
		// the first generic pattern, which lacks DOTALL, from matching.
		String regEx_html3 = "<(.[^>]*)>";
		String regEx_html4 = "<!--.*-->";

		//定义一些特殊字符的正则表达式 如：&nbsp;
		String regEx_html5 = "&(quot|#34);";//&quot;
		String regEx_html6 = "&(amp|#38);";//&amp;
		String regEx_html7 = "&(lt|#60);";//&lt;
		String regEx_html8 = "&(gt|#62);";//&gt;
		String regEx_html9 = "&(nbsp|#160);";//不断开空格
		String regEx_html10 = "&(iexcl|#161);";//转换符 倒叹号
		String regEx_html11 = "&(cent|#162);";//分 币符
		String regEx_html12 = "&(pound|#163);";//英镑
		String regEx_html13 = "&(copy|#169);";//版权
		String regEx_html14 = "&#(\\d+);";
		String regex_html15 = "<";
		String regex_html16 = ">";


		// Script and style blocks go before generic tags so their contents are removed too.
		// Entities are decoded only after tags are stripped, and the final < and > removal also
		// deletes any decoded from &lt; and &gt;.
		p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		m_script = p_script.matcher(Htmlstring);
		Htmlstring = m_script.replaceAll(""); //过滤script标签
		p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		m_style = p_style.matcher(Htmlstring);
		Htmlstring = m_style.replaceAll(""); //过滤style标签
		p_html = Pattern.compile(regEx_html2, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		m_html = p_html.matcher(Htmlstring);
		Htmlstring = m_html.replaceAll(""); //过滤html标签

		p_html = Pattern.compile(regEx_html3, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		m_html = p_html.matcher(Htmlstring);
		Htmlstring = m_html.replaceAll(""); //过滤html标签

		p_html = Pattern.compile(regEx_html4, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		m_html = p_html.matcher(Htmlstring);
		Htmlstring = m_html.replaceAll(""); //过滤html注释标签

		// These String.replaceAll calls are case-sensitive, unlike the compiled passes around
		// them.
		Htmlstring = Htmlstring.replaceAll(regEx_html5, "\"");
		Htmlstring = Htmlstring.replaceAll(regEx_html6, "&");
		Htmlstring = Htmlstring.replaceAll(regEx_html7, "<");
		Htmlstring = Htmlstring.replaceAll(regEx_html8, ">");


		p_html = Pattern.compile(regEx_html9, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		m_html = p_html.matcher(Htmlstring);
		// Non-breaking spaces are deleted, not turned into spaces, so "a&nbsp;b" becomes "ab".
		Htmlstring = m_html.replaceAll("");
		Htmlstring = Htmlstring.replaceAll(regEx_html10, "\u00a1");
		Htmlstring = Htmlstring.replaceAll(regEx_html11, "\u00a2");
		Htmlstring = Htmlstring.replaceAll(regEx_html12, "\u00a3");
		Htmlstring = Htmlstring.replaceAll(regEx_html13, "\u00a9");
		p_html = Pattern.compile(regEx_html14, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		m_html = p_html.matcher(Htmlstring);
		// Any numeric entity still left after the named replacements is dropped. Example: "&#65;"
		// disappears rather than becoming a letter.
		Htmlstring = m_html.replaceAll("");

		p_html = Pattern.compile(regex_html15, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		m_html = p_html.matcher(Htmlstring);
		Htmlstring = m_html.replaceAll("");

		p_html = Pattern.compile(regex_html16, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		m_html = p_html.matcher(Htmlstring);
		Htmlstring = m_html.replaceAll("");

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(Htmlstring);
		Htmlstring = m.replaceAll(""); //过滤回车符
		return Htmlstring;

	}
	
	public static String decimalPartOf(String numberText){
		
		if(isNullOrEmpty(numberText))
			return EMPTY_STRING;		
		
		// The last separator wins. Example: "12.34" gives ".34" here and "12" from integerPartOf;
		// when GalriTraCommon.getLanguage() is "ru" the separator is "," instead.
		int pos = numberText.lastIndexOf(getLocaleDecimalSymbol());
		if(pos<0)
			return EMPTY_STRING;
		return numberText.substring(pos);
	}
	
	public static String integerPartOf(String numberText){
		
		if(isNullOrEmpty(numberText))
			return EMPTY_STRING;		
		
		int pos = numberText.lastIndexOf(getLocaleDecimalSymbol());
		// Without a separator the integer part is also "", so "12" yields "" rather than "12".
		if(pos<0)
			return EMPTY_STRING;
		return numberText.substring(0,pos);
	}

	public static String getLocaleDecimalSymbol(){
		String decimal = ".";
		// Only the language code "ru" switches to a comma; every other value keeps the dot.
		if(GalriTraCommon.getLanguage().equals("ru")){
			decimal = ",";
		}
		return decimal;
	}

	/**
	 * 将字符串的字节转换为以空格分隔的十六进制文本
	 */
	public static String str2HexStr(String str) {

		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder("");
		// getBytes uses the platform default charset, so non-ASCII characters may give several
		// byte pairs each. Example: "AB" gives "41 42".
		byte[] bs = str.getBytes();
		int bit;

		for (int i = 0; i < bs.length; i++) {
			bit = (bs[i] & 0x0f0) >> 4;
			sb.append(chars[bit]);
			bit = bs[i] & 0x0f;
			sb.append(chars[bit]);
			sb.append(' ');
		}
		// trim drops the space added after the last byte; empty input gives "".
		return sb.toString().trim();
	}


	/**
	 * 判断是否为整数
	 * @param str 传入的字符串
	 * @return 是整数返回true,否则返回false
	 */
	public static boolean isLong(String str) {

		boolean isMatch = false;

		try {
			// Accepts an optional leading sign and rejects null, empty and out-of-range text.
			// Example: "-5" is true here but false for isInteger.
			Long.parseLong(str);
			isMatch = true;

		} catch (NumberFormatException e) {
			isMatch = false;


		}


		return isMatch;
	}

	/**
	 * 判断是否为整数
	 * @param str 传入的字符串
	 * @return 是Integer即true,否则false
	 */
	public static boolean isInteger(String str) {
		if (TextUtils.isEmpty(str))
			return false;
		// Only ASCII digits with no sign are accepted, and length is unbounded, so "99999999999"
		// matches even though it does not fit in an int.
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	/**
	 * 替换手机号码
	 */
	public static String replacePhone(String str) {

		// Masks the last five characters when more than five exist. Example: "13812345678" (length
		// 11) starts masking at index 6 and gives "138123*****". A string of five or fewer
		// characters comes back unchanged.
		int replaceStartIndex = str.length() - 5;

		if (replaceStartIndex > 0)
			return str.substring(0, replaceStartIndex) + "*****";
		else
			return str;
	}


	public static String getMd5(String str) {
		byte[] bs;
		// MessageDigest keeps internal state, so the shared instance is locked for each digest.
		// digest also resets it for the next caller.
		synchronized (md5) {
			bs = md5.digest(str.getBytes());
		}
		StringBuilder sb = new StringBuilder(40);
		for(byte x:bs) {
			// Integer.toHexString drops leading zeros, so bytes below 0x10 get a "0" prefix.
			// Example: 0x0a becomes "0a", which keeps 32 characters for the 16-byte digest.
			if ((x & 0xff) >> 4 == 0) {
				sb.append("0").append(Integer.toHexString(x & 0xff));
			} else {
				sb.append(Integer.toHexString(x & 0xff));
			}
		}
		return sb.toString();
	}
}
