/*
 * Converts between epoch milliseconds and text using SimpleDateFormat patterns, and turns spans of
 * time into short clock-style strings. Each call builds its own formatter, so calls share no state
 * and can run in any order. The parsers differ only in what they return when the text does not
 * match the pattern: zero, the current time, or the current time plus the zone offset.
 */
package obbetra.filexpert.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * currentDateTimeString writes the same pattern as a literal instead of reading this field, so
	 * changing the field does not change that method.
	 */
	public static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";
	
	/** Now in milliseconds as text, for names that must not repeat. */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static long currentTimeMillis(){
		Date date = new Date();
		long time = date.getTime();
		return time;
	}
	
	/**
	 * Parses with the default locale; text that does not match gives 0, the epoch, so a caller
	 * cannot tell a failure from a real epoch time.
	 */
	public static long parseTime(String time , String pattern){
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		Date date;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date(0);
		}
		return date.getTime();
		
	}

	    public static String formatDuration(long duration) {
			// Each unit is taken from the whole duration and reduced modulo the next larger unit,
			// e.g. 3,723,000 ms gives hour 1, minute 2, second 3 and returns 1h02m03s.
			long hour = duration / 3600000 % 24;
			long minute = duration / 60000 % 60;
			long second = duration / 1000 % 60;
			String secondStr;
			String minuteStr;
			if (second < 10) {
				secondStr = "0" + second;
			} else {
				secondStr = String.valueOf(second);
			}
			// Minutes are padded only when an hour part comes before them, so 125,000 ms returns
			// 2m05s.
			if (hour > 0 && minute < 10) {
				minuteStr = "0" + minute;
			} else {
				minuteStr = String.valueOf(minute);
			}
			if (hour > 0) {
				return hour + "h" + minuteStr + "m" + secondStr + "s";
			}
			return minuteStr + "m" + secondStr + "s";
	}

	/**
	 * Uses the locale from LocaleUtils, not the default locale that the parsers here use.
	 */
	public static String formatTime(long times, String format) {
		Locale mLocale = LocaleUtils.getLocale();
		Date mDate = new Date(times);
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				format, mLocale);
		String convertTime = mSimpleDateFormat.format(mDate);
		return convertTime;
	}

	public static long parseTimeOrNow(String dateTime, String pattern) {

		// Starting from the current time means a failed parse returns now rather than 0.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		try {
			date = format.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
		
	}
	

	/**
	 * 
	 * Return the current date time formatted as yyyy-MM-dd HH:mm.
	 * @return String for example: 2010-12-31 23:59
	 */
	public static String currentDateTimeString(){
		Date date = new Date();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
		return now;
	}

	/**
	 * 
	 * Format a seconds as 12:30:10 or 30:10, hours optional.
	 * 
	 * @param seconds
	 * @return String hh:mm:ss or mm:ss
	 */
	public static String formatClock(long seconds) {
	  StringBuilder sb = new StringBuilder();
	
	  if (seconds <= 0) {
	    sb.append("00:00");
	  } else {
	    long minutes = seconds / 60;
	    // Under an hour only minutes and seconds are shown, e.g. 125 seconds gives 2 minutes with
	    // 5 left over, so 02:05.
	    if (minutes < 60) {
	      seconds %= 60;
	      sb.append(padTwoDigits(minutes));
	      sb.append(":").append(padTwoDigits(seconds));
	    } else {
	      long hours = minutes / 60;
	      // Any span of 100 hours or more is shown as the fixed maximum 99:59:59.
	      if (hours > 99){
	    	  sb.append("99:59:59");
	      }
	      else{
		      minutes %= 60;
		      // Subtracts whole hours and minutes to leave under 60 seconds: 3725 s gives 1 hour,
		      // 2 minutes and 3725 - 3600 - 120 = 5, so 01:02:05.
		      seconds -= hours * 3600 + minutes * 60;
		      sb.append(padTwoDigits(hours)).append(":");
		      sb.append(padTwoDigits(minutes)).append(":");
		      sb.append(padTwoDigits(seconds));
	      } 
	    }
	  }
	
	  return sb.toString();
	}
	
	
	public static String padTwoDigits(long number) {
	  // The char '0' joined to a String is string concatenation, so 7 gives 07; negative values
	  // and values of 10 or more come back unpadded.
	  return (number >= 0 && number < 10) ? '0' + Long.toString(number) :
	      Long.toString(number);
	}
	
	/**
	 * Parses the date string with the given format and adds the current time zone offset.
	 * @param dateString
	 * @param format
	 * @return the current time plus the offset if the string cannot be parsed.
	 */
	public static  long parseTimeWithZoneOffset(String dateString, String format){
		Date today = new Date();
		
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		
		// The offset is the default zone's offset at the current moment, and it is added to
		// whatever time the parse yields, including the fallback of now.
		long offset = tz.getOffset(today.getTime());
		
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		Date date = today;
		try {
			date = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime() + offset;	}
	


	/**
	 * Puts dashes where the display pattern has a space and colons, and adds seconds, so the text
	 * can be used inside a file name.
	 */
	public static String currentDateTimeForFileName(){
		Date date = new Date();
		// HH is the 24-hour field.
		String now = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(date);
		return now;
	}



}
