import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PathNavigator {
	private ImageFrame background;
	private int width;
	private int height;
	private Font font;
	private ChoiceMenu scroller;
	private int depth;
	private String[] folders;
	public PathNavigator (String title) {
		scroller = new ChoiceMenu(title, 3);
		folders = CommonUtils.listDriveRoots();
		scroller.setItems(folders, null, null);
		scroller.setActive(true);
		depth = 0;
		font = SkinLoader.fonts[SkinLoader.fileSelectBoxValues[0]];
		background = SkinLoader.dialogBg;
		width = background.getWidth();
		height = background.getHeight();
	}
	
	public final void paint (Graphics g, int x, int y, int anchor) {
		g.setFont(font);
		CommonUtils.drawImage(background, x, y + GlobalState.folderDialogOffset, g);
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
	
	private void listFolders(String path) {
		FileUtil fileUtil = new FileUtil();
		String[] filters = new String[1];
		filters[0] = "/";
		int filterMode = 1;
		folders = fileUtil.listFiles(path, filters, filterMode);
	}

	
	public final boolean enter () {
		String[] previousFolders = folders;
		String dir = scroller.getValue(scroller.getSelectedIndex());
		listFolders(dir);
		
		if (folders == null || folders.length == 0) {
			folders = previousFolders;
			scroller.setItems(folders, null, null);
			return false;
		}
		
		scroller.setItems(folders, null, null);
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
				folders = CommonUtils.listDriveRoots();
			} else {
				listFolders(CommonUtils.getParentPath(
					CommonUtils.getParentPath(scroller.getValue(scroller.getSelectedIndex()))));
			}
			scroller.setItems(folders, null, null);
		}
		
		return true;
	}
	
	public final void reset() {
		folders = CommonUtils.listDriveRoots();
		scroller.setItems(folders, null, null);
		depth = 0;
	}
	
	public final void selectCurrent() {
		scroller.setSelected(scroller.getSelectedIndex(), true);
	}
	
	public final String getTitle() {
		return scroller.getTitle();
	}
	
	public final String getSelectedPath() {
		if (folders == null) {
			return null;
		}
		return scroller.getValue(scroller.getSelectedIndex());
	}
}
