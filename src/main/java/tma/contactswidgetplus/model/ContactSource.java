package tma.contactswidgetplus.model;

public class ContactSource {
    private final int actionType;
    private final String dataId;
    private final String title;
    private int phoneType;
    private String phoneLabel;

    /**
     * Action type 1: the source is created with an explicit data id, phone type and label.
     */
    public ContactSource(String title, String dataId, int phoneType, String phoneLabel) {
        this.title = title;
        this.dataId = dataId;
        this.phoneType = phoneType;
        this.phoneLabel = phoneLabel;
        actionType = 1;
    }

    /**
     * Action type 2, whatever the action type of the source being copied.
     */
    public ContactSource(ContactSource source) {
        actionType = 2;
        this.dataId = source.getDataId();
        this.title = source.getTitle();
        this.phoneLabel = source.getPhoneLabel();
        phoneType = source.getPhoneType();
    }

    /**
     * Action type 0: data id "-1", phone type 0 and label null.
     */
    public ContactSource(String title) {
        actionType = 0;
        this.dataId = "-1";
        this.title = title;
    }

    public int getActionType() {
        return actionType;
    }

    public String getDataId() {
        return dataId;
    }

    public String getTitle() {
        return title;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public String getPhoneLabel() {
        return phoneLabel;
    }
}
