/*
 * Loads, deletes and saves one project's tasks through three use cases, and publishes each outcome
 * in viewState. Every update swaps in a ViewState holding only the newest outcome. Observers act
 * on whichever field is set, and nothing earlier, such as the loaded list, is kept. Work runs in
 * viewModelScope, and an exception becomes an error state carrying its message.
 */
package com.ds.mine.view.feature.project.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ds.mine.domain.model.Project
import com.ds.mine.domain.model.Task
import com.ds.mine.domain.usecase.task.DeleteTaskUseCase
import com.ds.mine.domain.usecase.task.ListTaskUseCase
import com.ds.mine.domain.usecase.task.SaveTasksUseCase
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

class ProjectDetailViewModel(
    private val listTask: ListTaskUseCase,
    private val deleteTask: DeleteTaskUseCase,
    private val saveTasks: SaveTasksUseCase
) : ViewModel() {
    val viewState: MutableLiveData<ViewState> = MutableLiveData()

    init {
        viewState.value = ViewState()
    }

    /**
     * The new empty task, tied to the project's id, reaches the screen as createdTask.
     */
    fun createEmptyTask(project: Project) {
        viewState.value = project.id
            ?.let { id -> Task.emptyInstance(id) }
            ?.let { viewState.value?.setCreatedTask(it) }
    }

    fun listTask(projectId: Long) {
        // Loading is posted before the query starts; the list or error state that follows turns it
        // off, since both leave loading false.
        viewState.value = viewState.value?.setLoading(true)
        viewModelScope.launch {
            try {
                viewState.value = viewState.value?.setTaskList(listTask.execute(projectId))
            } catch (e: Exception) {
                viewState.value = viewState.value?.setError(e.message ?: "")
            }
        }
    }

    fun deleteTask(position: Int, task: Task) {
        // A task with an id is removed through the use case; one without an id is reported deleted
        // at once as (position, true), with no call.
        task.id?.let {
            viewModelScope.launch {
                try {
                    val status = deleteTask.execute(task)
                    // The flag is false when nothing was deleted, e.g. the task was already gone.
                    viewState.value = viewState.value?.setDeletedTask(Pair(position, status))
                } catch (e: Exception) {
                    viewState.value = viewState.value?.setError(e.message ?: "")
                }
            }
        } ?: run {
            viewState.value = viewState.value?.setDeletedTask(Pair(position, true))
        }
    }

    fun saveTasks(tasks: List<Task>) {
        // The screen saves as it is left, right before this view model is cleared, so clearing
        // must not cancel the save.
        viewModelScope.launch(NonCancellable) {
            try {
                // Each position is rewritten to its index, so a list ordered C, A, B is saved with
                // C at 0, A at 1 and B at 2.
                val taskList = tasks.toMutableList()
                for (i in 0..taskList.size - 1) {
                    taskList[i] = taskList[i].copy(position = i)
                }

                viewState.value = viewState.value?.setSavedStatus(saveTasks.execute(taskList))
            } catch (e: Exception) {
                viewState.value = viewState.value?.setError(e.message ?: "")
            }
        }
    }

    /**
     * A null or false field means this update carries no result of that kind.
     */
    data class ViewState(
        val loading: Boolean = false,
        val tasks: List<Task>? = null,
        val error: String? = null,
        val createdTask: Task? = null,
        val deletedTask: Pair<Int, Boolean>? = null,
        val savedStatus: Boolean? = null,
    ) {
        // Each setter returns a new state holding only the given value
        fun setLoading(loading: Boolean) = ViewState(loading = loading)
        fun setTaskList(taskList: List<Task>) = ViewState(tasks = taskList)
        fun setError(error: String) = ViewState(error = error)
        fun setCreatedTask(task: Task) = ViewState(createdTask = task)
        fun setDeletedTask(task: Pair<Int, Boolean>) = ViewState(deletedTask = task)
        fun setSavedStatus(savedStatus: Boolean) = ViewState(savedStatus = savedStatus)
    }
}
