/*
 * A base info screen filled from getContent. It shows a toolbar title, a heading, three numbered
 * items, an optional description, and a footer whose tagged links open intents supplied by the
 * subclass. All binding happens in onViewCreated, and getContent is called again for each field,
 * so it should return the same content each time. Under a large font scale, three background views
 * are made transparent.
 */
package app.result

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torlatro.sdk.feature.qrc.ui.view.HtmlClickableTextViewCompat
import qrc.R
import ui.activation.LinkText
import ui.activation.LinkType
import accessibility.isLargeFontScale
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

abstract class InfoFragment : Fragment() {
    abstract fun getContent(): InfoContent

    /**
     * Returns the intent for a footer link of the given type. Returning null makes that link do
     * nothing.
     */
    abstract fun createLinkIntent(type: LinkType): Intent?

    private lateinit var toolbar: Toolbar
    private lateinit var infoTitle: TextView
    private lateinit var infoItemOne: TextView
    private lateinit var infoItemTwo: TextView
    private lateinit var infoItemThree: TextView
    private lateinit var infoDescription: TextView
    private lateinit var infoFooter: HtmlClickableTextViewCompat
    private lateinit var infoContainerOne: View
    private lateinit var infoContainerTwo: View
    private lateinit var infoContainerThree: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setTitle(getContent().title)
        toolbar.setNavigationOnClickListener {
            // The toolbar arrow defers to the activity's own back handling.
            requireActivity().onBackPressed()
        }
        infoTitle = view.findViewById(R.id.info_title)
        infoTitle.text = getContent().infoTitle


        infoContainerOne = view.findViewById(R.id.info_view_one)
        infoItemOne = view.findViewById(R.id.info_item_one)
        infoItemOne.text = getContent().infoItemOne
        // Screen readers read the container with its number, so an item "Open app" is announced as
        // "1. Open app". A null item leaves no content description, and its text view simply shows
        // nothing.
        infoContainerOne.contentDescription = getContent().infoItemOne?.let { "1. $it" }

        infoContainerTwo = view.findViewById(R.id.info_view_two)
        infoItemTwo = view.findViewById(R.id.info_item_two)
        infoItemTwo.text = getContent().infoItemTwo
        infoContainerTwo.contentDescription = getContent().infoItemTwo?.let { "2. $it" }

        infoContainerThree = view.findViewById(R.id.info_view_three)
        infoItemThree = view.findViewById(R.id.info_item_three)
        infoItemThree.text = getContent().infoItemThree
        infoContainerThree.contentDescription = getContent().infoItemThree?.let { "3. $it" }

        infoDescription = view.findViewById(R.id.info_description)
        val description: String? = getContent().infoDescription
        if (description != null) {
            infoDescription.text = description
        } else {
            // Only the description is hidden when missing; the numbered items stay visible even
            // when null.
            infoDescription.isVisible = false
        }

        // A null footer becomes empty text, so LinkText always receives a non-null string.
        val footer = getContent().infoFooter.orEmpty()

        val textColor = ContextCompat.getColor(requireContext(), R.color.textYellow)
        // Registers a handler for every LinkType tag. On click, createLinkIntent is asked for an
        // intent, and an activity is started only if one is returned.
        val spannable = LinkText(footer, textColor).also { linkText ->
            LinkType.values().forEach { link ->
                linkText.addLink(link.tag) {
                    createLinkIntent(link)?.also { intent ->
                        startActivity(intent)
                    }
                }
            }
        }.buildSpannable()

        infoFooter = view.findViewById(R.id.info_footer)
        infoFooter.setTextAppearance(R.style.QrCodePageText)
        infoFooter.setSpannableText(spannable)

        // The casts to TextView throw a ClassCastException if those background views are of
        // another type.
        if (requireContext().isLargeFontScale()) {
            val transparent = ContextCompat.getColor(requireContext(), android.R.color.transparent)
            (view.findViewById<View>(R.id.background_one) as TextView).setBackgroundColor(transparent)
            (view.findViewById<View>(R.id.background_two) as TextView).setBackgroundColor(transparent)
            (view.findViewById<View>(R.id.background_three) as TextView).setBackgroundColor(transparent)
        }
    }
}
