/*
 * Declares an empty class with no fields or methods.
 */
package tma.contactswidgetplus.ui;

class EmptyMarker {
}
