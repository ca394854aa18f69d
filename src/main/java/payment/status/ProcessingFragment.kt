/*
 * Shows a processing screen: it inflates its layout, binds a fixed title and subtitle, and shows a
 * running circular spinner drawable as the icon. The spinner is created and started in
 * onViewCreated and stopped in onDestroyView, so its animation does not outlive the view.
 */
package payment.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import analytics.Colors
import analytics.Dimens
import analytics.Layouts
import analytics.Strings
import analytics.ViewIds

class ProcessingFragment : Fragment() {

    private lateinit var titleText: TextView
    private lateinit var subTitleText: TextView
    private lateinit var icon: ImageView

    /**
     * Nullable so that onDestroyView stops the spinner only if onViewCreated has created one.
     */
    private var spinner: CircularProgressDrawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Layouts.processingFragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        spinner?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleText = view.findViewById(ViewIds.titleText)
        subTitleText = view.findViewById(ViewIds.subTitleText)
        icon = view.findViewById(ViewIds.icon)

        // Stroke width and colour come from resources, and start() begins the animation before the
        // drawable is attached to the icon.
        spinner = CircularProgressDrawable(requireContext()).apply {
            strokeWidth = resources.getDimension(Dimens.spinnerStrokeWidth)
            setColorSchemeColors(ResourcesCompat.getColor(resources, Colors.spinnerColor, null))
            start()
        }
        icon.setImageDrawable(spinner)

        bindTexts()
    }

    private fun bindTexts() {
        titleText.setText(Strings.processingTitle)
        subTitleText.setText(Strings.processingSubtitle)
    }
}
