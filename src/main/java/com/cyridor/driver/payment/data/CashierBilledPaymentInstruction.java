/*
 * Wraps a billed payment instruction, type 10, by converting its JSON node into BilledPayData with
 * the shared mapper.
 */
package com.cyridor.driver.payment.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.cyridor.common.data.payment.instruction.BilledPayData;

import app.serialize.JsonMapper;

import java.io.IOException;

public class CashierBilledPaymentInstruction extends CashierPaymentInstruction {
	public BilledPayData payData;
	
	public CashierBilledPaymentInstruction(JsonNode node) {
		super(10);
		
		
		try {
			payData = JsonMapper.getMapper().treeToValue(node, BilledPayData.class);
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
	}

}
