@file:JvmName("NotificationTypeZeroHolderKt")

package ralrenix.sasin.mkvocabandroid.view.notification

import androidx.annotation.VisibleForTesting

/** Builds up to two upper-case initials from the space-separated words of [name]. */
@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
fun getNameInitial(name: String, typeNotification: Int = 0): String {
    // Example: "john ray smith" gives "JRS", then "JR". A single word gives one letter, and a
    // blank name gives "".
    var initial = ""
    name.split(" ").forEach {
        it.toCharArray().firstOrNull()?.let { c -> initial += c.toUpperCase() }
    }
    return initial.take(2)
}
