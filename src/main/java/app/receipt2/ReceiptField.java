/*
 * Models receipt records as text. Each subclass holds one record kind, and its toString writes the
 * ReceiptFieldType code followed by its values, joined with ','. parseAll splits a '|'-separated
 * list of records. parse picks the subclass from the leading code, strips the code and passes the
 * rest to that subclass's private parser. Free text goes through escapeText on output and
 * unescapeText on input, so commas and bars inside it do not split tokens. The parsers return null
 * when there are too few tokens or when a conversion throws one of the exceptions they catch.
 */
package app.receipt2;

import java.util.ArrayList;
import java.util.List;

import app.codes2.Amount2;
import app.codes2.Coded;
import app.codes2.Category;

import app.common.PaymentMethod;
import app.text.TextChecksum;

public class ReceiptField {

	/**
	 * Sixteen values, written and read in constructor order; name is the only free-text value.
	 */
	public static final class DriverField extends ReceiptField {

		private final int driverNumber;
		private final int shiftNumber;
		private final int unitNumber;
		private final int licenseNumber;
		private final int code;
		private final long startTime;
		private final long endTime;
		private final long loginTime;
		private final long logoutTime;
		private final int tariffCode;
		private final int zoneCode;
		private final String name;
		private final int vehicleClass;
		private final int rating;
		private final long shiftSeconds;
		private final long totalSeconds;

		public DriverField(final int driverNumber, final int shiftNumber, final int unitNumber, final int licenseNumber, final int code, final long startTime, final long endTime,
				final long loginTime, final long logoutTime, final int tariffCode, final int zoneCode, final String name, final int vehicleClass, final int rating,
				final long shiftSeconds, final long totalSeconds) {
			super(ReceiptFieldType.RECEIPT_FIELD_DRIVER);
			this.driverNumber = driverNumber;
			this.shiftNumber = shiftNumber;
			this.unitNumber = unitNumber;
			this.licenseNumber = licenseNumber;
			this.code = code;
			this.startTime = startTime;
			this.endTime = endTime;
			this.loginTime = loginTime;
			this.logoutTime = logoutTime;
			this.tariffCode = tariffCode;
			this.zoneCode = zoneCode;
			this.name = name;
			this.vehicleClass = vehicleClass;
			this.rating = rating;
			this.shiftSeconds = shiftSeconds;
			this.totalSeconds = totalSeconds;
		}

		public int getDriverNumber() {
			return driverNumber;
		}

		public int getLicenseNumber() {
			return licenseNumber;
		}

		public long getLoginTime() {
			return loginTime;
		}

		public long getLogoutTime() {
			return logoutTime;
		}

		public int getCode() {
			return code;
		}

		public int getRating() {
			return rating;
		}

		public long getShiftSeconds() {
			return shiftSeconds;
		}

		public int getShiftNumber() {
			return shiftNumber;
		}

		public long getEndTime() {
			return endTime;
		}

		public int getTariffCode() {
			return tariffCode;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getTotalSeconds() {
			return totalSeconds;
		}

		public int getUnitNumber() {
			return unitNumber;
		}

		public int getVehicleClass() {
			return vehicleClass;
		}

		public String getName() {
			return name;
		}

		public int getZoneCode() {
			return zoneCode;
		}

		@Override
		public String toString() {
			// The order must match parseDriver's token indexes. escapeText is called on name, so a
			// null name throws here.
			return super.toString() + TextChecksum.join(',', getDriverNumber(), getShiftNumber(), getUnitNumber(), getLicenseNumber(), getCode(), getStartTime(), getEndTime(),
					getLoginTime(), getLogoutTime(), getTariffCode(), getZoneCode(), escapeText(getName()), getVehicleClass(), getRating(), getShiftSeconds(), getTotalSeconds());
		}

		/**
		 * At least sixteen tokens are needed and any extra ones are ignored. String.split drops
		 * trailing empty tokens, so an empty last value makes the count fall short and the record
		 * is discarded.
		 */
		private static DriverField parseDriver(String input) {
			String[] tokens = input.split(",");
			if (tokens.length < 16) {
				return null;
			}
			try {
				return new DriverField(
				        Integer.parseInt(tokens[0]),
				        Integer.parseInt(tokens[1]),
				        Integer.parseInt(tokens[2]),
				        Integer.parseInt(tokens[3]),
				        Integer.parseInt(tokens[4]),
				        Long.parseLong(tokens[5]),
				        Long.parseLong(tokens[6]),
				        Long.parseLong(tokens[7]),
				        Long.parseLong(tokens[8]),
				        Integer.parseInt(tokens[9]),
				        Integer.parseInt(tokens[10]),
				        unescapeText(tokens[11]),
				        Integer.parseInt(tokens[12]),
				        Integer.parseInt(tokens[13]),
				        Long.parseLong(tokens[14]),
				        Long.parseLong(tokens[15]));
			} catch (NumberFormatException e) {
				// Any value that is not a valid int or long, including one out of range, discards
				// the whole record.
				return null;
			}
		}

	}

