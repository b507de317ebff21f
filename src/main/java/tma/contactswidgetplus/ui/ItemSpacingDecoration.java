/*
 * Adds the same spacing on all four sides of every item, sized in pixels from a dimension
 * resource.
 */
package tma.contactswidgetplus.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    private ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    public ItemSpacingDecoration(Context context, int spacingRes) {
        // getDimensionPixelOffset truncates the scaled size to whole pixels.
        this(context.getResources().getDimensionPixelOffset(spacingRes));
    }

    @Override
    public void getItemOffsets(Rect outRect,
                        View view,
                        RecyclerView parent,
                        RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Neighbouring items end up twice the spacing apart, because each adds its own.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
