final class ListItem2 {
    private static ListItem2 instance;
    public String label;
    public int type;
    public boolean flag;
    public int count;
    public String[] items;
    public String[] values;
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

    public static ListItem2 createFlagged(String label, boolean flag) {
        ListItem2 item = new ListItem2(label, 1);
        item.flag = flag;
        return item;
    }

    public static ListItem2 createList(String label, String[] items, int count) {
        ListItem2 item = new ListItem2(label, 2);
        item.items = items;
        item.count = count;
        return item;
    }
}
