/*
 * Wraps a voucher payment instruction, type 30, by converting its JSON node into VoucherPayData
 * with the shared mapper.
 */
package com.cyridor.driver.payment.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.cyridor.common.data.payment.instruction.VoucherPayData;

import app.serialize.JsonMapper;

import java.io.IOException;

public class CashierVoucherPaymentInstruction extends
		CashierPaymentInstruction {
	public VoucherPayData payData;
	
	public CashierVoucherPaymentInstruction(JsonNode node) {
		super(30);
		
		try {
			payData = JsonMapper.getMapper().treeToValue(node, VoucherPayData.class);
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
	}

}
