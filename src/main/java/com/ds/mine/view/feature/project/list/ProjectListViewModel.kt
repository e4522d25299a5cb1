/*
 * Holds the project list screen's state as one immutable ViewState inside a LiveData. Each public
 * call starts a coroutine in viewModelScope, runs one use case, then replaces the state with a
 * copy that keeps only that call's result, or an error. Every update is built from the current
 * value with ?., so the init block must set a first state before any call can update anything.
 */
package com.ds.mine.view.feature.project.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ds.mine.domain.model.Project
import com.ds.mine.domain.usecase.project.DeleteProjectUseCase
import com.ds.mine.domain.usecase.project.ListProjectUseCase
import com.ds.mine.domain.usecase.project.SaveProjectUseCase
import kotlinx.coroutines.launch

class ProjectListViewModel(
        private val listProject: ListProjectUseCase,
        private val saveProject: SaveProjectUseCase,
        private val deleteProject: DeleteProjectUseCase
) : ViewModel() {

    val viewState: MutableLiveData<ViewState> = MutableLiveData()

    fun listProject() {
        viewState.value = viewState.value?.setLoading(true)
        viewModelScope.launch {
            try {
                val projects = listProject.execute()
                // Each project lands in exactly one list; for example, states [COMPLETE, other,
                // COMPLETE] give one active and two complete projects.
                val activeProjects = projects.filter { it.state() != Project.State.COMPLETE }
                val completeProjects = projects.filter { it.state() == Project.State.COMPLETE }
                // One state carries both lists: a read that returns before the observer is active
                // would otherwise leave it only the second of two states.
                viewState.value = viewState.value?.setActiveProjects(activeProjects)
                    ?.copy(completeProjects = completeProjects)
            } catch (e: Exception) {
                // A null exception message becomes an empty string, so error is still non-null and
                // the state still counts as an error.
                viewState.value = viewState.value?.setError(e.message ?: "")
            }
        }
    }

    fun deleteProject(project: Project) {
        viewModelScope.launch {
            try {
                val isDeleted = deleteProject.execute(project)
                // The Boolean is whatever the delete use case returned for this project, paired
                // with the project that was passed in.
                viewState.value = viewState.value?.setDeletedProject(Pair(project, isDeleted))
            } catch (e: Exception) {
                viewState.value = viewState.value?.setError(e.message ?: "")
            }
        }
    }

    fun saveProject(project: Project) {
        viewModelScope.launch {
            try {
                val savedProject = saveProject.execute(project)
                // The flag is true when the project had no id before saving, which marks a newly
                // created project rather than an update.
                viewState.value = viewState.value?.setSavedProject(Pair(savedProject, project.id == null))
            } catch (e: Exception) {
                viewState.value = viewState.value?.setError(e.message ?: "")
            }
        }
    }

    /**
     * This runs after viewState is created because Kotlin runs property initializers and init
     * blocks in the order they appear.
     */
    init {
        viewState.value = ViewState()
    }

    /**
     * Each setter clears every field it does not set, so a state carries a single event and
     * observers do not see old results again.
     */
    data class ViewState(val loading: Boolean = false,
                         val activeProjects: List<Project>? = null,
                         val completeProjects: List<Project>? = null,
                         val error: String? = null,
                         val savedProject: Pair<Project, Boolean>? = null,
                         val deletedProject: Pair<Project, Boolean>? = null) {

        fun setLoading(loading: Boolean) = copy(loading = loading, activeProjects = null, completeProjects = null, error = null, savedProject = null, deletedProject = null)
        fun setActiveProjects(projects: List<Project>) = copy(loading = false, activeProjects = projects, completeProjects = null, error = null, savedProject = null, deletedProject = null)
        fun setError(error: String) = copy(loading = false, activeProjects = null, completeProjects = null, error = error, savedProject = null, deletedProject = null)
        fun setSavedProject(project: Pair<Project, Boolean>) = copy(loading = false, activeProjects = null, completeProjects = null, error = null, savedProject = project, deletedProject = null)
        fun setDeletedProject(project: Pair<Project, Boolean>) = copy(loading = false, activeProjects = null, completeProjects = null, error = null, savedProject = null, deletedProject = project)
    }
}
