/*
 * Binds an array of ContactSource entries to checkable rows. Each row shows the source's title.
 * Action type 0 adds nothing more; any other type adds a call or message icon and a smaller second
 * line naming the phone type. The row at selectedIndex is checked, and ContactSettingViewHolder
 * changes that index on tap.
 */
package tma.contactswidgetplus.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.model.ContactSource;

public class ContactSettingsAdapter extends RecyclerView.Adapter<ContactSettingViewHolder> {

    final ContactSource[] items;
    final ContactOptionListener listener;
    final private Context context;
    /**
     * Index of the checked row, written directly by ContactSettingViewHolder.
     */
    int selectedIndex;
    private final Drawable callIcon;
    private final Drawable messageIcon;
    /**
     * Pixel size used for the phone-type line, taken from the number_size dimension.
     */
    private final int textSize;

    public ContactSettingsAdapter(final Context context,
                                  ContactSource[] items,
                                  int selectedIndex,
                                  final ContactOptionListener listener) {
        this.items = items;
        this.callIcon = ContextCompat.getDrawable(context, R.drawable.ic_call_black_24dp);
        this.messageIcon = ContextCompat.getDrawable(context, R.drawable.ic_message_black_24dp);
        this.selectedIndex = selectedIndex;
        this.textSize = context.getResources()
                .getDimensionPixelSize(R.dimen.number_size);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public ContactSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_settings_item_layout, parent, false);
        return new ContactSettingViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(ContactSettingViewHolder viewHolder, int position) {
        ContactSource source = items[position];
        int actionType = source.getActionType();
        viewHolder.label.setText(source.getTitle());
        // Passing nulls also clears any icon left over from a recycled row that showed a call or
        // message option.
        if (actionType == 0) {
            viewHolder.label.setCompoundDrawables(null, null, null, null);
        } else {
            // Type 1 gets the call icon; every other non-zero type gets the message icon.
            viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(
                    actionType == 1 ? callIcon : messageIcon,
                    null,
                    null,
                    null
            );
            // getTypeLabel turns the numeric phone type into a localized name, and uses the custom
            // label when the type is custom.
            CharSequence typeName = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    context.getResources(),
                    source.getPhoneType(),
                    source.getPhoneLabel()
            );
            SpannableString span = new SpannableString(typeName);
            span.setSpan(
                    new AbsoluteSizeSpan(textSize),
                    0,
                    typeName.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            // setText above has already reset the text, so these appends put the type label on its
            // own line under the title and never pile up across rebinds.
            viewHolder.label.append(System.getProperty("line.separator"));
            viewHolder.label.append(span);
        }
        viewHolder.label.setChecked(selectedIndex == position);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
