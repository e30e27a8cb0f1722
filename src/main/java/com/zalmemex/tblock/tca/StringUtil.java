package com.zalmemex.tblock.tca;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 문자열 처리와 관련된 유틸리티
 * 
 */
public class StringUtil {

	/**
	 * byte값을 int값으로 반환
	 * 
	 * @param byteData
	 *            변환 대상 byte 데이터
	 * @return 변환 결과 int 데이터
	 */
	public static int ByteToInt(byte byteData) {
		// Sign-extends the byte, e.g. (byte) 0xFF gives -1, not 255.
		return byteData;
	}

	/**
	 * byte 배열을 지정된 문자셋으로 문자열로 변환
	 * 
	 * @param byteArray
	 *            변환 대상 byte 배열
	 * @param nOffset
	 *            byte 배열의 인덱스
	 * @param nLength
	 *            변환하고자 하는 길이
	 * @param charSetName
	 *            변환에 사용할 문자셋
	 * @return 변환 결과 문자열
	 */
	public static String ByteToString(byte[] byteArray, int nOffset,
			int nLength, String charSetName) {
		String strRet = "";
		try {
			// Returns "" when the charset name is not supported. A bad offset or length still
			// throws.
			strRet = new String(byteArray, nOffset, nLength, charSetName);
		} catch (UnsupportedEncodingException ue_ex) {
		}

		return strRet;
	}

	/**
	 * byte 배열을 지정된 문자셋으로 문자열로 변환
	 * 
	 * @param byteArray
	 *            변환 대상 byte 배열
	 * @param nOffset
	 *            byte 배열의 인덱스
	 * @param nLength
	 *            변환하고자 하는 길이
	 * @param charSetName
	 *            변환에 사용할 문자셋
	 * @param defaultCharSet
	 *            기본 문자셋(현재 사용되지 않음)
	 * @return 변환 결과 문자열
	 */
	public static String ByteToString(byte[] byteArray, int nOffset,
			int nLength, String charSetName, String defaultCharSet) {
		String strRet = "";
		try {
			strRet = new String(byteArray, nOffset, nLength, charSetName);
		} catch (UnsupportedEncodingException ue_ex) {
		}

		return strRet;
	}

	/**
	 * byte 배열을 지정된 문자셋으로 문자열로 변환
	 * 
	 * @param byteArray
	 *            변환 대상 byte 배열
	 * @param charSetName
	 *            변환에 사용할 문자셋
	 * @return 변환 결과 문자열
	 */
	public static String ByteToString(byte[] byteArray, String charSetName) {
		String strRet = "";
		try {
			// Returns "" when the charset name is not supported.
			strRet = new String(byteArray, charSetName);
		} catch (UnsupportedEncodingException ue_ex) {
		}

		return strRet;
	}

	/**
	 * 현재 시각의 시와 분을 HHmm 형태의 String으로 반환(예, 17:56일 경우 1756 반환)
	 * 
	 * @return 현재 시각의 시와 분(HHmm)
	 */
	public static String GetChannelOnAirTime() {
		StringBuffer sbRet = new StringBuffer();
		// Pads hours and minutes to two digits, e.g. 9:05 gives "0905".
		DecimalFormat df = new DecimalFormat("00");

		Calendar cal = Calendar.getInstance();
		int nHour = cal.get(Calendar.HOUR_OF_DAY);
		int nMin = cal.get(Calendar.MINUTE);

		sbRet.append(df.format(nHour));
		sbRet.append(df.format(nMin));

		return sbRet.toString();
	}

	/**
	 * 현재 날짜와 시간을 조회하여 String 형태로 반환(예, 20120912 17:56:32 반환)
	 * 
	 * @return 변환 결과 현재 날짜와 시간을 String (yyyyMMdd HH:mm:ss)
	 */
	public static String GetCurrDateTime() {
		StringBuffer sbRet = new StringBuffer();

		DecimalFormat df = new DecimalFormat("00");

		Calendar cal = Calendar.getInstance();
		int nYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the month number.
		int nMonth = cal.get(Calendar.MONTH) + 1;
		int nDay = cal.get(Calendar.DAY_OF_MONTH);
		int nHour = cal.get(Calendar.HOUR_OF_DAY);
		int nMin = cal.get(Calendar.MINUTE);
		int nSec = cal.get(Calendar.SECOND);

		sbRet.append(nYear);
		sbRet.append(df.format(nMonth));
		sbRet.append(df.format(nDay));
		sbRet.append(" ");
		sbRet.append(df.format(nHour));
		sbRet.append(":");
		sbRet.append(df.format(nMin));
		sbRet.append(":");
		sbRet.append(df.format(nSec));

		return sbRet.toString();
	}

