package com.yl.shuazhanggui.myView.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list hosted by a PullToRefreshLayout; the layout decides from the list's scroll position
 * whether a pull may start.
 */
public class PullableListView extends ListView {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