	/**
	 * Fifteen values: method is looked up by its code, and all the others are ints.
	 */
	public static final class PaymentField extends ReceiptField {

		private final int sequence;
		private final int count;
		private final PaymentMethod method;
		private final int amount;
		private final int tip;
		private final int change;
		private final int discount;
		private final int surcharge;
		private final int vat;
		private final int paidBy;
		private final int rounding;
		private final int roundingDiff;
		private final int roundingAdjust;
		private final int cardFee;
		private final int cardFeeVat;

		public PaymentField(final int sequence, final int count, final PaymentMethod method, final int amount, final int tip, final int change, final int discount,
				final int surcharge, final int vat, final int paidBy, final int rounding, final int roundingDiff, final int roundingAdjust, final int cardFee, final int cardFeeVat) {
			super(ReceiptFieldType.RECEIPT_FIELD_PAYMENT);
			this.sequence = sequence;
			this.count = count;
			this.method = method;
			this.amount = amount;
			this.tip = tip;
			this.change = change;
			this.discount = discount;
			this.surcharge = surcharge;
			this.vat = vat;
			this.paidBy = paidBy;
			this.rounding = rounding;
			this.roundingDiff = roundingDiff;
			this.roundingAdjust = roundingAdjust;
			this.cardFee = cardFee;
			this.cardFeeVat = cardFeeVat;
		}

		public int getAmount() {
			return amount;
		}

		public int getCardFee() {
			return cardFee;
		}

		public int getCardFeeVat() {
			return cardFeeVat;
		}

		public int getChange() {
			return change;
		}

		public int getCount() {
			return count;
		}

		public int getDiscount() {
			return discount;
		}

		public int getPaidBy() {
			return paidBy;
		}

		public int getSurchargeAmount() {
			return surcharge;
		}

		public int getVat() {
			return vat;
		}

		public PaymentMethod getMethod() {
			return method;
		}

		public int getRounding() {
			return rounding;
		}

		public int getRoundingAdjust() {
			return roundingAdjust;
		}

		public int getRoundingDiff() {
			return roundingDiff;
		}

		public int getSequence() {
			return sequence;
		}

		public int getTip() {
			return tip;
		}

		@Override
		public String toString() {
			return super.toString() + ',' + TextChecksum.join(',', getSequence(), getCount(), getMethod(), getAmount(), getTip(), getChange(), getDiscount(), getSurchargeAmount(),
					getVat(), getPaidBy(), getRounding(), getRoundingDiff(),
					getRoundingAdjust(), getCardFee(), getCardFeeVat());
		}

