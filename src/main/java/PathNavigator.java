import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PathNavigator {
	private ImageFrame view;
	private int width;
	private int height;
	private Font font;
	private ChoiceMenu scroller;
	private int depth;
	private String[] items;
	public PathNavigator (String title) {
		scroller = new ChoiceMenu(title, 3);
		items = CommonUtils.listDriveRoots();
		scroller.setItems(items, null, null);
		scroller.setActive(true);
		depth = 0;
		font = SkinLoader.fonts[SkinLoader.fileSelectBoxValues[0]];
		view = SkinLoader.dialogBg;
		width = view.getWidth();
		height = view.getHeight();
	}
	
	public final void paint (Graphics g, int x, int y, int anchor) {
		g.setFont(font);
		CommonUtils.drawImage(view, x, y + GlobalState.folderDialogOffset, g);
		g.translate(0, GlobalState.folderDialogOffset);
		g.setColor(SkinLoader.fileSelectBoxValues[1]);
		g.drawString(scroller.getTitle(), SkinLoader.fileSelectBoxValues[6], SkinLoader.fileSelectBoxValues[7], SkinLoader.fileSelectBoxValues[8]);
		g.setClip(x, y, width, height);
		g.setColor(SkinLoader.fileSelectBoxValues[1]);
		
		if (GlobalState.folderDialogPhase == 2) {
			scroller.paint(SkinLoader.fileSelectBoxValues[9], SkinLoader.fileSelectBoxValues[10], 
					   SkinLoader.fileSelectBoxValues[11], SkinLoader.fileSelectBoxValues[12], g);

		}
		
		g.translate(0, -GlobalState.folderDialogOffset);
	}
	
	public final void scrollUp() {
		scroller.scrollUp();
	}
	
	public final void scrollDown() {
		scroller.scrollDown();
	}
	
	private void setPath(String path) {
		FileUtil fileUtil = new FileUtil();
		String[] filters = new String[1];
		filters[0] = "/";
		int filterMode = 1;
		items = fileUtil.listFiles(path, filters, filterMode);
	}

	
	public final boolean enter () {
		String[] items1 = items;
		String dir = scroller.getValue(scroller.getSelectedIndex());
		setPath(dir);
		
		if (items == null || items.length == 0) {
			items = items1;
			scroller.setItems(items, null, null);
			return false;
		}
		
		scroller.setItems(items, null, null);
		depth++;
		return true;
	}

	public final boolean goBack() {
		depth--;
		if (depth < 0) {
			depth = 0;
			return false;
		} else {
			if (depth == 0) {
				items = CommonUtils.listDriveRoots();
			} else {
				setPath(CommonUtils.getParentPath(
					CommonUtils.getParentPath(scroller.getValue(scroller.getSelectedIndex()))));
			}
			scroller.setItems(items, null, null);
		}
		
		return true;
	}
	
	public final void reset() {
		items = CommonUtils.listDriveRoots();
		scroller.setItems(items, null, null);
		depth = 0;
	}
	
	public final void selectCurrent() {
		scroller.setSelected(scroller.getSelectedIndex(), true);
	}
	
	public final String getCurrent() {
		return scroller.getTitle();
	}
	
	public final String getSelectedPath() {
		if (items == null) {
			return null;
		}
		return scroller.getValue(scroller.getSelectedIndex());
	}
}
