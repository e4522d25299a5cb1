/*
 * Shows one project's tasks as an editable list whose rows can be dragged into a new order. The
 * project is read once from the fragment arguments in onCreate. Each onStart asks
 * ProjectDetailViewModel for its tasks, and each onStop hands the adapter's current list back to
 * be saved. Row actions call the view model, and its viewState then drives the progress bar,
 * messages and adapter changes. The adapter is built in setupView, so onStop and every listener
 * need that to have run first.
 */
package com.ds.mine.view.feature.project.detail

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ds.mine.R
import com.ds.mine.domain.model.Project
import com.ds.mine.view.base.BaseFragment
import com.ds.mine.view.component.EmptySupportRecyclerView
import com.ds.mine.view.component.ProjectView
import com.ds.mine.view.parcelable.ProjectParcelable
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The tasks of the project passed under R.string.arg_project. They are saved with their positions
 * when the screen stops.
 */
class ProjectDetailFragment : BaseFragment(R.layout.fragment_project_detail) {

    private val viewModel: ProjectDetailViewModel by viewModel()
    private lateinit var project: Project
    private lateinit var taskAdapter: TaskAdapter

    /**
     * Drags start only from a row's handle, through TaskAdapter's drag callback.
     */
    private val itemTouchHelper = ItemTouchHelper(
        object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Moves the row in the adapter's data each time the dragged row passes another;
            // returning true lets ItemTouchHelper keep dragging from the new position.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                taskAdapter.moveItem(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            // No swipe direction is enabled, so there is nothing to handle here.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun isLongPressDragEnabled(): Boolean = false
        })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes a stored project argument a precondition of this screen.
        project = requireArguments().getParcelable<ProjectParcelable>(getString(R.string.arg_project))!!
            .toProject()
    }

    override fun onStart() {
        super.onStart()
        // A project without an id has no stored tasks, so nothing is loaded.
        project.id?.let { viewModel.listTask(it) }
    }

    override fun onStop() {
        // Saves on every stop, including leaving with back, so names, checks and dragged positions
        // reach the database.
        viewModel.saveTasks(taskAdapter.data)
        super.onStop()
    }

    override fun getTitle(): String = project.name

    override fun setupView() {
        // Deletion sends the row's position and task to the view model; the row itself is removed
        // only when viewState reports success.
        taskAdapter = TaskAdapter(onDeletedListener = { position ->
            viewModel.deleteTask(position, taskAdapter.data[position])
        }, onDragListener = { viewHolder ->
            itemTouchHelper.startDrag(viewHolder)
        }, onProgressChangedListener = { progress ->
            requireView().findViewById<ProjectView>(R.id.projectDetailView)
                .setData(project.copy(progress = progress))
        })

        requireView().findViewById<EmptySupportRecyclerView>(R.id.projectDetailRecycler).apply {
            adapter = taskAdapter
            layoutManager = LinearLayoutManager(context)
            itemTouchHelper.attachToRecyclerView(findViewById(R.id.recyclerView))
        }
    }

    override fun setupObserver() {
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            requireView().findViewById<ProgressBar>(R.id.projectDetailProgress).visibility =
                if (state.loading) View.VISIBLE else View.GONE
            state.error?.let { showMessage(it) }
            state.tasks?.let { taskAdapter.swapData(it) }
            state.createdTask?.let { taskAdapter.addItem(it) }
            // deletedTask pairs a position with whether the delete succeeded; the row stays when
            // it is false.
            state.deletedTask?.let { if (it.second) taskAdapter.deleteItem(it.first) }
            // Saved tasks get their ids from the database, so the list is read again.
            state.savedStatus?.let { project.id?.let { id -> viewModel.listTask(id) } }
        }
    }

    override fun setupEventListener() {
        setFabClickListener {
            viewModel.createEmptyTask(project)
        }
    }
}
