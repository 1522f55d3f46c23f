package ralrenix.sasin.mkvocabandroid.extention

/**
 * Returns `true` if this collection is not empty.
 */
fun <T> List<T?>.isNotEmpty(): Boolean = !isEmpty()

fun <T> List<T?>.ifNotEmpty(block: (List<T?>) -> List<T>?): List<T>? =
    if (isNotEmpty()) block(this) else null

fun <T, R> Collection<T?>?.ifNotEmpty(block: (List<T?>) -> R) {
    // Skips null or empty collections and hands the block a copy.
    if (this != null && isNotEmpty()) block(ArrayList(this))
}
