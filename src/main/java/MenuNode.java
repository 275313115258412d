/*
 * Menu entry that pairs a title with a NamedNode subtree holding its child entries, and keeps
 * links to the branch that lists it and to a parent branch. The id constructor takes its title
 * from GlobalState.menuTexts; the string constructor uses the given title and leaves id at 0.
 * Child queries delegate to the subtree, and indexInBranch finds this node among its branch's
 * children by title.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuNode {
    private int id;
    private Image icon;
    private String title;
    private boolean checkable;
    private boolean checked;
    private NamedNode parentBranch;
    private NamedNode branch;
    private NamedNode subtree;

    /**
     * id must be a valid index into GlobalState.menuTexts; that text names both the subtree and
     * the title.
     */
    public MenuNode(int id, Image icon, boolean checkable, NamedNode parentBranch) {
        this.id = id;
        this.icon = null;
        this.parentBranch = parentBranch;
        this.subtree = new NamedNode(GlobalState.menuTexts[this.id]);
        this.title = GlobalState.menuTexts[this.id];
        this.checkable = checkable;
        this.checked = false;
    }

    public MenuNode(String title, Image icon, boolean parent, NamedNode parentBranch) {
        this.icon = null;
        this.parentBranch = parentBranch;
        this.subtree = new NamedNode(title);
        this.title = title;
        this.checkable = false;
        this.checked = false;
    }

    public final int getId() {
        return this.id;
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

    /**
     * setBranch must have been called first. This returns the index of the first child whose title
     * equals this node's subtree name, so with two siblings titled the same the first one's index
     * comes back for both; with no match it returns -1.
     */
    public final int indexInBranch() {
        Vector v = this.branch.getChildren();
        int count = this.branch.getChildCount();
        for (int i = 0; i < count; i++) {
            MenuNode child = (MenuNode) v.elementAt(i);
            if (child.title.equals(this.subtree.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Guards against a null subtree, unlike getChildren and getChildCount.
     */
    public final boolean hasChildren() {
        return this.subtree != null && this.subtree.getChildren().size() > 0;
    }

    public final int getChildCount() {
        return this.subtree.getChildCount();
    }

    public final NamedNode getParentBranch() {
        return this.parentBranch;
    }

    public final void setParentBranch(NamedNode parentBranch) {
        this.parentBranch = parentBranch;
    }

    public final NamedNode getBranch() {
        return this.branch;
    }

    public final void setBranch(NamedNode branch) {
        this.branch = branch;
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

    /**
     * Both constructors start checked at false and only this method changes it, so a non-checkable
     * node always returns false.
     */
    public final boolean toggleChecked() {
        if (this.checkable) {
            this.checked = !this.checked;
        }
        return this.checked;
    }
}
