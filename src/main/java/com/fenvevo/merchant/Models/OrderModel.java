/*
 * Holds the single in-progress sale: the list of chosen products with quantities, the tip, card
 * and customer data, and the identifiers of the payment transaction. Callers fill the order pad
 * through addOrderItem, and the amounts are recomputed from it on every call to calculateAmounts,
 * grouped by VAT rate. Changes to items or tip post an OrderUpdatedEvent on the CoreState bus. The
 * same instance is shared through Instance() until reset() discards it. clearOrderPad and the two
 * reset methods clear different subsets of the state between sales.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.events.OrderUpdatedEvent;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.serverdriven.model.LastTransaction;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;
import com.fenvevo.merchant.util.BigDecimalUtils;
import com.fenvevo.merchant.util.LocalMoneyFormatUtils;
import com.fenvevo.merchant.util.MoneyUtils;
import com.fenvevo.readerlib.Devices.CardReaderDevice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Model for current order details and products being chosen
 */
public class OrderModel {
    /**
     * Equals 300000 ms; isDoubleTransaction compares a last payment's timestamp against now minus
     * this span.
     */
    public static final int DOUBLE_TRANSACTION_THRESHOLD_MS = 5 * 60 * 1000;    //5 minutes
    /**
     * VAT id marking a product that carries no VAT; getJsonCustomItems leaves it out of the
     * request and isOrderFromTerminalMode looks for it.
     */
    public static final int NO_VAT_ID = -1;

    private static OrderModel sInstance;
    // customer info
    private String mCustomerPhone;
    private CardReaderDevice.CardInfo mCardInfo;
    private JSONObject mSignature;
    // order info
    private BigDecimal mTipAmount;
    /**
     * Order lines, each a product at one price index; a given product and index pair appears at
     * most once, because addOrderItem merges into an existing line.
     */
    private ArrayList<ProductOrderItem> mOrderPad = new ArrayList<ProductOrderItem>();
    /**
     * Counter that goes more negative with each custom item added; clearOrderPad sets it back to
     * 0.
     */
    private int mCustomItemId;
    // transaction info
    private String mTransactionUniqueId = "";
    private String mClientUniqueTransactionId;
    private String mServerTransactionId;
    private String mTxGatewayTransactionId;
    @Deprecated
    private String mTransactionCode;
    private String mMerchantCode;
    private int mPaymentType;
    /**
     * Looked up once when the instance is built, so after reset() the next Instance() call fetches
     * it again.
     */
    private final UserModel mUserModel = CoreState.Instance().get(UserModel.class);
    private PaymentMethod mPaymentMethod;
    private Transaction mTransaction;
    private boolean mSkipSuccessScreen;
    private Params mPassThroughParams;

    /**
     * A new instance starts with a fresh client UUID and payment type -1, which the code uses for
     * "not chosen".
     */
    private OrderModel() {
        resetClientUniqueTransactionId();
        mPaymentType = -1;
    }

    /**
     * Lazily creates the shared instance; after reset() the next call builds a new one.
     */
    public static OrderModel Instance() {
        if (sInstance == null) {
            sInstance = new OrderModel();
        }
        return sInstance;
    }

    public static void reset() {
        sInstance = null;
    }

    private void resetClientUniqueTransactionId() {
        mClientUniqueTransactionId = UUID.randomUUID().toString();
    }

    private void setPassThroughParams(final Params passThroughParams) {
        mPassThroughParams = passThroughParams;
    }

    public void addOrderItem(kcProduct product, int productPriceIndex) {
        addOrderItem(product, productPriceIndex, 1);
    }

    /**
     * Merges the map into the current Params, creating them on first use through
     * getPassThroughParams.
     */
    public void addPassThroughParams(Map<String, Object> passThroughParams) {
        getPassThroughParams().put(passThroughParams);
    }

