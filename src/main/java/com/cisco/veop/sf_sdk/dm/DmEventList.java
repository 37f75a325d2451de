package com.cisco.veop.sf_sdk.dm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of events (the events of a channel, of a classification, of a search, ...): the events, the
 * index of the first one in the whole list and the size of the whole list.
 */
public final class DmEventList implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public int	firstIndex	= 0;
	public int	total		= 0;

	public final List<DmEvent>	items	= new ArrayList<DmEvent>();

	public final void setFirstIndex(final int firstIndex) {
		this.firstIndex = firstIndex;
	}

	public final int getTotal() {
		return total;
	}

	public final void setTotal(final int total) {
		this.total = total;
	}

	public void reset() {
		firstIndex = 0;
		total = 0;
		items.clear();
	}
}
