package unnamed;

/** A filter choice: the label shown and the value sent with the search. */
public class FilterItem {

    private final String label;
    private final String value;

    public FilterItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