		/**
		 * At least fifteen tokens are needed. Catching IllegalArgumentException also covers
		 * NumberFormatException, which is a subclass of it.
		 */
		private static PaymentField parsePayment(String input) {
			String[] tokens = input.split(",");
			if (tokens.length < 15) {
				return null;
			}
			try {
				return new PaymentField(
				        Integer.parseInt(tokens[0]),
				        Integer.parseInt(tokens[1]),
				        Coded.CodeLookup.findByCode(PaymentMethod.values(), tokens[2]),
				        Integer.parseInt(tokens[3]),
				        Integer.parseInt(tokens[4]),
				        Integer.parseInt(tokens[5]),
				        Integer.parseInt(tokens[6]),
				        Integer.parseInt(tokens[7]),
				        Integer.parseInt(tokens[8]),
				        Integer.parseInt(tokens[9]),
				        Integer.parseInt(tokens[10]),
				        Integer.parseInt(tokens[11]),
				        Integer.parseInt(tokens[12]),
				        Integer.parseInt(tokens[13]),
				        Integer.parseInt(tokens[14]));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

	}

	/**
	 * Nine values, three of them Amount2 money fields that toString writes as cents and parseFare
	 * reads back with Amount2.parse.
	 */
	public static final class FareField extends ReceiptField {

		private final int sequence;
		private final Category fareType;
		private final Amount2 amount;
		private final int unitCount;
		private final int unitPrice;
		private final Amount2 surcharge;
		private final Amount2 tax;
		private final String description;
		private final boolean discounted;

		public FareField(final int sequence, final Category fareType, final Amount2 amount, final int unitCount, final int unitPrice, final Amount2 surcharge, final Amount2 tax,
				final String description, final boolean discounted) {
			super(ReceiptFieldType.RECEIPT_FIELD_FARE);
			this.sequence = sequence;
			this.fareType = fareType;
			this.amount = amount;
			this.unitCount = unitCount;
			this.unitPrice = unitPrice;
			this.surcharge = surcharge;
			this.tax = tax;
			this.description = description;
			this.discounted = discounted;
		}

		public Amount2 getAmount() {
			return amount;
		}

		public Category getFareType() {
			return fareType;
		}

		public String getDescription() {
			return description;
		}

		public int getUnitCount() {
			return unitCount;
		}

		public boolean isDiscounted() {
			return discounted;
		}

		public Amount2 getSurcharge() {
			return surcharge;
		}

		public int getSequence() {
			return sequence;
		}

		public Amount2 getTax() {
			return tax;
		}

		public int getUnitPrice() {
			return unitPrice;
		}

		@Override
		public String toString() {
			// getAmount, getSurcharge and getTax are dereferenced, so all three must be non-null
			// for toString to work.
			return super.toString() + ','
					+ TextChecksum.join(',', getSequence(), getFareType(), getAmount().getCents(), getUnitCount(), getUnitPrice(), getSurcharge().getCents(), getTax().getCents(),
							escapeText(getDescription()), isDiscounted());
		}

		private static FareField parseFare(String input) {
			String[] tokens = input.split(",");
			if (tokens.length < 9) {
				return null;
			}
			try {
				// Only the exact token "1" reads as discounted; any other text reads as false.
				return new FareField(
				        Integer.parseInt(tokens[0]),
				        Coded.CodeLookup.findByCode(Category.values(), tokens[1]),
				        Amount2.parse(tokens[2], false),
				        Integer.parseInt(tokens[3]),
				        Integer.parseInt(tokens[4]),
				        Amount2.parse(tokens[5], false),
				        Amount2.parse(tokens[6], false),
				        unescapeText(tokens[7]),
				        tokens[8].equals("1"));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

	}

	/**
	 * kind is written with name() and read with valueOf, so the ReceiptOptionA constants must keep
	 * their names.
	 */
	public static final class ExtraField extends ReceiptField {

		private final ReceiptOptionA kind;
		private final String label;
		private final Amount2 amount;
		private final int count;

		public ExtraField(final ReceiptOptionA kind, final String label, final Amount2 amount, final int count) {
			super(ReceiptFieldType.RECEIPT_FIELD_EXTRA);
			this.kind = kind;
			this.label = label;
			this.amount = amount;
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		public Amount2 getAmount() {
			return amount;
		}

		public String getLabel() {
			return label;
		}

		public ReceiptOptionA getKind() {
			return kind;
		}

		@Override
		public String toString() {
			return super.toString() + ','
					+ TextChecksum.join(',', getKind().name(), escapeText(getLabel()), getAmount().getCents(), getCount());
		}

		private static ExtraField parseExtra(String input) {
			String[] tokens = input.split(",");
			if (tokens.length < 4) {
				return null;
			}

			// valueOf throws IllegalArgumentException for an unknown name, which the catch turns
			// into null just like a bad number.
			try {
				ExtraField result = new ExtraField(
				        ReceiptOptionA.valueOf(tokens[0]),
				        unescapeText(tokens[1]),
				        Amount2.parse(tokens[2], false),
				        Integer.parseInt(tokens[3]));
				return result;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

	}

	/**
	 * A card number string plus two ints; the number is stored and written exactly as given.
	 */
	public static final class CardField extends ReceiptField {

		private final String cardNumber;
		private final int maskLength;
		private final int digits;

		public CardField(final String cardNumber, final int maskLength, final int digits) {
			super(ReceiptFieldType.RECEIPT_FIELD_CARD);
			this.cardNumber = cardNumber;
			this.maskLength = maskLength;
			this.digits = digits;
		}

		public String getCardNumber() {
			return cardNumber;
		}

		public int getDigits() {
			return digits;
		}

		public int getMaskLength() {
			return maskLength;
		}

		@Override
		public String toString() {
			return super.toString() + ',' + TextChecksum.join(',', getCardNumber(), getMaskLength(), getDigits());
		}

		/**
		 * Empty input splits into one empty token, fails the length check and returns null.
		 */
		private static CardField parseCard(String input) {
			String[] tokens = input.split(",");
			if (tokens.length < 3) {
				return null;
			}
			try {
				return new CardField(tokens[0], Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));
			} catch (NumberFormatException e) {
				return null;
			}
		}

	}

	public static ReceiptField[] parseAll(String input) {
		// The bar is escaped because a bare | in a regex matches the empty string and would split
		// between every character.
		String[] chunks = input.split("\\|");
		List<ReceiptField> resultList = new ArrayList<ReceiptField>();
		for (String chunk : chunks) {
			ReceiptField field = parse(chunk);
			// Chunks that parse rejects are dropped, so the array keeps input order but can be
			// shorter than the number of chunks.
			if (field != null) {
				resultList.add(field);
			}
		}
		return resultList.toArray(new ReceiptField[0]);
	}

	public static ReceiptField parse(String input) {
		ReceiptFieldType type = Coded.CodeLookup.matchLongestPrefix(ReceiptFieldType.values(), null, input);
		// Input without a recognised leading code gives no record.
		if (type == null) {
			return null;
		}
		String code = type.getCode();
		int codeLength = code.length();
		// A comma right after the code is skipped only when present: "P,1,2" and "P1,2" both give
		// rest "1,2", and input that is just "P" gives an empty rest.
		int start =  codeLength + ((codeLength < input.length() && input.charAt(codeLength) == ',') ? 1 : 0);
		String rest = input.substring(start);
		switch (type) {
			case RECEIPT_FIELD_DRIVER:
				return DriverField.parseDriver(rest);
			case RECEIPT_FIELD_PAYMENT:
				return PaymentField.parsePayment(rest);
			case RECEIPT_FIELD_FARE:
				return FareField.parseFare(rest);
			case RECEIPT_FIELD_EXTRA:
				return ExtraField.parseExtra(rest);
			case RECEIPT_FIELD_CARD:
				return CardField.parseCard(rest);
		}
		// Reached only for a type without a case above; every current constant has one.
		return null;
	}

	// separators are replaced so that free text cannot break the field format
	protected static String escapeText(String input) {
		input = input.replace(',', '\u0082');
		input = input.replace('|', '\u0086');
		return input;
	}

	protected static String unescapeText(String text) {
		text = text.replace('\u0082', ',');
		text = text.replace('\u0086', '|');
		return text;
	}

	private final ReceiptFieldType type;

	/**
	 * The constructor is private, so only the nested field classes can extend ReceiptField.
	 */
	private ReceiptField(final ReceiptFieldType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Each subclass puts its values after this code.
		return type.getCode();
	}

}
