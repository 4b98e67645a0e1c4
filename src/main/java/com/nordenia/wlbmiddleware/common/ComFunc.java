/*
 * Static helpers shared across the app. They parse and format quantities, prices, totals and
 * dates, and count whole days between dates. Others test which back-end system
 * Constants.CONNECTSYS names, build the next user code for a base-info table, and filter or
 * MD5-hash text. Apart from that constant, the only state touched is the shared image loader,
 * which imageloaderinit sets up once.
 */
package com.nordenia.wlbmiddleware.common;

import android.content.Context;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: number and date text, checks, codes.
 */
public class ComFunc {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

	public static Double StringToDouble(String value) {
		if (value == null)
			return 0.0;
		try {
			// Commas are dropped as thousands separators: " 1,234.5 " gives 1234.5; null or
			// unparsable text gives 0.0.
			return Double.parseDouble(value.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	private static String ZeroToEmpty(double value, String pattern) {
		// Zero gives an empty string. Otherwise 0.#### drops trailing zeros, so 2.50 gives 2.5,
		// while 0.00 keeps two places, so 2.5 gives 2.50.
		if (value == 0)
			return "";
		return new DecimalFormat(pattern).format(value);
	}

	public static String QtyZeroToEmpty(double value) {
		return ZeroToEmpty(value, "0.####");
	}

	public static String PriceZeroToEmpty(double value) {
		return ZeroToEmpty(value, "0.####");
	}

	public static String TotalZeroToEmpty(double value) {
		return ZeroToEmpty(value, "0.00");
	}

	public static String RemoveZero(double value) {
		// Going through String.valueOf keeps the short decimal form, and toPlainString avoids
		// exponents: 2.50 gives 2.5, and 100.0 gives 100 rather than 1E+2.
		return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
	}

	public static double roundDouble(double value, int scale) {
		// Rounding the string form rounds the value as written: 2.675 gives 2.68, where the exact
		// binary value of that double would round down.
		return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static String keepNeedDecimal(double value, int scale, boolean removeZero) {
		// keepNeedDecimal(1.5, 2, false) gives 1.50; with removeZero it gives 1.5.
		BigDecimal result = new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP);
		return removeZero ? result.stripTrailingZeros().toPlainString() : result.toPlainString();
	}

	public static String DateToString(Date date) {
		return new SimpleDateFormat(DATE, Locale.US).format(date);
	}

	public static String DateTimeToString(Date date) {
		return new SimpleDateFormat(DATETIME, Locale.US).format(date);
	}

	public static Date StringToDate(String text) {
		try {
			return new SimpleDateFormat(DATE, Locale.US).parse(text);
		} catch (ParseException e) {
			// Unparsable text gives the current date and time rather than an error.
			return new Date();
		}
	}

	public static Date StringToDateTime(String text) {
		try {
			return new SimpleDateFormat(DATETIME, Locale.US).parse(text);
		} catch (ParseException e) {
			// Text without a time part falls back to date-only parsing, and from there to the
			// current time.
			return StringToDate(text);
		}
	}

	/** Whole days from the first date to the second, negative when the second is earlier. */
	public static int daysBetween(Date first, Date second) {
		// Both dates are cut to midnight by formatting and parsing. Half a day is added before the
		// floor division, so a day of 23 or 25 hours across a clock change still counts as one.
		// Example: 23:00 one day to 01:00 the next gives 1.
		long day = 24L * 60 * 60 * 1000;
		return (int) Math.floorDiv(StringToDate(DateToString(second)).getTime()
				- StringToDate(DateToString(first)).getTime() + day / 2, day);
	}

	public static String getNowDate() {
		return DateTimeToString(new Date());
	}

	public static String getNowDateNoSecounds() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	public static String getRString(Context context, int id) {
		return context.getString(id);
	}

	public static boolean isNetworkAvailable(Context context) {
		return ActivitySupportParent.isNetworkAvailable(context);
	}

	public static boolean isBo() {
		// CONNECTSYS is compared on every call, so ChangeToCarSaleOrStockManage changes the answer
		// for all later checks.
		return Constants.CONNECTSYS.equals("bossoffice");
	}

	public static boolean isOAorBo() {
		return Constants.CONNECTSYS.equals("oa") || isBo();
	}

	/** A carsale client works on the stock-management bills from the map screen. */
	public static void ChangeToCarSaleOrStockManage() {
		Constants.CONNECTSYS = "stockmanage";
	}

	/**
	 * The next user code under a parent: the parent's code followed by a number one above the
	 * highest of its children's codes.
	 */
	public static String AutoBaseUserCode(String table, String parTypeid, String whereClause) {
		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		String max = db.getStringFromSQL("select max(usercode) from " + table + " where parid = ? and "
				+ whereClause, new String[] { parTypeid });
		// digits ends at the first character of the trailing number. Example: max A0109 gives
		// number 0109 and next 110, padded to 0110, for a result of A0110.
		int digits = max.length();
		while (digits > 0 && Character.isDigit(max.charAt(digits - 1)))
			digits--;
		// When the highest code has no trailing digits, the sequence starts from the parent's own
		// code plus 001.
		if (digits == max.length())
			return db.getStringFromSQL("select usercode from " + table + " where typeid = ?",
					new String[] { parTypeid }) + "001";
		String number = max.substring(digits);
		String next = String.valueOf(Long.parseLong(number) + 1);
		// Padding keeps the old width; 99 becomes 100, which is one character longer.
		while (next.length() < number.length())
			next = "0" + next;
		return max.substring(0, digits) + next;
	}

	/** A scanned code: letters, digits and dashes only. */
	public static boolean checkCode(String code) {
		// Null or empty text fails the check.
		return code != null && code.matches("[0-9A-Za-z\\-]+");
	}

	/** Drops quotes and backslashes, which break the bill's SQL and JSON. */
	public static String stringFilter(String text) {
		return text.replaceAll("['\"\\\\]", "");
	}

	/** As stringFilter, and also the separators not allowed in a base-info name. */
	public static String stringBaseInfoFilter2(String text) {
		return text.replaceAll("['\"\\\\|,;]", "");
	}

	public static String stringToMD5(String text) {
		try {
			// The 16-byte digest becomes 32 lowercase hex characters. UTF-8 and MD5 are standard
			// on the platform, so the RuntimeException only turns the checked exceptions into an
			// unchecked one.
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void imageloaderinit(DisplayImageOptions options, Context context) {
		// Only the first call's options take effect; later calls leave the loader as it was set
		// up.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(options).build());
	}
}
