/*
 * Parses a meter query string into an immutable mode object and writes it back out with toString.
 * parse picks the MeterType whose label is the longest prefix of the query, strips it, and hands
 * the rest to a static parser of the matching nested subclass; off, maintenance and route reuse
 * shared instances. Each toString starts with the type label and appends the mode's fields, mostly
 * through TextChecksum.join. Any parse failure, thrown or detected, reaches the caller as null
 * rather than as an exception.
 */
package meter.mode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ug.FareTableType;
import app.text.TextChecksum;
import app.codes2.Coded;
import app.codes2.FareEntry;
import app.codes2.FareMessage;
import app.codes2.MeterShiftType;
import app.codes2.ResultCode;
import app.codes2.TransactionRecord;
import app.codes2.TripCode;

/**
 * The only base state is the type; the constructor is private, so only the classes nested here can
 * extend it.
 */
public class MeterMode {
	private final MeterType meterType;
	public final MeterType getType() {
		return meterType;
	}
	/**
	 * Longest-prefix matching keeps a shorter label from winning when a longer one also matches.
	 * Text after the off, maintenance or route label is ignored, so "OFFxyz" still gives OFF_MODE.
	 * Every Throwable, including a NullPointerException from a null query or anything the nested
	 * parsers let through, is swallowed and gives null.
	 */
	public static MeterMode parse(String meterQuery) {
		try {
			MeterType bestType = null;
			int bestLen = 0;
			for(MeterType t : MeterType.values()) {
				String code = t.getLabel();
				if(meterQuery.startsWith(code)) {
					if(code.length()>bestLen) {
						bestLen = code.length();
						bestType = t;
					}
				}
			}
			if(bestType==null) return null;
			// E.g. "HR5,Night" matches the hired label and leaves "5,Night" for parseTariff.
			meterQuery = meterQuery.substring(bestLen);
			switch(bestType) {
				case METER_OFF:
					return OFF_MODE;
				case METER_MAINTENANCE:
					return MAINTENANCE_MODE;
				case METER_TO_PAY:
				case METER_TO_PAY_ALT:
				case METER_HIRED:
					return PaymentMode.parseTariff(bestType,meterQuery);
				case METER_START_SHIFT:
					return StartShiftMode.parseShiftStart(meterQuery);
				case METER_ROUTE:
					return ROUTE_MODE;
				case METER_FOR_HIRE:
					return ForHireMode.parseFareQuery(meterQuery);
				case METER_CONTRACT:
					return ContractMode.parseFareQuery(meterQuery);
				case METER_GENERAL_STATUS:
					return GeneralStatusMode.parseGeneralStatus(meterQuery);
				case METER_FARE_QUERY:
					return FareQuery.parseFareQuery(meterQuery);
			}
		} catch(Throwable ignored) {

		}
		return null;
	}
	@Override
	public String toString() {
		return getType().getLabel();
	}
	private MeterMode(MeterType meterType) {
		this.meterType = meterType;
	}
	/**
	 * Shared instances for the modes that carry no data; parse returns the off, maintenance and
	 * route ones.
	 */
	public static final MeterMode
			OFF_MODE = new MeterMode(MeterType.METER_OFF),
			MAINTENANCE_MODE = new MeterMode(MeterType.METER_MAINTENANCE),
			TO_PAY_MODE = new MeterMode(MeterType.METER_TO_PAY),
			ROUTE_MODE = new MeterMode(MeterType.METER_ROUTE);

