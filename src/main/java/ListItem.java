import javax.microedition.lcdui.Image;

/**
 * A row of a {@link ListView}: a title, a subtitle, an id (the song or
 * playlist path, or the link of an online list), an image, the icons drawn
 * on the selection bar of the selected row (left, right) and on the other
 * rows (left, right).
 * A row without an id has "" (the list compares each row's id with the song playing).
 */
public final class ListItem {
    private final String title;
    private final String subtitle;
    private final String id;
    private final Image image;
    private final IconLabel barLeftIcon;
    private final IconLabel barRightIcon;
    private final IconLabel rowLeftIcon;
    private final IconLabel rowRightIcon;

    public ListItem(String title, String subtitle) {
        this(title, subtitle, null);
    }

    public ListItem(String title, String subtitle, String id) {
        this(title, subtitle, id, null, null, null, null, null);
    }

    public ListItem(String title, String subtitle, String id, Image image,
            IconLabel barLeftIcon, IconLabel barRightIcon, IconLabel rowLeftIcon, IconLabel rowRightIcon) {
        this.title = title;
        this.subtitle = subtitle;
        this.id = id == null ? "" : id;
        this.image = image;
        this.barLeftIcon = barLeftIcon;
        this.barRightIcon = barRightIcon;
        this.rowLeftIcon = rowLeftIcon;
        this.rowRightIcon = rowRightIcon;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getId() {
        return this.id;
    }

    public final Image getImage() {
        return this.image;
    }

    public final IconLabel getBarLeftIcon() {
        return this.barLeftIcon;
    }

    public final IconLabel getBarRightIcon() {
        return this.barRightIcon;
    }

    public final IconLabel getRowLeftIcon() {
        return this.rowLeftIcon;
    }

    public final IconLabel getRowRightIcon() {
        return this.rowRightIcon;
    }
}
