/*
 * Extends a fare with a quote type and a per-item flag; the type converts to and from an integer
 * code.
 */
package com.cyridor.common.data.order.fare;

import java.util.HashMap;

public class OrderFareQuote extends OrderFare
{
	static public enum QuoteType
	{
		INVALID(-1),
		ESTIMATE(0), // fare based on estimation
		FIXED(1);
		
		final int code;
		
		QuoteType(int code)
		{
			this.code=code;
		}
		
		static final HashMap<Integer,QuoteType> codeMap=new HashMap<>(); 
		
		/**
		 * Looks the code up in codeMap, which the static block fills from values(); an unknown
		 * code such as 7 yields INVALID, not null.
		 */
		static public QuoteType fromCode(int code)
		{
			QuoteType type=codeMap.get(code);
			if(type!=null) return type;
			return QuoteType.INVALID;
		}
		
		public int getCode()
		{
			return this.code;
		}

		static
		{
			for(QuoteType type:QuoteType.values()) 
				codeMap.put(type.getCode(), type); 
		}
	}
	
	public QuoteType type;
	public boolean per_item=false; // fare has been split per item
}
