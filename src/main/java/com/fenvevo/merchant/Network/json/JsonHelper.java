/*
 * The JSON operations used by the network layer: turning a Payload or a JSON string into one
 * model, a model list or an RpcResult, and turning any object into a JSON string. GsonHelper
 * implements it.
 */
package com.fenvevo.merchant.Network.json;

import com.fenvevo.merchant.serverdriven.model.RpcResult;

import dn.Payload;

import java.util.List;

public interface JsonHelper {
    <T> T parse(Payload payload, Class<T> typeOfT) throws JsonParsingException;
    <T> T parseModel(String payload, Class<T> typeOfT) throws JsonParsingException;
    <T> List<T> parseModelList(String payload, Class<T[]> typeOfT) throws JsonParsingException;
    RpcResult parseResult(String payload) throws JsonParsingException;
    String toJsonString(Object obj);
}
