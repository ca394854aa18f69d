/*
 * Wraps a prepaid payment instruction, type 32, by converting its JSON node into PrePaidData with
 * the shared mapper.
 */
package com.cyridor.driver.payment.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.cyridor.common.data.payment.instruction.PrePaidData;

import app.serialize.JsonMapper;

import java.io.IOException;

public class CashierPrePaidPaymentInstruction extends CashierPaymentInstruction {

	public PrePaidData payData;

	public CashierPrePaidPaymentInstruction(JsonNode node) {
		super(32);

		try {
			payData = JsonMapper.getMapper().treeToValue(node, PrePaidData.class);
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
	}
}
