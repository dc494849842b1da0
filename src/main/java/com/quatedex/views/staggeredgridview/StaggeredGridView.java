package com.quatedex.views.staggeredgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Multi-column grid of equal square cells used by the library, the effect picker, the main menu
 * and the photo picker. A plain GridView: the column count comes from the layout, and item clicks,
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
