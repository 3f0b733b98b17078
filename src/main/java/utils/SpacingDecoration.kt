/*
 * Gives every grid cell the same margins, converted once from dp to pixels when the decoration is
 * made.
 */
package utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing around each grid cell, given in dp for each side.
 */
class SpacingDecoration(context: Context, left: Int, top: Int, right: Int, bottom: Int) :
    RecyclerView.ItemDecoration() {
    private val density = context.resources.displayMetrics.density
    /**
     * Each side is truncated. For example, 4 dp at density 2.625 gives 10.5, stored as 10 px.
     */
    private val spacing = Rect(
        (left * density).toInt(), (top * density).toInt(),
        (right * density).toInt(), (bottom * density).toInt()
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The same Rect is used for every position, so edge cells get the same margins as inner
        // ones.
        outRect.set(spacing)
    }
}
