import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KuGouPlayer extends MIDlet {
	// LCDUI Display实例
	public static Display display;
	// 主画布
	public static MainCanvas mainCanvas;
	// 静态实例（单例模式）
	public static KuGouPlayer instance;
	public static boolean initialized;
	// 是否处于暂停状态
	public static boolean paused;

	public KuGouPlayer() {
		instance = this;
		display = Display.getDisplay(this);

		AppState.shuffleOn = Utils.isFileConnectionSupported();
		AppState.lyricsVisible = Utils.isEqualizerSupported();
		AppState.networkBusy = Utils.isEncodingSupported("GB2312");
		AppState.connected = Utils.isStorageWritable();

		String oem = null;
		try {
			oem = getAppProperty("oem");
		} catch (Exception e) {
		}

		if (oem == null)
			oem = "wappush";

		AppInfo.setOemId(oem);
		String model = null;

		try {
			model = System.getProperty("microedition.platform");
		} catch (Exception e) {
		}

		AppInfo.setModel(model);
		AppInfo.setChannel("SE_240X320");

		if (Utils.containsKnownModel(model)) {
			AppState.autoScroll = false;
		} else {
			AppState.autoScroll = true;
		}

		AppState.scrollSpeed = 1;
		AppState.fontSize = 15;
		AppState.textAlign = 5;
		AppState.colorTheme = 4;
		boolean originalLyricsVisible = AppState.lyricsVisible;

		if (!originalLyricsVisible) {
			AppState.charWidthsWide[2] = 46;
		}

		mainCanvas = new MainCanvas();
	}

	protected void destroyApp(boolean unconditional) {
		if (mainCanvas != null) {
			mainCanvas.shutdown();
		}

		notifyDestroyed();
	}

	protected void pauseApp() {
		mainCanvas.pause();
		paused = true;
	}

	protected void startApp() {
		mainCanvas.resume();
		display.setCurrent(mainCanvas);
		paused = false;
	}

	public final void exit() {
		destroyApp(true);
	}
}
