/*
 * Date helpers built on Joda-Time and java.util. They cover the current instant, Thai Buddhist-era
 * formatting, pattern parsing and conversions between epoch milliseconds and DateTime; all of them
 * are static members of the companion.
 */
package ralrenix.sasin.mkvocabandroid.util

import org.joda.time.DateTime
import org.joda.time.chrono.BuddhistChronology
import org.joda.time.format.DateTimeFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateUtil{
	companion object {

		@JvmStatic
		private val appTimeZone: TimeZone by lazy { TimeZone.getTimeZone("Asia/Bangkok") }

		@JvmStatic
		fun getCurrentDate(): Date {
			// A Date holds only epoch millis, so setting the zone does not change the result; the
			// returned value is the current instant.
			val timeZone = Calendar.getInstance()
			timeZone.timeZone = appTimeZone
			return Date(timeZone.timeInMillis)
		}

		/**
		 * Get formatted String of current time in the Thai Buddhist calendar
		 * @param format String
		 * @return String
		 */
		@JvmStatic
		fun getLocaleTime(format: String) = DateTime().withChronology(BuddhistChronology.getInstance()).toString(format, Locale("th", "TH"))

		@JvmStatic
		fun formatDateStringToDate(date: String, datePattern: String): DateTime {
			// Parses in the default zone and ISO chronology, and throws IllegalArgumentException
			// when the string does not match the pattern.
			return DateTimeFormat.forPattern(datePattern).parseDateTime(date)
		}

		@JvmStatic
		fun formatDateMillisToDateStringBuddhist(millis: Long, datePattern: String): String {
			// Buddhist chronology adds 543 to the year, so 2024 prints as 2567.
			return DateTime(millis).withChronology(BuddhistChronology.getInstance()).toString(datePattern, Locale("th", "TH"))
		}

		@JvmStatic
		fun formatDateMillisToDateString(millis: Long, datePattern: String): String {
			return SimpleDateFormat(datePattern, Locale.US).format(millis)
		}

		@JvmStatic
		fun formatDateMillsToDate(millis: Long): DateTime {
			return DateTime(millis)
		}

		@JvmStatic
		fun formatDateToTimeInMills(dateTime: DateTime): Long {
			return dateTime.millis
		}
	}
}
