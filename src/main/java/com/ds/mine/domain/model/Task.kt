/*
 * A task tied to a project by projectId, with a completion flag and a position; the factories
 * leave id null, and emptyInstance gives a blank, incomplete task at 0.
 */
package com.ds.mine.domain.model

data class Task(
    val id: Long? = null,
    val projectId: Long,
    val name: String,
    val isComplete: Boolean,
    val position: Int
) {

    companion object {

        fun newInstance(projectId: Long, name: String, isComplete: Boolean, position: Int): Task {
            return Task(null, projectId, name, isComplete, position)
        }

        fun emptyInstance(projectId: Long): Task {
            return newInstance(projectId, "", false, 0)
        }
    }
}
