/*
 * Callback receiving the index the user picked in the form list.
 */
package tma.contactswidgetplus.ui;

public interface FormSelectListener {
    void onIndexSelected(int index);
}
