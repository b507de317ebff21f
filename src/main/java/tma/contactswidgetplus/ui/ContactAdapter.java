/*
 * Backs the contact list of the widget editor: it holds an ordered list of ContactEntry objects
 * and binds each one to a ContactViewHolder using one shared WidgetTheme, photo loader and
 * placeholder drawable. Order keys are sparse longs spaced 1048576 apart, so a drag can give the
 * moved item a key between its new neighbours and store only that row through an asynchronous
 * QueryHandler update. Removal deletes the stored row the same way. Each change to the list count
 * also switches between the RecyclerView and the empty view. updateSettings swaps the theme and
 * rebuilds the loader and placeholder before rebinding every item.
 */
package tma.contactswidgetplus.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.model.ContactEntry;
import tma.contactswidgetplus.model.WidgetTheme;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.query.QueryHandler;
import tma.contactswidgetplus.utils.ContactPhotoLoader;
import tma.contactswidgetplus.utils.ContactShapeDrawable;
import tma.contactswidgetplus.utils.ShapePathProvider;

public class ContactAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    /**
     * Kept sorted by contacts order. setContacts can replace it with any list, including null,
     * which getItemCount treats as empty.
     */
    private ArrayList contacts = new ArrayList();
    private final ContactPhotoLoader imageLoader;
    private final Context context;
    private ContactShapeDrawable placeholder;
    /**
     * Read by ContactViewHolder, which passes it the tapped adapter position.
     */
    final ContactClickListener listener;
    private WidgetTheme settings;
    /**
     * Nonzero only for one-column lists; ContactViewHolder then pads each item frame by a third of
     * it on both sides.
     */
    final int columnSize;
    private final RecyclerView recyclerView;
    private final View emptyView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder, position);
    }

    public ContactAdapter(Context context, ContactClickListener listener, int columnSize, RecyclerView recyclerView,
                          View emptyView, int imgSize) {
        this.context = context;
        this.listener = listener;
        this.settings = new WidgetTheme(context);
        imageLoader = new ContactPhotoLoader(context, settings,
                10, imgSize, null);
        placeholder = new ContactShapeDrawable(settings, null);
        this.columnSize = columnSize;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        // The list starts empty here, so the empty view is shown until contacts arrive.
        updateEmptyView();
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.contact_grid_item, parent, false);

        return new ContactViewHolder(this, view);
    }

    public void bindContact(ContactViewHolder holder, int position) {
        ContactEntry model = (ContactEntry) contacts.get(position);

        // Quick action 0 or a hidden-icon theme hides the icon; 1 shows the phone icon and any
        // other value shows the message icon.
        if (model.getQuickAction() == 0 || settings.isQuickIconHidden()) {
            holder.actionIcon.setVisibility(View.GONE);
        } else {
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setImageResource(model.getQuickAction() == 1 ? R.drawable.ic_phone_white_24dp :
                    R.drawable.ic_message_white_24dp);
        }

        // The name is forced visible when there is no photo, so a contact without a picture still
        // shows its name.
        if (settings.isNameVisible() || model.getPhotoUri() == null) {
            holder.nameView.setVisibility(View.VISIBLE);
            // A nickname is used only if it has non-whitespace text; otherwise the display name is
            // shown.
            String name = model.getNickname().trim().length() > 0 ? model.getNickname() : model.getDisplayName();
            holder.nameView.setText(name);
            holder.nameView.setTextSize(settings.getFontSize());
            holder.nameView.setBackgroundColor(settings.getTextBackColor());
            holder.nameView.setTextColor(settings.getTextColor());
        } else {
            holder.nameView.setVisibility(View.GONE);
        }

        // With no photo from the loader, the shared placeholder drawable built from the current
        // theme is shown.
        Bitmap photo = imageLoader.loadPhoto(model);
        if (photo != null) {
            holder.photoView.setImageBitmap(photo);
        } else {
            holder.photoView.setImageDrawable(placeholder);
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setContacts.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // New order keys are computed from the list as it was before the move, so the index
            // arithmetic below refers to the old positions.
            ContactEntry movedContact = (ContactEntry) contacts.get(fromPosition);
            // The new order value is placed between the orders of the item's new neighbours
            long newOrder;
            // Moving to the front takes one step below the current first key, e.g. first key 0
            // gives -1048576.
            if (toPosition == 0) {
                newOrder = ((ContactEntry) contacts.get(0)).getContactsOrder() - 1048576;
            } else if (toPosition == contacts.size() - 1) {
                // Moving to the end takes one step above the current last key, e.g. last key
                // 3145728 gives 4194304.
                newOrder = ((ContactEntry) contacts.get(toPosition)).getContactsOrder() + 1048576;
            } else if (fromPosition > toPosition) {
                // Moving up, the item lands between old items toPosition-1 and toPosition. With
                // keys 0, 1048576, 2097152, 3145728 and a move from 3 to 1, the new key is (0 +
                // 1048576) / 2 = 524288.
                newOrder = (((ContactEntry) contacts.get(toPosition - 1)).getContactsOrder()
                        + ((ContactEntry) contacts.get(toPosition)).getContactsOrder()) / 2;
            } else {
                // Moving down, the items after fromPosition shift up by one, so the new neighbours
                // are old items toPosition and toPosition+1. With the same keys and a move from 0
                // to 2, the new key is (2097152 + 3145728) / 2 = 2621440.
                newOrder = (((ContactEntry) contacts.get(toPosition)).getContactsOrder()
                        + ((ContactEntry) contacts.get(toPosition + 1)).getContactsOrder()) / 2;
            }
            movedContact.setContactsOrder(newOrder);

            long id = movedContact.getId();
            // An id of -1 skips the storage update, so such an entry changes only in memory.
            if (id != -1) {
                ContentValues values = new ContentValues();
                values.put("contacts_order", newOrder);
                QueryHandler queryHandler = new QueryHandler(context.getContentResolver());
                queryHandler.startUpdate(-1, null, ContactsDataContract.buildUri(id),
                        values, null, null);
            }

            // Rotating the sublist by 1 brings its last element (the moved item) to toPosition;
            // rotating by -1 sends its first element to toPosition. Every item between shifts by
            // one and the rest keep their places.
            if (fromPosition > toPosition) {
                Collections.rotate(contacts.subList(toPosition, fromPosition + 1), 1);
            } else {
                Collections.rotate(contacts.subList(fromPosition, toPosition + 1), -1);
            }

            notifyItemMoved(fromPosition, toPosition);
        }
    }

    public void addContact(ContactEntry entry) {
        contacts.add(entry);
        // After the add, the new entry sits at index getItemCount() - 1.
        notifyItemInserted(getItemCount() - 1);
        updateEmptyView();
    }

    public void setContacts(ArrayList entries) {
        contacts = entries;
        updateEmptyView();
        notifyDataSetChanged();
    }

    /**
     * Returns the key for an entry appended at the end: 0 for an empty list, otherwise the last
     * key plus 1048576, e.g. 2097152 gives 3145728.
     */
    public long getNextOrder() {
        int size = getItemCount();
        if (size == 0) {
            return 0;
        } else {
            return ((ContactEntry) contacts.get(size - 1)).getContactsOrder() + 1048576;
        }
    }

    public ContactEntry getContact(int itemPosition) {
        return (ContactEntry) contacts.get(itemPosition);
    }

    public void removeContact(int itemPosition) {
        // The id is read before the entry is removed. The list and view update at once, and the
        // stored row is deleted asynchronously afterwards.
        final long id = ((ContactEntry) contacts.get(itemPosition)).getId();
        contacts.remove(itemPosition);
        notifyItemRemoved(itemPosition);
        updateEmptyView();
        if (id != -1) {
            QueryHandler handler = new QueryHandler(context.getContentResolver());
            handler.startDelete(-1, null,
                    ContactsDataContract.buildUri(id), null, null);
        }
    }

    public void updateSettings(WidgetTheme updatedSettings) {
        settings = updatedSettings;
        ShapePathProvider frameShapeProvider = null;
        ShapePathProvider shapeProvider = null;
        // Image forms above 2 get their own ShapePathProvider for the photo loader and another for
        // the placeholder frame; lower forms pass null to both.
        if (settings.getImageForm() > 2) {
            shapeProvider = new ShapePathProvider(context, settings.getImageForm());
            frameShapeProvider = new ShapePathProvider(context, settings.getImageForm());
        }
        imageLoader.update(settings, shapeProvider);
        placeholder = new ContactShapeDrawable(settings, frameShapeProvider);
        // Every bound item is rebound so the new theme reaches views already on screen.
        notifyDataSetChanged();
    }

    /**
     * Shows exactly one of the list and the empty view, depending on whether any contacts are
     * present.
     */
    private void updateEmptyView() {
        if (getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
