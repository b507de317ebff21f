/*
 * Callback given the adapter positions an item was dragged from and to.
 */
package tma.contactswidgetplus.ui;

public interface ItemMoveListener {
    void onItemMoved(int fromPosition, int toPosition);
}
