/*
 * Sets up a RecyclerView as a vertical list with a LinearLayoutManager and a default item
 * animator. The divider variant first adds a vertical divider decoration, then hands off to the
 * plain setup.
 */
package ralrenix.sasin.mkvocabandroid.extention

import android.content.Context
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Context Extension
 */
fun Context.setupRecyclerViewWithDivider(recyclerView: RecyclerView): RecyclerView {
    // Each call adds another decoration at index 0, so calling this twice on one view draws two
    // dividers.
    recyclerView.addItemDecoration(
        DividerItemDecoration(this, RecyclerView.VERTICAL), 0
    )
    return setupRecyclerViewWithoutDivider(recyclerView)
}

fun Context.setupRecyclerViewWithoutDivider(recyclerView: RecyclerView): RecyclerView {
    val linearLayoutManager = LinearLayoutManager(this)
    return recyclerView.apply {
        setHasFixedSize(true)
        itemAnimator = DefaultItemAnimator()
        layoutManager = linearLayoutManager
    }
}
