/*
 * Converts receipts and price items into printer and terminal requests. Money amounts go through
 * Backend.sendPriceRequest to become UnsignedInt values before they are wrapped in
 * ExtraAmountCommand or TaxiAmountCommand. Receipt printing builds one byte stream from three
 * pieces: an optional encoded credit-card receipt, then the extras block with labels fetched from
 * the backend, then the footer. Text lines are fitted to 24 columns. The only state the class
 * holds is the backend.
 */
package gardaria.quanetro

import androidx.annotation.VisibleForTesting
import api.ApiException
import app.logging2.ReceiptLabels
import app.protocol.TextPrinter
import app.protocol.UnsignedInt
import gardaria.printer.PrinterRequest
import java.math.BigDecimal
import java.util.Locale
import protocol.CardCommands
import protocol.CardCommands.ExtraAmountCommand
import protocol.CardCommands.PrintDataCommand
import protocol.CardCommands.SrCommand
import protocol.CardCommands.TaxiAmountCommand
import protocol.PaymentTypeCommand
import protocol.PaymentTypeCommand.PaymentType2
import quanetro.Currency2
import quanetro.Money
import quanetro.PriceItem
import quanetro.Receipt
import quanetro.Receipt.CashReceipt
import quanetro.Receipt.CreditCardReceipt
import quanetro.Receipt.PrepaidBadgeReceipt
import quanetro.Receipt.TipReceipt

