/*
 * Product with id, label, description, string props, a list of tax strings and a resource
 * allocation; the collections and the allocation start non-null.
 */
package com.cyridor.common.data.rideshare.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Product
{
	public String										id;
	public String										label;
	public String										description;

	public HashMap<String, String>						props;
	public List<String>									taxes;

	public ResourceAllocation							resource_allocation;

	public Product()
	{
		this.props = new HashMap<>();
		this.taxes = new ArrayList<>();
		this.resource_allocation = new ResourceAllocation();
	}
}
