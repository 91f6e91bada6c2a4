package com.zenvalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A grid view item that always maintains a square shape.
 */
public class GridViewItem extends RelativeLayout {

    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Handing the width spec to both dimensions makes the height follow the width, so each cell
     * stays square.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Squares (width = height)
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
