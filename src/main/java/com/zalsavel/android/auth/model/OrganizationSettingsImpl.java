/*
 * Immutable holder for twelve optional, independently nullable feature settings of an
 * organization, each stored as its concrete settings implementation. Instances are built either
 * from twelve values or from a Parcel. writeToParcel writes the same twelve values in a fixed
 * order, and the Parcel constructor reads them back in that order. Equality and the hash code both
 * cover all twelve fields, so two instances match in sets and maps exactly when every setting
 * compares equal. CREATOR lets Android rebuild instances when they travel in Intents or Bundles.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class OrganizationSettingsImpl implements OrganizationSettings {

   /**
    * Every field may be null, meaning that settings group was not provided. Null survives
    * parcelling because writeParcelable writes a null marker and readParcelable returns null for
    * it.
    */
   @Nullable private final CustomersSettingsImpl customersSettings;
   @Nullable private final InvoiceSettingsImpl invoiceSettings;
   @Nullable private final PaymentLinkSettingsImpl paymentLinkSettings;
   @Nullable private final CashRegisterSettingsImpl cashRegisterSettings;
   @Nullable private final CashRegisterTssImpl cashRegisterTss;
   @Nullable private final KlarnaInStoreSettingsImpl klarnaInStoreSettings;
   @Nullable private final KeyInSettingsImpl keyInSettings;
   @Nullable private final GiftCardSettingsImpl giftCardSettings;
   @Nullable private final PayPalQrcSettingsImpl payPalQrcSettings;
   @Nullable private final VenmoQrcSettingsImpl venmoQrcSettings;
   @Nullable private final ReceiptSettingsImpl receiptSettings;
   @Nullable private final AlipayQrcSettingsImpl alipayQrcSettings;

   /**
    * Stores each argument as given, with no null checks or copies, so the fields are exactly what
    * the caller passed.
    */
   public OrganizationSettingsImpl(@Nullable CustomersSettingsImpl customersSettings,
                                   @Nullable InvoiceSettingsImpl invoiceSettings,
                                   @Nullable PaymentLinkSettingsImpl paymentLinkSettings,
                                   @Nullable CashRegisterSettingsImpl cashRegisterSettings,
                                   @Nullable CashRegisterTssImpl cashRegisterTss,
                                   @Nullable KlarnaInStoreSettingsImpl klarnaInStoreSettings,
                                   @Nullable KeyInSettingsImpl keyInSettings,
                                   @Nullable GiftCardSettingsImpl giftCardSettings,
                                   @Nullable PayPalQrcSettingsImpl payPalQrcSettings,
                                   @Nullable VenmoQrcSettingsImpl venmoQrcSettings,
                                   @Nullable ReceiptSettingsImpl receiptSettings,
                                   @Nullable AlipayQrcSettingsImpl alipayQrcSettings) {
      this.customersSettings = customersSettings;
      this.invoiceSettings = invoiceSettings;
      this.paymentLinkSettings = paymentLinkSettings;
      this.cashRegisterSettings = cashRegisterSettings;
      this.cashRegisterTss = cashRegisterTss;
      this.klarnaInStoreSettings = klarnaInStoreSettings;
      this.keyInSettings = keyInSettings;
      this.giftCardSettings = giftCardSettings;
      this.payPalQrcSettings = payPalQrcSettings;
      this.venmoQrcSettings = venmoQrcSettings;
      this.receiptSettings = receiptSettings;
      this.alipayQrcSettings = alipayQrcSettings;
   }

   @Nullable
   @Override
   public AlipayQrcSettingsImpl getAlipayQrcSettings() {
      return alipayQrcSettings;
   }

   @Nullable
   public CashRegisterSettingsImpl getCashRegisterSettings() {
      return cashRegisterSettings;
   }

   @Nullable
   public CashRegisterTssImpl getCashRegisterTss() {
      return cashRegisterTss;
   }

   @Nullable
   public CustomersSettingsImpl getCustomersSettings() {
      return customersSettings;
   }

   @Nullable
   public GiftCardSettingsImpl getGiftCardSettings() {
      return giftCardSettings;
   }

   @Override
   public boolean equals(Object other) {
      // The instanceof test makes null or any other type return false. All twelve settings are
      // then compared with Objects.equals, which treats two nulls as equal and otherwise delegates
      // to each settings class's own equals. One differing group, such as a receipt setting
      // present on only one side, makes the result false.
      return other instanceof OrganizationSettingsImpl
         && (
         Objects.equals(((OrganizationSettingsImpl) other).getCustomersSettings(), getCustomersSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getInvoiceSettings(), getInvoiceSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getPaymentLinkSettings(), getPaymentLinkSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getCashRegisterSettings(), getCashRegisterSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getCashRegisterTss(), getCashRegisterTss())
         && Objects.equals(((OrganizationSettingsImpl) other).getKlarnaInStoreSettings(), getKlarnaInStoreSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getKeyInSettings(), getKeyInSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getGiftCardSettings(), getGiftCardSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getPayPalQrcSettings(), getPayPalQrcSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getVenmoQrcSettings(), getVenmoQrcSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getReceiptSettings(), getReceiptSettings())
         && Objects.equals(((OrganizationSettingsImpl) other).getAlipayQrcSettings(), getAlipayQrcSettings())
      );
   }

   @Nullable
   public InvoiceSettingsImpl getInvoiceSettings() {
      return invoiceSettings;
   }

   @Nullable
   public KeyInSettingsImpl getKeyInSettings() {
      return keyInSettings;
   }

   @Override
   public int hashCode() {
      // Hashes the same twelve fields that equals compares, so equal instances get equal hash
      // codes; a field added to equals must also be added here.
      return Objects.hash(customersSettings, invoiceSettings, paymentLinkSettings, cashRegisterSettings, cashRegisterTss, klarnaInStoreSettings, keyInSettings, giftCardSettings, payPalQrcSettings, venmoQrcSettings, receiptSettings, alipayQrcSettings);
   }

   @Nullable
   public KlarnaInStoreSettingsImpl getKlarnaInStoreSettings() {
      return klarnaInStoreSettings;
   }

   @Nullable
   @Override
   public PayPalQrcSettingsImpl getPayPalQrcSettings() {
      return payPalQrcSettings;
   }

   @Nullable
   public PaymentLinkSettingsImpl getPaymentLinkSettings() {
      return paymentLinkSettings;
   }

   @Nullable
   public ReceiptSettingsImpl getReceiptSettings() {
      return receiptSettings;
   }

   @Nullable
   @Override
   public VenmoQrcSettingsImpl getVenmoQrcSettings() {
      return venmoQrcSettings;
   }


   @Override
   public int describeContents() {
      // Zero signals that no file descriptors are written into the Parcel.
      return 0;
   }

   @Override
   public void writeToParcel(@NonNull Parcel parcel, int flags) {
      // writeParcelable records each setting's concrete class name before its data, or a null
      // marker when the setting is absent. This order is a contract with the Parcel constructor:
      // reordering, adding or removing a line without mirroring it there shifts every later field
      // and corrupts the read.
      parcel.writeParcelable(getCustomersSettings(), flags);
      parcel.writeParcelable(getInvoiceSettings(), flags);
      parcel.writeParcelable(getPaymentLinkSettings(), flags);
      parcel.writeParcelable(getCashRegisterSettings(), flags);
      parcel.writeParcelable(getCashRegisterTss(), flags);
      parcel.writeParcelable(getKlarnaInStoreSettings(), flags);
      parcel.writeParcelable(getKeyInSettings(), flags);
      parcel.writeParcelable(getGiftCardSettings(), flags);
      parcel.writeParcelable(getPayPalQrcSettings(), flags);
      parcel.writeParcelable(getVenmoQrcSettings(), flags);
      parcel.writeParcelable(getReceiptSettings(), flags);
      parcel.writeParcelable(getAlipayQrcSettings(), flags);
   }

   public OrganizationSettingsImpl(@NonNull Parcel parcel){
      // Reads the twelve settings in exactly the order writeToParcel wrote them. Each class
      // loader, taken from the matching interface, resolves the class name recorded in the Parcel.
      // The generic result is then cast to the field's Impl type, so a Parcel holding a different
      // implementation fails with ClassCastException.
      customersSettings = parcel.readParcelable(CustomersSettings.class.getClassLoader());
      invoiceSettings = parcel.readParcelable(InvoiceSettings.class.getClassLoader());
      paymentLinkSettings = parcel.readParcelable(PaymentLinkSettings.class.getClassLoader());
      cashRegisterSettings = parcel.readParcelable(CashRegisterSettings.class.getClassLoader());
      cashRegisterTss = parcel.readParcelable(CashRegisterTss.class.getClassLoader());
      klarnaInStoreSettings = parcel.readParcelable(KlarnaInStoreSettings.class.getClassLoader());
      keyInSettings = parcel.readParcelable(KeyInSettings.class.getClassLoader());
      giftCardSettings = parcel.readParcelable(GiftCardSettings.class.getClassLoader());
      payPalQrcSettings = parcel.readParcelable(PayPalQrcSettings.class.getClassLoader());
      venmoQrcSettings = parcel.readParcelable(VenmoQrcSettings.class.getClassLoader());
      receiptSettings = parcel.readParcelable(ReceiptSettings.class.getClassLoader());
      alipayQrcSettings = parcel.readParcelable(AlipayQrcSettings.class.getClassLoader());
   }

   /**
    * Android uses this creator to rebuild single instances and arrays when unparcelling;
    * createFromParcel delegates to the Parcel constructor.
    */
   public static final Parcelable.Creator<OrganizationSettingsImpl> CREATOR =
      new Parcelable.Creator<OrganizationSettingsImpl>() {
         public OrganizationSettingsImpl createFromParcel(@NonNull Parcel in) {
            return new OrganizationSettingsImpl(in);
         }

         public OrganizationSettingsImpl[] newArray(int size) {
            return new OrganizationSettingsImpl[size];
         }
      };

}
