/*
 * Compound view that renders one Project as its name, target, due date, a ring progress indicator
 * and a state chip. Nothing from the project is shown until setData is called. The chip's label,
 * background and text color are all chosen from the project's state.
 */
package com.ds.mine.view.component

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.ds.mine.R
import com.ds.mine.domain.model.Project
import com.ds.mine.helper.ViewHelper
import com.google.android.material.chip.Chip
import com.timqi.sectorprogressview.ColorfulRingProgressView

class ProjectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.view_project, this)
    }

    fun setData(project: Project) {
        findViewById<TextView>(R.id.projectName).text = project.name
        // Values are printed with a percent sign appended, so a progress of 40 shows "40%" and
        // sets the ring to 40f.
        findViewById<TextView>(R.id.projectTarget).text = "Current Target: ${project.target()}%"
        findViewById<TextView>(R.id.projectDueDate).text = "Due Date: ${ViewHelper.getDateString(project.endDate)}"
        findViewById<ColorfulRingProgressView>(R.id.projectProgress).setPercent(project.progress.toFloat())
        findViewById<TextView>(R.id.projectPercent).text = "${project.progress}%"
        setProjectState(project)
    }

    /**
     * Each when expression lists the states without an else branch, so adding a new state stops
     * these two expressions from compiling until that state is handled.
     */
    private fun setProjectState(project: Project) {
        val chip = findViewById<Chip>(R.id.projectState)
        chip.text = when (project.state()) {
            Project.State.COMPLETE -> chip.context.getString(R.string.button_complete)
            Project.State.ON_TRACK -> chip.context.getString(R.string.button_on_track)
            Project.State.LOSS -> chip.context.getString(R.string.button_loss)
        }
        // state() is called separately for the label, the background and the text color.
        chip.chipBackgroundColor = when (project.state()) {
            Project.State.COMPLETE -> chip.context.getColorStateList(R.color.colorProjectComplete)
            Project.State.ON_TRACK -> chip.context.getColorStateList(R.color.colorProjectOnTrack)
            Project.State.LOSS -> chip.context.getColorStateList(R.color.colorProjectLoss)
        }
        // Only ON_TRACK gets black text. COMPLETE and LOSS fall into the else branch and get white
        // text.
        chip.setTextColor(when (project.state()) {
            Project.State.ON_TRACK -> chip.context.getColor(R.color.colorBlack)
            else -> chip.context.getColor(R.color.colorWhite)
        })
    }
}
