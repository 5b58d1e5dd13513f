/*
 * Stand-in for the viewbadger library's BadgeView, which no registry serves: a TextView that a
 * layout holds over the view it counts for.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeView extends TextView {
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