    /**
     * Items are grouped by VAT id so that rounding happens once per group rather than once per
     * item. Within a group, gross is the sum of each item's gross, or of its net when no rate is
     * known for the id. Only the group net is rounded, and the group tax is gross minus that
     * rounded net. The subtotal passed on is totalGross minus totalTax, which works out to the sum
     * of the rounded group nets. The result object then rounds gross, subtotal, tax and tip to the
     * local decimal places.
     */
    public kcAmountDetails calculateAmounts() {
        Map<Integer, List<ProductOrderItem>> vatGroups = new HashMap<>();
        for (ProductOrderItem productOrderItem : mOrderPad) {
            int vatId = productOrderItem.getProduct().getVatId();
            List<ProductOrderItem> items = vatGroups.get(vatId);
            if (items == null) {
                items = new ArrayList<>();
                vatGroups.put(vatId, items);
            }
            items.add(productOrderItem);
        }

        BigDecimal totalGross = BigDecimal.ZERO;
        BigDecimal totalTax = BigDecimal.ZERO;

        for (Map.Entry<Integer, List<ProductOrderItem>> entry : vatGroups.entrySet()) {
            int vatId = entry.getKey();
            VatRate vatRate = mUserModel.getVatRate(vatId);

            BigDecimal totalGroupNet = BigDecimal.ZERO;
            BigDecimal totalGroupGross = BigDecimal.ZERO;
            for (ProductOrderItem item : entry.getValue()) {
                BigDecimal netBalance = item.getNetBalance();
                BigDecimal grossBalance = vatRate == null
                        ? netBalance
                        : MoneyUtils.calculateGrossPrice(netBalance, vatRate.getRateValue());
                totalGroupNet = totalGroupNet.add(netBalance);
                totalGroupGross = totalGroupGross.add(grossBalance);
            }

            totalGroupNet = LocalMoneyFormatUtils.roundAmount(totalGroupNet); // round subtotal
            BigDecimal groupTax = totalGroupGross.subtract(totalGroupNet);

            totalTax = totalTax.add(groupTax);
            totalGross = totalGross.add(totalGroupGross);
        }

        return new kcAmountDetails(totalGross, totalGross.subtract(totalTax), totalTax, mTipAmount);
    }

    public void clearCardAndCustomerData() {
        //set card info and customer data to null
        setCardInfo(null);
        setSignature(null);
        setCustomerPhone(null);
    }

    /**
     * Full reset between sales. Server-side ids (server transaction id, transaction, unique id)
     * are left untouched here; resetServerTransactionDetails clears those.
     */
    public void clearOrderPad() {
        mOrderPad.clear();
        // Goes through setTipAmount, so an OrderUpdatedEvent is posted if the tip was not already
        // zero.
        setTipAmount(BigDecimal.ZERO);
        clearCardAndCustomerData();
        mCustomItemId = 0;
        mPaymentType = -1;
        resetClientUniqueTransactionId();
        resetPassThroughParams();
    }

    public String formatAmount(BigDecimal amount) {
        return LocalMoneyFormatUtils.formatAmount(amount, getCurrency());
    }

    public CardReaderDevice.CardInfo getCardInfo() {
        return mCardInfo;
    }

    public String getClientUniqueTransactionId() {
        return mClientUniqueTransactionId;
    }

    public int getCount() {
        return mOrderPad.size();
    }

    public String getCurrency() {
        return mUserModel.getServerCurrencyCode();
    }

    public String getCustomerPhone() {
        return mCustomerPhone;
    }

    /**
     * Recomputes all amounts on each call and returns the rounded gross, excluding the tip,
     * formatted in the server currency.
     */
    public String getGross() {
        kcAmountDetails amounts = calculateAmounts();
        return LocalMoneyFormatUtils.formatAmount(amounts.grossAmount(), getCurrency());
    }

    public BigDecimal getGrossAmount() {
        kcAmountDetails amounts = calculateAmounts();
        return amounts.grossAmount();
    }