	/**
	 * 문자열을 지정된 문자셋으로 byte 배열로 변환
	 * 
	 * @param strValue
	 *            변환 대상 문자열
	 * @param charSetName
	 *            변환 문자셋
	 * @return 변환 결과 byte 배열
	 */
	public static byte[] StringToByte(String strValue, String charSetName) {
		byte[] byteRet = null;

		try {
			byteRet = strValue.getBytes(charSetName);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when charSetName is not supported.
			byteRet = strValue.getBytes();
		}

		return byteRet;
	}

	public static String customData(byte[] customData) {
		String strCustomData = "";

		// A null array gives "" rather than an exception.
		if (customData == null) {
			return strCustomData;
		}

		// Invalid UTF-8 sequences are replaced, not rejected.
		strCustomData = ByteToString(customData, "UTF-8");
		return strCustomData;
	}

	public static String decodeBase64(String base64EncodedStr) {

		String decreStr = "";
		byte[] base64EncodedByteArray;

		try {
			base64EncodedByteArray = base64EncodedStr.getBytes("UTF-8");
			// Malformed input, or a null string, gives "" after the stack trace is printed.
			decreStr = new String(Base64.decode(base64EncodedByteArray,
					Base64.DEFAULT), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return decreStr;
	}

	/**
	 * 문자열의 MD5 해시값을 16진수 문자열로 반환
	 * 
	 * @param plainText
	 *            문자열
	 * @return MD5 해시 문자열
	 */
	public static String encryptMd5(String plainText) {

		String md5Result = "";
		try {

			byte[] plainByteArray;
			byte[] encByteArray;

			MessageDigest md = MessageDigest.getInstance("MD5");

			// Uses the platform default charset, so non-ASCII text can hash differently across
			// devices.
			plainByteArray = plainText.getBytes();
			encByteArray = md.digest(plainByteArray);

			for (int i = 0; i < encByteArray.length; i++) {
				String before = "";
				// The & 0xFF stops negative bytes turning into "ffffff.." strings. One-digit
				// values get a leading zero, e.g. 0x0A gives "0a". The result is 32 hex
				// characters.
				before = before + Integer.toHexString(encByteArray[i] & 0xFF);
				if (before.length() < 2) {
					before = "0" + before;
				}
				md5Result = md5Result + before;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5Result;
	}

	/**
	 * 문자열의 SHA-512 해시값을 16진수 문자열로 반환
	 * 
	 * @param plainText
	 *            문자열
	 * @return SHA-512 해시 문자열
	 */
	public static String encryptSHA512(String plainText) {

		String sha512Result = "";

		try {
			byte[] plainByteArray;
			byte[] encByteArray;

			MessageDigest md = MessageDigest.getInstance("SHA-512");

			plainByteArray = plainText.getBytes();
			// Same encoding as encryptMd5, with the same padding. SHA-512 gives 128 hex
			// characters.
			encByteArray = md.digest(plainByteArray);

			for (int i = 0; i < encByteArray.length; i++) {
				String before = "";
				before = before + Integer.toHexString(encByteArray[i] & 0xFF);
				if (before.length() < 2) {
					before = "0" + before;
				}
				sha512Result = sha512Result + before;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sha512Result;
	}

	public static String getCurGMTDate() {
		TimeZone tzdefault = TimeZone.getDefault();
		SimpleDateFormat sdfDefault = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date nowDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(nowDate);
		// Subtracts the current offset, daylight saving included. With an offset of +9h, a
		// local 18:00:00 becomes 09:00:00.
		cal.add(Calendar.MILLISECOND, -tzdefault.getOffset(nowDate.getTime()));
		return sdfDefault.format(cal.getTime());
	}

	/**
	 * 입력 날짜에 기본 시간대의 오프셋을 더한 날짜 문자열을 구함
	 * 
	 */
	public static String getGMTDate(String date) {
		return getGMTDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getGMTDate(String date, String format) {
		String strRet = "";

		TimeZone tzdefault = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		SimpleDateFormat sdfDefault = new SimpleDateFormat(format);
		Date convertDate = new Date();
		try {
			convertDate = sdf.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(convertDate);
			// Adds the offset at that date, daylight saving included: with +9h, "09:00:00" in the
			// given format becomes "18:00:00". Input that fails to parse gives "".
			cal.add(Calendar.MILLISECOND, tzdefault.getOffset(convertDate.getTime()));
			strRet = sdfDefault.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strRet;
	}

	public static Map queryStrToHashMap(String queryStr) {
		// A null queryStr throws NullPointerException.
		String[] pairs = queryStr.split("&");

		Map hashMap = new HashMap();
		for (String pair : pairs) {
			// "a=1&b" gives a=1 and b="". "a=" also gives a="". "a=1=2" splits into three parts,
			// so a maps to "". An empty string gives one entry with an empty key.
			String[] keyValue = pair.split("=");
			if (keyValue != null && keyValue.length > 0) {
				if (2 == keyValue.length) {
					hashMap.put(keyValue[0], keyValue[1]);
				} else {
					hashMap.put(keyValue[0], "");
				}
			}
		}

		return hashMap;
	}
	
}
