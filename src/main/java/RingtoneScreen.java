/*
 * A list-based phone screen for browsing ringtone and melody catalogs that are served as XML
 * lists, cached as files, and shown as expandable panels. The home page is rebuilt from cached
 * files in three sections. Choosing an entry opens its list from cache, or pushes a page record
 * onto loadQueue, which the background run loop fetches and caches. showList pages through
 * currentList, and pageStack keeps the records that let goBack restore earlier pages and
 * selections. Key presses are stored by queueKey and handled in update on the frame tick. The
 * package-level static helpers at the end let worker tasks and listeners read and write the
 * private fields.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Receives popup-menu results through onResult and runs the list-loading loop as its own thread,
 * started by the constructor.
 */
public final class RingtoneScreen extends ListContainer implements ResultListener, Runnable {

	private UpdateParser listParser;

	private ServiceResponseParser songResultParser;

	private MusicLibrary library;

	/**
	 * The parsed list that showList pages through. Before a new list replaces it, reset is called
	 * on the old one.
	 */
	private ResponseState currentList;

	private ResponseParser orderParser;

	private OrderInfo orderInfo;

	private OrderResponseParser orderResponseParser;

	private SongInfoParser songInfoParser;

	/**
	 * The dialog drawn over the list while popupVisible is true. It is built by showInfo and
	 * showSongInfo or set through setPopupDialog.
	 */
	private ScrollablePanel popupDialog;

	private Form searchForm;
	private TextField searchField;
	private Command okCommand;
	private Command cancelCommand;
	private TextBox smsBox;

	private FileUtil cacheStore;

	/**
	 * Runs a timeout task 30 seconds after a detail request starts. The back key (-7) cancels it
	 * while downloadStatus is -1.
	 */
	private Timer downloadTimer;

	private HttpClient httpClient;

	private Thread downloadThread;

	private SongResult songResult;

	/**
	 * The index of the first currentList item on the shown page. pageEnd is the exclusive end of
	 * that page.
	 */
	private int pageStart;

	private int pageEnd;

	/**
	 * The details of the chosen song, set through setSelectedRecord. confirmDownload uses it for
	 * the free-space check, and showSmsBox uses its message text.
	 */
	private ScreenBase selectedRecord;

	/**
	 * The entry waiting for a choice in the three-row audition menu.
	 */
	private TextItem pendingEntry;

	/**
	 * Set once an entry is opened from the home page. When a list load fails or is cancelled, this
	 * flag returns the screen to its home state (homeShown true, currentPage null).
	 */
	private boolean navigated = false;

	/**
	 * The section being browsed. paintTitle maps 1 to 5 to titles, resetPaging sets 0, and onEvent
	 * derives it from the home panel index (1→2, 2→1, 3→3, 4→4).
	 */
	private int category;

	/**
	 * Three request states share one code scheme. -2 is idle, as isIdle requires. -1 means work is
	 * running, and paintScreen draws the waiting dialog. -3 means a failure, and paintScreen draws
	 * the error dialog, for list and download only.
	 */
	private int listStatus;

	private int downloadStatus;

	private int requestStatus;

	/**
	 * True until show has created the parsers, the page stack and the home list. openSelected also
	 * checks it to choose its path.
	 */
	private boolean firstLoad;

	/**
	 * Chooses how the popup dialog reacts to keys. 0 confirms through confirmDownload. 1 starts a
	 * PingTask on confirm. 2 can only be dismissed.
	 */
	private int popupMode;

	/**
	 * The TrackRecord history for back navigation. Element 0 holds the home selection that
	 * buildMainList restores.
	 */
	private Vector pageStack;

	/**
	 * The msgType of the last entered item. confirmDownload uses it to choose a worker task or the
	 * local save.
	 */
	private int selectedMsgType;

	private Timer listTimer;

	private HttpClient listClient;

	/**
	 * Set by the back key during a list load. requestList checks it between steps and drops the
	 * result, and run clears it after each requested load.
	 */
	private boolean listCancelled;

	private int pendingKey;

	/**
	 * Appended as "version=" to URLs fetched by run. openSelected takes it from the listVersion of
	 * the category's cached list.
	 */
	private int pageVersion;

	/**
	 * Indexes auditionNames, 0 to 2. confirmDownload and saveRingtone also read it: 0 plays the
	 * song and 1 queues a download.
	 */
	private int auditionIndex;

	private boolean auditionShown;

	private boolean popupVisible;

	private boolean sliding;

	/**
	 * Copied from the display size in the constructor and used for item widths and centering.
	 */
	private int screenHeight;

	private int screenWidth;

	private int topOffset = 30;

	private int listHeight = 260;

	/**
	 * heldKey, holdTicks, repeatKey and releasedKey together drive auto-repeat. A key held longer
	 * than GlobalState.longPressTicks frames becomes repeatKey, and update replays it each frame
	 * until releaseKey.
	 */
	private int heldKey;

	/**
	 * Pages waiting for the run thread. Being a Stack, the newest request is served first.
	 */
	private Stack loadQueue;

	/**
	 * A counter from 0 to 17 for the loading animation. Half its value indexes
	 * GlobalState.loadingFrames, so each frame string shows for two ticks.
	 */
	private int animFrame;

	private boolean searchMode;

	private boolean slideFromLeft;

	private int slideOffset;

	private int holdTicks;

	private int repeatKey;

	private ExpandableItem searchScreen;

	LabelItem searchItem;

	private String searchQuery;

	/**
	 * The constructor recomputes this as listHeight / 30, so 260 / 30 gives 8 rows per page,
	 * counting the previous and next rows.
	 */
	private int pageSize = 10;

	private Image coverImage;

	private int rowHeight;

	private int releasedKey = 0;

	private int titleHeight;

	/**
	 * Null while the home page is shown. Otherwise it is the record of the list on screen.
	 */
	private TrackRecord currentPage;

	private boolean homeShown = false;

	/**
	 * The three *End fields are panel-relative counts built in buildMainList. Each one starts one
	 * past the previous section and adds the rows of its own section.
	 */
	private int topMelodiesEnd;

	private int topRingtonesEnd;

	private int otherMelodiesEnd;

	private String orderUrl = "http://";

	private String selectedUrl = "http://";

	/**
	 * A single record reused as the bottom of pageStack when a category or a search is opened from
	 * home.
	 */
	private final TrackRecord rootPage = new TrackRecord();

	/**
	 * The rows listed under the search input in search mode.
	 */
	private String[] tabNames = new String[] { "Поиск рингтонов" };

	/**
	 * The audition menu rows. handleKey treats index 1 as a download that needs room in the
	 * download queue and index 2 as closing the menu. saveRingtone plays the song on index 0.
	 */
	private static final String[] auditionNames = new String[] { "Слушать",
			"Скачать", "Возв." };

	/**
	 * Shared previous and next paging rows, rebuilt by each constructor. onEvent detects them by
	 * comparing item text with these.
	 */
	private static LabelItem prevItem = null;

	private static LabelItem nextItem = null;

	// Items created when the class is loaded; the instances are not kept
	static {
		new TextItem("Дорожка");
		new TextItem("Возв.");
		new TextItem("Другие рингтоны");
		new TextItem("Подробнее");
		new TextItem("Лучшие мелодии");
		new TextItem("Скачать рингтоны");
	}

	public RingtoneScreen(MusicLibrary musicLibrary) {

		// Layout is fixed: the list starts 30 px down, is 260 px high, has 25 px rows and 30 px
		// titles.
		screenWidth = GlobalState.displayWidth;
		screenHeight = GlobalState.displayHeight;

		topOffset = 30;

		listHeight = 260;

		titleHeight = 30;

		rowHeight = 25;

		pageSize = listHeight / 30;
		prevItem = new LabelItem("Предыдущий", null, screenWidth, rowHeight);
		nextItem = new LabelItem("Следующий", null, screenWidth, rowHeight);

		library = musicLibrary;

		// All three request states start idle, so isIdle is true before any loading.
		listStatus = -2;

		downloadStatus = -2;

		requestStatus = -2;

		popupVisible = false;

		firstLoad = true;

		loadQueue = new Stack();

		SkinLoader.loadTitleImages();

		// The loader thread starts last, so loadQueue already exists when run first polls it.
		new Thread(this).start();
	}

	/**
	 * Fetches the three home-section lists one after another on the calling thread and caches each
	 * as <targetId>.xml, then rebuilds home from those files. requestList writes a file only when
	 * the list has items, so a failed fetch keeps the older cache.
	 */
	public final void loadHome() {

		this.listParser = new UpdateParser();
		this.songResultParser = new ServiceResponseParser();

		cacheStore = new FileUtil();

		// listStatus is -1 across the three fetches so the waiting dialog is drawn, then set back
		// to -2.
		this.listStatus = -1;
		this.requestList(
				"http://m.ringportal.example/EntCenter/KgPlayer/MsgRingList.aspx?targetid=111111111111111111&num=5",
				(new StringBuffer()).append(GlobalState.storageRoot).append(GlobalState.cacheDir)
						.append("111111111111111111.xml").toString());
		this.requestList("http://m.ringportal.example/EntCenter/MusicRing.aspx?targetId=0",
				(new StringBuffer()).append(GlobalState.storageRoot).append(GlobalState.cacheDir)
						.append("0.xml").toString());
		this.requestList(
				"http://m.ringportal.example/EntCenter/musicdown/musiclist.aspx?targetid=333333333333333333",
				(new StringBuffer()).append(GlobalState.storageRoot).append(GlobalState.cacheDir)
						.append("333333333333333333.xml").toString());
		this.listStatus = -2;

		buildMainList();

	}

	/**
	 * The first call creates the parsers, pageStack and the home list. Every call reloads the home
	 * popup menu, registers this screen as its listener and clears queued input. openSelected and
	 * goBack use pageStack, so show must have run first.
	 */
	public final void show() {

		if (this.firstLoad) {

			this.listParser = new UpdateParser();
			this.songResultParser = new ServiceResponseParser();
			this.songInfoParser = new SongInfoParser();
			this.orderResponseParser = new OrderResponseParser();

			cacheStore = new FileUtil();

			this.pageStack = new Vector();

			buildMainList();

			this.firstLoad = false;
		}

		GlobalState.popupMenu.loadData(GlobalState.portalHomeMenu, SkinLoader.popMenuValues[0]);
		GlobalState.popupMenu.setListener(this);

		resetInput();

	}

