package tma.contactswidgetplus.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.gf;

/**
 * Reorders items by dragging and forwards accepted moves to an ItemMoveListener. Swiping is
 * disabled.
 */
class DragSwipeCallback extends android.support.v7.widget.a.g {

    private final ItemMoveListener listener;
    private final boolean dragEnabled;

    public DragSwipeCallback(ItemMoveListener listener,
                             boolean dragEnabled) {
        this.listener = listener;
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public int a(RecyclerView recyclerView, gf viewHolder) {
        // Drag in all four directions (15) or only up and down (3); no swipe
        return b(dragEnabled ? 15 : 3, 0);
    }

    @Override
    public boolean b(RecyclerView recyclerView,
                     gf viewHolder,
                     gf target) {
        // Holders whose h() values differ never swap. Otherwise the move is reported and accepted.
        if (viewHolder.h() != target.h()) {
            return false;
        }
        listener.onItemMoved(viewHolder.e(), target.e());
        return true;
    }

    @Override
    public void a(gf viewHolder, int direction) {
        // Swiping is disabled, nothing to do
    }
}
