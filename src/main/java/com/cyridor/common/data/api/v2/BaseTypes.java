/*
 * Generic building blocks that other API types extend: a since value, lookups by one id or many
 * ids, a wrapper for storing a resource, and single and many resource responses that inherit the
 * ts timestamp.
 */
package com.cyridor.common.data.api.v2;

import java.util.List;

public class BaseTypes
{
	public static class SinceRequest
	{
		public long since;
	}

	public static class TimestampedResponse
	{
		public long ts;
	}

	public static class GetAllResources
	{

	}

	public static class GetResourceByIdRequest
	{
		public String id;
	}

	public static class GetResourceByIdsRequest
	{
		public List<String> ids;
	}

	public static class EmptyRequest
	{

	}

	public static class StoreResourceRequest<T>
	{
		public T resource;

	}

	public static class GetResourceResponse<T> extends TimestampedResponse
	{
		public T resource;

	}

	public static class GetManyResourcesResponse<T> extends TimestampedResponse
	{
		/**
		 * Starts null, unlike the lists some subclasses initialise.
		 */
		public List<T> resources;
	}
}