	/**
	 * Base for paid tariffs; a null tier means none, which hasTier tests by reference.
	 */
	public static class PaymentMode extends MeterMode {
		protected static final FareMessage NO_TIER = null;
		private final FareMessage tier;
		public final FareMessage getTable() {
			return tier;
		}
		public final boolean hasTier() {
			return tier != NO_TIER;
		}
		private PaymentMode(MeterType type) {
			this(type,NO_TIER);
		}
		private PaymentMode(MeterType type, FareMessage tier) {
			super(type);
			this.tier = tier;
		}
		/**
		 * Holds a number, a label or both; whichever the chosen constructor does not set stays
		 * null.
		 */
		public static final class HiredTariff extends PaymentMode {
			private final Integer number;
			private final String label;
			public String getLabel() {
				return label;
			}
			public Integer getNumber() {
				return number;
			}
			public HiredTariff(int number) {
				this(number,null,NO_TIER);
			}
			public HiredTariff(String label) {
				this(null,label,NO_TIER);
			}
			public HiredTariff(Integer number, String label, FareMessage tier) {
				super(MeterType.METER_HIRED,tier);
				this.number = number;
				this.label = label;
			}
			@Override
			public String toString() {
				return super.toString() + TextChecksum.join(
						',',
						getNumber(),
						getLabel(),
						getTable()
				);
			}
			/**
			 * A single field becomes a number if it parses as an int and a label otherwise, and
			 * the tier is dropped. With two or more fields the first must be an int, or the result
			 * is null, and the second becomes the label. E.g. "5" gives number 5, "Night" gives
			 * label Night, "5,Night" gives both, "x,Night" gives null.
			 */
			private static HiredTariff parseHired(MeterType type, String meterQuery, FareMessage tier) {
				String[] fields = meterQuery.split(",");
				if (fields.length < 2) {
					try {
						return new HiredTariff(Integer.parseInt(fields[0]));
					} catch (NumberFormatException ignored) {
						return new HiredTariff(fields[0]);
					}
				}
				try {
					return new HiredTariff(Integer.parseInt(fields[0]), fields[1], tier);
				} catch (NumberFormatException ignored) {
					return null;
				}
			}
		}
		/**
		 * Carries an optional trip code together with either a tier or a result-code variant; the
		 * variant constructor sets no tier and the tier constructors set no variant.
		 */
		public static final class ContractTariff extends PaymentMode {
			private final TripCode contract;
			private final ResultCode variant;
			public final TripCode getContract() {
				return contract;
			}
			public final ResultCode getVariant() {
				return variant;
			}
			public final boolean hasContract() {
				return contract != null;
			}
			public ContractTariff(MeterType type, FareMessage tier) {
				this(type,null,tier);
			}
			public ContractTariff(MeterType type, TripCode contract, FareMessage tier) {
				super(type,tier);
				this.contract = contract;
				this.variant = null;
			}
			public ContractTariff(MeterType type, TripCode contract, ResultCode variant) {
				super(type);
				this.contract = contract;
				this.variant = variant;
			}
			/**
			 * Writes the label, then the contract (empty when absent) and the tier joined by
			 * commas, then the variant joined after a colon.
			 */
			@Override
			public final String toString() {
				return TextChecksum.join(
						':',
						super.toString() +
								TextChecksum.join(
										',',
										hasContract()?getContract():"",
										getTable()
								), getVariant());
			}
			/**
			 * An empty query gives a tariff with no contract. The variant search needs both no
			 * tier and a qualified code, and takes the first ResultCode in declaration order that
			 * ends the query; otherwise the tier is kept. An IllegalArgumentException from
			 * TripCode.parse gives null.
			 */
			private static ContractTariff parseContract(MeterType type, String meterQuery, FareMessage tier) {
				if(meterQuery.isEmpty()) return new ContractTariff(type,tier);
				try {
					TripCode c = TripCode.parse(meterQuery);
					// Without a tier, a trailing ":<code>" selects the variant
					if(tier==null&&c.hasQualifier()) for(ResultCode rc : ResultCode.values()) {
						if(meterQuery.endsWith(":"+rc.getCode())) return new ContractTariff(type,c,rc);
					}
					return new ContractTariff(type,c,tier);
				} catch(IllegalArgumentException iae) {
					return null;
				}
			}
		}
		/**
		 * The split limit keeps any further commas in the last field, which is read as the tier
		 * only when every expected field is present. The leading fields are then cut back out of
		 * the original query by their lengths. E.g. hired "5,Night,T" takes the tier from "T" and
		 * passes "5,Night"; "5,Night" has only two fields, so no tier and the whole text goes on.
		 * To-pay "AB,T" passes "AB" with the tier from "T".
		 */
		private static PaymentMode parseTariff(MeterType type, String meterQuery) {
			int expectedFields;
			switch(type) {
				case METER_TO_PAY:
				case METER_TO_PAY_ALT:
					expectedFields = 2;
					break;
				case METER_HIRED:
					expectedFields = 3;
					break;
				default:
					return null;
			}
			String[] fields = meterQuery.split(",",expectedFields);
			// Anything FareMessage.parse throws propagates to MeterMode.parse, which turns it into
			// null.
			FareMessage tier = (fields.length==expectedFields)?FareMessage.parse(fields[fields.length-1]):null;
			switch(type) {
				case METER_TO_PAY:
				case METER_TO_PAY_ALT:
					return ContractTariff.parseContract(type,meterQuery.substring(0,fields[0].length()),tier);
				case METER_HIRED:
					return HiredTariff.parseHired(type,meterQuery.substring(0,fields[0].length() + (fields.length == 1 ?0:fields[1].length()+1)),tier);
			}
			return null;
		}
	}
	public static final class ForHireMode extends MeterMode {
		private final boolean available;
		public final boolean isAvailable() {
			return available;
		}
		@Override
		public String toString() {
			return super.toString()+TextChecksum.join(',',isAvailable());
		}
		public ForHireMode(boolean available) {
			super(MeterType.METER_FOR_HIRE);
			this.available = available;
		}
		/**
		 * Only the exact text "1" means available; anything else, including an empty string, gives
		 * false rather than null.
		 */
		private static ForHireMode parseFareQuery(String meterQuery) {
			return new ForHireMode(meterQuery.equals("1"));
		}
	}
	public static final class ContractMode extends MeterMode {
		private final int count;
		public final int getCount() {
			return count;
		}
		@Override
		public String toString() {
			return super.toString()+(getCount());
		}
		public ContractMode(int count) {
			super(MeterType.METER_CONTRACT);
			this.count = count;
		}
		/**
		 * The whole remainder must be an int, sign allowed, e.g. "SP3" gives count 3; any other
		 * text gives null. toString appends the count with no separator, the same shape parse
		 * reads.
		 */
		private static ContractMode parseFareQuery(String meterQuery) {
			try {
				return new ContractMode(Integer.parseInt(meterQuery));
			} catch(NumberFormatException ignored) {
				return null;
			}
		}
	}
	public static final class StartShiftMode extends MeterMode {
		private final int shiftId;
		public final int getShiftId() {
			return shiftId;
		}
		@Override
		public String toString() {
			return super.toString()+getShiftId();
		}
		public StartShiftMode(int shiftId) {
			super(MeterType.METER_START_SHIFT);
			this.shiftId = shiftId;
		}
		/**
		 * Same rule as ContractMode: "FD12" gives shift 12, and non-numeric text gives null.
		 */
		private static StartShiftMode parseShiftStart(String meterQuery) {
			try {
				return new StartShiftMode(Integer.parseInt(meterQuery));
			} catch(NumberFormatException ignored) {
				return null;
			}
		}
	}
	/**
	 * Either the status alone or the status with two texts, two optional numbers and a suffix;
	 * whether firstText is set decides which form toString writes.
	 */
	public static final class GeneralStatusMode extends MeterMode {
		private final MeterShiftType status;
		private final String firstText;
		private final String secondText;
		private final Integer firstNumber;
		private final Integer secondNumber;
		private final String suffix;
		public final MeterShiftType getStatus() {
			return status;
		}
		public final String getFirstText() {
			return firstText;
		}
		public final Integer getFirstNumber() {
			return firstNumber;
		}
		public final String getFirstNumberText() {
			if(hasFirstNumber()) {
				return getFirstNumber().toString();
			} else return "";
		}
		public final String getSecondText() {
			return secondText;
		}
		public final Integer getSecondNumber() {
			return secondNumber;
		}
		public final String getSecondNumberText() {
			if(hasSecondNumber()) {
				return getSecondNumber().toString();
			} else return "";
		}
		public final String getSuffix() {
			return suffix;
		}
		public final boolean hasSecondNumber() {
			return secondNumber != null;
		}
		public final boolean hasFirstText() {
			return firstText != null;
		}
		public final boolean hasFirstNumber() {
			return firstNumber != null;
		}
		/**
		 * The full form writes absent numbers as empty fields; without a first text only the
		 * status follows the label.
		 */
		@Override
		public String toString() {
			if(hasFirstText()) {
				return super.toString() + TextChecksum.join(
						',',
						getStatus(),
						getFirstText(),
						getSecondText(),
						getFirstNumberText(),
						getSecondNumberText(),
						getSuffix()
				);
			}
			return super.toString()+getStatus();
		}
		public GeneralStatusMode(MeterShiftType status) {
			this(status,null,null,null,null,null);
		}
		public GeneralStatusMode(MeterShiftType status, String firstText, String secondText, Integer firstNumber, Integer secondNumber, String suffix) {
			super(MeterType.METER_GENERAL_STATUS);
			this.status = status;
			this.firstText = firstText;
			this.secondText = secondText;
			this.firstNumber = firstNumber;
			this.secondNumber = secondNumber;
			this.suffix = suffix;
		}
		/**
		 * Fewer than six fields keeps only the status, and fields past the sixth are ignored. An
		 * empty number field, as toString writes an absent number, gives no number. A non-numeric
		 * number field throws NumberFormatException, an IllegalArgumentException, so the result is
		 * null.
		 */
		private static GeneralStatusMode parseGeneralStatus(String meterQuery) {
			// Limit -1 keeps trailing empty fields, so an empty suffix still counts toward the
			// six.
			String[] queryFragments = meterQuery.split(",",-1);
			try {
				MeterShiftType status = Coded.CodeLookup.findByCode(MeterShiftType.values(),queryFragments[0]);
				if(queryFragments.length<6) {
					return new GeneralStatusMode(status);
				}
				return new GeneralStatusMode(
						status,
						queryFragments[1],
						queryFragments[2],
						queryFragments[3].isEmpty() ? null : Integer.valueOf(queryFragments[3]),
						queryFragments[4].isEmpty() ? null : Integer.valueOf(queryFragments[4]),
						queryFragments[5]
				);
			} catch(IllegalArgumentException iae) {
				return null;
			}
		}
	}
	/**
	 * Fare-table queries; the matched table decides which subclass parser reads the rest of the
	 * query.
	 */
	public static class FareQuery extends MeterMode {
		private final FareTableType table;
		public final FareTableType getTable() {
			return table;
		}
		private FareQuery(FareTableType table) {
			super(MeterType.METER_FARE_QUERY);
			this.table = table;
		}
		/**
		 * The table is matched by longest code prefix, with FARE_TABLE_NUMBER passed as the
		 * default. When the matched table has a code, the code is stripped together with at most
		 * one comma right after it, so the code followed by ",1:A" and the code followed by "1:A"
		 * both leave "1:A". Table types with no case here give null.
		 */
		private static FareQuery parseFareQuery(String meterQuery) {
			FareTableType table = Coded.CodeLookup.matchLongestPrefix(FareTableType.values(),FareTableType.FARE_TABLE_NUMBER,meterQuery);
			if(table.getCode() != null) {
				int codeLen = table.getCode().length();
				meterQuery = meterQuery.substring(codeLen+(meterQuery.length()>codeLen&&meterQuery.charAt(codeLen)==','?1:0));
			}
			switch(table) {
				case FARE_TABLE_NUMBER:
					return FareNumber.parseFareNumber(meterQuery);
				case FARE_TABLE_EXTRA_COST:
					return FareExtraCost.parseExtraCost(meterQuery);
				case FARE_TABLE_NAME_DATE:
					return FareNameDate.parseNameDate(meterQuery);
				case FARE_TABLE_LIST_FARES:
					return FareList.parseFareList(meterQuery);
				case FARE_TABLE_LIST_EXTRAS:
					return FareExtras.parseExtras(meterQuery);
			}
			return null;
		}
		/**
		 * TransactionRecord.EMPTY marks a missing option and is compared by reference; toString
		 * passes null in its place.
		 */
		public static final class FareNumber extends FareQuery {
			private final int number;
			private final TransactionRecord option;
			public FareNumber(int number) {
				this(number, TransactionRecord.EMPTY);
			}
			public FareNumber(int number, TransactionRecord option) {
				super(FareTableType.FARE_TABLE_NUMBER);
				this.number = number;
				this.option = option;
			}
			public TransactionRecord getOption() {
				return option;
			}
			public int getNumber() {
				return number;
			}
			public boolean hasOption() {
				return option!=TransactionRecord.EMPTY;
			}
			@Override
			public String toString() {
				return super.toString() + TextChecksum.join(
						',',
						getNumber(),
						hasOption() ? getOption() : null);
			}
			/**
			 * Limit 2 hands everything after the first comma to TransactionRecord.parse. A
			 * non-numeric number, which throws NumberFormatException, or an
			 * IllegalArgumentException from that parse gives null. E.g. "7" gives number 7 with no
			 * option.
			 */
			private static FareNumber parseFareNumber(String meterQuery) {
				String[] fareParams = meterQuery.split(",",2);
				try {
					int fareNum = Integer.parseInt(fareParams[0]);
					return fareParams.length==1?new FareNumber(fareNum):new FareNumber(fareNum,TransactionRecord.parse(fareParams[1]));
				} catch(IllegalArgumentException iae) {
					return null;
				}
			}
		}
		public static final class FareExtraCost extends FareQuery {
			private final int amount;
			private final FareEntry extra;
			public FareExtraCost(int amount) {
				this(amount, FareEntry.EMPTY);
			}
			public FareExtraCost(int amount, FareEntry extra) {
				super(FareTableType.FARE_TABLE_EXTRA_COST);
				this.amount = amount;
				this.extra = extra;
			}
			public FareEntry getExtra() {
				return extra;
			}
			public int getAmount() {
				return amount;
			}
			public boolean hasExtra() {
				return extra!=FareEntry.EMPTY;
			}
			/**
			 * Unlike FareNumber, the table itself is written as the first joined field.
			 */
			@Override
			public String toString() {
				return super.toString() + TextChecksum.join(
						',',
						getTable(),
						getAmount(),
						hasExtra() ? getExtra() : null);
			}
			/**
			 * Same split as FareNumber: the amount comes first and the remainder goes to
			 * FareEntry.parse.
			 */
			private static FareExtraCost parseExtraCost(String meterQuery) {
				String[] fareParams = meterQuery.split(",",2);
				try {
					int amount = Integer.parseInt(fareParams[0]);
					return fareParams.length==1?new FareExtraCost(amount):new FareExtraCost(amount,FareEntry.parse(fareParams[1]));
				} catch(IllegalArgumentException iae) {
					return null;
				}
			}
		}
		public static final class FareNameDate extends FareQuery {
			private final String name,date;
			public FareNameDate(String name, String date) {
				super(FareTableType.FARE_TABLE_NAME_DATE);
				this.name = name;
				this.date = date;
			}
			public String getName() {
				return name;
			}
			public String getDate() {
				return date;
			}
			@Override
			public String toString() {
				return super.toString() + TextChecksum.join(
						',',
						getTable(),
						getName(),
						getDate());
			}
			/**
			 * String.split drops trailing empty fields, so "name," yields one field and null;
			 * fields past the second are ignored.
			 */
			private static FareNameDate parseNameDate(String meterQuery) {
				String[] fareParams = meterQuery.split(",");
				if(fareParams.length<2) return null;
				return new FareNameDate(fareParams[0],fareParams[1]);
			}
		}
		/**
		 * Sixteen fixed slots, indexed 0 to 15, where null means empty. The constructor reads only
		 * keys 0 to 15, so any other index in the map is dropped.
		 */
		public static final class FareList extends FareQuery {
			private final String[] slots = new String[16];
			private FareList(Map<Integer,String> slotData) {
				super(FareTableType.FARE_TABLE_LIST_FARES);
				for(int i=0;i<slots.length;i++) {
					slots[i] = slotData.get(i);
				}
			}
			/**
			 * An index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
			 */
			public String getSlot(int index) {
				return slots[index];
			}
			public int getSlotCount() {
				return 16;
			}
			/**
			 * The first pass counts filled slots to size the array; the second fills it from the
			 * end, so entries come out in ascending slot order. E.g. slots 3 "a" and 7 "b" write
			 * "3:a,7:b" straight after the table code.
			 */
			@Override
			public String toString() {
				int fareCount = 0;
				for(int i = getSlotCount() - 1; i >= 0; i--) {
					if(getSlot(i) != null) fareCount++;
				}
				String[] builder = new String[fareCount];
				int index = fareCount;
				for(int i = getSlotCount()-1;i>=0;i--) {
					String slotData = getSlot(i);
					if(slotData != null) {
						index--;
						builder[index] = String.format(Locale.ROOT,"%d:%s",i,slotData);
					}
				}
				return super.toString() + getTable().getCode() + (fareCount>0?TextChecksum.join(',',builder):"");
			}
			/**
			 * Each comma part must be index:value. Splitting at the first colon lets the value
			 * hold more colons, e.g. "5:B:C" puts "B:C" in slot 5. A missing colon or a
			 * non-numeric index gives null, and a repeated index keeps the last value.
			 */
			private static FareList parseFareList(String meterQuery) {
				if(meterQuery.isEmpty()) return new FareList(Collections.emptyMap());
				Map<Integer,String> slotData = new HashMap<>();
				for(String slot : meterQuery.split(",")) {
					String[] tokens = slot.split(":",2);
					if(tokens.length!=2) return null;
					try {
						slotData.put(Integer.parseInt(tokens[0]),tokens[1]);
					} catch(IllegalArgumentException ignored) {
						return null;
					}
				}
				return new FareList(slotData);
			}
		}
		public static final class FareExtras extends FareQuery {
			private final FareEntry.FareRef[] slots = new FareEntry.FareRef[16];
			public FareExtras(Map<Integer,FareEntry.FareRef> slotData) {
				super(FareTableType.FARE_TABLE_LIST_EXTRAS);
				for(int i=0;i<slots.length;i++) {
					slots[i] = slotData.get(i);
				}
			}
			public FareEntry.FareRef getSlot(int index) {
				return slots[index];
			}
			public int getSlotCount() {
				return 16;
			}
			/**
			 * Same ordering as FareList.toString, writing each FareRef through its own toString.
			 */
			@Override
			public String toString() {
				int fareCount = 0;
				for(int i = getSlotCount() - 1; i >= 0; i--) {
					if(getSlot(i) != null) fareCount++;
				}
				String[] builder = new String[fareCount];
				int index = fareCount;
				for(int i = getSlotCount()-1;i>=0;i--) {
					FareEntry.FareRef slotData = getSlot(i);
					if(slotData != null) {
						index--;
						builder[index] = String.format(Locale.ROOT,"%d:%s",i,slotData.toString());
					}
				}
				return super.toString() + getTable().getCode() + (fareCount>0?TextChecksum.join(',',builder):"");
			}
			/**
			 * Same format and rules as FareList.parseFareList, except each value goes through
			 * FareEntry.FareRef.parse, and an IllegalArgumentException from that also gives null.
			 */
			public static FareExtras parseExtras(String meterQuery) {
				if(meterQuery.isEmpty()) return new FareExtras(Collections.emptyMap());
				Map<Integer,FareEntry.FareRef> slotData = new HashMap<>();
				for(String slot : meterQuery.split(",")) {
					String[] tokens = slot.split(":",2);
					if(tokens.length!=2) return null;
					try {
						slotData.put(Integer.parseInt(tokens[0]),FareEntry.FareRef.parse(tokens[1]));
					} catch(IllegalArgumentException ignored) {
						return null;
					}
				}
				return new FareExtras(slotData);
			}
		}
	}
}
