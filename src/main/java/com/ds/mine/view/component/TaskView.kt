/*
 * Editable row for one task with a checkbox, a name field, a clear button and a drag handle. User
 * edits are not written back to a Task. Instead they are reported through three optional callbacks
 * for name, completion and clear, which the owner assigns. Focus on the name field drives an
 * editing mode that swaps the drag handle for the clear button, and setData pushes a task's values
 * into the widgets.
 */
package com.ds.mine.view.component

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.ds.mine.R
import com.ds.mine.domain.model.Task

class TaskView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * The setter keeps the two buttons mutually exclusive. Editing shows the clear button and
     * hides the drag handle, and leaving editing does the reverse.
     */
    private var isEditing = false
        set(value) {
            findViewById<ImageButton>(R.id.clearButton).visibility = if (value) VISIBLE else GONE
            findViewById<ImageButton>(R.id.dragButton).visibility = if (value) GONE else VISIBLE
            field = value
        }

    init {
        inflate(context, R.layout.view_task, this)
        // Listeners are attached during construction but read the callback properties only when an
        // event fires, so callbacks can be assigned later.
        setupEventListener()
        if (!isInEditMode) {
            setupAttributes(context, attrs)
        }
    }

    private fun setupAttributes(context: Context, attrs: AttributeSet?) {
        val themeAttributes = context.theme.obtainStyledAttributes(
            attrs, R.styleable.TaskView, 0, 0
        )
        val hint = themeAttributes.getString(R.styleable.TaskView_taskHint)
        findViewById<EditText>(R.id.editText).hint = hint

        // When the attributes are absent, the divider defaults to black and is hidden.
        val dividerColor = themeAttributes.getColor(R.styleable.TaskView_taskDividerColor, Color.BLACK)
        findViewById<View>(R.id.divider).setBackgroundColor(dividerColor)

        val showDivider = themeAttributes.getBoolean(R.styleable.TaskView_taskShowDivider, false)
        findViewById<View>(R.id.divider).visibility = if (showDivider) VISIBLE else GONE

        // isEditing is still false at this point, so the clear button starts hidden, and the drag
        // handle keeps whatever visibility the layout gives it.
        findViewById<ImageButton>(R.id.clearButton).visibility = if (isEditing) VISIBLE else GONE

        themeAttributes.recycle()
    }

    private fun setupEventListener() {
        // Tapping the text area enters editing mode without focusing the field, and editing then
        // ends only when the field reports a focus change.
        findViewById<LinearLayout>(R.id.textLayout).setOnClickListener {
            isEditing = true
        }
        val editText = findViewById<EditText>(R.id.editText)
        editText.setOnFocusChangeListener { _, hasFocus ->
            isEditing = hasFocus
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The name is trimmed before it is reported, so typing "  Buy milk " reports "Buy
                // milk".
                onNameUpdatedListener?.invoke(s?.trim().toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<ImageButton>(R.id.clearButton).setOnClickListener {
            // The whole TaskView is passed so the owner can tell which row asked to be cleared.
            onClearListener?.invoke(this)
        }
        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked ->
            onIsCompleteUpdatedListener?.invoke(isChecked)
        }
    }

    var onNameUpdatedListener: ((String) -> Unit)? = null
    var onClearListener: ((View) -> Unit)? = null
    var onIsCompleteUpdatedListener: ((Boolean) -> Unit)? = null

    /**
     * Because the listeners are already attached, setText here fires onNameUpdatedListener, and
     * changing the checked state fires onIsCompleteUpdatedListener, if those callbacks are set.
     */
    fun setData(task: Task) {
        findViewById<CheckBox>(R.id.checkBox).isChecked = task.isComplete
        findViewById<EditText>(R.id.editText).setText(task.name)
    }

    private fun showSoftKeyboard() {
        ContextCompat.getSystemService(context, InputMethodManager::class.java)?.showSoftInput(findViewById(R.id.editText), InputMethodManager.SHOW_IMPLICIT)
    }
}
