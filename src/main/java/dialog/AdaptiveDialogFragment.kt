/*
 * Base dialog fragment that uses the isTablet boolean resource to choose the theme and window
 * animation. It also wraps each subclass layout in a shared frame. onCreateView inflates
 * dialog_layout, then inflates the subclass's getLayoutResId() layout into its dialog_content
 * container.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import ui.R

abstract class AdaptiveDialogFragment : DialogFragment() {

    /**
     * requireContext throws until the fragment is attached, so the resource lookup waits for first
     * use.
     */
    val isTablet by lazy {
        requireContext().resources.getBoolean(R.bool.isTablet)
    }

    init {
        // With STYLE_NO_FRAME and theme 0, the theme comes from the getTheme override below.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun getTheme() = if (isTablet) {
        R.style.Dialog_Tablet
    } else R.style.Dialog_Phone

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isTablet) {
            dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation_Tablet
        } else {
            dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation_Phone
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dialog = dialog

        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val view = inflater.inflate(R.layout.dialog_layout, container, false)

        return view?.also {
            // The cast requires dialog_content to be a ViewGroup; attachToRoot true adds the
            // subclass view straight into it.
            inflater.inflate(getLayoutResId(), view.findViewById<View>(R.id.dialog_content) as ViewGroup, true)
        }
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int
}