    /**
     * Builds the request array for custom items only, using lines with a positive quantity.
     * Returns null, not an empty array, when there are none. The amount is the product's net price
     * at index 0, formatted with five digits. vat_id is sent only when it is neither 0 nor
     * NO_VAT_ID.
     */
    public Object getJsonCustomItems() {
        JSONArray jcustom_items = null;
        for (ProductOrderItem oi : mOrderPad) {
            int quantity = oi.getQuantity();
            if (quantity > 0) {
                kcProduct product = oi.getProduct();
                if (product.isCustomItem()) {
                    JSONObject item = new JSONObject();
                    jsonUtil.setString(item, "title", product.getTitle());
                    jsonUtil.setString(item, "amount",
                            BackendMoneyFormatUtils.getStandard5DigitNF().format(product.getNetBalance(0)));
                    int vatId = product.getVatId();
                    if (vatId != 0 && vatId != NO_VAT_ID) {
                        jsonUtil.setInt(item, "vat_id", product.getVatId());
                    }
                    jsonUtil.setInt(item, "quantity", quantity);
                    if (jcustom_items == null) {
                        jcustom_items = new JSONArray();
                    }
                    jcustom_items.put(item);
                }
            }
        }
        return jcustom_items;
    }

    /**
     * Counterpart of getJsonCustomItems for catalogue products: each line with a positive quantity
     * sends its price id and quantity. Returns null when no such line exists.
     */
    public Object getJsonPriceIds() {
        JSONArray jitems = null;
        for (ProductOrderItem oi : mOrderPad) {
            int quantity = oi.getQuantity();
            if (quantity > 0) {
                kcProduct product = oi.getProduct();
                if (!product.isCustomItem()) {
                    JSONObject item = new JSONObject();
                    jsonUtil.setInt(item, "id", oi.getPriceId());
                    jsonUtil.setInt(item, "quantity", quantity);
                    if (jitems == null) {
                        jitems = new JSONArray();
                    }
                    jitems.put(item);
                }
            }
        }
        return jitems;
    }

    public String getMerchantCode() {
        return mMerchantCode;
    }

    public ProductOrderItem getOrderItem(int index) {
        return mOrderPad.get(index);
    }

    /**
     * Returns the live list, so changes made by callers alter the order pad directly without
     * posting an update event.
     */
    public List<ProductOrderItem> getOrderItems() {
        return mOrderPad;
    }

    /**
     * Creates empty Params on demand; after resetPassThroughParams the next call starts a new set.
     */
    public Params getPassThroughParams() {
        if (mPassThroughParams == null) {
            mPassThroughParams = new Params();
        }
        return mPassThroughParams;
    }

    public PaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public String getServerTransactionId() {
        return mServerTransactionId;
    }

    public JSONObject getSignature() {
        return mSignature;
    }

    public int getTotalItemCount() {
        int count = 0;
        for (ProductOrderItem oi : mOrderPad) {
            count += oi.getQuantity();
        }
        return count;
    }

    public Transaction getTransaction() {
        return mTransaction;
    }

    @Deprecated
    public String getTransactionCode() {
        return mTransactionCode;
    }

    public String getTransactionId() {
        return mTransactionUniqueId;
    }

    public String getTxGatewayTransactionId() {
        return mTxGatewayTransactionId;
    }

    /**
     * Flags a likely repeat payment. It is true only when every one of these holds: the last
     * payment has last four digits, its status is SUCCESSFUL, its amount equals the current gross
     * (tip excluded), the current card number ends with those digits, and its timestamp is not
     * before now minus five minutes. A timestamp exactly on the boundary still counts as a double
     * transaction.
     */
    public boolean isDoubleTransaction(LastTransaction lastPayment) {
        if ((lastPayment != null)
                && (lastPayment.getLast4Digits() != null)) {

            if (lastPayment.getStatus() != TransactionStatus.SUCCESSFUL.getCode()) {
                return false;
            }

            kcAmountDetails amountDetails = calculateAmounts();

            //same amount
            if (!BigDecimalUtils.equals(amountDetails.grossAmount(), lastPayment.getAmount())) {
                return false;
            }

            //same card
            if (!getCardInfo().getCard()
                    .endsWith(lastPayment.getLast4Digits())) {
                return false;
            }

            //timestamp not older than five minutes
            Calendar boundaryCal = Calendar.getInstance();
            boundaryCal.add(Calendar.MILLISECOND, -DOUBLE_TRANSACTION_THRESHOLD_MS);
            Date boundaryTime = boundaryCal.getTime();
            return !lastPayment.getTimeStamp().before(boundaryTime);

        }
        return false;
    }

