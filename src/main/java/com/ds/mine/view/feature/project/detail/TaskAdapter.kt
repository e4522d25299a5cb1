/*
 * Holds the editable task list for one project and turns row edits, deletions and drag touches
 * into callbacks. Each row's TaskView reports name and completion edits through onUpdatedListener,
 * which writes the new Task into data. Deletes and drags go straight out to the constructor
 * callbacks, carrying the row's position or its holder. Every change that can alter the completed
 * count ends by passing the percentage from getProgress to onProgressChangedListener.
 */
package com.ds.mine.view.feature.project.detail

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.ds.mine.R
import com.ds.mine.domain.model.Task
import com.ds.mine.view.component.TaskView
import java.util.Collections

class TaskAdapter(
    private val onDeletedListener: (position: Int) -> Unit,
    private val onDragListener: (viewHolder: RecyclerView.ViewHolder) -> Unit,
    private val onProgressChangedListener: (progress: Int) -> Unit
) : RecyclerView.Adapter<TaskAdapter.TaskHolder>() {

    /**
     * Readable and writable from outside, but only the adapter's own add, delete, swap and move
     * methods send notifications for changes.
     */
    val data: MutableList<Task> = mutableListOf()

    /**
     * Stores an edited task in place and reports progress without a notify call, so the row is not
     * rebound for an edit it raised itself.
     */
    private val onUpdatedListener = { position: Int, task: Task ->
        data[position] = task
        onProgressChangedListener.invoke(getProgress())
        Unit
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskHolder =
        TaskHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_task, parent, false)
        )

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: TaskHolder, position: Int) =
        holder.bind(data[position], onUpdatedListener, onDeletedListener, onDragListener)


    /**
     * Refills the same list instance instead of replacing it, then reports progress for the new
     * contents.
     */
    fun swapData(data: List<Task>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
        onProgressChangedListener.invoke(getProgress())
    }

    fun addItem(item: Task) {
        data.add(item)
        notifyItemInserted(data.size - 1)
        onProgressChangedListener.invoke(getProgress())
    }

    fun deleteItem(position: Int) {
        // adapterPosition is NO_POSITION for a holder that is no longer bound.
        if (position > RecyclerView.NO_POSITION) {
            data.removeAt(position)
            notifyItemRemoved(position)
            onProgressChangedListener.invoke(getProgress())
        }
    }

    /**
     * Moves by adjacent swaps so the items in between shift by one: from 1 to 3 turns [a, b, c, d]
     * into [a, c, d, b]. Progress is not reported because reordering leaves the completed count
     * unchanged.
     */
    fun moveItem(from: Int, to: Int) {
        if (from < to) {
            for (i in from until to) {
                Collections.swap(data, i, i + 1)
            }
        } else {
            for (i in from downTo to + 1) {
                Collections.swap(data, i, i - 1)
            }
        }
        notifyItemMoved(from, to)
    }

    private fun getProgress(): Int {
        val completedTasks = data.fold(0) { amount, item -> if (item.isComplete) amount + 1 else amount }
        // Truncated integer percentage: 1 of 3 complete gives 100 / 3 = 33, and an empty list
        // gives 0 instead of dividing by zero.
        return if(data.size != 0) (completedTasks * 100) / data.size else 0
    }

    class TaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Task,
                 onTaskUpdatedListener: (position: Int, task: Task) -> Unit,
                 onTaskDeletedListener: (position: Int) -> Unit,
                 onDragListener: (viewHolder: RecyclerView.ViewHolder) -> Unit) {
            // Each edit builds on the last, so a tick keeps a typed name. setData runs after the
            // listeners are set because it fires them, and a rebound row must not report its old task.
            var task = item
            // The callbacks read adapterPosition when they fire, not the bound position, so they
            // follow the row after moves and removals.
            itemView.findViewById<TaskView>(R.id.taskView).onClearListener = {
                onTaskDeletedListener.invoke(adapterPosition)
            }
            itemView.findViewById<TaskView>(R.id.taskView).onNameUpdatedListener = {
                onTaskUpdatedListener.invoke(adapterPosition, task.copy(name = it).also { updated -> task = updated })
            }
            itemView.findViewById<TaskView>(R.id.taskView).onIsCompleteUpdatedListener = {
                onTaskUpdatedListener.invoke(adapterPosition, task.copy(isComplete = it).also { updated -> task = updated })
            }
            itemView.findViewById<TaskView>(R.id.taskView).setData(item)
            itemView.findViewById<TaskView>(R.id.taskView).findViewById<ImageButton>(R.id.dragButton).setOnTouchListener { _, event ->
                when (event.actionMasked) {
                    // The holder is handed out on the first touch-down of the handle, and
                    // returning true below consumes every event the handle receives.
                    MotionEvent.ACTION_DOWN ->
                        onDragListener.invoke(this)
                    else -> {
                    }
                }
                true
            }
        }
    }
}
