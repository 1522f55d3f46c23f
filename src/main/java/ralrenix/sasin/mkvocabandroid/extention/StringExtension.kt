package ralrenix.sasin.mkvocabandroid.extention

/**
 * "2.0.1" gives [2, 0, 1]; with "/" as delimiter "3/10" gives [3, 10]. A part that is not a number
 * throws NumberFormatException.
 */
fun String.splitAsIntArray(delimiter: String = "."): IntArray =
    split(delimiter).map { it.trim().toInt() }.toIntArray()

/**
 * One upper-case string per character, e.g. "cat" gives ["C", "A", "T"].
 */
fun String.subStringToListOfCharWithUpperCase(): List<String> = map { it.toString().toUpperCase() }