    /**
     * True only when the pad holds exactly one line and its product has VAT id NO_VAT_ID.
     */
    public boolean isOrderFromTerminalMode() {
        return mOrderPad.size() == 1 && mOrderPad.get(0).getProduct().getVatId() == NO_VAT_ID;
    }

    public void resetPassThroughParams() {
        setPassThroughParams(null);
    }

    /**
     * Clears what the server assigned for the last attempt. The client UUID and card data are
     * kept; resetTransactionDetails handles those.
     */
    public void resetServerTransactionDetails() {
        mServerTransactionId = null;
        mTransactionCode = null;
        mTransaction = null;
        mTransactionUniqueId = null;
    }

    /**
     * Prepares a new payment attempt on the same order: the items and tip stay, while the payment
     * type, card, signature, phone, client UUID and pass-through params are reset.
     */
    public void resetTransactionDetails() {
        mPaymentType = -1;
        clearCardAndCustomerData();
        resetClientUniqueTransactionId();
        resetPassThroughParams();
    }

    public void sendOrderUpdateEvent() {
        CoreState.getBus().post(new OrderUpdatedEvent());
    }

    public void setCardInfo(CardReaderDevice.CardInfo cardInfo) {
        mCardInfo = cardInfo;
    }

    public void setCustomerPhone(String customerPhone) {
        mCustomerPhone = customerPhone;
    }

