/*
 * Request and response shapes for auctions: placing a bid, fetching one or many bid infos, and
 * listing auction infos and states. Every response class here extends TimestampedResponse directly
 * or through the generic resource wrappers, so each one carries ts.
 */
package com.cyridor.common.data.api.v2;

import com.cyridor.common.data.auction.AuctionInfo;
import com.cyridor.common.data.auction.AuctionState;
import com.cyridor.common.data.auction.bid.AuctionBid;
import com.cyridor.common.data.auction.bid.AuctionBidInfo;
import com.cyridor.common.data.auction.bid.offer.BidOffer;

import java.util.ArrayList;
import java.util.List;

public class AuctionApi
{

	public static class PlaceBidRequest
	{
		/**
		 * The bid fields sit in their own nested object, one level below the request.
		 */
		public static class Bid
		{
			public String auction;
			public String bidder;
			public BidOffer offer;
		}

		public Bid bid;
	}

	public static class PlaceBidResponse extends BaseTypes.TimestampedResponse
	{
		public AuctionBid bid;
	}

	public static class GetBidResponse extends BaseTypes.GetResourceResponse<AuctionBidInfo>
	{

	}

	public static class GetManyBidsResponse extends BaseTypes.GetManyResourcesResponse<AuctionBidInfo>
	{

	}

	public static class AuctionInfosResponse extends BaseTypes.TimestampedResponse
	{
		/**
		 * Both lists start empty rather than null.
		 */
		public List<AuctionInfo> auctions = new ArrayList<AuctionInfo>();
	}

	public static class AuctionStatesResponse extends BaseTypes.TimestampedResponse
	{
		public List<AuctionState> states = new ArrayList<AuctionState>();
	}

}
