/*
 * Named subclasses of the generic many-resources response for bank channel infos and bank
 * accounts; each carries a resources list and ts.
 */
package com.cyridor.common.data.api.v2;

import com.cyridor.common.data.cobanking.BankAccount;
import com.cyridor.common.data.monetary.BankChannelInfo;

public class MonetaryApiTypes
{
	public static class MyBankChannelsResponse extends BaseTypes.GetManyResourcesResponse<BankChannelInfo>
	{

	}

	public static class GetBankAccountsResponse extends BaseTypes.GetManyResourcesResponse<BankAccount>
	{

	}
}
