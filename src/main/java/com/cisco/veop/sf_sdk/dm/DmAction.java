package com.cisco.veop.sf_sdk.dm;

import java.io.Serializable;
import java.util.List;

/**
 * An action (link) that the back end attaches to a list of channels or menu items.
 */
public final class DmAction implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Returns an empty action. Actions are not pooled: shallow copies of lists share them, so each
	 * instance is left to the garbage collector.
	 */
	public static DmAction obtainInstance() {
		return new DmAction();
	}

	/** Gives actions back; see {@link #obtainInstance()}. */
	public static void recycleInstances(final List<DmAction> list) {
	}
}
