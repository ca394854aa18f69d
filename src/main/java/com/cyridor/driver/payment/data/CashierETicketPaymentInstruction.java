/*
 * Wraps an e-ticket payment instruction, type 31, by converting its JSON node into ETicketPayData
 * with the shared mapper.
 */
package com.cyridor.driver.payment.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.cyridor.common.data.payment.instruction.ETicketPayData;

import app.serialize.JsonMapper;

import java.io.IOException;

public class CashierETicketPaymentInstruction extends CashierPaymentInstruction {
	public ETicketPayData payData;
	
	public CashierETicketPaymentInstruction(JsonNode node) {
		super(31);
		
		try {
			payData = JsonMapper.getMapper().treeToValue(node, ETicketPayData.class);
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
	}
}
