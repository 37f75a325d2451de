package com.cisco.veop.sf_sdk.dm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An entry of a menu (a sort order, a catch-up day, ...): its id, its title, whether it is the chosen
 * one, its sub-entries and further values in {@link #extendedParams}.
 */
public final class DmMenuItem implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String	id			= null;
	public String	title		= null;
	public boolean	selected	= false;

	public final List<DmMenuItem>	items	= new ArrayList<DmMenuItem>();
	public final Map<String, Serializable> extendedParams = new TreeMap<String, Serializable>();

	/**
	 * Returns an empty menu item. Menu items are not pooled: lists and their shallow copies share them,
	 * so each instance is left to the garbage collector.
	 */
	public static DmMenuItem obtainInstance() {
		return new DmMenuItem();
	}

	/** Gives menu items back; see {@link #obtainInstance()}. */
	public static void recycleInstances(final List<DmMenuItem> list) {
	}
}
