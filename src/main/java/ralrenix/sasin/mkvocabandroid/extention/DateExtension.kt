/*
 * Reformats date strings by parsing them with an input pattern through DateUtil and rendering
 * their millis with an output pattern; the notification variant labels same-day and previous-day
 * times.
 */
package ralrenix.sasin.mkvocabandroid.extention

import org.joda.time.DateTime
import ralrenix.sasin.mkvocabandroid.util.DateUtil

fun String.changeDateFormatToDefault(
    input: String = "yyyy-MM-dd",
    output: String = "d MMMM yyyy"
): String {
    val time = DateUtil.formatDateStringToDate(this, input)
    return DateUtil.formatDateMillisToDateString(time.millis, output)
}

fun String.changeTimeFinalTestFormatToDefault(
    input: String = "yyyy-MM-dd HH:mm:ss",
    output: String = "d MMMM yyyy HH:mm"
): String {
    val time = DateUtil.formatDateStringToDate(this, input)
    return DateUtil.formatDateMillisToDateString(time.millis, output)
}

fun String.changeNotificationTimeDateMoreFriendly(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
    // Both sides are cut to the start of their day, so only the calendar day is compared; a time
    // earlier today matches now and becomes "Today HH:mm", while one from yesterday matches now
    // minus one day.
    val now = DateTime().withMillisOfDay(0)
    val date = DateUtil.formatDateStringToDate(
        this,
        pattern
    ).toDateTime().withMillisOfDay(0)
    return if (now.isEqual(date)) {
        "Today ${changeTimeFinalTestFormatToDefault(pattern, "HH:mm")}"
    } else if (now.minusDays(1).isEqual(date)) {
        "Yesterday ${changeTimeFinalTestFormatToDefault(pattern, "HH:mm")}"
    } else {
        // Older or future dates fall through to the full "d MMMM yyyy HH:mm" form.
        changeTimeFinalTestFormatToDefault(pattern)
    }
}