	/**
	 * Rebuilds the home page. Panel 0 is the search bar, and panels 1 to 3 are the cached
	 * sections. onEvent relies on this order when it maps a panel index to a category.
	 */
	private void buildMainList() {

		this.clear();

		this.homeShown = true;

		this.currentPage = null;

		setBounds(0, 30, screenWidth, 260);

		ListPanel2 children = new ListPanel2(screenWidth, screenHeight);
		children.setImage(SkinLoader.selectorImage);
		LabelItem searchBar = new LabelItem("", SkinLoader.searchBarIcon, SkinLoader.searchBarIcon.getWidth(), SkinLoader.searchBarIcon.getHeight() +10);
		children.addItem(searchBar);
		/** Append a child panel */
		ExpandableItem searchPanel = new ExpandableItem(null,
				children, screenWidth, screenHeight);
		searchPanel.setImages(SkinLoader.panelBgOn, SkinLoader.panelBg);
		this.addItem(searchPanel);

		/** Build the default sections */

		topRingtonesEnd = 1;

		// Example: if the first section's cache has 12 items it adds 5 rows plus the "more" row,
		// so topRingtonesEnd = 1 + 6 = 7 and topMelodiesEnd starts at 8.
		topRingtonesEnd += this.addSection("Лучшие рингтоны", "111111111111111111");

		topMelodiesEnd = topRingtonesEnd + 1;

		topMelodiesEnd += this.addSection("Лучшие мелодии", "0");

		otherMelodiesEnd = topMelodiesEnd + 1;

		otherMelodiesEnd += this.addSection("Другие мелодии", "333333333333333333");

		/** Restore the selection saved with the first record of the page stack */

		if (this.pageStack != null && this.pageStack.size() > 0) {
			// Element 0 is the record saved when the user left home, so the old panel, row and
			// scroll come back. This must run before resetPaging, which empties the stack.
			TrackRecord prevRecord = (TrackRecord) this.pageStack
					.elementAt(0);
			this.applyRecord(prevRecord);
		}

		/** Reset paging */
		this.resetPaging();

		// Both flags are set so the next frame redraws the whole screen.
		GlobalState.fullRepaint = true;

		GlobalState.frameDirty = true;
	}

	/**
	 * Adds one titled section from the cached list of targetId and returns how many rows it holds.
	 * Up to 5 items are shown, and a sixth "Далее>>" row with dir 1 and id targetId is added when
	 * there are more. With no usable cache the panel gets a null list and 0 is returned.
	 */
	private int addSection(String label, String targetId) {

		int count = 0;

		LabelItem labelItem = null;
		ListPanel2 listPanel = null;

		labelItem = new LabelItem(label, SkinLoader.titleBg, this.screenWidth,
				this.titleHeight);
		labelItem.setTextColor(0xffffff);
		labelItem.setAlign(3);

		String fileName = new StringBuffer().append(GlobalState.storageRoot)
				.append(GlobalState.cacheDir).append(targetId).append(".xml").toString();

		ResponseState response = this.openFile(fileName);

		if (response != null) {
			listPanel = new ListPanel2(this.screenWidth, this.screenHeight);
			listPanel.setImage(SkinLoader.selectorImage);

			// Example: 12 cached items give 5 item rows plus the more row, so 6 is returned. 3
			// items give 3 with no more row.
			int listCount = Math.min(response.items.size(), 5);

			for (int j = 0; j < listCount; j++) {
				TextItem item = (TextItem) response.items.elementAt(j);
				// The items are the parsed objects themselves, so their size is overwritten to fit
				// the row.
				item.extentX = this.screenWidth;
				item.extentY = 25;
				listPanel.addItem(item);
			}

			if (response.items.size() > 5) {
				TextItem moreItem = new TextItem("Далее>>");
				moreItem.id = targetId;
				moreItem.dir = 1;
				moreItem.extentX = this.screenWidth;
				moreItem.extentY = 25;
				listPanel.addItem(moreItem);
				listCount++;
			}

			count += listCount;

		}

		ExpandableItem categoryPanel = new ExpandableItem(labelItem,
				listPanel, this.screenWidth, this.screenHeight);
		categoryPanel.setImages(SkinLoader.panelBgOn, SkinLoader.panelBg);
		this.addItem(categoryPanel);

		return count;
	}

	/**
	 * Opens the selected entry as a new page. When a page or home is showing, it saves the current
	 * selection in currentPage and builds a child page from the selected item. Otherwise it starts
	 * from rootPage and the category's fixed list. A cached list is shown at once. If there is no
	 * cache, the page is marked requested and queued for run, which shows it when the fetch
	 * succeeds.
	 */
	private void openSelected() {

		ResponseState loadedList = null;

		TrackRecord nextPage = new TrackRecord();

		if (!this.firstLoad && (this.homeShown || this.currentPage != null)) {

			// Leaving home for categories 1 or 2 creates a depth-0 record naming that category's
			// list, so the selection has somewhere to be saved. Other categories keep a default
			// record.
			if (this.homeShown && this.currentPage == null) {
				/** Open home page */
				this.homeShown = false;
				this.currentPage = new TrackRecord();
				switch (this.category) {
				case 1:
					this.currentPage.depth = 0;
					this.currentPage.cacheDir = (new StringBuffer())
							.append(GlobalState.storageRoot).append(GlobalState.cacheDir).toString();
					this.currentPage.targetId = "0";
					this.currentPage.listUrl = "http://m.ringportal.example/EntCenter/MusicRing.aspx?";
					break;
				case 2:
					this.currentPage.depth = 0;
					this.currentPage.cacheDir = (new StringBuffer())
							.append(GlobalState.storageRoot).append(GlobalState.cacheDir).toString();
					this.currentPage.targetId = "111111111111111111";
					this.currentPage.listUrl = "http://m.ringportal.example/EntCenter/KgPlayer/MsgRingList.aspx?";
					break;
				default:
					break;
				}
			}

			/** Save current page */
			this.currentPage.panelIndex = getSelectedIndex();
			// The focus side, row and scroll offset are saved so applyRecord can restore them on
			// the way back.
			this.currentPage.focusSide = getSelected().getFocusSide();
			this.currentPage.rowIndex = getSelected().getSelectedIndex();
			this.currentPage.startY = getStartY();
			this.currentPage.pageStart = this.pageStart;

			/** Set the index of the next page */
			nextPage.depth = this.pageStack.size() + 1;

			/** Build the next page from the selected item */

			TextItem selectedEntry = (TextItem) getSelected()
					.getSelectedItem();
			// Depth is one more than the stack size. run uses that depth to decide whether the
			// page it replaces must be pushed first.
			if (selectedEntry != null) {

				nextPage.cacheDir = (new StringBuffer()).append(GlobalState.storageRoot)
						.append(GlobalState.cacheDir).toString();

				nextPage.targetId = selectedEntry.dir == 0 ? selectedEntry.id
						: selectedEntry.id;

				nextPage.title = selectedEntry.text;

				/** Attempt to read lists from the specified local file */

				loadedList = this.openFile(nextPage.getXmlFileName());

				// The URL is set after the cache lookup and is only used if run has to fetch the
				// page.
				nextPage.listUrl = selectedEntry.url;

				// The old page is pushed only when the new one is shown here. On a fetch, run
				// pushes it if it is shallower.
				if (loadedList != null) {

					nextPage.targetId = loadedList.currentId;

					if (this.currentList != null) {
						this.currentList.reset();
						this.currentList = null;
					}
					this.currentList = loadedList;
					this.pageStack.addElement(this.currentPage);
					this.currentPage = nextPage;

					this.showList(nextPage.title, false, 0);
					return;

				}
				nextPage.requested = true;
				this.loadQueue.push(nextPage);

			}
			return;
		}

		/** Initiate paging */
		this.firstLoad = false;

		// rootPage becomes the stack's base record, keeping the home selection that buildMainList
		// restores later.
		this.currentPage = this.rootPage;
		currentPage.panelIndex = getSelectedIndex();
		currentPage.focusSide = getSelected().getFocusSide();
		currentPage.rowIndex = getSelected().getSelectedIndex();
		currentPage.startY = getStartY();
		this.pageStack.addElement(this.currentPage);

		switch (this.category) {
		case 1:
			nextPage.depth = 0;
			nextPage.cacheDir = (new StringBuffer()).append(GlobalState.storageRoot)
					.append(GlobalState.cacheDir).toString();
			nextPage.targetId = "0";
			loadedList = this.openFile(nextPage.getXmlFileName());
			nextPage.listUrl = "http://m.ringportal.example/EntCenter/MusicRing.aspx?";
			break;
		case 2:
			nextPage.depth = 0;
			nextPage.cacheDir = (new StringBuffer()).append(GlobalState.storageRoot)
					.append(GlobalState.cacheDir).toString();
			nextPage.targetId = "111111111111111111";
			loadedList = this.openFile(nextPage.getXmlFileName());
			nextPage.listUrl = "http://m.ringportal.example/EntCenter/KgPlayer/MsgRingList.aspx?";
			break;
		default:
			break;
		}
		/** Save the next page */
		this.currentPage = nextPage;
		if (loadedList != null) {

			// The cached list's version is kept so later fetches from run ask for that version.
			this.pageVersion = loadedList.listVersion;
			nextPage.targetId = loadedList.currentId;
			if (this.currentList != null) {
				this.currentList.reset();
				this.currentList = null;
			}
			this.currentList = loadedList;

			this.showList(nextPage.title, false, 0);
			return;

		}
		// No cache, so run will fetch the list. currentPage already equals nextPage, so run will
		// not push it again.
		nextPage.requested = true;
		this.loadQueue.push(nextPage);
	}

	/**
	 * Goes back one page. With one record left it rebuilds home, which restores and clears the
	 * stack. With more, it shows the parent's cached list sliding in from the left at the parent's
	 * saved pageStart, then restores its selection. If the parent has no cache, paging is reset
	 * and openSelected starts over. An empty stack does nothing.
	 */
	private void goBack() {

		GlobalState.popupMenu.loadData(GlobalState.portalHomeMenu, SkinLoader.popMenuValues[0]);

		if (this.pageStack.size() == 1) {

			/** Reload home panel on this screen */

			this.startSlide(true);

			this.buildMainList();

			return;

		}

		if (this.pageStack.size() > 1) {
			/** Retrieve the parent node and update current selected index */

			TrackRecord parentPage = (TrackRecord) this.pageStack
					.lastElement();

			/** Attempt to read the menu record from cache files */

			ResponseState parentList = this.openFile(parentPage
					.getXmlFileName());
			if (parentList != null) {
				parentPage.targetId = parentList.currentId;

				// reset is called on the shown list before the parent replaces it, so a list page
				// must be showing when this runs.
				this.currentList.reset();
				this.currentList = null;
				this.currentList = parentList;

				this.pageStack.removeElementAt(this.pageStack.size() - 1);
				this.currentPage = parentPage;

				this.showList(parentPage.title, true, parentPage.pageStart);

				this.applyRecord(parentPage);

			} else {
				this.resetPaging();
				openSelected();
			}

		}
	}

	/**
	 * Restores the panel, focus side, row and scroll offset in that order. The row and focus are
	 * applied to the panel just selected.
	 */
	private void applyRecord(TrackRecord record) {
		setSelectedIndex(record.panelIndex);
		getSelected().setFocus(record.focusSide);
		getSelected().selectBottom(
				record.rowIndex);
		this.setStartY(record.startY);
	}

