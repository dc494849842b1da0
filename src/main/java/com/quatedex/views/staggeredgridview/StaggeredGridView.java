package com.quatedex.views.staggeredgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stands in for the staggered grid library this package was named after (its column_count,
 * item_margin and grid_padding attrs in R are not read). Every caller shows equal square cells, so
 * this is a plain GridView: the column count comes from the layout (numColumns), and item clicks,
 * long presses, the empty view and children ordered by position come from AbsListView.
 */
public class StaggeredGridView extends GridView {

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
