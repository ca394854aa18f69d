/*
 * Wraps a FareDiscount that is mapped to and from JSON by passing it through a string with the
 * shared CommonJSONMapper.
 */
package app.dispatch3;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.fare.FareDiscount;

import json.JsonObject2;

import java.io.IOException;

public class FareDiscountHolder
{
	private FareDiscount discount = new FareDiscount();

	public FareDiscountHolder(JsonObject2 json)
	{
		fromJson(json);
	}

	public FareDiscount.ApplyStage getApplyStage()
	{
		return discount.apply;
	}

	public boolean hasDiscount()
	{
		return discount.driver != 0 || discount.company != 0;
	}

	public void fromJson(JsonObject2 json)
	{
		try
		{
			// If mapping fails, the previous discount is kept; at first that is a default
			// FareDiscount.
			discount = CommonJSONMapper.get().readValue(json.toString(), FareDiscount.class);
		}
		catch (IOException e)
		{}
	}

	public JsonObject2 toJson()
	{
		try
		{
			return new JsonObject2(CommonJSONMapper.get().writeValueAsString(discount));
		}
		catch (IOException e)
		{
			return new JsonObject2();
		}
	}

	public float getDiscountRate()
	{
		// The driver and company parts are added and divided by 1000, e.g. 50 and 100 give 0.15.
		return (discount.driver + discount.company) / (float) 1000.0;
	}
}
