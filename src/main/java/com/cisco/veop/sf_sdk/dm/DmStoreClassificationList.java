package com.cisco.veop.sf_sdk.dm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of store classifications: the classifications, the index of the first one in the whole list
 * and the size of the whole list.
 */
public final class DmStoreClassificationList implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public int	firstIndex	= 0;
	public int	total		= 0;

	public final List<DmStoreClassification>	items	= new ArrayList<DmStoreClassification>();

	public final int getTotal() {
		return total;
	}

	public final void setTotal(final int total) {
		this.total = total;
	}
}
