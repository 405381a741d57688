/*
 * Declares one method, getItemType, through which an item reports its type as an int.
 */
package com.talmero.booktime.comm;

public interface RecyclerViewItem {
	public int getItemType();
}
