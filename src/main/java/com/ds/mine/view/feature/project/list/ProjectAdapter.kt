/*
 * Shows a sortable, searchable list of projects and reports click and long click as positions in
 * the displayed list. data holds all projects, and dataFiltered is what the list shows. Outside
 * filter mode both names point to one list object, and a filter pass swaps in a separate list of
 * matches. Add, delete and update therefore write to dataFiltered only in filter mode, since
 * otherwise the write to data already covers it. setData and sortType both end in applySort, which
 * reorders and redraws the whole list.
 */
package com.ds.mine.view.feature.project.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.ds.mine.R
import com.ds.mine.domain.model.Project
import com.ds.mine.view.component.ProjectView

class ProjectAdapter(private val onItemClick: (position: Int) -> Unit,
                     private val onItemLongClick: (position: Int) -> Unit
) : RecyclerView.Adapter<ProjectAdapter.ProjectHolder>(), Filterable {

    private val layout = R.layout.item_project
    private var data: MutableList<Project> = mutableListOf()
    /**
     * Starts as an alias of data, not a copy.
     */
    private var dataFiltered = data
    private var isFilterMode: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectHolder =
        ProjectHolder(
            LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
        )

    override fun getItemCount(): Int = dataFiltered.size

    override fun onBindViewHolder(holder: ProjectHolder, position: Int) = holder.bind(dataFiltered[position], onItemClick, onItemLongClick)

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this method on a worker thread and publishResults on the main thread, so
             * the displayed list is only replaced on the main thread.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                results.values = applyFilter(constraint)
                return results
            }
            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                results?.let {
                    // A blank query returns data itself, so this line aliases the two lists again.
                    dataFiltered = it.values as MutableList<Project>
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Copies the input and re-aliases the displayed list, which ends filter mode, then sorts, which
     * also notifies.
     */
    fun setData(data: List<Project>) {
        this.data = data.toMutableList()
        dataFiltered = this.data
        isFilterMode = false
        applySort(sortType)
    }

    fun addItem(item: Project) {
        // A new project is appended to both lists unsorted, and in filter mode it is added without
        // being checked against the query.
        if(isFilterMode){dataFiltered.add(item)}
        data.add(item)
        notifyItemInserted(dataFiltered.size - 1)
    }

    fun getItem(position: Int) = dataFiltered[position]

    fun deleteItem(item: Project) {

        // Looks up by equality, and nothing changes unless the project is currently displayed.
        val filteredIndex = dataFiltered.indexOf(item)
        val index = data.indexOf(item)
        if (filteredIndex > -1) {
            if(isFilterMode){dataFiltered.removeAt(filteredIndex)}
            data.removeAt(index)
            notifyItemRemoved(filteredIndex)
        }
    }

    fun updateItem(item: Project) {
        // Matched by id, because the updated project can differ in its other fields from the
        // stored one.
        val filteredIndex = dataFiltered.indexOfFirst { it.id == item.id }
        val index = data.indexOfFirst { it.id == item.id }
        if (filteredIndex > -1) {
            if(isFilterMode){dataFiltered[filteredIndex] = item}
            data[index] = item
            notifyItemChanged(filteredIndex)
        }
    }

    /**
     * Setting the sort type re-sorts at once, and DUE_DATE is the starting order.
     */
    var sortType: Project.CompareType = Project.CompareType.DUE_DATE
        set(value) {
            field = value
            applySort(value)
        }

    private fun applySort(value: Project.CompareType) {
        val comparator = Comparator<Project> { o1, o2 ->
            o1.compare(o2, value)
        }
        data.sortWith(comparator)
        if(isFilterMode){dataFiltered.sortWith(comparator)}
        notifyDataSetChanged()
    }

    private fun applyFilter(value: CharSequence?): List<Project> {
        isFilterMode = !(value == null || value.isBlank())
        // Case-insensitive substring match on the trimmed query: " foo " matches "My Foo list".
        return if (value == null || value.isBlank()) data else data.filter { it.name.contains(value.trim(), true) }.toMutableList()
    }

    class ProjectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Project, onItemClickListener: (position: Int) -> Unit, onItemLongClickListener: (position: Int) -> Unit) {
            itemView.findViewById<ProjectView>(R.id.itemProjectView).setData(item)
            itemView.setOnClickListener {
                // Positions refer to dataFiltered, the same list getItem reads from.
                onItemClickListener.invoke(adapterPosition)
            }
            itemView.setOnLongClickListener {
                onItemLongClickListener.invoke(adapterPosition)
                // Returning true consumes the long press, so a plain click does not follow it.
                return@setOnLongClickListener true
            }
        }
    }
}
