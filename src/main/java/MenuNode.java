import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuNode {
    private int index;
    private Image icon;
    private String title;
    private boolean checkable;
    private boolean checked;
    private NamedNode owner;
    private NamedNode list;
    private NamedNode subtree;

    public MenuNode(int index, Image icon, boolean checkable, NamedNode owner) {
        this.index = index;
        this.icon = null;
        this.owner = owner;
        this.subtree = new NamedNode(GlobalState.menuTexts[this.index]);
        this.title = GlobalState.menuTexts[this.index];
        this.checkable = checkable;
        this.checked = false;
    }

    public MenuNode(String title, Image icon, boolean parent, NamedNode owner) {
        this.icon = null;
        this.owner = owner;
        this.subtree = new NamedNode(title);
        this.title = title;
        this.checkable = false;
        this.checked = false;
    }

    public final int getId() {
        return this.index;
    }

    public final Image getIcon() {
        return this.icon;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Vector getChildren() {
        return this.subtree.getChildren();
    }

    public final int indexInBranch() {
        Vector v = this.list.getChildren();
        int count = this.list.getChildCount();
        for (int i = 0; i < count; i++) {
            MenuNode child = (MenuNode) v.elementAt(i);
            if (child.title.equals(this.subtree.getName())) {
                return i;
            }
        }
        return -1;
    }

    public final boolean hasChildren() {
        return this.subtree != null && this.subtree.getChildren().size() > 0;
    }

    public final int getChildCount() {
        return this.subtree.getChildCount();
    }

    public final NamedNode getParentBranch() {
        return this.owner;
    }

    public final void setParentBranch(NamedNode owner) {
        this.owner = owner;
    }

    public final NamedNode getBranch() {
        return this.list;
    }

    public final void setBranch(NamedNode list) {
        this.list = list;
    }

    public final NamedNode getSubtree() {
        return this.subtree;
    }

    public final boolean isCheckable() {
        return this.checkable;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean toggleChecked() {
        if (this.checkable) {
            this.checked = !this.checked;
        }
        return this.checked;
    }
}
