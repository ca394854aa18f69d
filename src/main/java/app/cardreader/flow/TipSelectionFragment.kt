/*
 * Lets the user choose how to pay a fixed amount (debit or credit and, where offered, a number of
 * installments) and sends the choice back as a select-installment event. When onTapCard receives
 * the selecting state, it inspects the options to pick one of three list layouts, each built from
 * header, option and amount items and shown by OptionsAdapter in a two-column grid. The header
 * area is a collapsing app bar whose expanded height is set from a fraction resource after the
 * first layout. Its small title shows or hides as the bar scrolls. The enter transition waits for
 * the list to be bound, for at most one second.
 */
package app.cardreader.flow

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TextView.BufferType
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardpayment.AccountType
import app.cardpayment.InstallmentOption
import app.cardpayment.PaymentConfig
import cardreader.ui.impl.ColorResources
import cardreader.ui.impl.FractionResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmount
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmountDetailed
import payment.reader.ReaderStateMachine
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class TipSelectionFragment : BasePaymentFragment() {

    private lateinit var list: RecyclerView
    private lateinit var totalAmount: OttoTotalAmountComponent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.O, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        list = view.findViewById(IdResources.J)
        totalAmount = view.findViewById(IdResources.C4)

        // Reads a fraction resource as a raw float (the true flag resolves references); it is the
        // share of the fragment's height given to the top box.
        val collapsedAlphaThreshold = run {
            val tmp = TypedValue()
            val resources = requireContext().resources
            resources.getValue(FractionResources.a, tmp, true)
            tmp.float
        }

        val tvCollapsedTitle: TextView = view.findViewById(IdResources.D4)
        val appBarLayout: AppBarLayout = view.findViewById(IdResources.b)
        val topBox: CollapsingToolbarLayout = view.findViewById(IdResources.p)
        val backButton: View = view.findViewById(IdResources.j)

        // Shows the title only while the remaining scroll distance is at least 1.25 times the back
        // button's height. With totalScrollRange 600 and a 96px button the threshold is 120:
        // offset -400 leaves 200 and shows the title, while offset -500 leaves 100 and hides it.
        appBarLayout.addOnOffsetChangedListener(OnOffsetChangedListener { _, verticalOffset ->
            val topBoxHeight = backButton.height.toFloat() * 1.25f
            val appBarFadeLength = appBarLayout.totalScrollRange - abs(verticalOffset.toFloat())

            tvCollapsedTitle.visibility = if (appBarFadeLength >= topBoxHeight) View.VISIBLE else View.INVISIBLE
        })

        backButton.setOnClickListener {
            dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
        }

        // fix top box to configured size
        view.post {
            // Runs after layout so the view has a real height. With height 2000 and fraction 0.4,
            // the top box gets 800px, truncated by toInt.
            val h = view.height
            val boxHeight = (h * collapsedAlphaThreshold).toInt()
            val lp = topBox.layoutParams
            lp.height = boxHeight
            topBox.layoutParams = lp
            topBox.requestLayout()
        }
    }

    /**
     * Used when options differ only in card type: one header, then the first debit and the first
     * credit option as full-width rows. first throws if either type is missing, and further
     * options of the same type are left out.
     */
    private fun buildOptionItems(options: List<InstallmentOption>): List<OptionsAdapter.ListItem> {
        val items = mutableListOf<OptionsAdapter.ListItem>()

        items += OptionsAdapter.ListItem.HeaderItem(getString(StringIds.u))
        items += options
            .first { it.cardType == AccountType.Debit }
            .let { OptionsAdapter.ListItem.OptionItem(it, getString(StringIds.b)) }
        items += options
            .first { it.cardType == AccountType.Credit }
            .let { OptionsAdapter.ListItem.OptionItem(it, getString(StringIds.a)) }

        return items
    }

    /**
     * Used when options differ in both card type and installment count. The single-payment debit
     * and credit choices come first, then a second header and one half-width amount cell for each
     * multi-installment option. Both single-payment entries must exist, or first throws.
     */
    private fun buildSplitItems(
        info: PaymentConfig,
        options: List<InstallmentOption>
    ): List<OptionsAdapter.ListItem> {
        val items = mutableListOf<OptionsAdapter.ListItem>()

        items += OptionsAdapter.ListItem.HeaderItem(getString(StringIds.u))
        items += options
            .first { it.cardType == AccountType.Debit && it.installments == 1 }
            .let { OptionsAdapter.ListItem.OptionItem(it, getString(StringIds.b)) }
        items += options
            .first { it.cardType == AccountType.Credit && it.installments == 1 }
            .let { OptionsAdapter.ListItem.OptionItem(it, getString(StringIds.a)) }
        items += OptionsAdapter.ListItem.HeaderItem(getString(StringIds.s))
        items += options
            .filter { it.installments > 1 }
            .map {
                // The label is the count followed by the per-installment share; for example, 3
                // installments of an amount of 900 give "3 x " plus the formatted 300.
                val tmp = "${it.installments} x ${formatAmount(info.currency, info.amount / it.installments.toLong())}"
                val str =
                    SpannableStringBuilder(HtmlCompat.fromHtml(tmp, HtmlCompat.FROM_HTML_MODE_LEGACY)).apply {
                        // Colours only the amount part: the span starts after the "N x " prefix (5
                        // characters for 12 installments) and runs to the end of the text.
                        setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(this@TipSelectionFragment.requireContext(), ColorResources.f)),
                            "${it.installments} x ".length,
                            tmp.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }

                OptionsAdapter.ListItem.AmountItem(it, str, BufferType.SPANNABLE)
            }

        return items
    }

    /**
     * Used when all options share one card type but differ in installment count. The first
     * single-payment option becomes a full-width row labelled with the string used as the first
     * header in the other layouts. After it come the installment header and amount cells, built as
     * in buildSplitItems.
     */
    private fun buildItemizedItems(
        info: PaymentConfig,
        options: List<InstallmentOption>
    ): List<OptionsAdapter.ListItem> {
        val items = mutableListOf<OptionsAdapter.ListItem>()

        items += options
            .first { it.installments == 1 }
            .let { OptionsAdapter.ListItem.OptionItem(it, getString(StringIds.u)) }
        items += OptionsAdapter.ListItem.HeaderItem(getString(StringIds.s))
        items += options
            .filter { it.installments > 1 }
            .map {
                val tmp = "${it.installments} x ${formatAmount(info.currency, info.amount / it.installments.toLong())}"
                val str =
                    SpannableStringBuilder(HtmlCompat.fromHtml(tmp, HtmlCompat.FROM_HTML_MODE_LEGACY)).apply {
                        setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(this@TipSelectionFragment.requireContext(), ColorResources.f)),
                            "${it.installments} x ".length,
                            tmp.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }

                OptionsAdapter.ListItem.AmountItem(it, str, BufferType.SPANNABLE)
            }

        return items
    }

    override fun onTapCard(state: ReaderStateMachine.ReaderState.SelectingInstallmentState) {
        // Each flag is true when the options hold more than one distinct value. For example,
        // debit×1, credit×1 and credit×3 set both flags and give the split layout, while a single
        // card type with a single installment count matches no case and throws.
        val hasCardType = state.options.map { it.cardType }.toSet().size > 1
        val hasInstallments = state.options.map { it.installments }.toSet().size > 1

        val items = when {
            hasCardType && hasInstallments -> buildSplitItems(state.info, state.options)
            !hasCardType && hasInstallments -> buildItemizedItems(state.info, state.options)
            hasCardType && !hasInstallments -> buildOptionItems(state.options)
            else -> throw AssertionError("Not supported state")
        }

        totalAmount.bindOttoAmount(formatAmountDetailed(state.info.currency, state.info.amount))

        // Each clickable cell sends its option straight to the state machine. The adapter supplies
        // its own grid manager, which must be set alongside it because the span sizes read the
        // adapter's view types.
        val adapter = OptionsAdapter(requireContext(), items) { option ->
            dispatchViewIntent(ReaderStateMachine.ReaderEvent.SelectInstallmentEvent(option))
        }
        val layoutManager = adapter.layoutManager

        list.layoutManager = layoutManager
        list.adapter = adapter

        // Released only after the list is bound, so the screen enters with its content in place.
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    companion object : () -> TipSelectionFragment {
        override fun invoke(): TipSelectionFragment = TipSelectionFragment()
    }

    /**
     * Renders the prepared items through a single TextView per cell; option and amount cells are
     * clickable and forward their InstallmentOption to onOptionClick, headers are not.
     */
    class OptionsAdapter(
        private val context: Context,
        private val items: List<ListItem>,
        private val onOptionClick: (InstallmentOption) -> Unit,
    ) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {
        /**
         * Two columns: options and headers span both, amount cells take one, so installment
         * choices sit two per row; any other view type throws.
         */
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (this@OptionsAdapter.getItemViewType(position)) {
                        VIEW_TYPE_OPTION -> 2
                        VIEW_TYPE_AMOUNT -> 1
                        VIEW_TYPE_HEADER -> 2
                        else -> throw AssertionError("Unknown viewType ${this@OptionsAdapter.getItemViewType(position)}")
                    }
                }
            }
        }

        /**
         * viewType ties each item kind to its span size and layout. OptionItem and HeaderItem
         * default to plain text, while AmountItem must state its buffer type because its text
         * carries spans.
         */
        sealed class ListItem(val viewType: Int) {
            class OptionItem(
                val option: InstallmentOption,
                val text: CharSequence,
                val textType: BufferType = BufferType.NORMAL,
            ) : ListItem(VIEW_TYPE_OPTION)

            class AmountItem(
                val option: InstallmentOption,
                val text: CharSequence,
                val textType: BufferType,
            ) : ListItem(VIEW_TYPE_AMOUNT)

            class HeaderItem(
                val text: CharSequence,
                val textType: BufferType = BufferType.NORMAL,
            ) : ListItem(VIEW_TYPE_HEADER)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView.findViewById(IdResources.r)
        }

        private fun onItemClick(option: InstallmentOption, v: View) {
            onOptionClick(option)
        }

        /**
         * Option and amount cells share one layout and headers use another, so both layouts must
         * contain the TextView that ViewHolder looks up.
         */
        private fun getViewType(viewType: Int): Int {
            return when (viewType) {
                VIEW_TYPE_OPTION -> LayoutIds.l0
                VIEW_TYPE_AMOUNT -> LayoutIds.l0
                VIEW_TYPE_HEADER -> LayoutIds.k0
                else -> throw AssertionError("Unknown viewType $viewType")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(View.inflate(context, getViewType(viewType), null))
        }

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int): Int {
            return items[position].viewType
        }

        /**
         * Reassigns the click listener on every bind, so a recycled view always reports the option
         * of its current item.
         */
        fun bindClickableText(view: TextView, text: CharSequence, type: BufferType, option: InstallmentOption) {
            view.setOnClickListener { onItemClick(option, it) }
            view.setText(text, type)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (val item = items[position]) {
                is ListItem.AmountItem -> bindClickableText(holder.textView, item.text, item.textType, item.option)
                is ListItem.OptionItem -> bindClickableText(holder.textView, item.text, item.textType, item.option)
                is ListItem.HeaderItem -> holder.textView.setText(item.text, item.textType)
            }
        }

        companion object {
            private const val VIEW_TYPE_OPTION = 0
            private const val VIEW_TYPE_AMOUNT = 1
            private const val VIEW_TYPE_HEADER = 2
        }
    }
}
