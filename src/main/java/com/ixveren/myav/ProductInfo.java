package com.ixveren.myav;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** The channel strip being edited (view 50035), which a tile dragged near its edges scrolls. */
public class ProductInfo extends HorizontalScrollView {

	public ProductInfo(Context context) {
		super(context);
	}
}
