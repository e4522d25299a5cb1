/*
 * Shows one list of projects, either active or complete as chosen by a boolean argument, and lets
 * the user add, edit, delete, search and sort them. The view model loads projects each time the
 * fragment starts and publishes one view state. The observer shows loading and errors, passes
 * saved or deleted projects to the adapter, then fills the adapter from the active or complete
 * list, whichever the argument selects. User actions from the FAB, the long-press dialog and the
 * editor dialog go to the view model, and their results come back through that same state, while
 * sorting and text filtering stay inside the adapter.
 */
package com.ds.mine.view.feature.project.list

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.ds.mine.R
import com.ds.mine.domain.model.Project
import com.ds.mine.domain.model.Project.CompareType
import com.ds.mine.helper.ViewHelper
import com.ds.mine.view.base.BaseFragment
import com.ds.mine.view.component.EmptySupportRecyclerView
import com.ds.mine.view.parcelable.ProjectParcelable
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProjectListFragment : BaseFragment(R.layout.fragment_project_list) {

    private val viewModel: ProjectListViewModel by viewModel()
    /**
     * Stays null when the fragment has no arguments; onStart then skips loading, and the observer
     * falls through to the complete list because only true selects the active one.
     */
    private var isActive: Boolean? = null
    private lateinit var projectAdapter: ProjectAdapter

    companion object {

        private const val ARG_IS_ACTIVE = "arg-is-active"

        /**
         * The flag goes into the arguments bundle so that it survives when the system recreates
         * the fragment.
         */
        fun newInstance(isActive: Boolean): ProjectListFragment {
            val fragment = ProjectListFragment()
            val bundle = Bundle()
            bundle.putBoolean(ARG_IS_ACTIVE, isActive)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        arguments?.let {
            // getBoolean gives false when the key is absent, so a bundle without it shows complete
            // projects.
            isActive = it.getBoolean(ARG_IS_ACTIVE)
        }
    }

    override fun onStart() {
        super.onStart()
        // Loads on every start, so returning from the detail screen refreshes the list.
        if (isActive != null) {
            viewModel.listProject()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the pager's page on screen is resumed, so the FAB adds to the list the user sees.
        setupEventListener()
    }

    override fun setupView() {
        // Both callbacks receive an adapter position and resolve the project with getItem only
        // when the click happens.
        projectAdapter = ProjectAdapter(onItemClick = { index ->
            showProjectDetail(projectAdapter.getItem(index))
        }, onItemLongClick = { index ->
            showProjectOperationDialog(index)
        })

        requireView().findViewById<EmptySupportRecyclerView>(R.id.projectListRecycler).apply {
            adapter = projectAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    override fun setupObserver() {
        viewModel.viewState.observe(
            viewLifecycleOwner,
            { state ->
                handleShowLoading(state.loading)
                state.error?.let { showMessage(it) }
                // Saved and deleted results reach the adapter before any list in the same state
                // replaces its data.
                state.deletedProject?.let { deleteProject(it) }
                state.savedProject?.let { saveProject(it) }
                // The state carries both lists, and each page takes only its own; a null list
                // leaves the adapter's current data in place.
                if (isActive == true)
                    state.activeProjects?.let {
                        projectAdapter.setData(it)
                    }
                else state.completeProjects?.let {
                    projectAdapter.setData(it)
                }
            }
        )
    }

    override fun setupEventListener() {
        setFabClickListener {
            showProjectEditor(Project.emptyInstance())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Both pager pages add to the same host menu, so this check keeps the second page from
        // inflating the search and sort items a second time.
        if (menu.size() == 0) {
            inflater.inflate(R.menu.menu_project_list, menu)
            setupSearchView(menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Assigning sortType hands the reordering to the adapter; the result of super is still
            // returned, so the selection is not reported as consumed here.
            R.id.actionSortProjectByTarget -> projectAdapter.sortType = CompareType.TARGET
            R.id.actionSortProjectByName -> projectAdapter.sortType = CompareType.NAME
            R.id.actionSortProjectByState -> projectAdapter.sortType = CompareType.STATE
            R.id.actionSortProjectByProgress -> projectAdapter.sortType = CompareType.PROGRESS
            R.id.actionSortProjectByDueDate -> projectAdapter.sortType = CompareType.DUE_DATE
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handleShowLoading(loading: Boolean) {
        // Progress bar and list are shown one at a time, never both.
        requireView().findViewById<ProgressBar>(R.id.projectListProgress).visibility =
            if (loading) View.VISIBLE else View.GONE
        requireView().findViewById<EmptySupportRecyclerView>(R.id.projectListRecycler).visibility =
            if (loading) View.GONE else View.VISIBLE
    }

    private fun showProjectEditor(project: Project) {
        val dialogView =
            View.inflate(requireContext(), R.layout.dialog_create_project, null)
        // The calendar starts at the project's end date, and the picker's listener writes every
        // change back into it, so the OK handler reads the chosen date from calendar.time.
        val calendar = Calendar.getInstance().also { it.time = project.endDate }

        dialogView.findViewById<EditText>(R.id.createProjectNameInput).setText(project.name)
        dialogView.findViewById<DatePicker>(R.id.createProjectDatePicker).also { datePicker ->
            datePicker.init(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ) { _, year, month, day ->
                calendar.apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, month)
                    set(Calendar.DAY_OF_MONTH, day)
                }
            }
        }

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.title_edit_project))
            .setView(dialogView)
            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                val name = ViewHelper.getTrimString(
                    dialogView.findViewById(R.id.createProjectNameInput)
                )
                val targetDate = calendar.time

                // copy keeps all other fields and replaces only name and end date; the view model
                // reports whether this was an insert or an update through savedProject.
                saveProject(project.copy(name = name, endDate = targetDate))
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun saveProject(project: Project) {
        // Blank names are rejected before reaching the view model, for example "   " counts as
        // blank.
        if (project.name.isBlank()) {
            showMessage(getString(R.string.error_project_name_empty))
        } else {
            viewModel.saveProject(project)
        }
    }

    private fun showProjectDetail(project: Project) {
        val parcelableProject = ProjectParcelable.fromProject(project)
        val navController = Navigation.findNavController(
            requireView()
        )

        navController.navigate(
            R.id.action_projectListPagerFragment_to_projectDetailFragment,
            bundleOf(getString(R.string.arg_project) to parcelableProject)
        )
    }

    /**
     * Applies a view-model result, unlike the Project overload, which checks user input: true adds
     * the project as a new item, false updates the existing one.
     */
    private fun saveProject(savedProject: Pair<Project, Boolean>) {
        if (savedProject.second) {
            projectAdapter.addItem(savedProject.first)
        } else {
            projectAdapter.updateItem(savedProject.first)
        }
    }

    private fun deleteProject(deletedProject: Pair<Project, Boolean>) {
        // false means the delete failed, and the adapter is left unchanged.
        if (deletedProject.second) {
            projectAdapter.deleteItem(deletedProject.first)
        } else {
            showMessage(getString(R.string.error_delete_project))
        }
    }

    /**
     * The position is captured when the dialog opens, and the item is looked up only when a choice
     * is tapped.
     */
    private fun showProjectOperationDialog(position: Int) {
        val items = arrayOf(getString(R.string.update), getString(R.string.delete))
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.title_dialog_project_operation))
            .setItems(items) { _, which ->
                when (which) {
                    // Indices follow the items array: 0 is update, 1 is delete.
                    0 -> showProjectEditor(projectAdapter.getItem(position))
                    1 -> viewModel.deleteProject(projectAdapter.getItem(position))
                    else -> {
                    }
                }
            }
            .show()
    }

    private fun setupSearchView(menu: Menu) {
        menu.findItem(R.id.actionProjectListSearch).apply {
            val searchView = actionView as SearchView
            searchView.queryHint = searchView.context.getString(R.string.hint_project_list_search)
            searchView.setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(newText: String): Boolean {
                        // Filters on every keystroke; returning true marks the change as handled.
                        projectAdapter.filter.filter(newText)
                        return true
                    }

                    // Returning false leaves submit to the SearchView's default handling, since
                    // filtering already happened while typing.
                    override fun onQueryTextSubmit(query: String?): Boolean = false
                }
            )
        }
    }

}
