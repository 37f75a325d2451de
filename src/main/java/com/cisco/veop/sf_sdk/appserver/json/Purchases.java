package com.cisco.veop.sf_sdk.appserver.json;

import com.cisco.veop.sf_sdk.log.JsonMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A purchase request for an asset: the offer to buy. The offers of an asset are a {@link PurchaseList},
 * kept in the event's extended params under "EVENT_EXTENDED_PARAMS_PURCHASES".
 */
public final class Purchases {

	/** The id of the offer to buy; null when the asset has no offer. */
	public final String	offerId;

	public Purchases(final String offerId) {
		this.offerId = offerId;
	}

	/** Returns the request as JSON text: {"offerId":"..."}. */
	public String toJson() {
		return JsonMapper.getObjectMapper().createObjectNode().put("offerId", offerId).toString();
	}

	/**
	 * One way to buy an asset (a rental, a purchase) at a price. It is purchased when the back end says
	 * the account holds it now.
	 */
	public static final class Offer implements Serializable {

		private static final long	serialVersionUID	= 1L;

		public final String		id;
		private final String	amount;
		private final String	currency;
		public final boolean	purchased;

		public Offer(final String id, final String amount, final String currency, final boolean purchased) {
			this.id = id;
			this.amount = amount;
			this.currency = currency;
			this.purchased = purchased;
		}

		public String getAmount() {
			return amount;
		}

		public String getCurrency() {
			return currency;
		}
	}

	/** The offers of an asset, in the back end's order. */
	public static final class PurchaseList implements Serializable {

		private static final long	serialVersionUID	= 1L;

		public final List<Offer>	offers	= new ArrayList<Offer>();
	}

	/** Returns the offer the account holds, or null when it holds none (or there are no offers). */
	public static Offer findValid(final PurchaseList list) {
		if (list != null) {
			for (final Offer offer : list.offers) {
				if (offer.purchased) {
					return offer;
				}
			}
		}
		return null;
	}

	/** Returns the offer whose price is shown (the first one), or an offer with an empty price when there is none. */
	public static Offer getPrice(final PurchaseList list) {
		return (list != null && !list.offers.isEmpty()) ? list.offers.get(0) : new Offer(null, "", "", false);
	}

	/** Returns the request to buy the offer whose price is shown; a null list gives a request without an offer. */
	public static Purchases toRequest(final PurchaseList list) {
		return new Purchases(getPrice(list).id);
	}
}
