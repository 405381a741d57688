/*
 * Formats times as strings for display: the current time in a chosen pattern, millisecond values
 * shifted by a fixed reference, and relative labels counting minutes or days ago. It also splits
 * countdowns into hours, minutes and seconds. The methods are static and independent, and each
 * creates its own SimpleDateFormat, so no formatter state is shared.
 */
package com.talmero.booktime.comm;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * These units are in seconds: a month counts as 30 days and a year as 360.
	 */
	private static final long ONE_MINUTE = 60;
	private static final long ONE_HOUR = ONE_MINUTE * 60;
	private static final long ONE_DAY = ONE_HOUR * 24;
	private static final long ONE_MONTH = ONE_DAY * 30;
	private static final long ONE_YEAR = ONE_MONTH * 12;
	public static final String FORMAT_TIME = "HH:mm";

	public static String getNowTimeDefaultFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(new Date());
	}

	public static String getFormatTime(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format,
				Locale.CHINA);
		return sdf.format(new Date());
	}

	public static String getNowTime(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(new Date());
	}

	public static String long2Time(Long ts, String style) {
		SimpleDateFormat sdf = new SimpleDateFormat(style, Locale.CHINA);
		String sb = "";
		// A null or zero input returns an empty string before any parsing.
		if (ts == null || ts == 0) {
			return sb;
		}
		Date da;
		try {
			// Parsing this text in the default time zone yields that zone's gap from UTC+8 in
			// milliseconds: 0 on a UTC+8 device and 28800000 on a UTC device. Adding it makes the
			// formatted result read as UTC+8 wall time.
			da = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.parse("1970-01-01 08:00:00");
			ts += da.getTime();
			da = new Date(ts);
			sb = (new SimpleDateFormat(style, Locale.CHINA)).format(da);
		} catch (Exception e) {
			;
		}
		return sb;
	}

	public static String timeFormat(String strDate) {
		String sb = "";
		try {
			// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss with optional fractions; any
			// other text throws, and the empty string is returned.
			Timestamp ts = Timestamp.valueOf(strDate);
			sb = getTime(ts.getTime());
		} catch (Exception e) {
		}
		return sb;
	}

	public static long getLongTime(String strDate) {
		long ntime = 0;
		try {
			Timestamp ts = Timestamp.valueOf(strDate);
			ntime = ts.getTime();
		} catch (Exception e) {
		}
		// Returns 0 when the text cannot be parsed, which is the same value as the epoch itself.
		return ntime;
	}

	public static String getTime(long timestamp) {
		// Future timestamps are clamped to zero and so reported as just now.
		long time = System.currentTimeMillis() - timestamp;
		if (time < 0) {
			time = 0;
		}
		time = time / 1000;
		// Thresholds are in seconds; for example, 7200 seconds is under 3600 * 6, so two hours ago
		// gets the one-hour label.
		if (time < 900) {
			return "刚刚";
		} else if (time < 900 * 2) {
			return "15分钟前";
		} else if (time < 1800 * 2) {
			return "半小时前";
		} else if (time < 3600 * 6) {
			return "1小时前";
		} else if (time < 3600 * 12) {
			return "6小时前";
		} else if (time < 3600 * 24) {
			return "12小时前";
		} else if (time < 3600 * 48) {
			return "1天前";
		} else if (time < 3600 * 72) {
			return "2天前";
		} else if (time < 3600 * 96) {
			return "3天前";
		} else if (time < 3600 * 120) {
			return "4天前";
		} else if (time < 3600 * 144) {
			return "5天前";
		} else if (time < 3600 * 168) {
			return "6天前";
		} else {
			return "1周前";
		}
	}

	/**
	 * 
	 * @param second 秒
	 * @return 时分秒
	 */
	public static String getRestHourMinSeconds(long second) {
		// Example: 3725 seconds gives hour 1, min 2 and ss 5, shown as 01:02:05; hours above 99
		// keep all their digits.
		long hour = second / 60 / 60;
		long min = (second - hour * 60 * 60) / 60;
		long ss = second - hour * 60 * 60 - min * 60;
		return (hour < 10 ? "0" : "") + hour + ":"
				+ (min < 10 ? "0" : "") + min + ":"
				+ (ss < 10 ? "0" : "") + ss + "";
	}

	public static int[] getRestHourMinSecondsArray(long time) {
		int[] result = { 0, 0, 0 };
		// The argument is an absolute target in milliseconds; once it has passed, the array stays
		// {0, 0, 0}.
		long second = time - System.currentTimeMillis();
		if (second >= 0) {
			second = second / 1000;
			int hour = (int) (second / 60 / 60);
			int min = (int) ((second - hour * 60 * 60) / 60);
			int ss = (int) (second - hour * 60 * 60 - min * 60);
			result[0] = hour;
			result[1] = min;
			result[2] = ss;
		}
		return result;
	}

	/**
	 * 
	 * @param date
	 * @return 距离今天时间
	 */
	public static String fromToday(Date date) {
		Calendar createTime = Calendar.getInstance();
		createTime.setTime(date);
		long time = date.getTime() / 1000;
		String ftime = "";
		long now = new Date().getTime() / 1000;
		// The age is in seconds; for example, 5400 gives 1 hour and 30 minutes in the
		// hour-and-minute branch.
		long ago = now - time;
		if (ago <= 60 * 60) {
			ftime = ago / 60 + "分钟前";
		} else if (ago <= 60 * 60 * 24) {
			ftime = ago / 3600 + "小时" + ago % 3600 / 60 + "分钟前";
		} else if (ago <= 60 * 60 * 24 * 2) {
			ftime = "昨天" + createTime.get(Calendar.HOUR_OF_DAY) + "点"
					+ createTime.get(Calendar.MINUTE) + "分";
		} else if (ago <= 60 * 60 * 24 * 3) {
			ftime = "前天" + createTime.get(Calendar.HOUR_OF_DAY) + "点"
					+ createTime.get(Calendar.MINUTE) + "分";
		} else if (ago <= 60 * 60 * 24 * 30) {
			long day = ago / (60 * 60 * 24);
			ftime = day + "天前" + createTime.get(Calendar.HOUR_OF_DAY) + "点"
					+ createTime.get(Calendar.MINUTE) + "分";
		} else if (ago <= 60 * 60 * 24 * 30 * 12) {
			long month = ago / (60 * 60 * 24 * 30);
			long day = ago % (60 * 60 * 24 * 30) / (60 * 60 * 24);
			ftime = month + "个月" + day + "天前" + createTime.get(Calendar.HOUR_OF_DAY)
					+ "点" + createTime.get(Calendar.MINUTE) + "分";
		} else {
			// Past 360 days only the year count and the creation date are shown; for example, 400
			// days ago gives year 1.
			long year = ago / (60 * 60 * 24 * 30 * 12);
			int month = createTime.get(Calendar.MONTH) + 1;
			ftime = year + "年前" + month + "月" + createTime.get(Calendar.DATE)
					+ "日";
		}
		return ftime;

	}

	/**
	 * 
	 * @param time 时间
	 * @return 剩余天数
	 */
	public static int getRestDays(long time) {
		long second = time - System.currentTimeMillis();
		int days = 0;
		if (second > 0) {
			// A partial day counts as a whole one: 36 hours left gives 1 + 1 = 2, and any positive
			// remainder gives at least 1.
			days = (int) (second / 1000 / 60 / 60 / 24) + 1;
		}
		return days;
	}

	public static void main(String[] args) {
		// Prints the relative label for a fixed sample string when the class is run on its own.
		System.out.println(timeFormat("2018-02-24 22:10:12"));
	}
}
