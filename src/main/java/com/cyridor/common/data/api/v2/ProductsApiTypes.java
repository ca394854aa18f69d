/*
 * Product-typed names for the generic store, get-many and get-one wrappers; they add no fields and
 * only fix the type parameter.
 */
package com.cyridor.common.data.api.v2;

import com.cyridor.common.data.rideshare.product.Product;

public class ProductsApiTypes
{

	public static class StoreProductRequest extends BaseTypes.StoreResourceRequest<Product>
	{

	}

	public static class GetManyProductsResponse extends BaseTypes.GetManyResourcesResponse<Product>
	{

	}

	public static class GetProductResponse extends BaseTypes.GetResourceResponse<Product>
	{

	}
}
