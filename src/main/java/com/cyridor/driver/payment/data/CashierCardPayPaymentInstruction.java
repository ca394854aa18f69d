/*
 * Wraps a card payment instruction, type 20, whose JSON node is first read as a string and then
 * parsed again into a JsonObject2.
 */
package com.cyridor.driver.payment.data;

import com.fasterxml.jackson.databind.JsonNode;

import json.JsonException;
import json.JsonObject2;

import app.serialize.JsonMapper;

import java.io.IOException;

public class CashierCardPayPaymentInstruction extends
		CashierPaymentInstruction {
	private JsonObject2 payData;
	
	public CashierCardPayPaymentInstruction(JsonNode node) {
		super(20);
		
		try {
			String instructionJSONString = JsonMapper.getMapper().treeToValue(node, String.class);
			payData = new JsonObject2(instructionJSONString);
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
		catch(JsonException jex) {
			jex.printStackTrace();
		}
	}

}
