import javax.microedition.lcdui.Image;

/**
 * A row of a {@link ListView}: a title, a subtitle, an id (the song or
 * playlist path, or the link of an online list), an image, the icons drawn
 * on the selected row (A left, B right) and on the other rows (C left, D right).
 * A row without an id has "" (the list compares each row's id with the song playing).
 */
public final class ListItem {
    private final String title;
    private final String subtitle;
    private final String id;
    private final Image image;
    private final IconLabel iconA;
    private final IconLabel iconB;
    private final IconLabel iconC;
    private final IconLabel iconD;

    public ListItem(String title, String subtitle) {
        this(title, subtitle, null);
    }

    public ListItem(String title, String subtitle, String id) {
        this(title, subtitle, id, null, null, null, null, null);
    }

    public ListItem(String title, String subtitle, String id, Image image,
            IconLabel iconA, IconLabel iconB, IconLabel iconC, IconLabel iconD) {
        this.title = title;
        this.subtitle = subtitle;
        this.id = id == null ? "" : id;
        this.image = image;
        this.iconA = iconA;
        this.iconB = iconB;
        this.iconC = iconC;
        this.iconD = iconD;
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

    public final IconLabel getIconA() {
        return this.iconA;
    }

    public final IconLabel getIconB() {
        return this.iconB;
    }

    public final IconLabel getIconC() {
        return this.iconC;
    }

    public final IconLabel getIconD() {
        return this.iconD;
    }
}
