/**
 * Holds one settings row: a label and a type code, plus toggle state for type 1 or a choice list
 * and selected index for type 2, as set by the two factory methods. getInstance creates one shared
 * instance on first call through the private constructor, so its label is null and its type 0.
 */
final class ListItem2 {
    private static ListItem2 instance;
    public String label;
    public int type;
    public boolean on;
    public int choice;
    public String[] choices;
    public String[] checkLabels;
    public boolean[] checked;

    public static ListItem2 getInstance() {
        if (instance == null) {
            instance = new ListItem2();
            return instance;
        }
        return instance;
    }

    private ListItem2() {
    }

    public ListItem2(String label, int type) {
        this.label = label;
        this.type = type;
    }

    public static ListItem2 createToggle(String label, boolean on) {
        ListItem2 item = new ListItem2(label, 1);
        item.on = on;
        return item;
    }

    public static ListItem2 createChoice(String label, String[] choices, int choice) {
        ListItem2 item = new ListItem2(label, 2);
        item.choices = choices;
        item.choice = choice;
        return item;
    }
}
