package tma.contactswidgetplus.model;

/**
 * Until they are set, the widget id stays -1, the type stays 2, and the theme and contact stay
 * null.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class WidgetConfig {
    private int appWidgetId = -1;
    private int type = 2;
    private WidgetTheme theme;
    private ContactEntry contact;

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WidgetTheme getTheme() {
        return theme;
    }

    public void setTheme(WidgetTheme theme) {
        this.theme = theme;
    }

    public ContactEntry getContact() {
        return contact;
    }

    public void setContact(ContactEntry contact) {
        this.contact = contact;
    }
}