	/**
	 * Returns to the home state: no page, no paging, category 0 and an empty stack when one
	 * exists.
	 */
	private void resetPaging() {
		this.currentPage = null;
		this.pageStart = 0;
		this.pageEnd = 0;
		this.category = 0;
		if (this.pageStack != null)
			this.pageStack.removeAllElements();
	}

	private void nextPage() {
		this.showList(this.currentPage.title, false, this.pageEnd);
	}

	private void previousPage() {
		// The offset can go negative, and showList clamps it. From pageStart 7 with pageSize 8
		// this asks for -1 and shows from 0.
		this.showList(this.currentPage.title, true, this.pageStart
				- this.pageSize);
	}

	/**
	 * The backdrop is drawn in priority order. With backgroundMode 0 the singer image comes first,
	 * then the custom skin, then the default skin anchored to the bottom-right corner. Any other
	 * mode draws only the default. When full is false, a tint tile is drawn over it.
	 */
	public final void paintBackdrop(Graphics graphics, boolean full) {

		if (GlobalState.backgroundMode == 0) {
			if (GlobalState.singerImageLoader.getImage() != null) {

				graphics.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0,
						Graphics.TOP | Graphics.LEFT);

			} else if (SkinLoader.customBackground != null) {
				graphics.drawImage(SkinLoader.customBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (SkinLoader.defaultBackground != null) {
				graphics
						.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight,
								Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else {
			if (SkinLoader.defaultBackground != null) {
				graphics
						.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight,
								Graphics.BOTTOM | Graphics.RIGHT);
			}
		}

		if (!full) {

			if (GlobalState.tintTile != null) {

				ImageUtils.tileImage(graphics, GlobalState.tintTile,
						SkinLoader.maskValues[2],
						SkinLoader.maskValues[3], GlobalState.maskTileRows, GlobalState.maskTileCols,
						16, 20, SkinLoader.maskValues[2],
						SkinLoader.maskValues[3], SkinLoader.maskValues[4],
						SkinLoader.maskValues[5]);

			}
		}

		// The resume-downloads question is posted once, with the pending count, and then the flag
		// is cleared so later frames do not post it again.
		if (GlobalState.askResumeDownloads) {
			GlobalState.noticeQueue
					.addItem(new ScrollablePanel(
							"Информация",
							(new StringBuffer())
									.append(
											"Выход")
									.append(
											GlobalState.downloadManager.getItemCount())
									.append("Песня не загружаются, продолжить скачивание?")
									.toString(), "Подтв.", "Отменить", 26));
			GlobalState.askResumeDownloads = false;
		}

	}

	/**
	 * Draws the list or search screen, shifted while sliding, then the popup dialog, then a
	 * waiting or error box chosen by the status fields, and last the audition menu.
	 */
	public final void paintScreen(Graphics graphics, boolean maskMode) {

		int slideStart = 0;

		graphics.setClip(0, 0, GlobalState.displayWidth, GlobalState.displayHeight);

		if (maskMode) {

			if (GlobalState.tintTile != null) {

				ImageUtils.tileImage(graphics, GlobalState.tintTile,
						SkinLoader.maskValues[2],
						SkinLoader.maskValues[3], GlobalState.maskTileRows, GlobalState.maskTileCols,
						16, 20, SkinLoader.maskValues[2],
						SkinLoader.maskValues[3], SkinLoader.maskValues[4],
						SkinLoader.maskValues[5]);

			}
		}

		if (sliding) {
			if (slideFromLeft) {
				// Example: with a 240 px display, a skin offset of 0 and a 240 px slide width, a
				// slide from the left starts at -240 and update moves slideOffset from 0 to 240,
				// so the page lands at x = 0.
				slideStart = SkinLoader.listItemValues[5]
						- GlobalState.displayWidth;
			} else {
				slideStart = GlobalState.displayWidth
						+ SkinLoader.listItemValues[5];
			}
			graphics.translate(slideOffset + slideStart, 0);
			if (searchMode) {
				this.paintSearch(graphics);
			} else {
				this.paint(graphics, 0);
			}
			// Undoes the horizontal shift so the overlays below are drawn unshifted.
			graphics.translate(-graphics.getTranslateX(), 0);
		} else {
			if (searchMode) {
				this.paintSearch(graphics);
			} else {
				this.paint(graphics, 0);
			}

		}

		if (popupVisible) {
			popupDialog.paint(graphics, SkinLoader.messageBoxValues[3],
					SkinLoader.messageBoxValues[4],
					SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
		}

		graphics.setFont(SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);

		// A running download takes precedence over a running list load, and a list load takes
		// precedence over a request when the label is chosen.
		if (requestStatus == -1 || this.downloadStatus == -1
				|| this.listStatus == -1) {

			String label = "";

			if (this.downloadStatus == -1) {
				label = "Подождите";
			} else if (this.listStatus == -1) {
				label = "Подключение...";
			} else if (requestStatus == -1) {
				label = "Обработка запроса";
			}

			graphics.setClip(SkinLoader.searchBoxValues[3], SkinLoader.searchBoxValues[4],
					SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());

			CommonUtils.drawImage(SkinLoader.dialogBg,
					SkinLoader.searchBoxValues[3], SkinLoader.searchBoxValues[4], graphics);

			graphics.setColor(0xffffff);

			graphics.drawString("Информация", SkinLoader.searchBoxValues[5],
					SkinLoader.searchBoxValues[6], Graphics.BOTTOM | Graphics.HCENTER);

			graphics.drawString(label, this.screenWidth / 2,
					SkinLoader.searchBoxValues[4] + 60, Graphics.TOP | Graphics.HCENTER);

			int x = 45;
			int y = SkinLoader.searchBoxValues[4] + 90;
			// Wrapping after 17 keeps animFrame / 2 within 0 to 8.
			if (this.animFrame > 17) {
				this.animFrame = 0;
			}
			for (int i = 0; i < 8; i++) {
				// Each frame string holds one digit per icon. The eight icons are drawn 22 px
				// apart starting at x = 45.
				int iconIndex = Integer
						.parseInt(GlobalState.loadingFrames[this.animFrame / 2]
								.substring(i, i + 1));
				graphics.drawImage(GlobalState.loadingIcons[iconIndex], x, y, Graphics.TOP | Graphics.HCENTER);
				x += 22;
			}

			this.animFrame++;

		} else if (this.downloadStatus == -3 || this.listStatus == -3) {

			this.animFrame = 0;

			graphics.setClip(SkinLoader.searchBoxValues[3], SkinLoader.searchBoxValues[4],
					SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());

			CommonUtils.drawImage(SkinLoader.dialogBg,
					SkinLoader.searchBoxValues[3], SkinLoader.searchBoxValues[4], graphics);

			graphics.setColor(0xffffff);

			graphics.drawString("Информация", SkinLoader.searchBoxValues[5],
					SkinLoader.searchBoxValues[6], Graphics.BOTTOM | Graphics.HCENTER);

			graphics.drawString("Нет доступа!", this.screenWidth / 2,
					SkinLoader.searchBoxValues[4] + SkinLoader.dialogBg.getHeight() / 2,
					Graphics.TOP | Graphics.HCENTER);

		} else {
			this.animFrame = 0;
		}

		if (this.auditionShown) {

			// The menu is a 140 by 100 box centered on screen. Rows start 10 px below its top and
			// are 25 px apart, and the selected row is green.
			int menuX = (screenWidth - 140) / 2;
			int menuY = (screenHeight - 100) / 2;
			int lineY;

			if (this.auditionShown) {

				graphics.setClip(menuX, menuY, 140, 100);

				ImageUtils.drawNineSlice(SkinLoader.panelBgOn, 5, 5, 5, 5, menuX,
						menuY, 140, 100, graphics);

				menuY += 10;
				lineY = menuY;
				for (int i = 0; i < auditionNames.length; i++) {
					if (i == this.auditionIndex) {
						graphics.setColor(0x00ff00);
					} else {
						graphics.setColor(0xffffff);
					}
					graphics.drawString(auditionNames[i], menuX + 70, lineY + 0
							+ i * 25, Graphics.TOP | Graphics.HCENTER);
				}

			}

		}

	}

	/**
	 * Centers the category title and its icon, leaving a 4 px gap between them. Example: on a 240
	 * px screen with a 20 px icon and 100 px of text, the icon goes at x = (240 - 124) / 2 = 58
	 * and the text at 82.
	 */
	public final void paintTitle(Graphics graphics) {

		graphics.setFont(SkinLoader.fonts[26]);
		int titleCenterY = SkinLoader.statebarBg.getHeight() / 2;

		graphics.setColor(0xffffff);

		String titleLabel = "";
		Image icon = null;

		switch (this.category) {
		case 1:
			titleLabel = "Лучшие мелодии";
			icon = SkinLoader.colorRingIcon;
			break;
		case 2:
			titleLabel = "Скачать рингтоны";
			icon = SkinLoader.phoneRingIcon;
			break;
		case 3:
			titleLabel = "Другие мелодии";
			icon = null;
			break;
		case 4:
			titleLabel = "Аудикниги";
			icon = null;
			break;
		case 5:
			titleLabel = "Поиск ресурсов";
			icon = null;
			break;
		default:
			break;
		}

		int titleX = 0;

		if (icon != null) {
			titleX = (screenWidth - (icon.getWidth() + 4 + SkinLoader.fonts[26]
					.stringWidth(titleLabel))) / 2;
		} else {
			titleX = (screenWidth - SkinLoader.fonts[26].stringWidth(titleLabel)) / 2;
		}

		if (icon != null) {
			graphics.drawImage(icon, titleX, titleCenterY, Graphics.VCENTER | Graphics.LEFT);
			titleX += 4 + icon.getWidth();
		}

		graphics.drawString(titleLabel, titleX,
				(SkinLoader.statebarBg.getHeight() - SkinLoader.fontHeights[26])
						/ 2, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Each key goes to the first layer that is active, in this order: the waiting state, the error
	 * state, the popup menu, the audition menu, the popup dialog, search mode, then the list. Each
	 * layer returns, so a key never reaches the layers below it.
	 */
	private void handleKey(int keyCode) {

		if (this.downloadStatus == -1 || requestStatus == -1
				|| this.listStatus == -1) {
			// While work is running only -7 acts. It cancels the running download first, or else
			// the list load, and returns everything to idle.
			if (keyCode == -7) {

				if (this.downloadStatus == -1) {
					if (this.downloadTimer != null) {
						this.downloadTimer.cancel();
						this.downloadTimer = null;
					}
					if (this.httpClient != null) {
						this.httpClient.closeConnection();
					}
					if (this.downloadThread != null) {
						this.downloadThread = null;
					}
					this.downloadStatus = -2;
					GlobalState.fullRepaint = true;
				} else if (this.listStatus == -1) {
					// The flag tells requestList and run to drop the result when the blocked
					// download returns.
					this.listCancelled = true;
					if (this.listTimer != null) {
						this.listTimer.cancel();
						this.listTimer = null;
					}
					if (this.listClient != null) {
						this.listClient.closeConnection();
						this.listClient = null;
					}
					if (this.navigated) {
						this.homeShown = true;
						this.currentPage = null;
					}
					this.listStatus = -2;
					GlobalState.fullRepaint = true;
				}

				GlobalState.fullRepaint = true;
			}
			return;
		}

		if (this.downloadStatus == -3 || this.listStatus == -3) {

			// In the error state only -6 dismisses the box, clearing the download error before the
			// list error.
			if (keyCode == -6) {
				if (this.downloadStatus == -3) {
					this.downloadStatus = -2;
				} else if (this.listStatus == -3) {
					this.listStatus = -2;
				}
				GlobalState.fullRepaint = true;
			}
			return;
		}

		if (GlobalState.popupMenu.isEnabled()) {

			if (keyCode == -1) {
				GlobalState.popupMenu.moveUp();
			} else if (keyCode == -2) {
				GlobalState.popupMenu.moveDown();
			} else if (keyCode == -5 || keyCode == -6) {
				MenuNode currentNode = GlobalState.popupMenu.getCurrent();
				// enter returns false when it cannot descend, and a checkable node is then toggled
				// instead.
				if (!GlobalState.popupMenu.enter() && currentNode.isCheckable()) {
					GlobalState.popupMenu.toggleMark();
				}
			} else if (keyCode == -4) {

				if (GlobalState.popupMenu.getCurrent().getChildCount() > 0) {
					GlobalState.popupMenu.enter();
				}
			} else if (keyCode == -3) {
				GlobalState.popupMenu.back();
			}

			return;
		}

		if (auditionShown) {

			if (keyCode == -1) {
				auditionIndex--;
				if (auditionIndex < 0) {
					auditionIndex = auditionNames.length - 1;
				}
				return;
			} else if (keyCode == -2) {
				auditionIndex++;
				auditionIndex %= auditionNames.length;
				return;
			} else if (keyCode == -5 || keyCode == -6) {

				if (pendingEntry != null) {
					auditionShown = false;

					// Row 1 (download) is refused while the download queue is full, and row 2
					// closes the menu. Row 0 and row 1 then pick the fetch by msgType.
					switch (auditionIndex) {
					case 1:
						if (GlobalState.downloadManager.isFull()) {
							GlobalState.noticeQueue.addPreset(25);
							return;
						}
						break;
					case 2:
						auditionShown = false;
						return;
					default:
						break;
					}

					switch (this.pendingEntry.msgType) {
					case 0:
						this.downloadMusic(pendingEntry);
						break;
					case 1:
					case 2:
					case 3:
						this.downloadRingtone(pendingEntry);
						break;
					default:
						break;
					}
				}

				return;
			} else {
				auditionShown = false;
				return;
			}

		}

		if (popupVisible) {

			switch (popupMode) {
			case 0:

				if (keyCode == -7) {
					popupVisible = false;
					GlobalState.fullRepaint = true;
				} else if (keyCode == -6 || keyCode == -5) {
					this.confirmDownload();
				}
				break;
			case 1:
				if (keyCode == -6 || keyCode == -5) {
					requestStatus = -1;
					popupVisible = false;
					GlobalState.fullRepaint = true;

					KuGouPlayer.mainCanvas.repaint();
					KuGouPlayer.mainCanvas.serviceRepaints();

					Thread loadThread = new Thread(new PingTask(this));
					loadThread.start();

				} else if (keyCode == -7) {
					popupVisible = false;
					GlobalState.fullRepaint = true;
				}
				break;
			case 2:
				if (keyCode == -6 || keyCode == -5) {
					popupVisible = false;
					GlobalState.fullRepaint = true;
				}
				break;

			default:
				break;
			}

			// Up and down scroll the dialog in every popup mode, after the mode-specific handling.
			if (keyCode == -1) {
				this.popupDialog.scrollUp();
			} else if (keyCode == -2) {
				this.popupDialog.scrollDown();
			}

			return;
		}

		if (this.searchMode) {

			if (keyCode == -7) {
				this.setSearchMode(false);
			} else {
				searchScreen.handleKey(keyCode);
			}
			return;
		}

		// -6 opens the popup menu over a buffered copy of the screen.
		if (keyCode == -6) {
			KuGouPlayer.mainCanvas.redraw();
			GlobalState.contentInBuffer = true;
			GlobalState.popupMenu.setEnabled(true);
			return;
		}

		if (keyCode == -5) {
			// A panel without a list is a home section whose cache file was missing, so selecting
			// it reloads all home lists.
			if (getSelected().getBottomList() == null) {
				/** Reload */
				this.loadHome();
				return;
			}
			getSelected().handleKey(keyCode);
			return;
		}

		if (keyCode == -1) {
			getSelected().handleKey(keyCode);
			return;
		}
		if (keyCode == -2) {
			getSelected().handleKey(keyCode);
			return;
		}

		if (keyCode == -7) {
			this.goBack();
			return;
		}

	}

	/**
	 * Acts on the confirm button of the detail dialog. Category 1 starts a ConfigLoadTask.
	 * Categories 2 to 4 first check for room in the download queue and for enough free storage,
	 * then start the worker task for msgType 0, 1 or 2, or save locally for msgType 3. The repaint
	 * calls come before each thread starts so the waiting dialog is already drawn.
	 */
	private void confirmDownload() {

		switch (this.category) {
		case 1:
			popupVisible = false;
			requestStatus = -1;
			GlobalState.fullRepaint = true;
			KuGouPlayer.mainCanvas.repaint();
			KuGouPlayer.mainCanvas.serviceRepaints();
			(new Thread(new ConfigLoadTask(this))).start();
			break;
		case 2:
		case 3:
		case 4:

			// For categories 3 and 4 the queue is checked only when the chosen audition row is
			// download. Category 2 always checks it.
			if ((this.category == 3 || category == 4) && auditionIndex == 1) {
				if (GlobalState.downloadManager.isFull()) {
					GlobalState.noticeQueue.addPreset(25);
					return;
				}
			} else if (this.category == 2) {
				if (GlobalState.downloadManager.isFull()) {
					GlobalState.noticeQueue.addPreset(25);
					return;
				}
			}

			if (selectedRecord != null) {
				// The song size is compared with free space on storageRoot. A size equal to the
				// free space is also refused.
				if (selectedRecord.songSize >= FileUtil.getAvailableSize(GlobalState.storageRoot)) {
					GlobalState.noticeQueue.addPreset(27);
					return;
				}
			}

			switch (selectedMsgType) {
			case 0:
				popupVisible = false;
				requestStatus = -1;
				GlobalState.fullRepaint = true;
				KuGouPlayer.mainCanvas.repaint();
				KuGouPlayer.mainCanvas.serviceRepaints();
				(new Thread(new HttpFetchTask(this))).start();
				break;
			case 1:
				popupVisible = false;
				requestStatus = -1;
				GlobalState.fullRepaint = true;
				KuGouPlayer.mainCanvas.repaint();
				KuGouPlayer.mainCanvas.serviceRepaints();

				(new Thread(new ValidateTask(this))).start();
				break;
			case 2:
				popupVisible = false;
				requestStatus = -1;
				GlobalState.fullRepaint = true;
				KuGouPlayer.mainCanvas.repaint();
				KuGouPlayer.mainCanvas.serviceRepaints();
				(new Thread(new VerifyLoadTask(this))).start();
				break;
			case 3:
				popupVisible = false;
				// Only a successful save posts the notice. The play row (auditionIndex 0) and a
				// queued download get different wording.
				if (saveRingtone(selectedRecord)) {

					if ((category == 3 || category == 4)
							&& auditionIndex == 0) {
						GlobalState.noticeQueue
								.addItem(new ScrollablePanel(
										"Информация",
										(new StringBuffer())
												.append(
														"Бесплатно「")
												.append(
														selectedRecord.songName)
												.append(
														"」Добавлен к загрузке")
												.toString(), "Подтв.", null, 26));

					} else {
						GlobalState.noticeQueue
								.addItem(new ScrollablePanel(
										"Информация",
										(new StringBuffer())
												.append(
														"Бесплатно「")
												.append(
														selectedRecord.songName)
												.append(
														"」Добавлено в список загрузки ")
												.toString(), "Подтв.", null, 26));
					}

				}

				// Later key presses in this dialog can only dismiss it.
				popupMode = 2;

				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts fetching a ringtone's details. A MusicCache hit for this id and msgType queues the
	 * stored address directly and returns to idle. On a miss it reuses or creates the HTTP client,
	 * arms a 30 s timeout and runs ResourceLoadTask at maximum priority. downloadStatus stays -1
	 * until a task changes it through setDownloadStatus.
	 */
	private void downloadRingtone(TextItem entryItem) {

		this.downloadStatus = -1;

		String albumId = entryItem.id;
		MusicCache cache = null;

		try {

			cache = new MusicCache();

			boolean songLoaded = cache.find(albumId,
					(new StringBuffer()).append(entryItem.msgType).toString());

			if (songLoaded) {

				this.downloadStatus = -2;
				GlobalState.fullRepaint = true;

				final MusicCache match = cache.match;
				final String musicFileName = match.path;
				final DownloadRecord record = new DownloadRecord(match.address,
						musicFileName, true);

				final boolean added = CommonUtils.addDownload(
						GlobalState.downloadManager, record);

				if (added) {
					GlobalState.noticeQueue
							.addItem(new ScrollablePanel(
									"Информация",
									(new StringBuffer())
											.append(
													"「")
											.append(
													match.songName)
											.append(
													"」Был добавлен в список загрузки (несколько раз в день будет подключение к бесплатному сервису)")
											.toString(), "Подтв.", null, 26));

				}

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An existing client has its connection closed so a stale request cannot run alongside the
		// new one.
		if (this.httpClient != null) {
			this.httpClient.closeConnection();
		} else {
			this.httpClient = new HttpClient();
		}

		ConnectionTimeoutTask timeoutTask = new ConnectionTimeoutTask(this);
		this.downloadTimer = new Timer();
		this.downloadTimer.schedule(timeoutTask, 30000L);

		// The device key, fixed client parameters and GlobalState.locationId are appended to the
		// entry's URL.
		String infoUrl = entryItem.url + "&imei=" + GlobalState.imageKey + "&ver="
				+ 24000 + "&os=" + 18 + "&rptc=" + 143 + "&sp="
				+ 1 + "&Location_ID=" + GlobalState.locationId;

		this.downloadThread = new Thread(new ResourceLoadTask(this, infoUrl));

		downloadThread.setPriority(Thread.MAX_PRIORITY);

		downloadThread.start();

	}

	/**
	 * Shows the order text of selectedRecord in a read-only box of at most 100 characters.
	 * OrderListener handles its two commands, so selectedRecord must be set before this is called.
	 */
	public final void showSmsBox(SmsSender smsSender) {

		cancelCommand = new Command("Отменить", Command.BACK, 0);
		okCommand = new Command("Порядок", Command.OK, 0);
		smsBox = new TextBox("Содержание:", this.selectedRecord.message, 100, TextField.UNEDITABLE);

		smsBox.addCommand(cancelCommand);
		smsBox.addCommand(okCommand);

		smsBox.setCommandListener(new OrderListener(this, smsSender));

		KuGouPlayer.display.setCurrent(smsBox);

	}

	/**
	 * Saves or plays the chosen song and returns whether it was queued or played. The file goes to
	 * the ring folder for category 2 and to the download folder otherwise. For categories 3 and 4,
	 * row 0 plays the song through the library instead of downloading it. Example: songName "A/B"
	 * with format "mp3" becomes <root><dir>A_B.mp3.
	 */
	private boolean saveRingtone(ScreenBase record) {

		String subDir;

		if (this.category == 2) {

			subDir = GlobalState.ringDir;

		} else {
			subDir = GlobalState.downloadDir;
		}

		String savePath = (new StringBuffer()).append(GlobalState.storageRoot)
				.append(subDir).append(toFileName(record.songName)).append(".")
				.append(toFileName(record.songFormat)).toString();

		// The URL is returnAddress when there is no download address. Otherwise the first 8
		// characters are skipped, the rest is hex-parsed, and the bytes are XORed with
		// GlobalState.imageKey.
		String url = (record.downloadAddress == null) ? record.returnAddress : xorWithKey(
				GlobalState.imageKey, hexToBytes(record.downloadAddress.substring(8)));

		try {
			// The cache key is the text between "ID=" and "&packid". If either marker is missing,
			// substring throws and the cache entry is skipped without notice.
			MusicCache cache = new MusicCache(url.substring(
					url.indexOf("ID=") + 3, url.indexOf("&packid")),
					(new StringBuffer()).append(record.msgValue).toString(), url,
					record.songName, savePath);
			cache.save(cache);
		} catch (Exception e) {
		}

		if (this.category == 3 || this.category == 4) {

			switch (this.auditionIndex) {
			case 0:

				MediaFile song = new MediaFile(url);
				song.setName(record.songName);
				song.setExtension(record.songFormat);
				song.setSongName(record.songName);
				song.setSingerName(record.singerName);
				this.library.addRecent(song);
				this.library.selectList("auditions*", 6);
				song = (MediaFile) this.library.getRecentSongs()
						.elementAt(0);
				// The song is added to the front of the recent list. Playback restarts at index 0
				// only if that song is not already the current one.
				final boolean selected = song.equals(this.library
						.getCurrentSong());
				if (!selected) {
					this.library.releasePlayer();
					this.library.playAt(0);
				}
				return true;
			case 1:

				final DownloadRecord downloadItem = new DownloadRecord(url,
						savePath, true);
				downloadItem.setDetails(record.songName, record.singerName,
						record.price, record.songSize);
				final boolean added = CommonUtils.addDownload(
						GlobalState.downloadManager, downloadItem);
				if (added) {
					return true;
				}
				return false;
			default:
				return false;
			}

		}

		final DownloadRecord downloadItem = new DownloadRecord(url,
				savePath, true);
		downloadItem.setDetails(record.songName, record.singerName, record.price,
				record.songSize);
		final boolean added = CommonUtils.addDownload(
				GlobalState.downloadManager, downloadItem);
		if (added) {
			return true;
		}
		return false;

	}

	/**
	 * Ignored while a slide runs. Otherwise the key waits for the next update, and its hold timing
	 * starts again.
	 */
	protected final void queueKey(int keyCode) {

		if (sliding) {
			return;
		}

		pendingKey = keyCode;
		heldKey = keyCode;
		holdTicks = 0;
		repeatKey = 0;
	}

	/**
	 * A release before the long-press limit leaves releasedKey set. update then clears it on its
	 * next idle tick, so that tick replays nothing.
	 */
	protected final void releaseKey() {
		if (holdTicks < GlobalState.longPressTicks) {
			releasedKey = heldKey;
		}

		holdTicks = heldKey = repeatKey = 0;
	}

	/**
	 * Rebuilds the screen as one page of currentList starting at offset, sliding in from the
	 * chosen side. Each prev or next row takes one of the pageSize slots. Example with 8 slots and
	 * 20 items: offset 0 shows items 0 to 6 plus next, and offset 7 shows prev, items 7 to 12 and
	 * next.
	 */
	private void showList(String title, boolean fromLeft, int offset) {

		if (title != null) {

			// The list popup menu is loaded unless the page was opened from a section's more row.
			if (!title.equals("Далее>>")) {
				GlobalState.popupMenu.loadData(GlobalState.portalListMenu, SkinLoader.popMenuValues[0]);
			}

			// Titles longer than 10 characters are cut to 8 characters plus "...", so 11
			// characters in all.
			if (title.length() > 10) {
				title = title.substring(0, 8).concat("...");
			}
		}

		this.startSlide(fromLeft);
		pageStart = Math.max(0, offset);

		this.clear();

		int maxItems = pageSize;

		boolean activatePrev = false;

		if (this.pageStart != 0) {
			activatePrev = true;
			maxItems--;
		}

		boolean activateNext = false;

		if (this.currentList.items.size() > this.pageStart + maxItems) {
			activateNext = true;
			maxItems--;
		}

		pageEnd = Math.min(this.currentList.items.size(),
				this.pageStart + maxItems);

		LabelItem categoryHeader = null;

		setBounds(0, topOffset, screenWidth, listHeight);

		ListPanel2 listPanel = null;

		switch (this.category) {
		case 1:
			categoryHeader = new LabelItem(title, SkinLoader.titleBg, this.screenWidth,
					this.titleHeight);
			categoryHeader.setAlign(3);
			break;
		case 2:
			categoryHeader = new LabelItem(title, SkinLoader.titleBg, this.screenWidth,
					this.titleHeight);
			categoryHeader.setAlign(3);
			break;
		case 3:
		case 4:
			categoryHeader = new LabelItem(title, SkinLoader.titleBg, this.screenWidth,
					this.titleHeight);
			categoryHeader.setAlign(3);
			break;
		// Search results get the search bar panel above the result panel, and the focus is not
		// moved to the list.
		case 5:

			listPanel = new ListPanel2(this.screenWidth, this.screenHeight);
			listPanel.setImage(SkinLoader.selectorImage);
			LabelItem searchBar = new LabelItem("", SkinLoader.searchBarIcon, SkinLoader.searchBarIcon.getWidth(), SkinLoader.searchBarIcon.getHeight() +10);
			listPanel.addItem(searchBar);
			/** Append a child panel */
			ExpandableItem searchPanel = new ExpandableItem(null,
					listPanel, this.screenWidth, this.screenHeight);
			searchPanel.setImages(SkinLoader.panelBgOn, SkinLoader.panelBg);
			this.addItem(searchPanel);

			categoryHeader = new LabelItem("Результат поиска", SkinLoader.titleBg, this.screenWidth,
					this.titleHeight);
			categoryHeader.setAlign(3);

			break;
		default:
			break;
		}

		listPanel = new ListPanel2(this.screenWidth, this.screenHeight);
		listPanel.setImage(SkinLoader.selectorImage);

		if (activatePrev) {
			listPanel.addItem(prevItem);
		}

		for (int i = this.pageStart; i < pageEnd; i++) {
			TextItem item = (TextItem) this.currentList.items.elementAt(i);
			item.extentX = screenWidth;
			item.extentY = rowHeight;
			listPanel.addItem(item);
		}

		if (activateNext) {
			listPanel.addItem(nextItem);
		}

		ExpandableItem pagePanel = new ExpandableItem(categoryHeader,
				listPanel, this.screenWidth, this.screenHeight);
		pagePanel.setImages(SkinLoader.panelBgOn, SkinLoader.panelBg);
		// Outside search, focus goes to the list rows rather than the header.
		if (this.category != 5) {
			pagePanel.setFocus(2);
		}

		this.addItem(pagePanel);

		// The first panel is selected. For search results that is the search bar.
		this.setSelectedIndex(0);

		GlobalState.fullRepaint = true;

	}

	/**
	 * Reads a cached XML list and returns it only when it parses with status 0 and at least one
	 * item. A missing file, a read error, a parse failure, a nonzero status or an empty list all
	 * give null.
	 */
	private ResponseState openFile(String path) {

		if (path == null) {
			return null;
		}

		ResponseState resultState = null;

		/** Initiate a file input stream to read the cached data */

		int fileLength[] = new int[1];

		InputStream inputStream = null;

		inputStream = FileUtil.openFile(path, fileLength);

		if (inputStream == null) {
			return null;
		}

		// FileUtil.openFile reports the file length through this one-element array, and the buffer
		// is sized from it.
		int len = fileLength[0];

		byte[] data = new byte[len];

		try {
			inputStream.read(data);

			inputStream.close();

		} catch (IOException ex) {

			ex.printStackTrace();

			return null;
		}

		InputStream localStream = new ByteArrayInputStream(data);

		/** Parse the cached record set */
		try {
			// The bytes are parsed from memory once the file stream is closed.
			resultState = UpdateParser.parse(localStream);

			if (resultState == null) {
				return null;
			}

			if (resultState.status != 0) {
				return null;
			}

			if (resultState.items.size() > 0) {
				return resultState;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Fetches a list and caches its raw bytes at path when it has items. synchronized keeps the
	 * home loads and the run thread from sharing listClient at the same time. It returns null on
	 * cancel, on a failed download, on a parse failure, on an exception, or on an empty list with
	 * no updated items. A nonzero status is returned uncached, as is a list with only updated
	 * items.
	 */
	public final synchronized ResponseState requestList(String url, String path) {

		// The device key and fixed client parameters are appended. The URL passed in must already
		// contain a query string.
		url = url + "&imei=" + GlobalState.imageKey + "&ver="
				+ 24000 + "&os=" + 18 + "&rptc=" + 143 + "&sp="
				+ 1;

		if (listClient == null) {
			listClient = new HttpClient();
		}

		if (listCancelled) {
			return null;
		}

		ConnectionCloseTask closeTask = new ConnectionCloseTask(this);

		listTimer = new Timer();
		// ConnectionCloseTask runs if the download takes 30 s or more.
		listTimer.schedule(closeTask, 30000L);

		if (listCancelled) {
			return null;
		}

		try {

			listClient.download(url, GlobalState.accessPoint);

			listTimer.cancel();

			// A cancel that arrived during the blocking download discards the result.
			if (listCancelled) {
				return null;
			}

			if (listClient.isLoaded() == false) {

				return null;
			}

			InputStream stream = new ByteArrayInputStream(
					listClient.getData());

			ResponseState resultState = null;

			resultState = UpdateParser.parse(stream);

			stream.close();

			if (resultState == null) {
				return null;
			}

			if (resultState.status != 0) {
				return resultState;
			}

			if (resultState.items != null && resultState.items.size() > 0) {
				FileUtil.writeFile(path, listClient.getData());
			} else if (resultState.updatedItems == null || resultState.updatedItems.size() <= 0) {
				if (resultState != null) {
					resultState.reset();
				}
				return null;
			}

			// The client's buffer is cleared once the data has been written, so the shared client
			// does not keep it.
			listClient.clear();

			return resultState;

		} catch (Exception ex) {
			// Any exception also stops the timeout timer, so it cannot fire after the request has
			// ended.
			ex.printStackTrace();

			if (listTimer != null) {
				listTimer.cancel();
			}
		}

		return null;
	}

	/**
	 * Like downloadRingtone, but for music entries. On a cache miss it arms TimeoutTask3 and runs
	 * ParseTask on a URL marked mType 1 for category 1 and 2 for the other categories.
	 */
	private void downloadMusic(TextItem entryItem) {

		this.downloadStatus = -1;

		String albumId = entryItem.id;
		MusicCache cache = null;

		try {

			cache = new MusicCache();

			boolean songLoaded = cache.find(albumId,
					(new StringBuffer()).append(entryItem.msgType).toString());

			if (songLoaded) {

				this.downloadStatus = -2;
				GlobalState.fullRepaint = true;

				final MusicCache match = cache.match;
				final String musicFileName = match.path;
				final DownloadRecord record = new DownloadRecord(match.address,
						musicFileName, true);

				final boolean added = CommonUtils.addDownload(
						GlobalState.downloadManager, record);

				if (added) {

					GlobalState.noticeQueue
							.addItem(new ScrollablePanel(
									"Информация",
									(new StringBuffer())
											.append(
													"Музыка「")
											.append(
													match.songName)
											.append(
													"」Добавлено в список загрузки (скачать бесплатно)")
											.toString(), "Подтв.", null, 26));

				}

				return;
			}
		} catch (Exception e) {
		}

		if (this.httpClient != null) {
			this.httpClient.closeConnection();
		} else {
			this.httpClient = new HttpClient();
		}

		TimeoutTask3 timeoutTask = new TimeoutTask3(this);
		this.downloadTimer = new Timer();
		this.downloadTimer.schedule(timeoutTask, 30000L);

		String musicType = this.category == 1 ? "1" : "2";

		String infoUrl = entryItem.url + "&mType=" + musicType + "&type=2";

		this.downloadThread = new Thread(new ParseTask(this, infoUrl));

		downloadThread.setPriority(Thread.MAX_PRIORITY);

		downloadThread.start();

	}

	/**
	 * Called each frame. It handles one queued press, advances long-press timing, replays a
	 * repeated key to the active layer, and plays any pending slide to the end.
	 */
	public final void update() {

		if (pendingKey != 0) {
			handleKey(pendingKey);
			pendingKey = 0;
		}

		if (heldKey != 0) {
			// Example: with longPressTicks 10, the press is handled on the first tick, and after
			// 11 more held ticks the key becomes repeatKey and is replayed every tick until
			// releaseKey.
			if (holdTicks++ > GlobalState.longPressTicks) {

				repeatKey = heldKey;
				heldKey = 0;

			}
		} else {

			if (releasedKey != 0) {
				releasedKey = 0;
			} else {

				if (repeatKey != 0) {

					int keyCode = repeatKey;

					if (GlobalState.popupMenu.isEnabled()) {

						if (keyCode == -1) {
							GlobalState.popupMenu.moveUp();
						} else if (keyCode == -2) {
							GlobalState.popupMenu.moveDown();
						}

					} else {

						if (popupVisible) {

							if (keyCode == -1) {
								popupDialog.scrollUp();
							} else if (keyCode == -2) {
								popupDialog.scrollDown();
							}

						} else {

							if (auditionShown) {

								if (keyCode == -1) {
									auditionIndex--;
									if (auditionIndex < 0) {
										auditionIndex = auditionNames.length - 1;
									}
								} else if (keyCode == -2) {
									auditionIndex++;
									auditionIndex %= auditionNames.length;
								}

							} else {
								// Repeats reach the list only when no list load is running. In
								// search mode every key except -7 is repeated.
								if (this.listStatus == -2) {

									if (this.searchMode) {
										if (keyCode == -7) {
										} else {
											searchScreen.handleKey(keyCode);
										}
									} else {
										if (keyCode == -1) {
											getSelected().handleKey(keyCode);
										} else if (keyCode == -2) {
											getSelected().handleKey(keyCode);
										}
									}

								}
							}

						}

					}

				}
			}
		}

		// The whole slide runs inside this call, and each step is repainted at once. Example: a
		// 240 px bar with 8 steps moves 30 px per step, 8 steps in all, and then stops exactly at
		// ±240.
		while (sliding == true) {
			int slideWidth = SkinLoader.listbarBg.getWidth();
			if (slideFromLeft) {
				slideOffset += slideWidth / GlobalState.slideSteps;
				if (slideOffset >= slideWidth) {
					GlobalState.frameDirty = true;
					sliding = false;
					slideOffset = slideWidth;
				}
			} else {
				slideOffset -= slideWidth / GlobalState.slideSteps;
				if (slideOffset <= -slideWidth) {
					GlobalState.frameDirty = true;
					sliding = false;
					slideOffset = -slideWidth;
				}
			}
			GlobalState.fullRepaint = true;

			KuGouPlayer.mainCanvas.repaint();
			KuGouPlayer.mainCanvas.serviceRepaints();
		}

	}

	/**
	 * Returns -1 on the home page. Otherwise it returns the depth stored in currentPage.
	 */
	public final int getPageDepth() {

		if (this.homeShown && this.currentPage == null) {
			return -1;
		}

		return this.currentPage.depth;
	}

	private void startSlide(boolean fromLeft) {

		GlobalState.frameDirty = true;

		slideOffset = 0;
		sliding = true;
		slideFromLeft = fromLeft;
	}

	/**
	 * The loader thread. It polls loadQueue every second, fetches the newest page and caches it
	 * under the page's file name. For a requested page, a status-0 list with items replaces
	 * currentList and slides in from the left. Status 1 is discarded. Anything else, including a
	 * null result, sets the error state unless the load was cancelled. Pages that were not
	 * requested only refresh the cache.
	 */
	public final void run() {

		TrackRecord nextPage = null;

		while (true) {

			if (loadQueue.isEmpty()) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			nextPage = (TrackRecord) this.loadQueue.pop();

			if (nextPage.requested) {
				this.listStatus = -1;
			}

			KuGouPlayer.mainCanvas.repaint();
			KuGouPlayer.mainCanvas.serviceRepaints();

			// listUrl ends with "?", so the version and targetId form its query string before
			// requestList adds the device parameters.
			String url = nextPage.listUrl + "version=" + this.pageVersion
					+ "&targetId=" + nextPage.targetId;
			ResponseState resultState = this.requestList(url, nextPage
					.getXmlFileName());

			if (nextPage.requested) {

				if (resultState != null) {

					switch (resultState.status) {
					case 0:

						if (resultState.items.size() > 0) {

							nextPage.targetId = resultState.currentId;

							if (this.currentList != null) {
								this.currentList.reset();
								this.currentList = null;
							}
							this.currentList = resultState;

							// The page being replaced is pushed only when it is shallower than the
							// new one, so reloading the current page does not push it twice.
							if (this.currentPage != null
									&& this.currentPage.depth < nextPage.depth) {
								this.pageStack.addElement(this.currentPage);
							}

							this.currentPage = nextPage;

							this.showList(nextPage.title, true, 0);

						}

						this.listStatus = -2;
						break;
					case 1:
						resultState.reset();
						this.listStatus = -2;
						break;
					default:
						if (nextPage.requested) {
							this.listStatus = -3;
						}
						if (this.listCancelled) {
							this.listStatus = -2;
						}
						if (this.navigated) {
							this.homeShown = true;
							this.currentPage = null;
						}

						break;
					}
				} else {
					if (nextPage.requested) {
						this.listStatus = -3;
					}
					if (this.listCancelled) {
						this.listStatus = -2;
					}
					if (this.navigated) {
						this.homeShown = true;
						this.currentPage = null;
					}
				}

				// The cancel flag is cleared once per requested load, so it cannot discard a later
				// request.
				this.listCancelled = false;

			} else {
				if (resultState != null) {
					resultState.reset();
				}
			}

			nextPage.requested = false;
			GlobalState.fullRepaint = true;
		}
	}

	/**
	 * Handles popup-menu results. The "into" ids 66 and 67 page forward and back. 69 refreshes the
	 * home lists or queues the current page again. 84, 85, 87 and 93 act like the select key, and
	 * 86 switches to screen 10. Every one of these first closes the popup menu. Any other id goes
	 * to BitmapFont.handleMenuAction.
	 */
	public final void onResult(String command, MenuNode item) {

		this.resetInput();

		if (command.equals("backto root")) {
		} else if (command.equals("toggle mark")) {
			BitmapFont.toggleSelection(item);
		} else if (command.equals("into")) {

			switch (item.getId()) {
			case 66:
				GlobalState.popupMenu.setEnabled(false);
				this.nextPage();
				return;
			case 67:
				GlobalState.popupMenu.setEnabled(false);
				this.previousPage();
				return;
			case 69:
				GlobalState.popupMenu.setEnabled(false);

				if (this.currentPage == null) {
					/** Reload the home lists */
					this.loadHome();
					return;
				}
				this.currentPage.requested = true;

				this.loadQueue.push(this.currentPage);

				return;
			case 85:
				GlobalState.popupMenu.setEnabled(false);
				this.handleKey(-5);
				return;
			case 84:
				GlobalState.popupMenu.setEnabled(false);
				this.handleKey(-5);
				return;
			case 87:
				GlobalState.popupMenu.setEnabled(false);
				this.handleKey(-5);
				break;
			case 93:
				GlobalState.popupMenu.setEnabled(false);
				this.handleKey(-5);
				return;
			case 86:
				GlobalState.popupMenu.setEnabled(false);
				KuGouPlayer.mainCanvas.setScreen(10);
				return;
			default:
				BitmapFont.handleMenuAction(item, this.library);
				break;
			}
		}

	}

	public final boolean isHomeShown() {
		return this.homeShown;
	}

	/**
	 * Idle means no request state is busy or failed and no popup dialog, search screen or audition
	 * menu is open.
	 */
	public final boolean isIdle() {
		if (this.listStatus == -2 && this.downloadStatus == -2
				&& requestStatus == -2 && !popupVisible && !searchMode && !auditionShown) {
			return true;
		}
		return false;
	}

	public final boolean hasError() {
		if (this.listStatus == -3 || this.downloadStatus == -3) {
			return true;
		}
		return false;
	}

	public final boolean isPopupShown() {
		return popupVisible;
	}

	public final boolean isLoading() {
		if (requestStatus == -1) {
			return true;
		}
		return false;
	}

	private void resetInput() {

		heldKey = repeatKey = holdTicks = releasedKey = pendingKey = 0;

	}

	/**
	 * Handles panel events. "none_next" and "none_prev" arrive when the selection runs past a
	 * panel's edge and move to the neighbouring panel. "over_screen" scrolls by the given amount.
	 * "enter" opens, downloads or pages according to the chosen row.
	 */
	public final void onEvent(BaseComponent component, String eventCode,
			Object param) {

		if (this.getSelectedIndex() == 0) {

			if (eventCode.equals("none_next")) {
				this.selectedIndex = Math.min(this.items.size() - 1,
						this.selectedIndex + 1);
			} else if (eventCode.equals("none_prev")) {

				// Moving up from the first panel just puts the scroll offset back to the top (30).
				setStartY(30);
			}

		} else if (this.getSelectedIndex() == this.items.size() - 1) {
			if (eventCode.equals("none_prev")) {

				this.selectedIndex = Math.max(0, this.selectedIndex - 1);
				this.getSelected().activate();

			}
		} else {

			if (eventCode.equals("none_prev")) {
				this.selectedIndex = Math.max(0, this.selectedIndex - 1);
				this.getSelected().activate();
			} else if (eventCode.equals("none_next")) {
				this.selectedIndex = Math.min(this.items.size() - 1,
						this.selectedIndex + 1);

				BaseComponent focusedItem = ((ExpandableItem) this.items
						.elementAt(this.selectedIndex))
						.getSelectedItem();

				// The newly focused row must end within topOffset + listHeight = 290. Example: a
				// row at y 280 that is 25 high ends at 305, so the list scrolls by -15.
				if (focusedItem.originY + focusedItem.extentY > topOffset
						+ listHeight) {
					this.scroll(topOffset + listHeight
							- (focusedItem.originY + focusedItem.extentY));
				}

			}
		}

		if (eventCode.equals("over_screen")) {
			this.scroll(((Integer) param).intValue());
			return;
		}

		if (eventCode.equals("toogle")) {

		} else if (eventCode.equals("enter")) {

			LabelItem selected = (LabelItem) this.getSelected()
					.getSelectedItem();

			if (selected != null) {

				if (selected instanceof TextItem) {

					TextItem item = (TextItem) selected;

					this.selectedMsgType = item.msgType;

					// dir 1 marks a section's more row. The category comes from the panel index:
					// 1→2, 2→1, 3→3, 4→4.
					if (item.dir == 1) {
						this.navigated = true;
						switch (this.getSelectedIndex()) {
						case 1:
							this.category = 2;
							break;
						case 2:
							this.category = 1;
							break;
						case 3:
							this.category = 3;
							break;
						case 4:
							this.category = 4;
							break;
						default:
							break;
						}
						this.openSelected();
						return;

					} else {

						if (this.currentPage == null) {
							this.navigated = true;
							switch (this.getSelectedIndex()) {
							case 1:
								this.category = 2;
								break;
							case 2:
								this.category = 1;
								break;
							case 3:
								this.category = 3;
								break;
							case 4:
								this.category = 4;
								break;
							default:
								break;
							}
						}

						// In category 2 an entry pointing straight at an .mp3 file is queued
						// directly. It is named after the text following the first "、", so
						// "3、Song" gives "Song". Without that character, indexOf returns -1 and
						// the whole text is used.
						if (category == 2 && item.url.endsWith(".mp3")) {
							String fileName = item.text.substring(item.text
									.indexOf("、") + 1);
							String toStore = (new StringBuffer())
									.append(GlobalState.storageRoot)
									.append(GlobalState.ringDir).append(toFileName(fileName)).append(".mp3")
									.toString();
							DownloadRecord record = new DownloadRecord(item.url,
									toStore, true);
							boolean added = CommonUtils.addDownload(
									GlobalState.downloadManager, record);
							if (added) {
								GlobalState.noticeQueue
										.addItem(new ScrollablePanel(
												"Информация",
												(new StringBuffer())
														.append(
																"Бесплатно「")
														.append(
																fileName)
														.append(
																"」Добавлено в список загрузки ")
														.toString(), "Подтв.", null, 26));
							}
							return;
						}

						// Categories 3 and 4 ask first through the audition menu, starting on row
						// 0.
						if (this.category == 3 || category == 4) {
							auditionShown = true;
							auditionIndex = 0;
							pendingEntry = item;
							return;
						}

						switch (selectedMsgType) {
						case 0:
							this.downloadMusic(item);
							return;
						case 1:
						case 2:
						case 3:
							this.downloadRingtone(item);
							break;
						}

						return;
					}

				} else {
					/** Bar item selected */
					if (selected.text.equals("")) {
						// Only the search bar row has empty text, so it switches to search mode.
						setSearchMode(true);
					} else if (selected.text.equals(prevItem.text)) {
						this.previousPage();
					} else if (selected.text.equals(nextItem.text)) {
						this.nextPage();
					}

				}
			}

		}

	}

	/**
	 * Shows a text entry form for an artist name, prefilled with the last query and limited to 50
	 * characters. NameInputListener handles its two commands.
	 */
	public final void showArtistSearch(Display display, Displayable parent) {
		this.resetInput();
		searchForm = new Form("Поиск артиста");
		okCommand = new Command("Подтв.", Command.OK, 0);
		cancelCommand = new Command("Отменить", Command.BACK, 1);
		searchForm.addCommand(okCommand);
		searchForm.addCommand(cancelCommand);
		searchForm.setCommandListener(new NameInputListener(this, display,
				parent));
		this.searchField = new TextField(null, this.searchQuery, 50, TextField.ANY);
		searchForm.append(searchField);
		display.setCurrent(searchForm);
	}

	/**
	 * Turning search mode on builds the search screen: a header, an input row showing the last
	 * query and one row per tab name, placed 40 px down. Turning it off drops the cover image,
	 * resets paging and rebuilds home.
	 */
	private void setSearchMode(boolean value) {

		searchMode = value;

		if (searchMode == true) {

			LabelItem categoryHeader = new LabelItem("Поиск", SkinLoader.titleBg, this.screenWidth,
					this.titleHeight);
			categoryHeader.setAlign(3);

			ListPanel2 listPane = new ListPanel2(this.screenWidth, this.screenHeight);
			listPane.setImage(SkinLoader.selectorImage);

			searchItem = new LabelItem(null, SkinLoader.searchBarInput, screenWidth, 40);
			searchItem.setSubText(this.searchQuery);
			searchItem.setSubTextColor(0);
			searchItem.setAlign(3);
			listPane.addItem(searchItem);

			for (int i = 0; i < tabNames.length; i++) {
				LabelItem tabItem = new LabelItem(tabNames[i], null,
						this.screenWidth, 40);
				tabItem.setAlign(3);
				listPane.addItem(tabItem);
			}

			/** Append a child panel */
			searchScreen = new ExpandableItem(categoryHeader,
					listPane, this.screenWidth, this.screenHeight);
			searchScreen.setImages(SkinLoader.panelBgOn, SkinLoader.panelBg);

			searchScreen.setBounds(0, 40, screenWidth, 250);
			searchScreen.originY = 40;
			searchScreen.setFocused(true);
			searchScreen.setExpandable(false);
			searchScreen.setFocus(2);
			searchScreen.setListener(new ScreenEventListener(this));

		} else {
			this.coverImage = null;
			this.resetPaging();
			this.buildMainList();
		}

	}

	private void paintSearch(Graphics graphics) {

		searchScreen.paint(graphics);

	}

	/**
	 * Starts a keyword search. Index 2 searches ringtones and index 3 searches music. Any other
	 * index leaves url null for PlaylistLoadTask. The stack is reset to rootPage, carrying the
	 * current selection and the results title, and the waiting dialog is drawn before the task
	 * starts.
	 */
	public final void search(String keyword, String targetId, int index) {

		// A null, empty or blank keyword only posts a prompt notice.
		if (keyword == null || keyword.trim().equals("")) {
			GlobalState.noticeQueue
					.addItem(new ScrollablePanel("Информация", "Введите ключевое слово", "Подтв.",
							null, 26));
			return;
		}

		String suffix = "";
		String url = null;

		switch (index) {
		case 2:

			url = "http://m.ringportal.example/EntCenter/KgPlayer/RingSearch.aspx?keyword="
					+ UrlEncoder.encode(keyword, ("UTF-8")) + suffix;
			break;
		case 3:

			url = "http://m.ringportal.example/EntCenter/MusicDown/MusicList.aspx?keyword="
					+ UrlEncoder.encode(keyword, ("UTF-8")) + suffix;
			break;
		default:
			break;
		}

		pageStack.removeAllElements();

		this.currentPage = this.rootPage;
		this.currentPage.title = "Результат поиска";
		this.currentPage.panelIndex = getSelectedIndex();
		this.currentPage.focusSide = getSelected().getFocusSide();
		this.currentPage.rowIndex = getSelected().getSelectedIndex();
		this.currentPage.startY = getStartY();
		this.pageStack.addElement(this.currentPage);

		this.listStatus = -1;

		KuGouPlayer.mainCanvas.repaint();
		KuGouPlayer.mainCanvas.serviceRepaints();

		Thread loadThread = new Thread(new PlaylistLoadTask(this, url, index));
		loadThread.start();
	}

	/**
	 * Replaces both slash kinds with underscores so the name stays in one folder, so "a/b\c"
	 * becomes "a_b_c". null is passed through.
	 */
	private static String toFileName(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * XORs data in place with the key bytes, cycling through them, and decodes the result as
	 * UTF-8. With a 3-byte key, byte 4 is XORed with key byte 1. A null or empty key or data, or a
	 * decoding failure, gives null.
	 */
	private static String xorWithKey(final String key, final byte[] data) {

		String resultStr = null;

		try {

			if (key == null || data == null) {
				return resultStr;
			}

			if (key.length() <= 0 || data.length <= 0) {
				return resultStr;
			}

			final byte[] keyBytes = key.getBytes();

			final int keyLength = keyBytes.length;

			int keyIndex = 0;

			for (int i = 0; i < data.length; i++) {
				data[i] ^= keyBytes[keyIndex++ % keyLength];
			}

			resultStr = new String(data, "UTF-8");
			return resultStr;

		} catch (Exception e) {

			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * Parses hex text into bytes, two characters per byte and case-insensitive, so "1F" gives 31.
	 * An odd trailing character is ignored, so "abc" gives the single byte 0xab. null or empty
	 * input gives null.
	 */
	private static byte[] hexToBytes(String hexStr) {

		byte[] bytes = null;

		try {

			if (hexStr == null || hexStr.length() <= 0) {
				return bytes;
			}

			String hex = hexStr;
			hex = hex.toLowerCase();
			final int dataLength = hex.length() / 2;
			bytes = new byte[dataLength];
			final char[] hexChars = hex.toCharArray();
			int byteValue = 0;
			for (int i = 0; i < dataLength; i++) {
				byteValue = (("0123456789abcdef".indexOf(hexChars[i * 2]))
						<< 4)
						| "0123456789abcdef"
								.indexOf(hexChars[(i * 2) + 1]);
				bytes[i] = (byte) byteValue;
			}
			return bytes;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;

	}

	/**
	 * These static helpers let the worker tasks and listeners read or change this screen's private
	 * fields.
	 */
	static OrderInfo getPageListener(RingtoneScreen screen) {
		return screen.orderInfo;
	}

	static void setPopupDialog(RingtoneScreen screen, ScrollablePanel dialog) {
		screen.popupDialog = dialog;
	}

	static void setPopupMode(RingtoneScreen screen, int mode) {
		screen.popupMode = mode;
	}

	// Always resets the request state to idle
	static void setRequestStatus(RingtoneScreen screen, int status) {
		screen.requestStatus = -2;
	}

	static HttpClient getHttpClient(RingtoneScreen screen) {
		return screen.httpClient;
	}

	static void setDownloadStatus(RingtoneScreen screen, int status) {
		screen.downloadStatus = status;
	}

	static Thread getDownloadThread(RingtoneScreen screen) {
		return screen.downloadThread;
	}

	static Timer getDownloadTimer(RingtoneScreen screen) {
		return screen.downloadTimer;
	}

	static int getCategory(RingtoneScreen screen) {
		return screen.category;
	}

	static OrderResponseParser getOrderResponseParser(RingtoneScreen screen) {
		return screen.orderResponseParser;
	}

	static void setSelectedRecord(RingtoneScreen screen, ScreenBase record) {
		screen.selectedRecord = record;
	}

	static SongInfoParser getSongInfoParser(RingtoneScreen screen) {
		return screen.songInfoParser;
	}

	static ScreenBase getSelectedRecord(RingtoneScreen screen) {
		return screen.selectedRecord;
	}

	/**
	 * Turns a song detail response into the popup dialog. Return code "000000" or "0" builds the
	 * detail text and keeps the decoded download URL in selectedUrl. For categories 3 and 4 it
	 * skips the dialog and goes straight to confirmDownload. "999999" opens the given WAP path, or
	 * shows its description. "900001" and "900002" show their description. Any other code shows a
	 * generic failure message.
	 */
	static void showInfo(RingtoneScreen container,
			ScreenBase record) {

		if (record == null) {
			return;
		}

		String title = "";
		StringBuffer message = new StringBuffer();

		String confirmLabel = null;

		if (record.returnCode.equals("000000") || record.returnCode.equals("0")) {

			switch (container.category) {
			case 1:

				// A price that parses to 0 chooses the free title, and any other value chooses the
				// order title.
				title = (Float.parseFloat(record.price) == 0) ? "- Бесплатные мелодии -"
						: "- RBT Заказать -";

				container.selectedUrl = (record.downloadAddress == null) ? record.returnAddress
						: xorWithKey(GlobalState.imageKey,
								hexToBytes(record.downloadAddress.substring(8)));

				message.append("Название:\n");
				message.append(record.songName);
				message.append("\nИсполнитель:\n");
				message.append(record.singerName);
				message.append("\nRBT действительно до:\n");
				message.append("" + null);
				message.append("\nЦена (юань):\n");
				message.append(record.price);

				confirmLabel = "Порядок";

				break;
			case 2:

				title = (container.category == 3) ? "- Загрузка трека -" : (container.category == 4) ? "- Аудиокниги -"
						: (Float.parseFloat(record.price) == 0) ? "- Бесплатные мелодии -"
								: "- Скачать рингтоны -";

				container.selectedUrl = (record.downloadAddress == null) ? record.returnAddress
						: xorWithKey(GlobalState.imageKey,
								hexToBytes(record.downloadAddress.substring(8)));

				if (record.explain != null) {
					message.append(record.explain + "\n");
				}
				message.append("Название:\n");
				message.append(record.songName);
				message.append("\nИсполнитель:\n");
				message.append(record.singerName);
				message.append("\nАудио формат:\n");
				message.append(record.songFormat);
				if (record.songLength > 0) {
					message.append("\nВремя:\n");
					message.append(CommonUtils.formatDuration(
							record.songLength, 0));
				}
				if (record.songSize > 0) {
					message.append("\nРазмер:\n");
					final long fileSize = record.songSize;
					// Sizes show one truncated decimal. Example: 1536 bytes gives "1.5 kb", and
					// 3,500,000 bytes gives 3 whole MB plus 354,272 × 10 / 1,048,576 = 3, so "3.3
					// mb".
					message.append(
							fileSize < 1024 ? fileSize + " bytes"
									: fileSize < (1024 * 1024) ? (fileSize / 1024)
											+ "."
											+ (fileSize % 1024 * 10 / 1024)
											+ " kb"
											: (fileSize / 1024 / 1024)
													+ "."
													+ (fileSize % (1024 * 1024) * 10 / (1024 * 1024))
													+ " mb");
				}
				message.append("\nЦена (юань):\n");
				message.append(record.price);

				confirmLabel = "Подтв.";

				break;
			case 3:
			case 4:
				container.selectedUrl = (record.downloadAddress == null) ? record.returnAddress
						: xorWithKey(GlobalState.imageKey,
								hexToBytes(record.downloadAddress.substring(8)));

				container.confirmDownload();
				return;
			default:
				break;
			}

		} else if (record.returnCode.equals("999999")) {

			try {
				if (record.wapPath != null) {
					ApiUrls.openPlatformUrl(record.wapPath, KuGouPlayer.instance);
				} else if (record.returnDesc != null) {
					message.append(record.returnDesc);
				}
			} catch (Exception e) {
			}

		} else if (record.returnCode.equals("900001")) {

			message.append(record.returnDesc);

		} else if (record.returnCode.equals("900002")) {

			message.append(record.returnDesc);

		} else {
			message.append("Неудача,повторите посже!");
		}

		// The dialog opens in mode 0, so confirming it runs confirmDownload.
		container.popupDialog = new ScrollablePanel(title, message
				.toString(), confirmLabel, "Возв.", 26);
		container.popupVisible = true;
		container.popupMode = 0;
	}

	static boolean saveRecord(RingtoneScreen screen, ScreenBase record) {
		return screen.saveRingtone(record);
	}

	// Always shows the popup
	static void setPopupVisible(RingtoneScreen screen, boolean visible) {
		screen.popupVisible = true;
	}

	static Command getCancelCommand(RingtoneScreen screen) {
		return screen.cancelCommand;
	}

	static Command getOkCommand(RingtoneScreen screen) {
		return screen.okCommand;
	}

	static String getCoverUrl(RingtoneScreen screen) {
		return screen.orderUrl;
	}

	static ResponseParser getPlayerState(RingtoneScreen screen) {
		return screen.orderParser;
	}

	static void setPlayerState(RingtoneScreen screen, ResponseParser state) {
		screen.orderParser = state;
	}

	static void setPageListener(RingtoneScreen screen, OrderInfo orderInfo) {
		screen.orderInfo = orderInfo;
	}

	static SongResult getSongResult(RingtoneScreen screen) {
		return screen.songResult;
	}

	static String getSelectedUrl(RingtoneScreen screen) {
		return screen.selectedUrl;
	}

	static HttpClient getListClient(RingtoneScreen screen) {
		return screen.listClient;
	}

	static ServiceResponseParser getSongResultParser(RingtoneScreen screen) {
		return screen.songResultParser;
	}

	static void setSongResult(RingtoneScreen screen, SongResult info) {
		screen.songResult = info;
	}

	/**
	 * Works like showInfo for the other response type. It keeps the order address in orderUrl, the
	 * climax order address for categories 2 to 4, and it also shows the description for code
	 * "102". A null info does nothing.
	 */
	static void showSongInfo(RingtoneScreen container, SongResult info) {

		if (info == null) {
			return;
		}

		String title = "";
		StringBuffer message = new StringBuffer();

		String confirmLabel = null;

		if (info.returnCode.equals("000000")) {
			switch (container.category) {
			case 1:

				// Category 1 shows the validity date from the response along with the name, singer
				// and price.
				title = (Float.parseFloat(info.price) == 0) ? "- Бесплатные мелодии -"
						: "- RBT Заказать -";

				container.orderUrl = info.orderAddress;

				message.append("Название:\n");
				message.append(info.songName);
				message.append("\nИсполнитель:\n");
				message.append(info.singerName);
				message.append("\nRBT действительно до:\n");
				message.append(info.validDate);
				message.append("\nЦена (юань):\n");
				message.append(info.price);

				confirmLabel = "Порядок";

				break;
			case 2:
			case 3:
			case 4:
				title = (container.category == 3) ? "- Загрузка трека -"
						: (container.category == 4) ? "- Аудиокниги -"
								: (Float.parseFloat(info.price) == 0) ? "- Бесплатные мелодии -"
										: "- Скачать рингтоны -";

				container.orderUrl = info.climaxOrderAddress;

				message.append("Название:\n");
				message.append(info.songName);
				message.append("\nИсполнитель:\n");
				message.append(info.singerName);

				message.append("\nЦена (юань):\n");
				message.append(info.price);

				confirmLabel = "Подтв.";

				break;
			default:
				break;
			}

		} else if (info.returnCode.equals("999999")) {

			try {
				if (info.wapPath != null) {
					ApiUrls.openPlatformUrl(info.wapPath, KuGouPlayer.instance);
				} else if (info.returnDesc != null) {
					message.append(info.returnDesc);
				}
			} catch (Exception e) {
			}

		} else if (info.returnCode.equals("900001")) {

			message.append(info.returnDesc);

		} else if (info.returnCode.equals("900002")) {

			message.append(info.returnDesc);

		} else if (info.returnCode.equals("102")) {

			message.append(info.returnDesc);

		} else {
			message.append("Неудача,повторите посже!");
		}

		// The dialog opens in mode 0, so confirming it runs confirmDownload.
		container.popupDialog = new ScrollablePanel(title, message
				.toString(), confirmLabel, "Возв.", 26);

		container.popupVisible = true;

		container.popupMode = 0;

	}

	static TextField getSearchField(RingtoneScreen screen) {
		return screen.searchField;
	}

	static void setSearchQuery(RingtoneScreen screen, String query) {
		screen.searchQuery = query;
	}

	static String getSearchQuery(RingtoneScreen screen) {
		return screen.searchQuery;
	}

	// Always leaves search mode
	static void exitSearchMode(RingtoneScreen screen, boolean value) {
		screen.searchMode = false;
	}

	static void setCurrentList(RingtoneScreen screen, ResponseState listState) {
		screen.currentList = listState;
	}

	static void setCategory(RingtoneScreen screen, int category) {
		screen.category = category;
	}

	// Always shows the first page without transition
	static void showResults(RingtoneScreen screen, String title, boolean fromLeft, int offset) {
		screen.showList(title, false, 0);
	}

	// Always clears the cancel flag
	static void setListCancelled(RingtoneScreen screen, boolean cancelled) {
		screen.listCancelled = false;
	}

	// Always resets the list state to idle
	static void setListStatus(RingtoneScreen screen, int status) {
		screen.listStatus = -2;
	}

}
