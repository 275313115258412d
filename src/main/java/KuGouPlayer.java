/*
 * Entry point of the MIDlet. The constructor records the singleton and the display, probes device
 * capabilities into shared global state, sets the API identifiers from the JAD property and the
 * platform name, fixes timing constants and builds the main canvas. The lifecycle callbacks later
 * pause, resume, show or release that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KuGouPlayer extends MIDlet {
	// LCDUI Display实例
	public static Display display;
	// 主画布
	public static MainCanvas mainCanvas;
	// 静态实例（单例模式）
	public static KuGouPlayer instance;
	public static boolean wasPlaying;
	// 是否处于暂停状态
	public static boolean paused;

	public KuGouPlayer() {
		instance = this;
		display = Display.getDisplay(this);

		GlobalState.fileApiSupported = CommonUtils.isFileConnectionSupported();
		GlobalState.equalizerSupported = CommonUtils.isEqualizerSupported();
		GlobalState.gb2312Supported = CommonUtils.isEncodingSupported("GB2312");
		GlobalState.unicodeFileNames = CommonUtils.supportsUnicodeFileNames();

		// The oem property falls back to a fixed default when it is absent or when reading it
		// throws.
		String oem = null;
		try {
			oem = getAppProperty("oem");
		} catch (Exception e) {
		}

		if (oem == null)
			oem = "wappush";

		ApiUrls.setOemId(oem);
		String model = null;

		try {
			model = System.getProperty("microedition.platform");
		} catch (Exception e) {
		}

		ApiUrls.setModel(model);
		ApiUrls.setChannel("SE_240X320");

		// Only platforms that are not recognised as known models play from a file URL.
		if (CommonUtils.containsKnownModel(model)) {
			GlobalState.playFromFileUrl = false;
		} else {
			GlobalState.playFromFileUrl = true;
		}

		GlobalState.deviceProfile = 1;
		GlobalState.frameRate = 15;
		GlobalState.longPressTicks = 5;
		GlobalState.slideSteps = 4;
		// Without equalizer support, the third player menu entry is replaced by item 46.
		if (!GlobalState.equalizerSupported) {
			GlobalState.playerMenu[2] = 46;
		}

		mainCanvas = new MainCanvas();
	}

	protected void destroyApp(boolean unconditional) {
		if (mainCanvas != null) {
			mainCanvas.releaseResources();
		}

		notifyDestroyed();
	}

	protected void pauseApp() {
		mainCanvas.pausePlayback();
		paused = true;
	}

	protected void startApp() {
		mainCanvas.resumePlayback();
		display.setCurrent(mainCanvas);
		paused = false;
	}

	public final void exit() {
		destroyApp(true);
	}
}
