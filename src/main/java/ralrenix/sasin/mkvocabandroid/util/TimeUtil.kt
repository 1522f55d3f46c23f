/*
 * Formats a count of seconds as a zero-padded clock string, either "hh : mm : ss" with spaced
 * colons or compact "mm:ss".
 */
package ralrenix.sasin.mkvocabandroid.util

import kotlin.jvm.JvmStatic

class TimeUtil {
    companion object {
        @JvmStatic
        fun formatTimeInHours(seconds: Double?): String {
            return if (seconds != null) {
                // Example: 3725.9 is truncated to 3725, which gives 62 minutes and 5 seconds, then
                // 1 hour and 2 minutes, producing "01 : 02 : 05".
                val sec = seconds.toInt()
                val mn = sec / 60
                val secDis = sec % 60
                val hr = mn / 60
                val mnDis = mn % 60

                "${String.format("%02d : ", hr)}" + "${String.format("%02d : ", mnDis)}" + String.format(
                    "%02d",
                    secDis
                )

            } else {
                "-"
            }
        }

        @JvmStatic
        fun formatTimeInMinutes(seconds: Long): String {

            // Minutes are not wrapped into hours, so 3725 gives "62:05".
            val minutes = seconds / 60
            val remainderSeconds = seconds % 60

            return "${String.format("%02d:", minutes)}" + String.format(
                "%02d",
                remainderSeconds
            )
        }
    }
}
