/*
 * Frame layout holding a RecyclerView and an empty-state panel, and showing exactly one of the two
 * depending on the adapter's item count. Assigning adapter moves a data observer from the old
 * adapter to the new one. Change, insert and remove notifications then re-check the count and swap
 * visibility. The empty text and image come from XML attributes that are read once during
 * construction.
 */
package com.ds.mine.view.component

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ds.mine.R

class EmptySupportRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Item-range changes and moves leave the item count unchanged, so only full changes, inserts
     * and removals trigger a re-check.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            setEmptyViewVisibility()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            setEmptyViewVisibility()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            setEmptyViewVisibility()
        }
    }

    var adapter: RecyclerView.Adapter<*>? = null
        set(adapter) {
            // The observer is removed from the previous adapter first, so a replaced adapter stops
            // toggling this view's visibility.
            field?.unregisterAdapterDataObserver(adapterDataObserver)
            adapter?.registerAdapterDataObserver(adapterDataObserver)
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            // Visibility is not recomputed here; it changes only when the adapter sends a
            // notification.
            recyclerView.adapter = adapter
            field = adapter
        }

    var layoutManager: RecyclerView.LayoutManager? = null
        set(layoutManager) {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = layoutManager
            field = layoutManager
        }

    init {
        inflate(context, R.layout.view_empty_support_recycler, this)
        // Attribute reading is skipped while the view renders in the layout editor preview.
        if (!isInEditMode) {
            setupAttributes(context, attrs)
        }
    }

    private fun setupAttributes(context: Context, attrs: AttributeSet?) {
        val themeAttributes = context.theme.obtainStyledAttributes(
            attrs, R.styleable.EmptySupportRecyclerView, 0, 0
        )
        val emptyTextView = findViewById<TextView>(R.id.emptyTextView)
        emptyTextView.text = themeAttributes.getString(R.styleable.EmptySupportRecyclerView_emptyText)

        val emptyImageView = findViewById<ImageView>(R.id.emptyImageView)
        emptyImageView.setImageDrawable(themeAttributes.getDrawable(R.styleable.EmptySupportRecyclerView_emptyImage))

        // Returns the TypedArray to its pool, so it must not be read after this call.
        themeAttributes.recycle()
    }

    private fun setEmptyViewVisibility() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val emptyView = findViewById<LinearLayout>(R.id.emptyView)
        // A null adapter counts as empty. For example, an itemCount of 0 shows the empty panel and
        // hides the list, while an itemCount of 3 does the reverse.
        val isEmpty = recyclerView.adapter == null || recyclerView.adapter?.itemCount == 0
        emptyView.visibility = if (isEmpty) VISIBLE else GONE
        recyclerView.visibility = if (isEmpty) GONE else VISIBLE
    }
}