    public void setMerchantCode(String merchantCode) {
        mMerchantCode = merchantCode;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    public void setPaymentType(int paymentType) {
        this.mPaymentType = paymentType;
    }

    public void setServerTransactionId(String serverTransactionId) {
        this.mServerTransactionId = serverTransactionId;
    }

    public void setSignature(JSONObject signature) {
        mSignature = signature;
    }

    public void setSkipSuccessScreen(boolean skipSuccessScreen) {
        mSkipSuccessScreen = skipSuccessScreen;
    }

    /**
     * Posts an update event only when BigDecimalUtils.equals reports the value differs from the
     * current tip.
     */
    public void setTipAmount(BigDecimal tipAmount) {
        if (!BigDecimalUtils.equals(mTipAmount, tipAmount)) {
            mTipAmount = tipAmount;
            sendOrderUpdateEvent();
        }
    }

    public void setTransaction(Transaction transaction) {
        mTransaction = transaction;
    }

    @Deprecated
    public void setTransactionCode(String transactionCode) {
        mTransactionCode = transactionCode;
    }

    public void setTransactionId(String transactionId) {
        mTransactionUniqueId = transactionId;
    }

    public void setTxGatewayTransactionId(String txGatewayTransactionId) {
        mTxGatewayTransactionId = txGatewayTransactionId;
    }

    public boolean skipSuccessScreen() {
        return mSkipSuccessScreen;
    }

    /**
     * Finds the existing line for this product id and price index, or returns null, including when
     * product is null.
     */
    private ProductOrderItem getOrderItem(kcProduct product, int productPriceIndex) {
        if (product == null) {
            return null;
        }
        for (ProductOrderItem oi : mOrderPad) {
            if (oi.equals(product, productPriceIndex)) {
                return oi;
            }
        }
        return null;
    }

    /**
     * A positive or zero quantity adds to the matching line, creating it with quantity 0 first if
     * none exists. A negative quantity only changes an existing line. If current plus quantity
     * reaches 0 or less, the line is removed; otherwise the amount is subtracted. For example, a
     * line at 3 with -1 becomes 2, and with -5 it is removed. A negative quantity with no matching
     * line changes nothing, but an update event is still posted. Returns true only when a line was
     * removed.
     */
    public boolean addOrderItem(kcProduct product, int productPriceIndex, int quantity) {
        boolean itemRemoved = false;

        if (product.isCustomItem()) {
            int customItemId = --mCustomItemId; // each custom item gets its own negative id
            product.setId(customItemId);
        }

        ProductOrderItem searched = getOrderItem(product, productPriceIndex);
        if (quantity < 0) {
            if (searched != null) {
                int newQuantity = searched.getQuantity() + quantity;
                int newDisplayQuantity = Math.max(0, newQuantity);
                if (newDisplayQuantity == 0) {
                    int i_count = mOrderPad.size();
                    // Scans from the end and stops at the first match, so at most one line is
                    // removed.
                    while (!itemRemoved && (--i_count >= 0)) {
                        final ProductOrderItem item = mOrderPad.get(i_count);
                        if (item.equals(product, productPriceIndex)) {
                            mOrderPad.remove(i_count);
                            itemRemoved = true;
                        }
                    }
                } else {
                    searched.addQuantity(quantity);
                }
            }
        } else {
            if (searched == null) {
                searched = new ProductOrderItem(product, productPriceIndex);
                mOrderPad.add(searched);
            }
            searched.addQuantity(quantity);
        }
        sendOrderUpdateEvent();
        return itemRemoved;
    }

    /**
     * Sums quantities over all lines whose product has this id, across every price index.
     */
    public int getCount(kcProduct itemIn) {
        int itemCount = 0;
        for (ProductOrderItem val : mOrderPad) {
            if (itemIn.getId() == val.getProduct().getId()) {
                itemCount += val.getQuantity();
            }
        }
        return itemCount;
    }

    /**
     * Immutable set of amounts. Every value is rounded once, in the private constructor, to the
     * given number of decimal places.
     */
    public static class kcAmountDetails {

        private final BigDecimal mGrossAmount;
        private final BigDecimal mSubTotalAmount;
        private final BigDecimal mTaxAmount;
        private final BigDecimal mTipAmount;

        public kcAmountDetails(BigDecimal grossAmount, BigDecimal subTotalAmount,
                               BigDecimal taxAmount, BigDecimal tipAmount) {
            this(grossAmount, subTotalAmount, taxAmount, tipAmount,
                    LocalMoneyFormatUtils.getDecimalPlaces());
        }

        public BigDecimal grossAmount() {
            return mGrossAmount;
        }

        public BigDecimal subTotalAmount() {
            return mSubTotalAmount;
        }

        public BigDecimal taxAmount() {
            return mTaxAmount;
        }

        public BigDecimal tipAmount() {
            return mTipAmount;
        }

        /**
         * Gross plus tip, both already rounded.
         */
        public BigDecimal totalAmount() {
            return grossAmount().add(tipAmount());
        }

        private kcAmountDetails(BigDecimal grossAmount, BigDecimal subTotalAmount,
                                BigDecimal taxAmount, BigDecimal tipAmount,
                                int decimalPlaces) {

            mGrossAmount = LocalMoneyFormatUtils.roundAmount(grossAmount, decimalPlaces);
            mSubTotalAmount = LocalMoneyFormatUtils.roundAmount(subTotalAmount, decimalPlaces);
            mTaxAmount = LocalMoneyFormatUtils.roundAmount(taxAmount, decimalPlaces);
            mTipAmount = LocalMoneyFormatUtils.roundAmount(tipAmount, decimalPlaces);
        }
    }

    /**
     * One order line: a product, the chosen price index, and a quantity that starts at 0 and is
     * changed only through addQuantity, which also accepts negative values.
     */
    public static class ProductOrderItem {
        private final kcProduct mProduct;
        private final int mPriceIndex;
        private int mQuantity;

        public ProductOrderItem(kcProduct orderItem, int productPriceIndex) {
            mProduct = orderItem;
            mPriceIndex = productPriceIndex;
        }

        public void addQuantity(int quantity) {
            mQuantity += quantity;
        }

        // both product and priceIndex must match
        public boolean equals(kcProduct productIn, int productPriceIndexIn) {
            return (productPriceIndexIn == mPriceIndex)
                    && (productIn.getId() == this.getProduct().getId());
        }

        public String getLabel() {
            return mProduct.getPriceLabelOnly(mPriceIndex);
        }

        /**
         * Unit net price at this line's price index times the quantity; no rounding is applied
         * here.
         */
        BigDecimal getNetBalance() {
            return mProduct.getNetBalance(mPriceIndex).multiply(new BigDecimal(mQuantity));
        }

        public int getPriceId() {
            return this.mProduct.getPriceIdFrom(mPriceIndex);
        }

        public int getPriceIndex() {
            return mPriceIndex;
        }

        public kcProduct getProduct() {
            return mProduct;
        }

        public int getQuantity() {
            return mQuantity;
        }
    }
}
