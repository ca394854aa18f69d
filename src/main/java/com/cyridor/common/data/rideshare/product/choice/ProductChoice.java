/*
 * Offers a product by id with a quantity range and a quote holding one fare component; both nested
 * parts start non-null.
 */
package com.cyridor.common.data.rideshare.product.choice;

import com.cyridor.common.data.job.fare.FareComponent;

public class ProductChoice
{

	public static class QuantityRange
	{
		public int min;
		public int max;

		public QuantityRange()
		{
			this.min = 0;
			// Defaults are min 0 and max -1, so max sits below min until set.
			this.max = -1;
		}
	}

	public static class ProductQuote
	{
		public FareComponent comp;

		public ProductQuote()
		{
			comp = new FareComponent();
		}
	}

	public String		product_id;
	public QuantityRange	quantity;
	public ProductQuote	quote;

	public ProductChoice()
	{
		this.quantity = new QuantityRange();
		this.quote = new ProductQuote();
	}
}
