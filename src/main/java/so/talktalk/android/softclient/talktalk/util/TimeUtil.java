/*
 * changeTime renders date as a Chinese relative-time label against currentDate, choosing by
 * calendar year, then day of year, then the gap in minutes or days. The private formatters supply
 * the AM/PM marker, month-day, full date and weekday strings. main prints the label for a date one
 * year back, which takes the full-date branch.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static void main(String []args) throws InterruptedException{
		
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		Calendar d = Calendar.getInstance();
		d.setTime(new Date());
		c.add(Calendar.YEAR, -1);
		System.out.println(changeTime(d.getTime(),c.getTime()));
	}
	public static String changeTime(Date currentDate,Date date) {
		Log.d("test","date "+date);
		String time = null;
		Calendar currCal = Calendar.getInstance(Locale.CHINA);
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		currCal.setTime(currentDate);
		cal.setTime(date);

		// Only calendar fields are compared, so 31 December and the next day's 1 January count as
		// different years and get the full date.
		int year = currCal.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
		if (year == 0) {
			if (currCal.get(Calendar.DAY_OF_YEAR) == cal
					.get(Calendar.DAY_OF_YEAR)) {
				long currMill = currCal.getTimeInMillis();
				long mill = cal.getTimeInMillis();
				// A date later than currentDate gives a negative interval and so also reads as
				// "刚刚". 150 minutes gives "2小时前" by integer division; 12 hours or more on the same
				// day gives only the AM/PM marker.
				long intvlMinute = (currMill - mill) / (1000 * 60);
				System.out.println(intvlMinute);
				if (intvlMinute <= 5) {
					// 5分钟以内
					time = "刚刚";
				} else if (5 < intvlMinute && intvlMinute < 60) {
					// 超过5分钟
					time = intvlMinute + "分钟前";
				} else if (60 <= intvlMinute
						&& intvlMinute < 12 * 60) {
					// 超过60分钟
					time = (intvlMinute / 60) + "小时前";
				} else {
					Log.d("test","getDay(date)1 "+getDay(date));
					time = getHourOfDay(date);
				}

			} else {
				int dayF = currCal.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
				int days = currCal.get(Calendar.DAY_OF_WEEK);
				System.out.println(year);
				if (dayF == 1) {// 是昨天
					time = "昨天"+getHourOfDay(date);
				} else if (1 < dayF && dayF < --days) {// 不是昨天
					time = getWeekStr( date);
				} else {
					Log.d("test","getDay(date) "+getDay(date));
					time = getDay(date);
				}
			}

		} else {
			// 不同年份
			time = getYearDay(date);
		}
		return time;
	}

	// 获得上午/下午
	private static String getHourOfDay(Date date) { 
		SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.CHINA);
		return sdf.format(date);
	}

	
	// 获得月日 
	private static String getDay(Date date) { 
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		return sdf.format(date);
	}
	private static String getYearDay(Date date) { 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		return sdf.format(date);
	}

	/** 
	 * 获得星期（星期一、星期二...） 
	 */ 
	private static String getWeekStr(Date date) { 
		String weekStr = "星期"; 
		Calendar c = Calendar.getInstance(); 
		
		c.setTime(date); 

		// The default case cannot occur with the standard calendar.
		switch (c.get(Calendar.DAY_OF_WEEK)) { 
		case Calendar.SUNDAY: 
			weekStr += "日"; 
			break; 
		case Calendar.MONDAY: 
			weekStr += "一"; 
			break; 
		case Calendar.TUESDAY: 
			weekStr += "二"; 
			break; 
		case Calendar.WEDNESDAY: 
			weekStr += "三"; 
			break; 
		case Calendar.THURSDAY: 
			weekStr += "四"; 
			break; 
		case Calendar.FRIDAY: 
			weekStr += "五"; 
			break; 
		case Calendar.SATURDAY: 
			weekStr += "六"; 
			break; 
		default: 
			weekStr += "几"; 
			break; 
		} 
		return weekStr; 
	} 
}
