/*
 * Works out which payment methods a driver may offer a client for a job, and splits tax-inclusive
 * amounts into fare components. buildPaymentTypes runs its helpers in a fixed order on one shared
 * list: first the client's own instructions, then the configured options, then pruning, then
 * fallback entries. The PaymentType2 enum holds the per-code flags these steps test. The static
 * typeLabels table turns codes into string resource ids, which also serve as each item's rank. The
 * instance side keeps the configuration and a TaxCalculator built from its tariff options, which
 * the extras quote and component builders share.
 */
package com.cyridor.driver.payment;

import android.content.Context;

import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.payment.CardPresentExtra;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;
import com.cyridor.common.data.payment.receipt.TransactionLegal;
import com.cyridor.common.data.tariff.TariffOptions;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.data.CashierPaymentInstruction;
import com.cyridor.driver.payment.data.ClientPaymentStatus;

import app.dispatch3.HailedJob;
import app.payment.FareComponentHolder;
import app.format.Money;
import json.JsonException;
import json.JsonObject2;
import tax.TaxCalculator;
import app.serialize.CrashReporter;
import app.serialize.FareUtils;
import app.serialize.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentTypeResolver
{
	final QuanetroConfiguration	configuration;
	final TaxCalculator				taxCalculator;

	/**
	 * Maps payment codes to string resource ids; getTypeResource reads it, and its result becomes
	 * PaymentTypeItem.rank. Code 32 has no entry, so it maps to the invalid resource.
	 */
	private static HashMap<Integer, Integer>	typeLabels	= new HashMap<Integer, Integer>();
	static
	{
		typeLabels.put(new Integer(5), new Integer(R.string._payment_type_card_in_hand));
		typeLabels.put(new Integer(0), new Integer(R.string._payment_type_cash));
		typeLabels.put(new Integer(999), new Integer(R.string._payment_type_not_settled));
		typeLabels.put(new Integer(20), new Integer(R.string._payment_type_app_cardpay));
		typeLabels.put(new Integer(10), new Integer(R.string._payment_type_account));
		typeLabels.put(new Integer(-1), new Integer(R.string._payment_type_skip));
		typeLabels.put(new Integer(30), new Integer(R.string._payment_type_promotions));
		typeLabels.put(new Integer(31), new Integer(R.string.e_ticket));
		typeLabels.put(new Integer(35), new Integer(R.string._payment_type_custom_external));
	}

	public PaymentTypeResolver(QuanetroConfiguration config)
	{
		this.configuration = config;
		this.taxCalculator = new TaxCalculator(config.tariff_options);
	}

	/**
	 * Rounds half up to the nearest ten via a double divide: 1234 gives 123.4, then 123, then
	 * 1230; 1235 gives 1240; -15 gives Math.round(-1.5) = -1, then -10.
	 */
	private static long roundToTen(long amount)
	{
		return (Math.round(amount / 10d) * 10l);
	}

	/**
	 * Builds a new component and rounds each amount on its own, so the totals can drift: sub 1236,
	 * dis 0, vat 296, tot 1532 becomes 1240 + 300 while tot becomes 1530.
	 */
	public static FareComponent roundComponent(FareComponent pc)
	{
		FareComponent tc = new FareComponent();
		tc.id = pc.id;
		tc.desc = pc.desc;
		tc.vat_rate = pc.vat_rate;
		tc.tot = roundToTen(pc.tot);
		tc.sub = roundToTen(pc.sub);
		tc.dis = roundToTen(pc.dis);
		tc.vat = roundToTen(pc.vat);
		return tc;
	}

	/**
	 * The item's rank comes from the code's resource id, and equality compares type and rank. So a
	 * second instruction of a type already in the list is dropped, even if its details differ; the
	 * first one wins.
	 */
	private static void addInstruction(ArrayList<PaymentTypeItem> items, CashierPaymentInstruction instruction)
	{
		InstructionPaymentTypeItem item = new InstructionPaymentTypeItem(getTypeResource(instruction.paymentType), instruction.paymentType, instruction);
		if (items.contains(item))
		{
			return;
		}
		else
		{
			items.add(item);
		}
	}

	private static void ensureFallbackType(int currentType, ClientPaymentStatus status, ArrayList<PaymentTypeItem> items, boolean optional)
	{
		// Only promotions (or nothing) offered: allow leaving the payment unsettled
		boolean promoOnly = true;
		// promoOnly stays true when every item is a voucher or e-ticket, and also when the list is
		// empty.
		for (PaymentTypeItem x : items)
		{
			if (x.type != PaymentType2.VOUCHER.getCode() && x.type != PaymentType2.ETICKET.getCode())
			{
				promoOnly = false;
				break;
			}
		}
		if (promoOnly == true)
		{
			addType(items, PaymentType2.NOT_SETTLED.getCode());
		}

		boolean exclusive = false;
		// exclusive turns true as soon as any item's type differs from currentType.
		for (PaymentTypeItem x : items)
		{
			if (x.type != currentType)
			{
				exclusive = true;
				break;
			}
		}

		// Example: items [ACCOUNT 10], currentType 10, failed request. promoOnly is false and
		// exclusive is false, so SKIP is appended, giving [10, -1].
		if ((items.size() == 0 && optional == true) || (exclusive == false && status.failedRequestedPaymentType == true))
		{
			addType(items, PaymentType2.SKIP.getCode());
		}

	}

	private static void addType(ArrayList<PaymentTypeItem> items, int type)
	{
		PaymentTypeItem item = new PaymentTypeItem(getTypeResource(type), type);
		if (items.contains(item))
		{
			return;
		}
		else
		{
			items.add(item);
		}
	}

	/**
	 * Skips codes unknown to PaymentType2 and instructions that do not convert. It also skips
	 * account-requiring types that already have a payment entry, and excluded types (only PRE_PAID
	 * carries that flag). With no client info, the list is left unchanged.
	 */
	private static void addInstructionsFromInfo(HailedJob job, ClientPaymentStatus status, ArrayList<PaymentTypeItem> paymentTypes)
	{
		ClientPaymentInfo info = FareUtils.getClientPaymentInfo(job, status.clientId);
		if (info != null)
		{
			for (PaymentInstruction instruction : info.instructions)
			{
				PaymentType2 type = PaymentType2.fromCode(instruction.type);
				if (type == null)
				{
					continue;
				}
				CashierPaymentInstruction cashierInstruction = CashierPaymentInstruction.fromPaymentInstruction(instruction);
				if (cashierInstruction == null)
				{
					continue;
				}
				else if (type.requiresAccount() == true && status.hasPaymentEntry(cashierInstruction.paymentType) == true)
				{
					continue;
				}
				else if (type.isExcluded() == true)
				{
					continue;
				}
				else
				{
					addInstruction(paymentTypes, cashierInstruction);
				}
			}
		}
	}

	private static void addAvailableTypes(int primary, ClientPaymentStatus status,
			PaymentOptions options, ArrayList<PaymentTypeItem> paymentTypes)
	{
		// When true, any type that does not require an account may be offered besides the primary.
		// This holds for a cash primary, a failed requested type, or a primary that already has an
		// entry.
		boolean cardOnlyAvailable = (primary == PaymentType2.CASH.getCode()) || status.failedRequestedPaymentType == true || status.hasPaymentEntry(primary);

		// Walks the enum in declaration order, so the items appended here follow that order. With
		// null options or a null types map, the loop exits on its first pass and adds nothing.
		for (PaymentType2 otherType : PaymentType2.values())
		{
			if (options == null || options.types == null)
			{
				break;
			}

			PaymentOptions.TypeSetting setting = options.types.get(otherType.getCode());
			if (setting == null || setting.choice == false)
			{
				continue;
			}

			// Example: primary 10 (ACCOUNT) with no failure and no entry. cardOnlyAvailable is
			// false, so only ACCOUNT can pass this test. With a cash primary, IN_APP_CARD and
			// ACCOUNT are left out.
			boolean exclusive = (primary == otherType.getCode()) || (cardOnlyAvailable == true && otherType.requiresAccount() == false);
			if (exclusive == false)
			{
				continue;
			}

			// Stays true for the types with no branch below: PRE_PAID, CASH, NOT_SETTLED and SKIP.
			boolean freeOfCharge = true;

			// True once a voucher or an e-ticket has been recorded; it hides account and further
			// promotions.
			boolean promotionPaid = status.hasPaymentEntry(PaymentType2.VOUCHER.getCode()) == true || status.hasPaymentEntry(PaymentType2.ETICKET.getCode()) == true;

			// The in-app card and custom external types are offered only while no entry of the
			// same type exists.
			if (otherType.getCode() == PaymentType2.IN_APP_CARD.getCode())
			{
				freeOfCharge = (status.hasPaymentEntry(PaymentType2.IN_APP_CARD.getCode()) == false);
			}
			else if (otherType.getCode() == PaymentType2.CUSTOM_EXTERNAL.getCode())
			{
				freeOfCharge = (status.hasPaymentEntry(PaymentType2.CUSTOM_EXTERNAL.getCode()) == false);
			}
			else if (otherType.getCode() == PaymentType2.CARD_PRESENT.getCode())
			{
				// Card present is offered only when the setting's extra names a processor.
				freeOfCharge = hasCardProcessor(setting);
			}
			else if (otherType.getCode() == PaymentType2.ACCOUNT.getCode())
			{
				freeOfCharge = (promotionPaid == false);
			}
			else if (otherType.getCode() == PaymentType2.ETICKET.getCode())
			{
				freeOfCharge = (promotionPaid == false) && (status.hasPaymentEntry(PaymentType2.ACCOUNT.getCode()) == false);
			}
			else if (otherType.getCode() == PaymentType2.VOUCHER.getCode())
			{
				freeOfCharge = (promotionPaid == false) && (status.hasPaymentEntry(PaymentType2.ACCOUNT.getCode()) == false);
			}

			if (freeOfCharge == true)
			{
				addType(paymentTypes, otherType.getCode());
			}
		}
	}

	/**
	 * Parses the setting's extra JSON as CardPresentExtra. Any exception is logged and counts as
	 * no processor.
	 */
	private static boolean hasCardProcessor(PaymentOptions.TypeSetting setting)
	{
		try
		{
			if (setting != null && setting.getExtra() != null)
			{
				CardPresentExtra cardExtra = JsonMapper.fromJsonNode(
						new JsonObject2(setting
								.getExtra()),
						CardPresentExtra.class);
				if (cardExtra != null && cardExtra.processor != null)
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			CrashReporter.logException(ex);
		}

		return false;
	}

	/**
	 * Returns the processor id from the current card-present setting. It returns null when the
	 * options or the setting are absent, or when parsing throws JsonException.
	 */
	public static String getCardProcessor(DriverApp app)
	{
		String processorId = null;
		PaymentOptions availPaymentOptions = app.getJobController().getPaymentOptions();
		if (availPaymentOptions != null)
		{
			PaymentOptions.TypeSetting setting = availPaymentOptions.types.get(PaymentType2.CARD_PRESENT.getCode());
			if (setting != null)
			{
				try
				{
					CardPresentExtra cardExtra = JsonMapper.fromJsonNode(new JsonObject2(setting.getExtra()), CardPresentExtra.class);
					if (cardExtra != null)
					{
						processorId = cardExtra.processor;
					}
				}
				catch (JsonException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return processorId;
	}

	/**
	 * Falls back to a fixed code when the options carry no currency.
	 */
	public static String getCurrency(DriverApp app)
	{
		String currency = app.getJobController().getPaymentOptions().currency;
		if (currency == null)
			currency = "XPP";
		return currency;
	}

	/**
	 * Order matters here. The primary type is found first because the availability and fallback
	 * steps both depend on it. Instructions go in first, so they lead the list. addDefaultTypes
	 * removes SKIP before ensureFallbackType runs, so SKIP can still be added afterwards through
	 * the failed-request case.
	 */
	public static ArrayList<PaymentTypeItem> buildPaymentTypes(HailedJob job, ClientPaymentStatus status, PaymentOptions options, boolean optional)
	{
		ArrayList<PaymentTypeItem> list = new ArrayList<PaymentTypeItem>();

		int primary = getPrimaryType(job, status);

		addInstructionsFromInfo(job, status, list);

		addAvailableTypes(primary, status, options, list);

		addDefaultTypes(list, optional);

		ensureFallbackType(primary, status, list, optional);

		return list;
	}

	/**
	 * The title comes from getTypeLabel; the subtitle is set only when it is non-null.
	 */
	public static PaymentEntry createPaymentEntry(Context context, int paymentType, long amount, String subtitle)
	{
		PaymentEntry pe = new PaymentEntry();
		pe.type = paymentType;
		pe.amount = amount;
		pe.desc.title = getTypeLabel(context, paymentType);
		if (subtitle != null)
		{
			pe.desc.sub_title = subtitle;
		}
		return pe;
	}

	/**
	 * Unlike typeLabels, this switch has a label for 32. Codes it does not list, including -1,
	 * fall through to the invalid label.
	 */
	public static String getTypeLabel(Context context, int type)
	{
		switch (type)
		{
		case 5:
			return context.getString(R.string._payment_type_card_in_hand);
		case 0:
			return context.getString(R.string._payment_type_cash);
		case 999:
			return context.getString(R.string._payment_type_not_settled);
		case 20:
			return context.getString(R.string._payment_type_app_cardpay);
		case 10:
			return context.getString(R.string._payment_type_account);
		// This label comes from the live quanetro configuration, not from a string resource.
		case 35:
		{
			// The cast throws ClassCastException if the application context is not a DriverApp.
			DriverApp app = (DriverApp) context.getApplicationContext();
			DriverAppConfig app_config = app.getSessionManager().getAppConfig();
			return app_config.features.payment.custom_external_label;
		}
		case 30:
			return context.getString(R.string._payment_type_promotions);
		case 32:
			return context.getString(R.string._payment_type_prepaid);
		case 31:
			return context.getString(R.string.e_ticket);
		default:
			return context.getString(R.string._payment_type_invalid);
		}
	}

	/**
	 * The first instruction that is known, converts, and requires an account (ACCOUNT or
	 * IN_APP_CARD) decides the result. For example, instructions [30, 10] give 10. Otherwise the
	 * job extra's paymentType is used.
	 */
	private static int getPrimaryType(HailedJob job, ClientPaymentStatus status)
	{
		ClientPaymentInfo info = FareUtils.getClientPaymentInfo(job, status.clientId);
		if (info != null)
		{
			for (PaymentInstruction instruction : info.instructions)
			{
				PaymentType2 type = PaymentType2.fromCode(instruction.type);
				if (type == null)
				{
					continue;
				}
				else if (CashierPaymentInstruction.fromPaymentInstruction(instruction)	== null 
				|| type.requiresAccount() == false)
				{
					continue;
				}
				else
				{
					return type.getCode();
				}
			}
		}
		return job.getExtra().paymentType;
	}

	public static int getTypeResource(int type)
	{
		Integer res = typeLabels.get(new Integer(type));
		return (res == null ? R.string._payment_type_invalid : res.intValue());
	}

	/**
	 * Returns the configured setting if there is one. Otherwise it returns a new default with
	 * hide_fare false, and for the two card types also allow_zero false. The types map is read
	 * without a null check.
	 */
	public static PaymentOptions.TypeSetting getTypeSetting(DriverApp app, Integer type)
	{
		PaymentOptions.TypeSetting pts = null;
		PaymentOptions availPaymentOptions = app.getJobController().getPaymentOptions();
		if (availPaymentOptions != null)
		{
			pts = availPaymentOptions.types.get(type);
		}
		if (pts != null)
		{
			return pts;
		}
		else
		{
			PaymentOptions.TypeSetting fallback = new PaymentOptions.TypeSetting();
			fallback.hide_fare = false;
			if (type == PaymentType2.IN_APP_CARD.getCode() | type == PaymentType2.CARD_PRESENT.getCode())
			{
				fallback.hide_fare = false;
				fallback.allow_zero = false;
			}
			return fallback;
		}
	}

	/**
	 * Matches on type only and ignores rank.
	 */
	private static boolean containsType(int type, ArrayList<PaymentTypeItem> list)
	{
		for (PaymentTypeItem item : list)
		{
			if (item.type == type)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A case-sensitive prefix test; a null key throws NullPointerException.
	 */
	public static boolean isExtraKey(String key)
	{
		if (key.startsWith("extra.") == true)
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Unknown codes give false, as they do in isFreeType. CASH, NOT_SETTLED and SKIP are the only
	 * types that are not selectable.
	 */
	public static boolean isSelectableType(int type)
	{
		for (PaymentType2 paymentType : PaymentType2.values())
		{
			if (paymentType.getCode() == type)
			{
				return paymentType.isSelectable();
			}
		}
		return false;
	}

	public static boolean isFreeType(int type)
	{
		for (PaymentType2 paymentType : PaymentType2.values())
		{
			if (paymentType.code == type)
			{
				return paymentType.isFree();
			}
		}
		return false;
	}

	/**
	 * Treats amount as tax-inclusive. It removes the summed tax rate to get sub, takes dis from
	 * sub scaled by qty, applies the rate to sub minus dis to get vat, and sets tot to sub - dis +
	 * vat.
	 */
	public static FareComponent buildFareComponent(long amount, double qty, List<TransactionLegal.Tax> taxes)
	{
		FareComponent pc = new FareComponent();

		long vatRate = TaxCalculator.sumRates(taxes);

		double totalDouble = Money.fromThousandths(vatRate);
		// This is the divisor that strips tax from the gross amount; with totalDouble at 20 it is
		// 1.2.
		double totalDivided = (totalDouble / 100d + 1);

		// Split the tax-inclusive amount into net, discount and tax parts
		pc.sub = Money.toThousandths(Money.fromThousandths(amount) / totalDivided);
		pc.dis = Money.multiplyRound(pc.sub, qty);
		pc.vat = Money.applyPercent(pc.sub - pc.dis, vatRate);
		pc.tot = pc.sub - pc.dis + pc.vat;
		pc.vat_rate = vatRate;

		pc.tax = new ArrayList<String>();
		// Tax ids are recorded in the same order as the taxes list.
		for (TransactionLegal.Tax tax : taxes)
		{
			pc.tax.add(tax.id);
		}

		return pc;
	}

	/**
	 * If no cash, in-app card or card-present item exists, voucher and e-ticket are removed. SKIP
	 * is removed when the choice is not optional.
	 */
	private static void addDefaultTypes(ArrayList<PaymentTypeItem> list, boolean optional)
	{
		if (containsType(PaymentType2.CASH.getCode(), list) == false
				&& containsType(PaymentType2.IN_APP_CARD.getCode(), list) == false
				&& containsType(PaymentType2.CARD_PRESENT.getCode(), list) == false)
		{
			removeType(PaymentType2.VOUCHER.getCode(), list);
			removeType(PaymentType2.ETICKET.getCode(), list);
		}

		if (optional == false)
			removeType(PaymentType2.SKIP.getCode(), list);
	}

	/**
	 * Removes only the first item of that type. The add helpers allow at most one item per type,
	 * because rank is derived from type.
	 */
	private static void removeType(int type, ArrayList<PaymentTypeItem> items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).type == type)
			{
				items.remove(i);
				return;
			}
		}
	}

	/**
	 * rank holds the resource id from getTypeResource, and title is not set anywhere in this
	 * class.
	 */
	public static class PaymentTypeItem
	{
		public int		rank;
		public int		type;
		public String	title;

		public PaymentTypeItem(int rank, int type)
		{
			this.rank = rank;
			this.type = type;
		}

		@Override
		public boolean equals(Object obj)
		{
			// Equal when type and rank match, ignoring subclass fields. So an instruction item
			// matches a plain item of the same type; otherwise identity decides.
			if (obj instanceof PaymentTypeItem)
			{
				PaymentTypeItem ti = (PaymentTypeItem) obj;
				if (ti.type == type && ti.rank == rank)
				{
					return true;
				}
			}
			return super.equals(obj);
		}

	}

	public static class InstructionPaymentTypeItem extends PaymentTypeItem
	{
		public CashierPaymentInstruction instruction;

		public InstructionPaymentTypeItem(int rank, int type, CashierPaymentInstruction pInstruction)
		{
			super(rank, type);
			this.instruction = pInstruction;
		}
	}

	/**
	 * Constructor flags, in order: code, requiresAccount, isFree, isSelectable, isExcluded.
	 * Declaration order sets the order in which addAvailableTypes appends items.
	 */
	public static enum PaymentType2
	{
		PRE_PAID(32, false, false, true, true),
		ACCOUNT(10, true, true, true, false),
		IN_APP_CARD(20, true, false, true, false),
		VOUCHER(30, false, false, true, false),
		ETICKET(31, false, false, true, false),
		CUSTOM_EXTERNAL(35, false, false, true, false),
		CARD_PRESENT(5, false, false, true, false),
		CASH(0, false, true, false, false),
		NOT_SETTLED(999, false, true, false, false),
		SKIP(-1, false, true, false, false);

		private int		code;
		private boolean	requiresAccount;
		private boolean	isFree;
		private boolean	isSelectable;
		private boolean isExcluded;

		private PaymentType2(int code, boolean requiresAccount, boolean isFree, boolean isSelectable, boolean isExcluded)
		{
			this.code = code;
			this.requiresAccount = requiresAccount;
			this.isFree = isFree;
			this.isSelectable = isSelectable;
			this.isExcluded = isExcluded;
		}

		/**
		 * Returns null for an unknown code; callers skip such instructions.
		 */
		public static PaymentType2 fromCode(int code)
		{
			for (PaymentType2 paymentType : PaymentType2.values())
			{
				if (paymentType.getCode() == code)
				{
					return paymentType;
				}
			}
			return null;
		}

		public boolean isFree()
		{
			return this.isFree;
		}

		public int getCode()
		{
			return this.code;
		}

		public boolean requiresAccount()
		{
			return this.requiresAccount;
		}

		public boolean isExcluded()
		{
			return this.isExcluded;
		}

		public boolean isSelectable()
		{
			return this.isSelectable;
		}
	}

	/**
	 * With flatTax "-1" and a non-empty server quote, builds a fresh template. Its id is the
	 * argument, its desc comes from the "trip.flat" template, and its taxes are gathered from the
	 * server components, using BY_ID mode when any were found. Otherwise the configured template
	 * is used. flatTax must be non-null.
	 */
	public FareComponentHolder buildExtrasQuote(String extrasTemplate, long baseFare, double qty, String flatTax, FareQuote serverQuote)
	{
		ExtrasTemplate extr;
		if (flatTax.equals("-1") == true && serverQuote != null && serverQuote.comps != null && serverQuote.comps.isEmpty() == false)
		{
			extr = new ExtrasTemplate();

			extr.desc = findExtrasTemplate("trip.flat").desc;
			extr.id = extrasTemplate;

			if (extr.taxes == null)
			{
				extr.taxes = new TransactionLegal.TaxInfo();
			}

			for (FareComponent fc : serverQuote.comps)
			{
				// Ids are appended per component, so a tax shared by two components is listed
				// twice.
				extr.taxes.tax_ids.addAll(fc.tax);
			}
			if (extr.taxes.tax_ids.isEmpty() == false)
			{
				extr.taxes.mode = TransactionLegal.TaxMode.BY_ID;
			}
		}
		else
		{
			extr = findExtrasTemplate(extrasTemplate);
		}

		FareComponent pcomp = buildComponent(extr, baseFare, qty, flatTax);
		return new FareComponentHolder(pcomp, extr, flatTax, qty, this);
	}

	/**
	 * Matches ids ignoring case, and the first match wins, returning the configured instance
	 * itself. With no match it returns a blank template carrying the requested id; a null id never
	 * matches.
	 */
	public ExtrasTemplate findExtrasTemplate(String extrasTemplate)
	{
		ExtrasTemplate foundTemplate = new ExtrasTemplate();
		if (extrasTemplate != null)
		{
			foundTemplate.id = extrasTemplate;
		}
		if (configuration != null)
		{
			TariffOptions setting = configuration.tariff_options;
			if (setting != null && setting.extras != null)
			{
				for (ExtrasTemplate extras : setting.extras)
				{
					if (extras.id.equalsIgnoreCase(extrasTemplate))
					{
						foundTemplate = extras;
						break;
					}
				}
			}
		}
		return foundTemplate;
	}

	/**
	 * Resolves the template's taxes for flatTax, splits baseFare through buildFareComponent, then
	 * stamps the template id on the result.
	 */
	public FareComponent buildComponent(ExtrasTemplate template, long baseFare, double qty, String flatTax)
	{
		List<TransactionLegal.Tax> taxes = taxCalculator.resolveTaxes(template, flatTax);

		FareComponent pcomp = buildFareComponent(baseFare, qty, taxes);

		pcomp.id = template.id;

		return pcomp;
	}

	public FareComponent buildComponentById(String id, long baseFare, double quantity, String flatTax)
	{
		ExtrasTemplate template = findExtrasTemplate(id);
		return buildComponent(template, baseFare, quantity, flatTax);
	}

	/**
	 * Works in the opposite direction from buildFareComponent: it adds the summed tax rate onto a
	 * net amount.
	 */
	public long computeTaxedAmount(ExtrasTemplate template, long amount, String flatTax)
	{
		List<TransactionLegal.Tax> taxes = taxCalculator.resolveTaxes(template, flatTax);
		return Money.addPercent(amount, TaxCalculator.sumRates(taxes));
	}
}