class PaymentHelper(
    private val delegate: Backend,
) {

    /**
     * Supplies the receipt labels and turns a Money value into the UnsignedInt form that the
     * commands carry; both calls suspend.
     */
    interface Backend {
        suspend fun fetchCompanyDetails(): ReceiptLabels
        suspend fun sendPriceRequest(price: Money): UnsignedInt
    }

    /**
     * Resolves the given price through the backend.
     */
    private suspend fun requestPrice(price: Money): UnsignedInt {
        return delegate.sendPriceRequest(price)
    }

    /**
     * Creates the request that sets the extras shown on the display.
     */
    @Throws(ApiException::class)
    suspend fun createDisplayExtrasRequest(
        extras: List<PriceItem>,
    ): PrinterRequest {
        val sum = extras.fold(Money.zero()) { acc, extra -> acc + extra.price }
        // The total is converted to Int, which drops any fraction, so 99999.50 passes while 100000
        // is rejected; the check runs before the backend is asked for a price.
        if (sum.amount.toInt() > 99999) {
            throw ApiException("Total extras is too big, max is 99999")
        }

        val requestedPrice = requestPrice(
            price = sum,
        )
        return ExtraAmountCommand(
            amount = requestedPrice,
            extraIndex = 5,
        )
    }

    @VisibleForTesting
    internal fun buildPriceLine(label: String, price: Money, currency: Currency2): String {
        // The label always takes exactly 14 columns: longer labels are cut and shorter ones are
        // padded with spaces.
        val leading = if (label.length > 14) {
            label.substring(0, 14)
        } else {
            label.padEnd(14)
        }
        val currencySymbol = currency.symbol.uppercase(Locale.US)
        val priceText = price.roundToScale(2).amount.toString()
        // The price is right-aligned in six characters after the uppercased symbol and a dot. For
        // example, symbol "kr" and 12.5 give "KR. 12.50", which is 9 characters, so the line is
        // 14+1+9=24 and is returned unchanged.
        val formattedPrice = currencySymbol + '.' + priceText.padStart(6)

        val line = "$leading $formattedPrice"
        // take is the overflow past 24 columns. If formattedPrice is 11 characters, the line is
        // 26, startIndex is 15 and endIndex is 13. Removing indices 13–14 drops the label's last
        // character and the space, which keeps the price intact.
        val take = line.length - 24
        if (take > 0) {
            val startIndex = line.length - formattedPrice.length
            val endIndex = startIndex - take
            // endIndex is negative only when the price text alone exceeds 24 characters; in that
            // case only its first 24 characters are returned.
            return if (endIndex < 0) {
                formattedPrice.substring(0, 24)
            } else {
                line.removeRange(endIndex until startIndex).toString()
            }
        } else {
            return line
        }
    }

    @VisibleForTesting
    internal fun buildVatLine(
        extra: PriceItem,
        vatLabel: String,
        currency: Currency2,
    ): String {
        val leading = vatLabel.uppercase(Locale.ROOT)
        // extra.count is shown as a whole-number percentage with a fixed ".00" fraction.
        val percent = "${extra.count}.00 %"
        val currencySymbol = currency.symbol.uppercase(Locale.ROOT)
        val priceText = extra.splitPrice.roundToScale(2).amount.toString()
        val formattedPrice = currencySymbol + '.' + priceText.padStart(6)

        // This is the length with single spaces between the parts. For "MOMS", "25.00 %" and "KR.
        // 6.25" it is 22, so take is 2 and the padding goes before the price, giving 24 columns.
        val minimumLength = leading.length + 1 + percent.length + 1 + formattedPrice.length
        if (minimumLength < 24) {
            val take = 24 - minimumLength
            if (take < 3) {
                return "$leading $percent${" ".repeat(take)} $formattedPrice"
            } else {
                val spacer = " ".repeat(3)
                // With three or more spare columns, the padding goes after the label and a fixed
                // three-space gap precedes the price. The total is still 24: the extra space is
                // removed here and added back in the spacer.
                val spaces = " ".repeat(24 - minimumLength - 1)
                return "$leading$spaces$percent$spacer$formattedPrice"
            }
        } else if (minimumLength == 24) {
            return "$leading $percent $formattedPrice"
        } else {
            // Lines over 24 columns are cut from the end, which can drop part of the price.
            return ("$leading $percent $formattedPrice").substring(0, 24)
        }
    }

    /**
     * Creates the content to print the extras on paper.
     */
    suspend fun createExtrasPrintingText(
        extras: List<PriceItem>,
        currency: Currency2,
    ): TextPrinter {
        if (extras.isEmpty()) {
            // Without extras nothing is printed
            return TextPrinter { }
        }

        // Each fetchCompanyDetails call here is a separate backend request, three in total.
        val receiptHeader = delegate.fetchCompanyDetails().receiptExtrasHeader.uppercase(Locale.ROOT)
        val companyVatLabel = delegate.fetchCompanyDetails().vat.uppercase(Locale.ROOT)
        val totalLabel = delegate.fetchCompanyDetails().receiptExtrasTotal

        return TextPrinter {
            formLn()
            printWrapped(receiptHeader)

            // Every extra produces a price line followed by its VAT line.
            extras.forEach { extra ->
                appendText(buildPriceLine(extra.label, extra.price, currency))
                appendText(buildVatLine(extra, companyVatLabel, currency))
            }

            printWrapped()
            // The total line uses the same 24-column layout and sums the same prices that the
            // set-extras request sends.
            appendText(buildPriceLine(
                totalLabel.uppercase(Locale.ROOT),
                extras.fold(Money.zero()) { acc: Money, priceItem: PriceItem -> acc + priceItem.price },
                currency,
            ))
        }
    }

    internal fun createFooter(footerText: String): TextPrinter {
        // Lines are split on both a literal backslash-n and a real newline. Each line is padded to
        // 24 and the joined text is re-cut into 24-column rows. A 30-character line spills 6
        // characters into the next row, so the following line starts mid-row.
        val content = footerText.split("\\n", "\n").joinToString("") {
            it.padEnd(24)
        }.chunked(24)

        return TextPrinter {
            // An all-blank footer, such as an empty string that becomes one row of spaces, prints
            // nothing.
            if (content.any { it.isNotBlank() }) {
                formLn()
                printWrapped()
                content.forEach(this::appendText)
            }
        }
    }

    /**
     * Creates the requests to print the receipt of the given payment.
     */
    @Throws(ApiException::class)
    suspend fun createPrintWithPaymentRequests(
        payment: Receipt,
        currency: Currency2 = Currency2.SWEDEN,
    ): List<PrinterRequest> {
        val printHeader = mutableListOf<Byte>()
        // A header is added only for credit-card receipts whose receiptContent is not null.
        val paymentReceipt = (payment as? CreditCardReceipt)?.receiptContent

        if (paymentReceipt != null) {
            val resetPayment = LineTextEncoder()
            paymentReceipt.process(resetPayment)
            printHeader.addAll(resetPayment.output)
        }

        val printer = TextPrinter {
            endSection()
        }
        val body = createExtrasPrintingText(payment.extras, currency)
        printer.appendPrinter(body)
        val footer = createFooter(payment.footerText)
        printer.appendPrinter(footer)
        val printBody = printer.build(addEndOfTextMarker = true)
        val allPrintRequests = (printHeader + printBody)
        // The 2048-byte limit covers the header and the body combined.
        if (allPrintRequests.size > 2048) {
            throw ApiException("Print size too large max 2048")
        }
        // SrCommand is always sent. The print data command is added only when there are bytes to
        // print, as a single copy.
        return listOfNotNull(
            SrCommand(),
            allPrintRequests
                .takeIf { it.isNotEmpty() }
                ?.toList()
                ?.let { PrintDataCommand(copies = 1, waitTime = 0, data = it.toByteArray()) },
        )
    }

    /**
     * Creates the request to set the extras.
     */
    @Throws(ApiException::class)
    suspend fun createSetExtrasRequest(extras: List<PriceItem>): PrinterRequest {
        // Delegates, so this returns the same request as createSetExtrasWithoutVatRequest.
        return createSetExtrasWithoutVatRequest(extras)
    }

    @Throws(ApiException::class)
    suspend fun createSetExtrasWithoutVatRequest(
        extras: List<PriceItem>,
    ): PrinterRequest {
        val sum = extras.fold(Money.zero()) { acc, extra -> acc + extra.price }
        if (sum.amount.toInt() > 99999) {
            throw ApiException("Total extras is too big, max is 99999")
        }

        val requestedPrice = requestPrice(
            price = sum,
        )
        return ExtraAmountCommand(
            amount = requestedPrice,
            extraIndex = 5,
        )
    }

    /**
     * Creates the requests to set the payment.
     */
    @Throws(ApiException::class)
    suspend fun createSetPaymentRequests(payment: Receipt): List<PrinterRequest> {
        val requests = mutableListOf<PrinterRequest>()
        // A tip command is sent only for a strictly positive tip.
        if (payment.tip.amount > BigDecimal.ZERO) {
            val tipPrice = requestPrice(
                price = payment.tip,
            )
            requests.add(TaxiAmountCommand(tipPrice))
        }

        // Order matters: any tip comes first, then the display extras are reset with an empty
        // list, which prices zero through the backend. The extras are set next, and the card or
        // payment type is added last.
        requests.add(createDisplayExtrasRequest(emptyList()))
        requests.add(createSetExtrasRequest(payment.extras))

        if (payment is CreditCardReceipt) {
            // Masked digits become '1' so the card command receives an all-digit number.
            val mockedCardNumber = payment.cardNumber.replace('X', '1')
            requests.add(
                CardCommands.createCardCommand(
                    cardNumber = mockedCardNumber,
                    expireDate = payment.expiryDate,
                )
            )
        } else {
            // Any other Receipt subtype throws here, after the backend calls above have already
            // been made.
            val paymentType = when (payment) {
                is CashReceipt -> PaymentType2.Cash
                is PrepaidBadgeReceipt -> PaymentType2.Invoice
                is TipReceipt -> PaymentType2.NoShow
                else -> throw ApiException("Should never happen!! Wrong payment type: $payment")
            }

            val paymentTypeRequest = PaymentTypeCommand(
                paymentType = paymentType.code,
            )
            requests.add(paymentTypeRequest)
        }
        return requests
    }
}
