package tma.contactswidgetplus.model;

public class ContactSource {
    private final int kind;
    private final String phoneNumber;
    private final String lookupUri;
    private int order;
    private String label;

    /**
     * Kind 1: the source is created with an explicit phone number, order and label.
     */
    public ContactSource(String lookupUri, String phoneNumber, int order, String label) {
        this.lookupUri = lookupUri;
        this.phoneNumber = phoneNumber;
        this.order = order;
        this.label = label;
        kind = 1;
    }

    /**
     * Kind 2, whatever the kind of the source being copied.
     */
    public ContactSource(ContactSource source) {
        kind = 2;
        this.phoneNumber = source.getDataId();
        this.lookupUri = source.getTitle();
        this.label = source.getPhoneLabel();
        order = source.getPhoneType();
    }

    /**
     * Kind 0: phone number "-1", order 0 and label null.
     */
    public ContactSource(String lookupUri) {
        kind = 0;
        this.phoneNumber = "-1";
        this.lookupUri = lookupUri;
    }

    public int getActionType() {
        return kind;
    }

    public String getDataId() {
        return phoneNumber;
    }

    public String getTitle() {
        return lookupUri;
    }

    public int getPhoneType() {
        return order;
    }

    public String getPhoneLabel() {
        return label;
    }
}
