/*
 * Holds one untyped field and a setView method with an empty body.
 */
package com.talmero.booktime.base;

import com.chad.library.adapter.base.BaseViewHolder;

public class BookMarketTitleMore {
    Object getType;

    void setView(BaseViewHolder helper, Object item) {}
}
