/*
 * Keeps at most one radio button among its direct children checked by remembering the checked
 * child's id. The hierarchy forwarder gives each added radio child an id and the shared checked
 * listener. addView records a child that arrives already checked, and the listener unchecks the
 * previously recorded child when another one changes. suppressing is raised around every
 * programmatic change so the listener ignores the callbacks that change causes.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Container that keeps at most one [RadiobuttonComponent] child checked.
 */
class RadiobuttonGroupComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface GroupSelectionListener {

    }

    val groupListener: GroupSelectionListener?
        get() = null

    private var checkedId = -1
    private var suppressing = false
    private var checkedListener: SelectControlComponent.OnCheckedChangeListener? = CheckedListener()
    private var hierarchyListener: HierarchyChangeForwarder? = HierarchyChangeForwarder()

    init {
        // Uses super because the override below only stores a delegate.
        super.setOnHierarchyChangeListener(hierarchyListener)
    }

    inner class HierarchyChangeForwarder : OnHierarchyChangeListener {
        var delegate: OnHierarchyChangeListener? = null
        override fun onChildViewAdded(parent: View, child: View) {
            if (
                parent == this@RadiobuttonGroupComponent
                && child is RadiobuttonComponent
            ) {
                if (child.id == NO_ID) {
                    child.id = generateViewId()
                }
                checkedListener?.let {
                    child.addOnCheckedChangeListener(it)
                }
            }
            delegate?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (
                parent == this@RadiobuttonGroupComponent
                && child is RadiobuttonComponent
            ) {
                checkedListener?.let {
                    child.removeOnCheckedChangeListener(it)
                }
            }
            delegate?.onChildViewRemoved(parent, child)
        }
    }

    inner class CheckedListener : SelectControlComponent.OnCheckedChangeListener {

        override fun onCheckedChanged(
            view: View,
            isChecked: Boolean
        ) {
            if (suppressing) {
                return
            }

            // Suppress the callback caused by unchecking the previously checked child
            suppressing = true
            // Sets the recorded child to the opposite of the changed view's state. For example,
            // when child 7 is checked while checkedId is 5, child 5 is set to false and its own
            // callback returns early on suppressing, and then checkedId becomes 7.
            if (checkedId != NO_ID && view is RadiobuttonComponent) {
                setChildChecked(checkedId, !view.isChecked)
            }
            suppressing = false
            setCheckedId(view.id)

            groupListener?.run {

            }
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Re-checks the recorded child under suppression once all inflated children have been
        // added.
        if (checkedId != NO_ID) {
            suppressing = true
            setChildChecked(checkedId, true)
            suppressing = false
            setCheckedId(checkedId)
        }
    }

    override fun addView(
        child: View?, index: Int,
        params: ViewGroup.LayoutParams?
    ) {
        // Runs before super.addView, so the id is set here and the hierarchy forwarder attaches
        // the listener afterwards. The previously checked child is unchecked, so the last checked
        // child added wins.
        if (child is RadiobuttonComponent && child.isChecked) {
            if (child.id == NO_ID) {
                child.id = generateViewId()
            }
            suppressing = true
            if (checkedId != NO_ID) {
                setChildChecked(checkedId, false)
            }
            suppressing = false
            setCheckedId(child.id)
        }
        super.addView(child, index, params)
    }

    private fun setChildChecked(id: Int, checked: Boolean) {
        findViewById<View?>(id)?.let { checkedView ->
            (checkedView as? RadiobuttonComponent)?.let {
                it.isChecked = checked
            }
        }
    }

    private fun setCheckedId(id: Int) {
        checkedId = id
    }

    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener) {
        // Keeps the internal forwarder installed and routes the caller's listener through it; the
        // forwarder calls the caller's listener after the group's own handling.
        hierarchyListener?.delegate = listener
    }

}
