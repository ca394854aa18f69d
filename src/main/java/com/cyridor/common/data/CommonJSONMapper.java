package com.cyridor.common.data;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

public class CommonJSONMapper
{
	/**
	 * Shared by every caller of get(); reconfiguring it affects them all.
	 */
	final static ObjectMapper mapper = makeDefaultMapper();

	public static ObjectMapper get()
	{
		return mapper;
	}

	/**
	 * Creates a default object mapper that has most common configurations.
	 * While you may create your own mapper, this configuration is preferable for most cases.
	 */
	public static ObjectMapper makeDefaultMapper()
	{
		ObjectMapper mapper = new ObjectMapper();
		// Unknown properties are skipped and unknown enum names read as null instead of failing.
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
		// Only fields map, not getters or setters.
		mapper.configure(MapperFeature.AUTO_DETECT_GETTERS, false);
		mapper.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
		mapper.registerModule(new JsonOrgModule());
		return mapper;
	}
}
