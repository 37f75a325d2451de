package com.cisco.veop.sf_sdk.dm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node of the store: the root, a shop, a list, a carousel or promotions, told apart by
 * {@link #displayType} ("category_*"). It holds its child classifications and its contents; further
 * values are kept in {@link #extendedParams} under the "STORE_CLASSIFICATION_EXTENDED_PARAMS_*" keys.
 */
public final class DmStoreClassification implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String	title		= null;
	public String	displayType	= null;

	public final List<DmImage>	images	= new ArrayList<DmImage>();
	public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();
	public final DmStoreClassificationList	classifications	= new DmStoreClassificationList();
	public final DmEventList	items	= new DmEventList();

	public final void setTitle(final String title) {
		this.title = title;
	}
}
