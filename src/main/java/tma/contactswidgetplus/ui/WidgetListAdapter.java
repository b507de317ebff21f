/*
 * Adapter for the list of configured widgets. Each row shows the contact's photo in the theme's
 * form, or a shape drawable without a photo, plus the name under theme rules and a size label.
 * setItems swaps the list and toggles between the RecyclerView and an empty-state button.
 * applyWidgetChange sends a redraw to the provider class matching the widget type, and
 * refreshAllWidgets does this for each item.
 */
package tma.contactswidgetplus.ui;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.appwidget.WidgetProvider;
import tma.contactswidgetplus.appwidget.WidgetProviderFive;
import tma.contactswidgetplus.appwidget.WidgetProviderFour;
import tma.contactswidgetplus.appwidget.WidgetProviderStack;
import tma.contactswidgetplus.appwidget.WidgetProviderThree;
import tma.contactswidgetplus.appwidget.WidgetProviderTwo;
import tma.contactswidgetplus.model.ContactEntry;
import tma.contactswidgetplus.model.WidgetConfig;
import tma.contactswidgetplus.model.WidgetTheme;
import tma.contactswidgetplus.utils.ContactImageDrawable;
import tma.contactswidgetplus.utils.ContactShapeDrawable;
import tma.contactswidgetplus.utils.ShapePathProvider;

public class WidgetListAdapter extends RecyclerView.Adapter<WidgetItemViewHolder> {

    /**
     * Null until setItems runs; getItemCount counts null as empty. It is package-visible so the
     * holders and the menu listener can change it.
     */
    ArrayList<WidgetConfig> items;
    final Context context;
    private final RecyclerView recyclerView;
    /**
     * Shown in place of the list when there are no items.
     */
    private final Button emptyView;

    public WidgetListAdapter(final Context context,
                             final RecyclerView recyclerView,
                             final Button emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.context = context;
    }

    @Override
    public WidgetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.configuration_item_layout, parent, false);
        return new WidgetItemViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(WidgetItemViewHolder holder, int position) {
        WidgetConfig widgetConfig = items.get(position);
        ContactEntry contactEntry = widgetConfig.getContact();
        WidgetTheme theme = widgetConfig.getTheme();
        // Starts as the photo URI and ends as the decoded bitmap or null; that final value decides
        // whether the name is shown.
        Object imageSource = contactEntry.getPhotoUri();
        if (imageSource != null) {
            // The photo URI only gates the attempt; the image itself is read through the contact
            // URI.
            Bitmap photo = loadContactPhoto(contactEntry.getContactUri());
            if (photo != null) {
                // Forms above 2 get a ShapePathProvider; forms 2 and below pass null.
                holder.photoView.setImageDrawable(
                        new ContactImageDrawable(
                                photo, theme,
                                theme.getImageForm() > 2 ? new ShapePathProvider(context, theme.getImageForm()) : null
                        )
                );
                imageSource = photo;
            } else {
                // A photo URI whose stream yields no bitmap falls back to the shape drawable and
                // counts as no photo.
                holder.photoView.setImageDrawable(
                        new ContactShapeDrawable(
                                theme,
                                theme.getImageForm() > 2 ? new ShapePathProvider(context, theme.getImageForm()) : null
                        )
                );
                imageSource = null;
            }
        } else {
            holder.photoView.setImageDrawable(
                    new ContactShapeDrawable(
                            theme,
                            theme.getImageForm() > 2 ? new ShapePathProvider(context, theme.getImageForm()) : null
                    )
            );
        }
        // The name is hidden only when a photo is shown and the theme doesn't ask for it
        if (imageSource == null || theme.isNameVisible()) {
            holder.nameView.setVisibility(View.VISIBLE);
            // A nickname of only spaces counts as empty, so the display name is used.
            if (contactEntry.getNickname().trim().length() > 0) {
                holder.nameView.setText(contactEntry.getNickname());
            } else {
                holder.nameView.setText(contactEntry.getDisplayName());
            }
            holder.nameView.setTextColor(theme.getTextColor());
            holder.nameView.setBackgroundColor(theme.getTextBackColor());
            // setTextSize with one argument takes scaled pixels.
            holder.nameView.setTextSize(theme.getFontSize());
        } else {
            holder.nameView.setVisibility(View.GONE);
        }
        // Type 0 is labelled "2x2"; any other type n shows as "nx", so 3 gives "3x".
        holder.typeView.setText(widgetConfig.getType() == 0
                ? "2x2" : widgetConfig.getType() + "x");
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<WidgetConfig> items) {
        this.items = items;
        notifyDataSetChanged(); // Refresh the adapter
        // Runs after the swap, so it counts the new items.
        updateEmptyState();
    }

    /**
     * Also called by ItemMenuClickListener after a row is removed.
     */
    final void updateEmptyState() {
        if (getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The type picks the provider: 0 goes to the stack provider and 1 to 5 to the numbered ones,
     * while other values do nothing. The type is also passed on to that provider.
     */
    void applyWidgetChange(WidgetConfig widgetConfig, AppWidgetManager manager) {
        switch (widgetConfig.getType()) {
            case 0:
                WidgetProviderStack.updateWidget(
                        context, widgetConfig.getAppWidgetId(), manager, widgetConfig.getType()
                );
                break;
            case 1:
                WidgetProvider.updateWidget(
                        context, widgetConfig.getAppWidgetId(), manager, widgetConfig.getType()
                );
                break;
            case 2:
                WidgetProviderTwo.updateWidget(
                        context, widgetConfig.getAppWidgetId(), manager, widgetConfig.getType()
                );
                break;
            case 3:
                WidgetProviderThree.updateWidget(
                        context, widgetConfig.getAppWidgetId(), manager, widgetConfig.getType()
                );
                break;
            case 4:
                WidgetProviderFour.updateWidget(
                        context, widgetConfig.getAppWidgetId(), manager, widgetConfig.getType()
                );
                break;
            case 5:
                WidgetProviderFive.updateWidget(
                        context, widgetConfig.getAppWidgetId(), manager, widgetConfig.getType()
                );
                break;
        }
    }

    /**
     * getItemCount() is 0 when items is null, so a null list is never indexed.
     */
    public void refreshAllWidgets() {
        int numWidgets = getItemCount();
        // One manager instance is shared by every update in the loop.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int i = 0; i < numWidgets; i++) {
            applyWidgetChange(items.get(i), manager);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private Bitmap loadContactPhoto(Uri contactUri) {
        // The true flag prefers the high-resolution photo and falls back to the thumbnail.
        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(),
                contactUri,
                true
        );
        // A contact without a photo gives a null stream, hence a null bitmap.
        if (is == null) {
            return null;
        }
        // decodeStream returns null for data it cannot decode, and onBindViewHolder treats that as
        // a missing photo.
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            // The photo is already decoded.
        }
        return bitmap;
    }
}
