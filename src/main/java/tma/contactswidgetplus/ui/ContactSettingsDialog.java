/*
 * Dialog fragment for editing one contact slot of a widget. onCreate reads the slot position and
 * widget id from the arguments and takes the ContactEntry from the hosting
 * WidgetConfigurationActivity. With contacts permission, it queries the contact's phone rows to
 * build the option menu. onCreateView wires the nickname field, the delete and done buttons, and
 * the option list. Picking an option sets changed, and onPause then writes the entry back
 * asynchronously and tells the listener.
 */
package tma.contactswidgetplus.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import tma.contactswidgetplus.Projections;
import tma.contactswidgetplus.R;
import tma.contactswidgetplus.WidgetUtils;
import tma.contactswidgetplus.model.ContactEntry;
import tma.contactswidgetplus.model.ContactSource;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.query.QueryHandler;

@SuppressWarnings("WeakerAccess")
public class ContactSettingsDialog extends DialogFragment implements ContactOptionListener {

    /**
     * Set in onAttach from the host activity, which must implement ContactSettingListener.
     */
    ContactSettingListener listener;
    ContactEntry contact;
    /**
     * When true, onPause saves the contact; DeleteClickListener clears it so a deleted slot is not
     * written back.
     */
    boolean changed;
    int position;
    /**
     * Row checked at first: the entry matching the saved number and action, else 0.
     */
    private int selectedIndex;
    private int appWidgetId;
    /**
     * Starts empty so the adapter still gets an array when permission is missing.
     */
    private ContactSource[] menuItems = new ContactSource[0];

    /**
     * Stores position and widget id as arguments, which the framework restores when it recreates
     * the fragment.
     */
    static ContactSettingsDialog newInstance(int position, int appWidgetId) {
        ContactSettingsDialog dialog = new ContactSettingsDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        arguments.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        position = arguments.getInt("position");
        appWidgetId = arguments.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        WidgetConfigurationActivity activity =
                (WidgetConfigurationActivity) getActivity();
        contact = activity.getContactEntry(position);
        if (WidgetUtils.hasContactsPermission(getActivity())) {
            String lookupKey = contact.getLookupKey();
            // Selects this contact's data rows, by lookup key, whose mimetype is phone.
            String[] selectionArgs = new String[]{lookupKey,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            Cursor contactInfo = getActivity().getContentResolver()
                    .query(
                            ContactsContract.Data.CONTENT_URI,
                            Projections.dataProjection,
                            "lookup=? AND mimetype=?",
                            selectionArgs,
                            null
                    );
            if (contactInfo != null) {
                try {
                    // Each number appears twice: once to call, once to message
                    menuItems = new ContactSource[(contactInfo.getCount() * 2) + 1];
                    // Index 0 holds the quick-action-menu entry, so n phone rows fill 2n+1 slots;
                    // for example, 2 numbers fill indices 0 to 4.
                    menuItems[0] = new ContactSource(
                            getResources().getString(R.string.quick_action_menu)
                    );
                    String currentDestination = contact.getPhoneNumber();
                    int currentType = contact.getQuickAction();
                    // Cursor row k lands at indices 2k+1 and 2k+2.
                    int j = 1;
                    while (contactInfo.moveToNext()) {
                        ContactSource source = new ContactSource(
                                contactInfo.getString(1),
                                String.valueOf(contactInfo.getLong(0)),
                                contactInfo.getInt(2),
                                contactInfo.getString(3)
                        );
                        // On a match, saved action 1 selects the first copy and any other action
                        // selects the second; a match at j=3 with action 2 gives selectedIndex 4.
                        if (currentDestination.equals(source.getDataId())) {
                            selectedIndex = currentType == 1 ? j : j + 1;
                        }
                        menuItems[j] = source;
                        menuItems[j + 1] = new ContactSource(source);
                        j += 2;
                    }
                } finally {
                    // Closing in finally releases the cursor even if building an entry throws.
                    contactInfo.close();
                }
            } else {
                menuItems = new ContactSource[]{
                        new ContactSource(getResources().getString(R.string.quick_action_menu))
                };
            }
        } else {
            // onAttach runs before onCreate, so listener is set; menuItems stays empty.
            listener.onPermissionDenied();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.contact_settings_dialog_layout, container, false
        );
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ImageButton) rootView.findViewById(R.id.delete)).setOnClickListener(new DeleteClickListener(this));
        ((ImageButton) rootView.findViewById(R.id.done)).setOnClickListener(new DoneClickListener(this));
        EditText editText = (EditText) rootView.findViewById(R.id.nickname);
        editText.setText(contact.getNickname());
        // Places the cursor at the end of the existing nickname.
        editText.setSelection(contact.getNickname().length());
        editText.addTextChangedListener(new NicknameTextWatcher(this));
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.contact_settings_recycler);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This fragment is passed as the listener, so row taps reach onOptionSelected.
        list.setAdapter(
                new ContactSettingsAdapter(getActivity(), menuItems, selectedIndex, this)
        );
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails here with a descriptive ClassCastException.
            listener = (ContactSettingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement ContactSettingListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a changed entry is written: an asynchronous update of this contact's row with
        // values tied to appWidgetId, followed by onSettingsSaved.
        if (changed) {
            QueryHandler handler = new QueryHandler(getActivity().getContentResolver());
            handler.startUpdate(
                    -1,
                    null,
                    ContactsDataContract.buildUri(contact.getId()),
                    contact.toContentValues(appWidgetId),
                    null,
                    null
            );
            listener.onSettingsSaved();
        }
    }

    @Override
    public void onOptionSelected(ContactSource source) {
        changed = true;
        // The chosen entry's action type and data id become the contact's quick action and stored
        // number.
        contact.setQuickAction(source.getActionType());
        contact.setPhoneNumber(source.getDataId());
        // Action 1 needs call permission; if it is missing, the listener is asked to request it,
        // and the selection is kept either way.
        if (source.getActionType() == 1) {
            if (!WidgetUtils.hasCallPhonePermission(getActivity())) {
                listener.onPermissionRequested();
            }
        }
    }
}
