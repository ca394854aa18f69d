/*
 * Holds a user's account, terminal, tax and payment settings behind the UserInfo interface and
 * sends them through an Android Parcel. Values come in through the long constructor, which
 * null-checks some arguments, or through the Parcel constructor, which reads them in exactly the
 * order writeToParcel writes them. Enums are matched by id or name, and null lists become empty
 * ones. Several interface getters return fields under other names, and equals, hashCode and
 * writeToParcel all go through those getters, so each getter stands for the field it returns.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import types.CountryId;
import types.Currency;
import types.Mode;
import types.PaymentType;
import types.Rounding;
import types.TimeZoneId;

public final class UserInfoImpl implements UserInfo {

    private final String email;
    private final String firstName;
    private final String lastName;
    private final boolean active;
    private final TimeZoneId timeZone;
    /**
     * Must hold no null elements, because writeToParcel unboxes each one into a long array.
     */
    private final List<Long> cashDenominators;
    private final Currency currency;
    private final boolean tipsEnabled;
    private final boolean printerEnabled;
    private final boolean discountEnabled;
    private final String phoneNumber;
    private final String language;
    private final boolean smsEnabled;
    /**
     * May be null. It travels as its toString() text and is rebuilt with new BigDecimal, which
     * keeps both value and scale, so 20.00 comes back as 20.00.
     */
    private final BigDecimal defaultVatPercentage;
    private final List<BigDecimal> allowedVatPercentages;
    private final List<TaxCodeImpl> availableTaxCodes;
    private final String registrationNumber;
    private final String businessName;
    private final long timestamp;
    private final int precision;
    private final String terminalLocale;
    private final CountryId country;
    private final Set<String> betaFeatures;
    private final Set<String> features;
    private final AccessImpl access;
    private final OrganizationSettingsImpl organizationSettings;
    private final String userUuid;
    private final String organizationUuid;
    /**
     * cardRequired and testEnvironment are not final, but only the constructors assign them here.
     */
    private boolean cardRequired;
    private boolean testEnvironment;
    private final boolean strict;
    private final List<PaymentType> enabledPaymentTypes;
    private final boolean qrEnabled;
    private final String extraData;
    private final Map<String, String> extras;
    /**
     * Rounding and mode may be null. Each travels as name() or as null and is restored with
     * valueOf.
     */
    private final Rounding rounding;
    private final Mode mode;

    /**
     * Collections and other arguments are stored by reference, not copied, so later changes by the
     * caller show through the getters. Arguments not passed to Intrinsics.e are stored without any check.
     */
    public UserInfoImpl(
        String email,
        String firstName,
        String lastName,
        boolean active,
        TimeZoneId timeZoneId,
        List<Long> cashDenominators,
        Currency currency,
        boolean tipsEnabled,
        boolean printerEnabled,
        boolean discountEnabled,
        String phoneNumber,
        String language,
        boolean smsEnabled,
        BigDecimal defaultVatPercentage,
        List<? extends BigDecimal> allowedVATPercentages,
        List<TaxCodeImpl> availableTaxCodes,
        String registrationNumber,
        String businessName,
        long timestamp,
        int precision,
        String terminalLocaleString,
        CountryId countryId,
        Set<String> betaFeatures,
        Set<String> features,
        AccessImpl access,
        OrganizationSettingsImpl organizationSettings,
        String userUUID,
        String organizationUUID,
        boolean cardRequired,
        boolean testEnvironment,
        boolean strict,
        List<? extends PaymentType> enabledPaymentTypes,
        boolean qrEnabled,
        String extraData,
        Map<String, String> extras,
        Rounding rounding,
        Mode mode
    ) {
        // Exactly these twelve arguments are checked. email, the name strings, extraData, the VAT
        // default, access, organizationSettings, extras, rounding and mode may all be null.
        Intrinsics.checkNotNullParameter(timeZoneId, "timeZoneId");
        Intrinsics.checkNotNullParameter(cashDenominators, "cashDenominators");
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(allowedVATPercentages, "allowedVATPercentages");
        Intrinsics.checkNotNullParameter(availableTaxCodes, "availableTaxCodes");
        Intrinsics.checkNotNullParameter(terminalLocaleString, "terminalLocaleString");
        Intrinsics.checkNotNullParameter(countryId, "countryId");
        Intrinsics.checkNotNullParameter(betaFeatures, "betaFeatures");
        Intrinsics.checkNotNullParameter(features, "features");
        Intrinsics.checkNotNullParameter(userUUID, "userUUID");
        Intrinsics.checkNotNullParameter(organizationUUID, "organizationUUID");
        Intrinsics.checkNotNullParameter(enabledPaymentTypes, "enabledPaymentTypes");
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.active = active;
        this.timeZone = timeZoneId;
        this.cashDenominators = cashDenominators;
        this.currency = currency;
        this.tipsEnabled = tipsEnabled;
        this.printerEnabled = printerEnabled;
        this.discountEnabled = discountEnabled;
        this.phoneNumber = phoneNumber;
        this.language = language;
        this.smsEnabled = smsEnabled;
        this.defaultVatPercentage = defaultVatPercentage;
        // The unchecked cast only narrows the wildcard type and does not check elements at run
        // time; enabledPaymentTypes below is handled the same way.
        this.allowedVatPercentages = (List<BigDecimal>) allowedVATPercentages;
        this.availableTaxCodes = availableTaxCodes;
        this.registrationNumber = registrationNumber;
        this.businessName = businessName;
        this.timestamp = timestamp;
        this.precision = precision;
        this.terminalLocale = terminalLocaleString;
        this.country = countryId;
        this.betaFeatures = betaFeatures;
        this.features = features;
        this.access = access;
        this.organizationSettings = organizationSettings;
        this.userUuid = userUUID;
        this.organizationUuid = organizationUUID;
        this.cardRequired = cardRequired;
        this.testEnvironment = testEnvironment;
        this.strict = strict;
        this.enabledPaymentTypes = (List<PaymentType>) enabledPaymentTypes;
        this.qrEnabled = qrEnabled;
        this.extraData = extraData;
        this.extras = extras;
        this.rounding = rounding;
        this.mode = mode;
    }

    @Override
    public String getUserName() {
        // Returns the email argument; it is the first value in the parcel.
        return email;
    }

    public boolean isQrEnabled() {
        return qrEnabled;
    }

    public boolean isTestEnvironment() {
        return testEnvironment;
    }

    @Override
    public String getFirstName() {
        // Returns the phoneNumber argument, while getPhoneNumber returns language and
        // getFirstName2 returns firstName.
        return phoneNumber;
    }

    public boolean isCardRequired() {
        return cardRequired;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isTaxEnabled() {
        // Reports the smsEnabled argument.
        return smsEnabled;
    }

    @Override
    public TimeZoneId getProfile() {
        // Returns the time zone, which travels as its getId() string.
        return timeZone;
    }

    @Override
    public String getLastName() {
        // Returns organizationUuid, while getLastName2 returns lastName.
        return organizationUuid;
    }

    @Override
    public Set<String> getPermissions() {
        // Returns the betaFeatures set; getRoles returns features.
        return betaFeatures;
    }

    public AccessImpl getAccess() {
        return access;
    }

    public List<BigDecimal> getAllowedVatPercentages() {
        return allowedVatPercentages;
    }

    public List<TaxCodeImpl> getAvailableTaxCodes() {
        return availableTaxCodes;
    }

    @Override
    public CountryId getLocation() {
        return country;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Long> getCashDenominators() {
        return cashDenominators;
    }

    @Override
    public Set<String> getRoles() {
        return features;
    }

    @Override
    public boolean equals(Object other) {
        // Fields are compared through their getters: enums and booleans with ==, everything else
        // null-safely with Intrinsics.areEqual. Every stored field except active takes part. Lists
        // must match element by element in order, sets ignore order, and BigDecimal equality
        // counts scale, so 1.0 and 1.00 differ.
        String thisFirstName = this.getFirstName2();
        String thisLastName = this.getLastName2();
        if (other instanceof UserInfoImpl) {
            final UserInfoImpl otherUserInfo = (UserInfoImpl) other;
            return Intrinsics.areEqual(otherUserInfo.getUserName(), getUserName()) && Intrinsics.areEqual(otherUserInfo.getFirstName2(), thisFirstName) && Intrinsics.areEqual(otherUserInfo.getLastName2(), thisLastName) && otherUserInfo.getProfile() == getProfile() && Intrinsics.areEqual(otherUserInfo.getCashDenominators(), getCashDenominators()) && otherUserInfo.getCurrency() == getCurrency() && otherUserInfo.isTipsEnabled() == isTipsEnabled() && otherUserInfo.isPrinterEnabled() == isPrinterEnabled() && otherUserInfo.isDiscountEnabled() == isDiscountEnabled() && Intrinsics.areEqual(otherUserInfo.getFirstName(), getFirstName()) && Intrinsics.areEqual(otherUserInfo.getPhoneNumber(), getPhoneNumber()) && otherUserInfo.isTaxEnabled() == isTaxEnabled() && Intrinsics.areEqual(otherUserInfo.getDefaultVatPercentage(), getDefaultVatPercentage()) && Intrinsics.areEqual(otherUserInfo.getAllowedVatPercentages(), getAllowedVatPercentages()) && Intrinsics.areEqual(otherUserInfo.getAvailableTaxCodes(), getAvailableTaxCodes()) && Intrinsics.areEqual(otherUserInfo.getRegistrationNumber(), getRegistrationNumber()) && Intrinsics.areEqual(otherUserInfo.getBusinessName(), getBusinessName()) && otherUserInfo.getTimestamp() == getTimestamp() && otherUserInfo.getPrecision() == getPrecision() && Intrinsics.areEqual(otherUserInfo.getLocaleTag(), getLocaleTag()) && otherUserInfo.getLocation() == getLocation() && Intrinsics.areEqual(otherUserInfo.getPermissions(), getPermissions()) && Intrinsics.areEqual(otherUserInfo.getRoles(), getRoles()) && Intrinsics.areEqual(otherUserInfo.getAccess(), getAccess()) && Intrinsics.areEqual(otherUserInfo.getOrganizationSettings(), getOrganizationSettings()) && Intrinsics.areEqual(otherUserInfo.getOrganizationId(), getOrganizationId()) && Intrinsics.areEqual(otherUserInfo.getLastName(), getLastName()) && otherUserInfo.isCardRequired() == isCardRequired() && otherUserInfo.isTestEnvironment() == isTestEnvironment() && otherUserInfo.isStrict() == isStrict() && Intrinsics.areEqual(otherUserInfo.getEnabledPaymentTypes(), getEnabledPaymentTypes()) && otherUserInfo.isQrEnabled() == isQrEnabled() && Intrinsics.areEqual(otherUserInfo.getEmail(), getEmail()) && otherUserInfo.getRounding() == getRounding() && otherUserInfo.getMode() == getMode();
        } else {
            return false;
        }
    }

    public int getPrecision() {
        return precision;
    }

    @Override
    public String getEmail() {
        // Returns the extraData argument, not the email field.
        return extraData;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    public String getBusinessName() {
        return businessName;
    }

    @Override
    public Map<String, String> getAttributes() {
        // Returns the extras map. After unparceling it is null when the parcel held a null map.
        return extras;
    }

    @Override
    public int hashCode() {
        // Hashes the same 35 getter values, in the same order, that equals compares, so equal
        // instances share a hash; Objects.hash boxes the booleans, the long and the int.
        return Objects.hash(
            getUserName(),
            getFirstName2(),
            getLastName2(),
            getProfile(),
            getCashDenominators(),
            getCurrency(),
            isTipsEnabled(),
            isPrinterEnabled(),
            isDiscountEnabled(),
            getFirstName(),
            getPhoneNumber(),
            isTaxEnabled(),
            getDefaultVatPercentage(),
            getAllowedVatPercentages(),
            getAvailableTaxCodes(),
            getRegistrationNumber(),
            getBusinessName(),
            getTimestamp(),
            getPrecision(),
            getLocaleTag(),
            getLocation(),
            getPermissions(),
            getRoles(),
            getAccess(),
            getOrganizationSettings(),
            getOrganizationId(),
            getLastName(),
            isCardRequired(),
            isTestEnvironment(),
            isStrict(),
            getEnabledPaymentTypes(),
            isQrEnabled(),
            getEmail(),
            getRounding(),
            getMode()
        );
    }

    public BigDecimal getDefaultVatPercentage() {
        return defaultVatPercentage;
    }

    public List<PaymentType> getEnabledPaymentTypes() {
        return enabledPaymentTypes;
    }

    public boolean isPrinterEnabled() {
        return printerEnabled;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    @Override
    public String getPhoneNumber() {
        // Returns the language argument.
        return language;
    }

    @Override
    public OrganizationSettingsImpl getOrganizationSettings() {
        return organizationSettings;
    }

    public Rounding getRounding() {
        return rounding;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public Locale getLocale() {
        // Derives the locale on every call by handing this object to
        // UserInfo.UserInfoLocaleParser.
        return UserInfo.UserInfoLocaleParser.toLocale(this);
    }

    public String getFirstName2() {
        return firstName;
    }

    @Override
    public String getLocaleTag() {
        return terminalLocale;
    }

    @Override
    public String getOrganizationId() {
        // Returns the userUuid argument, which the Parcel constructor requires to be non-null.
        return userUuid;
    }

    public String getLastName2() {
        return lastName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // From here on the writes form the wire format. The Parcel constructor reads the same
        // values in the same order, so changing one side needs the same change on the other.
        parcel.writeString(getUserName());
        parcel.writeString(getFirstName2());
        parcel.writeString(getLastName2());
        // Each boolean travels as one byte, 1 or 0.
        parcel.writeByte((byte) (isActive() ? 1 : 0));
        // The reader matches this id string against every TimeZoneId and fails if none has it.
        parcel.writeString(getProfile().getId());
        parcel.writeLongArray(CollectionsKt.toLongArray(getCashDenominators()));
        parcel.writeString(getCurrency().name());
        parcel.writeByte((byte) (isTipsEnabled() ? 1 : 0));
        parcel.writeByte((byte) (isPrinterEnabled() ? 1 : 0));
        parcel.writeByte((byte) (isDiscountEnabled() ? 1 : 0));
        parcel.writeString(getFirstName());
        parcel.writeString(getPhoneNumber());
        parcel.writeByte((byte) (isTaxEnabled() ? 1 : 0));
        BigDecimal defaultVatPercentage = getDefaultVatPercentage();
        // A null value is written as a null string; otherwise its text form is written, and the
        // reader turns that back into a BigDecimal.
        parcel.writeString(defaultVatPercentage == null ? null : defaultVatPercentage.toString());
        // writeList stores each BigDecimal through Parcel's generic value encoding, and the reader
        // collects them into a new ArrayList with readList.
        parcel.writeList(getAllowedVatPercentages());
        // Each TaxCodeImpl writes itself, and the reader rebuilds them with TaxCodeImpl.CREATOR.
        parcel.writeTypedList(getAvailableTaxCodes());
        parcel.writeString(getRegistrationNumber());
        parcel.writeString(getBusinessName());
        parcel.writeLong(getTimestamp());
        parcel.writeInt(getPrecision());
        parcel.writeString(getLocaleTag());
        CountryId location = getLocation();
        parcel.writeString(location == null ? null : location.name());
        // Both sets are written as lists in their iteration order, and the reader turns each list
        // back into a set.
        parcel.writeStringList(CollectionsKt.toList(getPermissions()));
        parcel.writeStringList(CollectionsKt.toList(getRoles()));
        parcel.writeParcelable(getAccess(), flags);
        parcel.writeParcelable(getOrganizationSettings(), flags);
        parcel.writeString(getOrganizationId());
        parcel.writeString(getLastName());
        parcel.writeByte((byte) (isCardRequired() ? 1 : 0));
        parcel.writeByte((byte) (isTestEnvironment() ? 1 : 0));
        parcel.writeByte((byte) (isStrict() ? 1 : 0));
        List<PaymentType> enabledPaymentTypes = getEnabledPaymentTypes();
        // The capacity is the list size, with 10 used only for a non-collection. Each type is
        // written as its toString() text.
        ArrayList<String> enabledPaymentTypesStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(enabledPaymentTypes, 10));
        for (PaymentType paymentType : enabledPaymentTypes) {
            enabledPaymentTypesStrings.add(paymentType.toString());
        }
        parcel.writeStringList(enabledPaymentTypesStrings);
        parcel.writeByte((byte) (isQrEnabled() ? 1 : 0));
        parcel.writeString(getEmail());
        // Keys and values go through the generic value encoding, and the reader gets them back
        // with readHashMap.
        parcel.writeMap(getAttributes());
        Rounding rounding = getRounding();
        parcel.writeString(rounding == null ? null : rounding.name());
        Mode mode = getMode();
        parcel.writeString(mode == null ? null : mode.name());

    }

    public boolean isDiscountEnabled() {
        return discountEnabled;
    }

    public boolean isTipsEnabled() {
        return tipsEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads each value into a local in writeToParcel's order and assigns the fields only at the
     * end, so a failed read throws before any field is set.
     */
    public UserInfoImpl(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        String email = parcel.readString();
        String firstName = parcel.readString();
        String lastName = parcel.readString();
        // Any nonzero byte reads as true.
        boolean active = parcel.readByte() != 0;
        String timeZone = parcel.readString();
        TimeZoneId[] currentTimeZones = TimeZoneId.values();
        int currentTimeZonesLength = currentTimeZones.length;

        // Each enum is looked up by the value written in writeToParcel; no match aborts the read
        TimeZoneId profile = null;
        for (int timeZoneIndex = 0; timeZoneIndex < currentTimeZonesLength; ++timeZoneIndex) {
            if (Intrinsics.areEqual(currentTimeZones[timeZoneIndex].getId(), timeZone)) {
                profile = currentTimeZones[timeZoneIndex];
                break;
            }
        }
        if (profile == null) {
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }
        // A null array fails the check; a present one becomes a boxed List<Long>, so {5, 10} gives
        // [5L, 10L].
        long[] cashDenominatorsArray = parcel.createLongArray();
        Intrinsics.checkNotNull(cashDenominatorsArray);
        List<Long> cashDenominators = ArraysKt.toList(cashDenominatorsArray);
        String currencyName = parcel.readString();
        Currency[] currencies = Currency.values();
        int currenciesLength = currencies.length;
        Currency currency = null;
        for (int currencyIndex = 0; currencyIndex < currenciesLength; ++currencyIndex) {
            if (Intrinsics.areEqual(currencies[currencyIndex].name(), currencyName)) {
                currency = currencies[currencyIndex];
                break;
            }
        }
        if (currency == null) {
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }
        boolean tipsEnabled = parcel.readByte() != 0;
        boolean printerEnabled = parcel.readByte() != 0;
        boolean discountEnabled = parcel.readByte() != 0;
        String phoneNumber = parcel.readString();
        String language = parcel.readString();
        boolean smsEnabled = parcel.readByte() != 0;
        String defaultVatPercentageString = parcel.readString();
        // For example, the text 7.5 becomes a BigDecimal with value 7.5 and scale 1, the same as
        // the value that was written.
        BigDecimal defaultVatPercentage = defaultVatPercentageString == null ? null : new BigDecimal(defaultVatPercentageString);
        ArrayList<BigDecimal> allowedVatPercentages = new ArrayList<>();
        // readList appends into the new list, so after unparceling this field is a fresh ArrayList
        // rather than the list first passed to the other constructor.
        parcel.readList(allowedVatPercentages, BigDecimal.class.getClassLoader());
        // A null list from the parcel is not stored. The value from CollectionsKt.emptyList() takes its place, and
        // payment types below follow the same pattern.
        List<TaxCodeImpl> availableTaxCodes = parcel.createTypedArrayList(TaxCodeImpl.CREATOR);
        if (availableTaxCodes == null) {
            availableTaxCodes = CollectionsKt.emptyList();
        }
        String registrationNumber = parcel.readString();
        String businessName = parcel.readString();
        long timestamp = parcel.readLong();
        int precision = parcel.readInt();
        String terminalLocale = parcel.readString();
        // terminalLocale is required, and a null here fails the read.
        Intrinsics.checkNotNull(terminalLocale);
        String locStr = parcel.readString();
        CountryId loc = null;
        for (CountryId candidate : CountryId.values()) {
            if (Intrinsics.areEqual(candidate.name(), locStr)) {
                loc = candidate;
                break;
            }
        }
        // A null or unknown name fails here, so a country that was written as null cannot be read
        // back.
        if (loc == null) {
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }
        ArrayList<String> betaFeatures1 = parcel.createStringArrayList();
        Intrinsics.checkNotNull(betaFeatures1);
        // toSet drops duplicate strings and keeps them in first-seen order.
        Set<String> betaFeatures = CollectionsKt.toSet(betaFeatures1);
        ArrayList<String> features1 = parcel.createStringArrayList();
        Intrinsics.checkNotNull(features1);
        Set<String> features = CollectionsKt.toSet(features1);
        // Either nested object may come back null; each is loaded with its interface's class
        // loader.
        AccessImpl access = parcel.readParcelable(Access.class.getClassLoader());
        OrganizationSettingsImpl organizationSettings = parcel.readParcelable(OrganizationSettings.class.getClassLoader());
        String userUuid = parcel.readString();
        // A null userUuid throws IllegalArgumentException, while organizationUuid below goes
        // through Intrinsics.checkNotNull.
        if (userUuid == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
        }
        String organizationUuid = parcel.readString();
        Intrinsics.checkNotNull(organizationUuid);
        boolean cardRequired = parcel.readByte() != 0;
        boolean testEnvironment = parcel.readByte() != 0;
        boolean strict = parcel.readByte() != 0;
        ArrayList<String> enabledPaymentTypes1 = parcel.createStringArrayList();
        ArrayList<PaymentType> enabledPaymentTypes1Converted = null;
        if (enabledPaymentTypes1 != null) {
            enabledPaymentTypes1Converted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(enabledPaymentTypes1, 10));
            for (String paymentType : enabledPaymentTypes1) {
                // valueOf throws IllegalArgumentException for any string that is not the name of a
                // PaymentType constant.
                enabledPaymentTypes1Converted.add(PaymentType.valueOf(paymentType));
            }
        }

        List<PaymentType> enabledPaymentTypes = enabledPaymentTypes1Converted == null ? CollectionsKt.emptyList() : enabledPaymentTypes1Converted;
        boolean qrEnabled = parcel.readByte() != 0;
        String extraData = parcel.readString();
        // The map is read with the system class loader. A HashMap is always a Map, so the
        // instanceof test only turns a null result into null.
        HashMap extrasMap = parcel.readHashMap(ClassLoader.getSystemClassLoader());
        Object extrasOrNull = (extrasMap instanceof Map ? extrasMap : null);
        String roundingName = parcel.readString();
        // A name that matches no constant makes valueOf throw, and null stays null; mode is read
        // the same way.
        Rounding rounding = roundingName == null ? null : Rounding.valueOf(roundingName);
        String modeName = parcel.readString();

        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.active = active;
        this.timeZone = profile;
        this.cashDenominators = cashDenominators;
        this.currency = currency;
        this.tipsEnabled = tipsEnabled;
        this.printerEnabled = printerEnabled;
        this.discountEnabled = discountEnabled;
        this.phoneNumber = phoneNumber;
        this.language = language;
        this.smsEnabled = smsEnabled;
        this.defaultVatPercentage = defaultVatPercentage;
        this.allowedVatPercentages = allowedVatPercentages;
        this.availableTaxCodes = availableTaxCodes;
        this.registrationNumber = registrationNumber;
        this.businessName = businessName;
        this.timestamp = timestamp;
        this.precision = precision;
        this.terminalLocale = terminalLocale;
        this.country = loc;
        this.betaFeatures = betaFeatures;
        this.features = features;
        this.access = access;
        this.organizationSettings = organizationSettings;
        this.userUuid = userUuid;
        this.organizationUuid = organizationUuid;
        this.cardRequired = cardRequired;
        this.testEnvironment = testEnvironment;
        this.strict = strict;
        this.enabledPaymentTypes = enabledPaymentTypes;
        this.qrEnabled = qrEnabled;
        this.extraData = extraData;
        this.extras = (Map<String, String>) extrasOrNull;
        this.rounding = rounding;
        this.mode = modeName == null ? null : Mode.valueOf(modeName);
    }

    /**
     * Android looks up this field by name to unparcel UserInfoImpl; createFromParcel just calls
     * the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator(null);

    public static final class Creator implements Parcelable.Creator<UserInfoImpl> {

        private Creator() {

        }

        @Override
        public UserInfoImpl createFromParcel(Parcel parcel) {

            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new UserInfoImpl(parcel);
        }

        @Override
        public UserInfoImpl[] newArray(int size) {

            return new UserInfoImpl[size];
        }

        public Creator(DefaultConstructorMarker defaultconstructormarker) {
            this();
        }
    }


}
