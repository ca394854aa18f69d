/*
 * Order item for a group of passengers: it carries a fare quote, the passenger contact, a client
 * id, an optional customer account, seat and other requirements, custom fields and payment
 * instructions.
 */
package com.cyridor.common.data.order.item;

import com.cyridor.common.data.job.extra.ClientAccountExtra;
import com.cyridor.common.data.order.fare.OrderFareQuote;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientGroupItem extends OrderItem
{
	public static class CustomerAccount
	{
		public int id;
		public ClientAccountExtra extra;
	}
	
	public static class Contact
	{
		public String name="";
		public String phone="";
		public String email="";
	}
	
	public static class CustomRequirement 
	{
		public String id;
		public String label;
		public int quantity;
	}
	
	public static class Require
	{
		/**
		 * Defaults require one seat and zero wc and bags.
		 */
		public int seats=1;
		public int wc=0;
		public int bags=0;
		
		public ArrayList<CustomRequirement> custom=new ArrayList<>();
	}
	
	public OrderFareQuote fare_quote;
	public Contact passenger=new Contact();
	public long client_id=0;
	
	/**
	 * Stays null unless an account is set.
	 */
	public CustomerAccount account=null;
	
	public Require require=new Require();
	public HashMap<String,String> custom_fields=new HashMap<>();
	
	public ArrayList<PaymentInstruction> pay_info=new ArrayList<>();
}
