/*
 * Runs a paged about and help screen on a MIDP canvas. open loads the skin images from the skin
 * directory, tints the frame images for the colour scheme, wraps the help text once and measures
 * its height. queueKey and releaseKey record key state, and update reads that state each tick to
 * change page, move the menu selection, scroll, open native text editors or start a feedback
 * submission on a new thread. paint draws the page only when GlobalState.fullRepaint is set, and
 * release frees the page images and restores the player background. Callers must call open before
 * paint or update, because both read the static image arrays it fills.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class AboutScreen {
    /**
     * Screen id given to open, passed back to the main canvas when the user leaves from the menu
     * page.
     */
    private int previousScreen;
    /**
     * One Vector of wrapped line strings per paragraph of lang/help.txt. It is filled only while
     * empty, so later calls to open reuse the lines wrapped the first time.
     */
    private Vector helpLines = new Vector();
    /**
     * Zero or negative: how many pixels the help text is shifted up. It moves in steps of 20 and
     * never goes above 0.
     */
    private int scrollOffset = 0;
    private int contentX;
    /**
     * Recomputed on every paint of page 5: it starts at 50 and gains one font height per line, so
     * it ends as the unscrolled y just past the last line reached. update compares it with the
     * bottom bar to decide whether scrolling down is allowed.
     */
    private int contentY;
    /**
     * Total help text height, found in open as the wrapped line count times the font height. The
     * scrollbar thumb is sized from it.
     */
    private int contentHeight;
    /**
     * Height between the top bar image and the bottom bar, which is the scrollable area the thumb
     * maps onto.
     */
    private int viewportHeight;
    // status value while the result dialog is shown
    private int STATUS_RESULT = 9;
    String phoneNumber;
    String smsText;
    /**
     * The form, text widgets, alert and commands are built only when key -5 is pressed on page 3
     * or page 6, so they are null before that. Other classes reach them through the static
     * accessors at the end of the class.
     */
    private Form phoneForm;
    private TextField phoneField;
    private TextBox contentBox;
    private Alert resultAlert;
    private Command okCommand;
    private Command nextCommand;
    private Command backCommand;
    private Command sendCommand;
    private Command exitCommand;
    /**
     * Created lazily when a submission starts. Cancelling with key -7 closes its connection and
     * sets it back to null.
     */
    private HttpClient feedbackClient;
    /**
     * Static, so every instance shares them. open reallocates both arrays, and release nulls only
     * the page images.
     */
    private static Image[] pageImages;
    private static ImageFrame[] frameImages;
    /**
     * Cancelled and cleared when an in-flight submission is cancelled with key -7.
     */
    Timer timer;
    /**
     * -1 while a feedback submission is in flight, STATUS_RESULT while a result or prompt dialog
     * is shown, -2 after a dialog is dismissed or a send is cancelled, and 0 initially. Most page
     * 6 input is ignored while it is -1 or STATUS_RESULT.
     */
    private int status;
    /**
     * Read by paint only while status equals STATUS_RESULT, to choose between the success message
     * and the failure message.
     */
    public boolean sent;
    /**
     * paint refers to these images by array position: 0, 1, 2, 10 and 11 are the headers of pages
     * 2 to 6, 3 and 4 are drawn at the left and right of the header, 5 and 6 are the page dots,
     * and 7 to 9 are page pictures. Reordering the names changes what each page shows.
     */
    private static final String[] pageImageNames = {"helpTop_0", "helpTop_1", "helpTop_2", "helpTop_l", "helpTop_r", "helpTop_off", "helpTop_on", "help_0", "pushIcon", "updateIcon", "helpTop_3", "helpTop_4"};
    /**
     * By position: 0 is the menu page background, 1 is centred at the top of the menu, 2 is the
     * selection bar and sets the row height, and 3 is the top bar of the other pages, whose height
     * also bounds the help viewport.
     */
    private static final String[] frameImageNames = {"mainTitle_bg", "mainTitle_hp", "mainListBg_sc", "TopBg"};
    /**
     * Used only in release, to reload the singer image for the current song.
     */
    private MusicLibrary library;
    private int screenWidth;
    private int screenHeight;
    /**
     * 1 is the menu and 2 to 6 are content pages; menu row i opens page i + 2. It starts at 0, so
     * the first open always builds the menu.
     */
    private int page;
    /**
     * Five entries drawn by row index. Their order must match the switch on selectedIndex in
     * update, which maps row i to page i + 2.
     */
    private static String[] menuItemNames = {"\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a", "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f", "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041e\u0431\u0440\u0430\u0442\u043d\u0430\u044f \u0441\u0432\u044f\u0437\u044c"};
    private int selectedIndex;
    /**
     * Set to page - 2 when backing out of a content page, so returning to the menu reselects the
     * row that opened it.
     */
    private int savedIndex;
    /**
     * Holds the five menu names only while on page 1. Its size bounds the wrap-around of the
     * selection and the number of rows drawn.
     */
    private Vector menuItems = new Vector();
    /**
     * First menu row drawn. It is lowered when the selection moves up to or above it, and it is
     * not raised when the selection moves down.
     */
    private int firstVisibleIndex;
    /**
     * Key state machine: a press sets queuedKey, which update handles once, and heldKey. A key
     * held past GlobalState.longPressTicks moves from heldKey to repeatKey, which update acts on
     * every tick until release. A release before that threshold sets releasedKey for one tick.
     */
    private int heldKey;
    private int queuedKey;
    private int releasedKey;
    private int repeatKey;
    private int lastRepeatKey;
    /**
     * Counts update ticks since the press. It is compared with GlobalState.longPressTicks both to
     * start repeating and, in releaseKey, to tell a short press from a long one.
     */
    private int holdTicks;
    /**
     * Which page 6 field is highlighted and edited by key -5: 0 is the contact field (up to 100
     * characters) and 1 is the content field (up to 300).
     */
    private int focusedBox;
    /**
     * True when a send was refused because the trimmed content was empty. With status
     * STATUS_RESULT it selects the prompt dialog over the result messages.
     */
    private boolean needsInput;
    /**
     * Static, so the contact text outlives any single instance of this screen and is shared by all
     * of them.
     */
    private static String contactAddress = "";
    private String contactText = "";
    /**
     * Reassigned on each page 6 paint to match the focused field, then wrapped into the hint box.
     */
    private String hintText = "";

    /**
     * Caches the display size once; later changes to GlobalState.displayWidth or displayHeight are
     * not followed by paint.
     */
    public AboutScreen(MusicLibrary library) {
        this.library = library;
        screenWidth = GlobalState.displayWidth;
        screenHeight = GlobalState.displayHeight;
    }

    public final void open(int returnScreen) {
        previousScreen = returnScreen;
        // Drops the shared background images and resets the singer image loader. release loads a
        // background again when leaving this screen.
        SkinLoader.defaultBackground = null;
        SkinLoader.customBackground = null;
        GlobalState.singerImageLoader.reset(false);
        int pageImageCount;
        // Each image path is skinDir + "/" + name, and the results are stored at the same index as
        // the name.
        pageImages = new Image[pageImageCount = AboutScreen.pageImageNames.length];
        for (int i = 0; i < pageImageCount; ++i) {
            AboutScreen.pageImages[i] = ImageUtils.loadImage(String.valueOf(new StringBuffer().append(GlobalState.skinDir).append("/").append(AboutScreen.pageImageNames[i])));
        }
        int frameImageCount;
        frameImages = new ImageFrame[frameImageCount = AboutScreen.frameImageNames.length];
        for (int i = 0; i < frameImageCount; ++i) {
            AboutScreen.frameImages[i] = ImageUtils.loadPixels(String.valueOf(new StringBuffer().append(GlobalState.skinDir).append("/").append(AboutScreen.frameImageNames[i])));
        }
        // Scheme 7 leaves the frame images untinted. Any other scheme reads its row of
        // hueAdjustments: column 0 is the hue, column 1 is passed as the saturation shift, and
        // column 2 divided by 3 is passed as the light shift. Only frame images are tinted; page
        // images keep their skin colours.
        if (GlobalState.colorScheme != 7) {
            float hue = ImageUtils.hueAdjustments[GlobalState.colorScheme][0];
            float lightShift = ImageUtils.hueAdjustments[GlobalState.colorScheme][2] / 3.0F;
            float satShift = ImageUtils.hueAdjustments[GlobalState.colorScheme][1];
            for (int i = 0; i < AboutScreen.frameImages.length; ++i) {
                AboutScreen.frameImages[i].setPixels(ImageUtils.shiftHue(AboutScreen.frameImages[i].getPixels(), hue, lightShift, satShift), AboutScreen.frameImages[i].getWidth(), AboutScreen.frameImages[i].getHeight());
            }
        }
        // Does nothing when page is still 1 from a previous visit that left from the menu, because
        // setPage ignores a request for the current page; the menu items are then still in place.
        GlobalState.frameDirty = true;
        this.setPage(1);
        // Wraps each paragraph to displayWidth - 30 with font 26. The text is read and wrapped
        // only on the first open.
        if (this.helpLines.isEmpty()) {
            String[] paragraphs = SkinLoader.readDelimitedLines("lang/help.txt", '\r');
            for (int i = 0; i < paragraphs.length; ++i) {
                this.helpLines.addElement(AboutScreen.wrapText(paragraphs[i], SkinLoader.fonts[26], GlobalState.displayWidth - 30));
            }
        }
        // Example: paragraphs that wrap to 4, 2 and 5 lines with a 16 px font give contentHeight
        // 11 * 16 = 176.
        if (!this.helpLines.isEmpty()) {
            this.contentHeight = 0;
            for (int i = 0; i < this.helpLines.size(); ++i) {
                Vector lines = (Vector)this.helpLines.elementAt(i);
                for (int j = 0; j < lines.size(); ++j) {
                    this.contentHeight += SkinLoader.fonts[26].getHeight();
                }
            }
        }
        this.viewportHeight = GlobalState.displayHeight - AboutScreen.frameImages[3].getHeight() - SkinLoader.bottombarBg.getHeight();
        // Clears any key state left over, so the key that opened this screen is not handled again
        // by update.
        this.resetInput();
    }

    /**
     * Frees the page images but keeps the frame images. It then restores the background:
     * backgroundMode 0 tries the current song's singer image and falls back to
     * loadBackground(false); any other mode calls loadBackground(true).
     */
    private void release() {
        this.resetInput();
        GlobalState.popupMenu.setEnabled(false);
        int pageImageCount = AboutScreen.pageImageNames.length;
        for (int i = 0; i < pageImageCount; ++i) {
            AboutScreen.pageImages[i] = null;
        }
        AboutScreen.pageImages = null;
        if (GlobalState.backgroundMode == 0) {
            GlobalState.singerImageLoader.loadImage(this.library.getCurrentSong());
            if (!GlobalState.singerImageLoader.isLoaded()) {
                SkinLoader.loadBackground(false);
            }
        } else {
            SkinLoader.loadBackground(true);
        }
    }

    /**
     * Fills the whole screen with white (0xFFFFFF).
     */
    public final void paintBackground(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * The page body is drawn only when fullRepaint is set, and the flag is cleared first. The
     * bottom bar icons at the end are drawn on every call. Page 6 sets the flag again inside its
     * own branch, so that page repaints on every frame.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (GlobalState.fullRepaint) {
            GlobalState.fullRepaint = false;
            int width = this.screenWidth;
            int x = 0;
            Font font = SkinLoader.fonts[26];
            graphics.setFont(font);
            // The menu page uses frame image 0 as its background and every other page uses frame
            // image 3. Either image is drawn at the top left.
            if (this.page == 1) {
                CommonUtils.drawImage(AboutScreen.frameImages[0], 0, 0, graphics);
            } else if (AboutScreen.frameImages[3] != null) {
                CommonUtils.drawImage(AboutScreen.frameImages[3], 0, 0, graphics);
            }
            Image image;
            int arrowX;
            int arrowY;
            // Header images per page. Page 2 gets image 4 at the right only, pages 3 to 5 get
            // images 3 and 4, and page 6 gets image 3 at the left only. The side margin is 5 px on
            // screens narrower than 200 px and 20 px otherwise. Example: width 176 and image 4
            // width 16 give x = 176 - 16 - 5 = 155.
            switch (this.page) {
                case 1: {
                    if (AboutScreen.frameImages[1] == null) break;
                    CommonUtils.drawImage(AboutScreen.frameImages[1], 0 + (this.screenWidth - AboutScreen.frameImages[1].getWidth()) / 2, 3, graphics);
                    break;
                }
                case 2: {
                    if (AboutScreen.pageImages[0] != null) {
                        graphics.drawImage(AboutScreen.pageImages[0], this.screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (AboutScreen.pageImages[4] == null) break;
                    image = AboutScreen.pageImages[4];
                    arrowX = this.screenWidth - AboutScreen.pageImages[4].getWidth() - (this.screenWidth < 200 ? 5 : 20);
                    arrowY = 10;
                    graphics.drawImage(image, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3: {
                    if (AboutScreen.pageImages[1] != null) {
                        graphics.drawImage(AboutScreen.pageImages[1], this.screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (AboutScreen.pageImages[3] != null) {
                        graphics.drawImage(AboutScreen.pageImages[3], this.screenWidth < 200 ? 5 : 20, 10, Graphics.TOP | Graphics.LEFT);
                    }
                    if (AboutScreen.pageImages[4] == null) break;
                    image = AboutScreen.pageImages[4];
                    arrowX = this.screenWidth - AboutScreen.pageImages[4].getWidth() - (this.screenWidth < 200 ? 5 : 20);
                    arrowY = 10;
                    graphics.drawImage(image, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 4: {
                    if (AboutScreen.pageImages[2] != null) {
                        graphics.drawImage(AboutScreen.pageImages[2], this.screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (AboutScreen.pageImages[3] != null) {
                        graphics.drawImage(AboutScreen.pageImages[3], this.screenWidth < 200 ? 5 : 20, 10, Graphics.TOP | Graphics.LEFT);
                    }
                    if (AboutScreen.pageImages[4] == null) break;
                    image = AboutScreen.pageImages[4];
                    arrowX = this.screenWidth - AboutScreen.pageImages[4].getWidth() - (this.screenWidth < 200 ? 5 : 20);
                    arrowY = 10;
                    graphics.drawImage(image, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 5: {
                    if (AboutScreen.pageImages[10] != null) {
                        graphics.drawImage(AboutScreen.pageImages[10], this.screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (AboutScreen.pageImages[3] != null) {
                        graphics.drawImage(AboutScreen.pageImages[3], this.screenWidth < 200 ? 5 : 20, 10, Graphics.TOP | Graphics.LEFT);
                    }
                    if (AboutScreen.pageImages[4] == null) break;
                    image = AboutScreen.pageImages[4];
                    arrowX = this.screenWidth - AboutScreen.pageImages[4].getWidth() - (this.screenWidth < 200 ? 5 : 20);
                    arrowY = 10;
                    graphics.drawImage(image, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 6: {
                    if (AboutScreen.pageImages[11] != null) {
                        graphics.drawImage(AboutScreen.pageImages[11], this.screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (AboutScreen.pageImages[3] == null) break;
                    image = AboutScreen.pageImages[3];
                    arrowX = this.screenWidth < 200 ? 5 : 20;
                    arrowY = 10;
                    graphics.drawImage(image, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Menu rows start at y 60. Content pages reset x and move the body start to 90, or to
            // 40 on narrow screens.
            int top = 60;
            if (this.page != 1) {
                int pageTop;
                int dotY;
                x = 35;
                dotY = 35;
                pageTop = 90;
                if (this.screenWidth < 200) {
                    x = 20;
                    dotY = 25;
                    pageTop = 40;
                }
                // page indicator dots, the current page drawn highlighted
                if (AboutScreen.pageImages[6] != null && AboutScreen.pageImages[5] != null) {
                    int dot = 0;
                    // Five dots, one per content page. Dot page - 2 uses the highlighted image.
                    // Example: page 4 on a 240 px screen puts dots at x 35, 70, 105, 140 and 175,
                    // with the one at 105 highlighted.
                    while (dot < 5) {
                        if (dot == this.page - 2) {
                            graphics.drawImage(AboutScreen.pageImages[6], x, dotY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(AboutScreen.pageImages[5], x, dotY, Graphics.TOP | Graphics.LEFT);
                        }
                        x = this.screenWidth < 200 ? (x += 22) : (x += 35);
                        ++dot;
                    }
                }
                top = pageTop;
            }
            graphics.setFont(SkinLoader.fonts[26]);
            switch (this.page) {
                case 1: {
                    // x is still 0 here, so both the bar and the text are centred on the screen.
                    // Each row is as tall as the selection bar, the text is centred vertically
                    // inside it, and the selected row is drawn in white over the bar while the
                    // others are black. Rows run from firstVisibleIndex to the end with no bottom
                    // limit.
                    int rowY = top;
                    for (int row = this.firstVisibleIndex; row < this.menuItems.size(); ++row) {
                        int barX = x + (width - AboutScreen.frameImages[2].getWidth()) / 2;
                        if (this.selectedIndex == row) {
                            CommonUtils.drawImage(AboutScreen.frameImages[2], barX, rowY, graphics);
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(0);
                        }
                        graphics.drawString(AboutScreen.menuItemNames[row], x + (this.screenWidth - x) / 2, rowY + (AboutScreen.frameImages[2].getHeight() - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                        rowY += AboutScreen.frameImages[2].getHeight();
                    }
                    break;
                }
                case 2: {
                    if (AboutScreen.pageImages[7] == null) break;
                    graphics.drawImage(AboutScreen.pageImages[7], this.screenWidth >> 1, this.screenWidth < 200 ? 50 : 60, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 3: {
                    // The widest line sets a common left edge, so the block is centred as a whole
                    // and the colons line up only where the labels have equal width.
                    int maxWidth = 0;
                    for (int i = 0; i < GlobalState.aboutLines.length; ++i) {
                        int lineWidth = SkinLoader.fonts[26].stringWidth(GlobalState.aboutLines[i]);
                        if (lineWidth <= maxWidth) continue;
                        maxWidth = lineWidth;
                    }
                    int left = this.screenWidth - maxWidth >> 1;
                    int i = 0;
                    while (true) {
                        if (i >= GlobalState.aboutLines.length) break;
                        // label up to the full-width colon in black, value after it in blue
                        int colon = GlobalState.aboutLines[i].indexOf(65306);
                        // With no full-width colon, indexOf returns -1, the label becomes empty
                        // and the whole line is drawn in blue (0x0000FF). Lines are spaced a fixed
                        // 20 px apart, not by the font height.
                        String label = GlobalState.aboutLines[i].substring(0, colon + 1);
                        graphics.setColor(0);
                        graphics.drawString(label, left, top, Graphics.TOP | Graphics.LEFT);
                        String text = GlobalState.aboutLines[i].substring(colon + 1);
                        graphics.setColor(255);
                        graphics.drawString(text, left + SkinLoader.fonts[26].stringWidth(label), top, Graphics.TOP | Graphics.LEFT);
                        top += 20;
                        ++i;
                    }
                    // Image 8 is centred horizontally with its top at two thirds of the screen
                    // height.
                    if (AboutScreen.pageImages[8] != null) {
                        graphics.drawImage(AboutScreen.pageImages[8], this.screenWidth >> 1, this.screenHeight - this.screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
                case 4: {
                    String versionText = "\u0422\u0435\u043a\u0443\u0449\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f \uff1a2.5";
                    // Centres the full string, then draws the part up to and including the
                    // full-width colon in black and the rest in red (0xFF0000) right after it.
                    int left = this.screenWidth - SkinLoader.fonts[26].stringWidth(versionText) >> 1;
                    int colon = versionText.indexOf(65306);
                    String label = versionText.substring(0, colon + 1);
                    graphics.setColor(0);
                    graphics.drawString(label, left, top, Graphics.TOP | Graphics.LEFT);
                    String versionNumber = versionText.substring(colon + 1);
                    graphics.setColor(16711680);
                    graphics.drawString(versionNumber, left + SkinLoader.fonts[26].stringWidth(label), top, Graphics.TOP | Graphics.LEFT);
                    if (AboutScreen.pageImages[9] == null) break;
                    graphics.drawImage(AboutScreen.pageImages[9], this.screenWidth >> 1, this.screenHeight - this.screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 5: {
                    if (this.helpLines != null) {
                        graphics.setColor(0);
                        // contentY is reset to 50 here, which is what lets update read it as the
                        // end of the text from the last paint.
                        this.contentX = 0;
                        this.contentY = 50;
                        int[] clip = new int[4];
                        clip[0] = graphics.getClipX();
                        clip[1] = graphics.getClipY();
                        clip[2] = graphics.getClipWidth();
                        clip[3] = graphics.getClipHeight();
                        // Limits drawing to the band from y 50 down to displayHeight - 30. The
                        // clip saved above is restored after the text is drawn.
                        graphics.setClip(0, this.contentY, GlobalState.displayWidth, GlobalState.displayHeight - 80);
                        graphics.setFont(SkinLoader.fonts[26]);
                        int paragraph = 0;
                        while (paragraph < this.helpLines.size()) {
                            Vector lines = (Vector)this.helpLines.elementAt(paragraph);
                            for (int i = 0; i < lines.size(); ++i) {
                                // A line is drawn only when its scrolled y is not negative. Once a
                                // line passes the display height, the rest of that paragraph is
                                // skipped, but the next paragraph is still visited.
                                if (this.contentY + this.scrollOffset >= 0) {
                                    graphics.drawString(lines.elementAt(i).toString(), 0, this.contentY + this.scrollOffset, Graphics.TOP | Graphics.LEFT);
                                }
                                if (this.contentY + this.scrollOffset > GlobalState.displayHeight) break;
                                this.contentY += graphics.getFont().getHeight();
                            }
                            ++paragraph;
                        }
                        graphics.setFont(font);
                        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                    }
                    // scrollbar track and thumb
                    graphics.setColor(214, 214, 214);
                    graphics.fillRect(GlobalState.displayWidth - 10, AboutScreen.frameImages[3].getHeight(), 10, GlobalState.displayHeight - AboutScreen.frameImages[3].getHeight() - SkinLoader.bottombarBg.getHeight());
                    graphics.setColor(200, 200, 200);
                    graphics.drawLine(GlobalState.displayWidth - 10, AboutScreen.frameImages[3].getHeight(), GlobalState.displayWidth - 10, GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());
                    graphics.drawLine(GlobalState.displayWidth - 1, AboutScreen.frameImages[3].getHeight(), GlobalState.displayWidth - 1, GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());
                    graphics.setColor(112, 119, 131);
                    // The thumb height is proportional to the visible fraction, and its position
                    // to the scroll fraction. Example: viewport 200 and content 500 give a thumb
                    // of 200 * 200 / 500 = 80; scrollOffset -150 gives thumbY = 150 * 120 / 300 =
                    // 60. Content that fits fills the whole track from the top.
                    int thumbHeight = this.contentHeight > this.viewportHeight ? this.viewportHeight * this.viewportHeight / this.contentHeight : this.viewportHeight;
                    int thumbY = this.contentHeight > this.viewportHeight ? Math.abs(this.scrollOffset) * (this.viewportHeight - thumbHeight) / (this.contentHeight - this.viewportHeight) : 0;
                    graphics.fillRect(GlobalState.displayWidth - 8, thumbY + AboutScreen.frameImages[3].getHeight(), 7, thumbHeight);
                    break;
                }
                case 6: {
                    graphics.setColor(0);
                    // Sets the flag again so this page redraws on every frame, which keeps the
                    // fields and dialogs current while the submission thread changes status.
                    GlobalState.fullRepaint = true;
                    // Every position comes from SkinLoader.feedbackValues: 3 to 6 are the two
                    // label positions, 7 to 10 the contact box, 11 to 14 the content box, 15 to 18
                    // the hint box and 19 to 22 the dialog rectangle, each given as x, y, width,
                    // height.
                    graphics.drawString("\u0412\u0430\u0448\u0430 \u043a\u043e\u043d\u0442\u0430\u043a\u0442. \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f:", SkinLoader.feedbackValues[3], SkinLoader.feedbackValues[4], Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435:", SkinLoader.feedbackValues[5], SkinLoader.feedbackValues[6], Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(10066329);
                    // The focused field is filled grey (0x999999) and picks the hint text. The
                    // hint box is always filled grey.
                    if (this.focusedBox == 0) {
                        graphics.fillRect(SkinLoader.feedbackValues[7], SkinLoader.feedbackValues[8], SkinLoader.feedbackValues[9], SkinLoader.feedbackValues[10]);
                        this.hintText = "\u0412\u0430\u0448 \u0430\u0434\u0440\u0435\u0441\u0441";
                    } else {
                        graphics.fillRect(SkinLoader.feedbackValues[11], SkinLoader.feedbackValues[12], SkinLoader.feedbackValues[13], SkinLoader.feedbackValues[14]);
                        this.hintText = "\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u043f\u043e\u043b\u0435 \u0441\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435";
                    }
                    graphics.fillRect(SkinLoader.feedbackValues[15], SkinLoader.feedbackValues[16], SkinLoader.feedbackValues[17], SkinLoader.feedbackValues[18]);
                    graphics.setColor(0);
                    graphics.drawRect(SkinLoader.feedbackValues[7], SkinLoader.feedbackValues[8], SkinLoader.feedbackValues[9], SkinLoader.feedbackValues[10]);
                    graphics.drawRect(SkinLoader.feedbackValues[11], SkinLoader.feedbackValues[12], SkinLoader.feedbackValues[13], SkinLoader.feedbackValues[14]);
                    graphics.drawRect(SkinLoader.feedbackValues[15], SkinLoader.feedbackValues[16], SkinLoader.feedbackValues[17], SkinLoader.feedbackValues[18]);
                    // The hint is wrapped with a 20 px first-line indent and shows at most 2
                    // lines. The contact field shows 1 line, cut with "..." when longer, and the
                    // content field shows up to 6 lines.
                    AboutScreen.drawLines(graphics, AboutScreen.wrapLinesAt(this.hintText, SkinLoader.feedbackValues[17], 20, font), SkinLoader.feedbackValues[15], SkinLoader.feedbackValues[16] + 3, 20, 2);
                    AboutScreen.drawLines(graphics, AboutScreen.wrapLinesAt(AboutScreen.contactAddress, SkinLoader.feedbackValues[9], 0, font), SkinLoader.feedbackValues[7], SkinLoader.feedbackValues[8] + 3, 0, 1);
                    AboutScreen.drawLines(graphics, AboutScreen.wrapLinesAt(this.contactText, SkinLoader.feedbackValues[13], 0, font), SkinLoader.feedbackValues[11], SkinLoader.feedbackValues[12] + 3, 0, 6);
                    // The in-progress dialog while sending. The result dialog then shows, in order
                    // of priority, the empty-content prompt, the success message or the failure
                    // message.
                    if (this.status == -1) {
                        this.drawDialog(graphics, "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435...", null, SkinLoader.feedbackValues[19], SkinLoader.feedbackValues[20], SkinLoader.feedbackValues[21], SkinLoader.feedbackValues[22], font);
                    }
                    if (this.status != this.STATUS_RESULT) break;
                    if (this.needsInput) {
                        this.drawDialog(graphics, "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041d\u0430\u043f\u0438\u0448\u0438\u0442\u0435", null, SkinLoader.feedbackValues[19], SkinLoader.feedbackValues[20], SkinLoader.feedbackValues[21], SkinLoader.feedbackValues[22], font);
                        break;
                    }
                    if (this.sent) {
                        this.drawDialog(graphics, "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!", null, SkinLoader.feedbackValues[19], SkinLoader.feedbackValues[20], SkinLoader.feedbackValues[21], SkinLoader.feedbackValues[22], font);
                        break;
                    }
                    this.drawDialog(graphics, "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041d\u0435\u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!", null, SkinLoader.feedbackValues[19], SkinLoader.feedbackValues[20], SkinLoader.feedbackValues[21], SkinLoader.feedbackValues[22], font);
                }
            }
        }
        // Resets the clip that drawLines and drawDialog leave narrowed. The icons below are then
        // drawn whether or not the page body was repainted.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Toolbar icon 2 replaces icon 3 at the right while a submission is in flight. On the
        // left, icon 4 is shown while a dialog is up and icon 12 on page 6 otherwise.
        if (this.status == -1) {
            graphics.drawImage(SkinLoader.toolbarIcons[2], this.screenWidth - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(SkinLoader.toolbarIcons[3], this.screenWidth - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
            if (this.status == this.STATUS_RESULT) {
                graphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
            } else if (this.page == 6) {
                graphics.drawImage(SkinLoader.toolbarIcons[12], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Called once per tick. It first handles the one-shot queued key, then advances the hold and
     * repeat state.
     */
    public final void update() {
        // lastRepeatKey is written by releaseKey and cleared here, so it lasts at most until the
        // next tick.
        if (this.lastRepeatKey != 0) {
            this.lastRepeatKey = 0;
        }
        if (this.queuedKey != 0) {
            int key = this.queuedKey;
            // keys handled here leave the block without the repaint request at its end
            handled: {
                // On content pages, keys -3 and -4 step between pages 2 and 6, clamped at both
                // ends. Example: -4 on page 6 stays on page 6.
                if (this.page != 1) {
                    if (key == -3) {
                        this.setPage(Math.max(2, this.page - 1));
                        break handled;
                    }
                    if (key == -4) {
                        this.setPage(Math.min(6, this.page + 1));
                        break handled;
                    }
                    if (key == -5) {
                        switch (this.page) {
                            // Builds a chain of native screens: a prefilled content text box,
                            // shown at once, and a form with a phone number field. The alert and
                            // commands created here are read by the listener classes through the
                            // static accessors.
                            case 3: {
                                this.nextCommand = new Command("\u0414\u0430\u043b\u0435\u0435", Command.SCREEN, 0);
                                this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 0);
                                this.sendCommand = new Command("\u041e\u0442\u043f\u0440.", Command.OK, 0);
                                this.exitCommand = new Command("\u0412\u044b\u0445\u043e\u0434", Command.EXIT, 0);
                                this.okCommand = new Command("\u0414\u0430", Command.OK, 0);
                                this.resultAlert = new Alert(null);
                                this.resultAlert.addCommand(this.okCommand);
                                this.resultAlert.setCommandListener(new FullScreenCommandListener(this));
                                this.contentBox = new TextBox("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435:", "\u624b\u673a\u64ad\u653e\u56682.5final\u7248\u53d1\u5e03\u5566,\u6709\u7a7a\u8bd5\u8bd5http://3g.player.example/down", 100, TextField.ANY);
                                this.contentBox.addCommand(this.nextCommand);
                                this.contentBox.addCommand(this.exitCommand);
                                this.contentBox.setCommandListener(new InputCommandListener(this));
                                this.phoneField = new TextField("\u0412\u0430\u0448 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b:", null, 15, TextField.PHONENUMBER);
                                this.phoneForm = new Form("\u0410\u0434\u0440\u0435\u0441\u0441");
                                this.phoneForm.addCommand(this.sendCommand);
                                this.phoneForm.addCommand(this.backCommand);
                                this.phoneForm.setCommandListener(new SearchCommandListener(this));
                                this.phoneForm.append(this.phoneField);
                                KuGouPlayer.display.setCurrent(this.contentBox);
                                break;
                            }
                            case 4: {
                                // Starts the update task only when no check is already running, so
                                // repeated presses do not start more than one.
                                if (GlobalState.updateCheckRunning) break;
                                ApiUrls.startUpdateTask(24000, true);
                                break;
                            }
                            case 6: {
                                // No editor opens while a dialog is shown or a send is in flight.
                                // The text box starts with the focused field's current value, and
                                // the listener gets the field index so it knows which value to
                                // store.
                                if (this.status == this.STATUS_RESULT) break;
                                if (this.status == -1) break;
                                int maxLength = this.focusedBox == 0 ? 100 : 300;
                                int box = this.focusedBox;
                                this.sendCommand = new Command("\u0414\u0430", Command.SCREEN, 0);
                                this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 0);
                                if (box == 0) {
                                    this.contentBox = new TextBox("\u0412\u0430\u0448\u0430 \u043a\u043e\u043d\u0442\u0430\u043a\u0442. \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f:", AboutScreen.contactAddress, maxLength, TextField.ANY);
                                } else {
                                    this.contentBox = new TextBox("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435:", this.contactText, maxLength, TextField.ANY);
                                }
                                this.contentBox.addCommand(this.sendCommand);
                                this.contentBox.addCommand(this.backCommand);
                                this.contentBox.setCommandListener(new IndexedCommandListener(this, box));
                                KuGouPlayer.display.setCurrent(this.contentBox);
                                break;
                            }
                        }
                    } else if (key == -1) {
                        // Up scrolls by 20 while the offset is negative. Because the offset only
                        // changes in steps of 20, it comes back to exactly 0.
                        if (this.page == 5) {
                            if (this.scrollOffset < 0) {
                                this.scrollOffset += 20;
                            }
                        } else if (this.page == 6 && this.status != this.STATUS_RESULT && this.status != -1) {
                            this.focusedBox = 0;
                        }
                    } else if (key == -2) {
                        if (this.page == 5) {
                            // Down is allowed only while the end of the text, taken from the last
                            // paint, still lies below the top of the bottom bar.
                            if (this.scrollOffset + this.contentY > GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight()) {
                                this.scrollOffset -= 20;
                            }
                        } else if (this.page == 6 && this.status != this.STATUS_RESULT && this.status != -1) {
                            this.focusedBox = 1;
                        }
                    }
                } else if (key == -1) {
                    // Up wraps from the first row to the last. Example: with five items, row 0
                    // goes to row 4. Down wraps from the last row to 0 and leaves
                    // firstVisibleIndex unchanged.
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItems.size() - 1;
                    }
                    if (this.selectedIndex <= this.firstVisibleIndex) {
                        this.firstVisibleIndex = Math.max(0, this.firstVisibleIndex - 1);
                    }
                } else if (key == -2) {
                    this.selectedIndex++;
                    if (this.selectedIndex >= this.menuItems.size()) {
                        this.selectedIndex = 0;
                    }
                } else if (key == -5) {
                    // Menu row i opens page i + 2.
                    switch (this.selectedIndex) {
                        case 0: {
                            this.setPage(2);
                            break;
                        }
                        case 1: {
                            this.setPage(3);
                            break;
                        }
                        case 2: {
                            this.setPage(4);
                            break;
                        }
                        case 3: {
                            this.setPage(5);
                            break;
                        }
                        case 4: {
                            this.setPage(6);
                        }
                    }
                }
                // Key -5 also dismisses a dialog. On page 6 the earlier branch has already
                // returned without action while status is STATUS_RESULT.
                if (key == -5 && this.status == this.STATUS_RESULT) {
                    this.needsInput = false;
                    this.status = -2;
                }
                // Key -6 dismisses a dialog. On page 6 with no send in flight, empty or blank
                // content shows the prompt dialog. Otherwise the two texts are captured and a
                // FeedbackSubmitTask runs on its own thread, with status left at -1 until
                // something calls setStatus.
                if (key == -6) {
                    if (this.status == this.STATUS_RESULT) {
                        this.needsInput = false;
                        this.status = -2;
                        break handled;
                    }
                    if (this.page == 6 && this.status != -1) {
                        if (this.contactText.trim().length() <= 0) {
                            this.status = this.STATUS_RESULT;
                            this.needsInput = true;
                            break handled;
                        }
                        this.status = -1;
                        String address = AboutScreen.contactAddress;
                        String text = this.contactText;
                        if (this.feedbackClient == null) {
                            this.feedbackClient = new HttpClient();
                        }
                        new Thread(new FeedbackSubmitTask(this, address, text)).start();
                    }
                }
                // Key -7 cancels an in-flight send by stopping the timer and closing the
                // connection, or dismisses a dialog. Otherwise it goes back: from the menu it
                // frees this screen and returns to previousScreen, and from a content page it
                // returns to the menu with that page's row selected.
                if (key == -7) {
                    if (this.status == -1) {
                        if (this.timer != null) {
                            this.timer.cancel();
                            this.timer = null;
                        }
                        if (this.feedbackClient != null) {
                            this.feedbackClient.closeConnection();
                            this.feedbackClient = null;
                        }
                        this.status = -2;
                        GlobalState.fullRepaint = true;
                    } else if (this.status == this.STATUS_RESULT) {
                        this.needsInput = false;
                        this.status = -2;
                    } else {
                        if (this.page == 1) {
                            this.release();
                            KuGouPlayer.mainCanvas.setScreen(this.previousScreen);
                        } else {
                            this.savedIndex = this.page - 2;
                            this.setPage(1);
                        }
                        GlobalState.fullRepaint = true;
                    }
                } else {
                    // Every key that reaches here, including an unhandled one, requests a full
                    // repaint. The labelled breaks above skip it.
                    GlobalState.fullRepaint = true;
                }
            }
            // Cleared after handling so each press is processed exactly once.
            this.queuedKey = 0;
        }
        if (this.heldKey != 0) {
            // a key held long enough starts repeating
            if (this.holdTicks++ > GlobalState.longPressTicks) {
                this.repeatKey = this.heldKey;
                this.heldKey = 0;
            }
        } else if (this.releasedKey != 0) {
            this.releasedKey = 0;
        } else if (this.repeatKey != 0) {
            // Only menu navigation and help scrolling repeat, by one step per tick, with the same
            // rules as a single press.
            int key = this.repeatKey;
            if (this.page == 1) {
                if (key == -1) {
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItems.size() - 1;
                    }
                    if (this.selectedIndex <= this.firstVisibleIndex) {
                        this.firstVisibleIndex = Math.max(0, this.firstVisibleIndex - 1);
                    }
                } else if (key == -2) {
                    this.selectedIndex++;
                    if (this.selectedIndex >= this.menuItems.size()) {
                        this.selectedIndex = 0;
                    }
                }
            } else if (this.page == 5) {
                if (key == -1) {
                    if (this.scrollOffset < 0) {
                        this.scrollOffset += 20;
                    }
                } else if (key == -2 && this.scrollOffset + this.contentY > GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight()) {
                    this.scrollOffset -= 20;
                }
            }
            GlobalState.fullRepaint = true;
        }
    }

    /**
     * Draws a grey box with a black border, then centres the heading at y + 8, the separator at y
     * + 18 and the message at y + 50. The clip is widened by 1 because the rectangle outline
     * covers width + 1 by height + 1 pixels. The clip is left narrowed on return.
     */
    private void drawDialog(Graphics graphics, String heading, String message, String unused, int x, int y, int width, int height, Font font) {
        graphics.setColor(10066329);
        graphics.setClip(x, y, width + 1, height + 1);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
        graphics.drawString(heading, x + (width - font.stringWidth(heading)) / 2, y + 8, Graphics.TOP | Graphics.LEFT);
        String separator = "--------------------";
        graphics.drawString(separator, x + (width - font.stringWidth(separator)) / 2, y + 18, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(message, x + (width - font.stringWidth(message)) / 2, y + 50, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A press both queues the key for one-shot handling and starts a hold. It also stops any
     * repeat left from an earlier key.
     */
    protected final void queueKey(int keyCode) {
        this.queuedKey = keyCode;
        this.heldKey = keyCode;
        this.holdTicks = 0;
        this.repeatKey = 0;
    }

    /**
     * A release before the long-press threshold marks a short press for one tick. Any repeating
     * key is saved in lastRepeatKey, and all hold state is cleared so repeating stops.
     */
    protected final void releaseKey() {
        if (this.holdTicks < GlobalState.longPressTicks) {
            this.releasedKey = this.heldKey;
        }
        this.lastRepeatKey = this.repeatKey;
        this.repeatKey = 0;
        this.holdTicks = 0;
        this.heldKey = 0;
    }

    /**
     * A request for the current page does nothing. Any other page clears the menu and the
     * selection; only page 1 refills the five names and restores savedIndex. firstVisibleIndex is
     * kept as it was.
     */
    private void setPage(int newPage) {
        if (newPage != this.page) {
            this.menuItems.removeAllElements();
            this.selectedIndex = 0;
            switch (newPage) {
                case 1: {
                    int index = 0;
                    while (index < AboutScreen.menuItemNames.length) {
                        this.menuItems.addElement(AboutScreen.menuItemNames[index]);
                        ++index;
                    }
                    this.selectedIndex = this.savedIndex;
                }
            }
            this.page = newPage;
            GlobalState.fullRepaint = true;
        }
    }

    private void resetInput() {
        this.holdTicks = 0;
        this.repeatKey = 0;
        this.releasedKey = 0;
        this.queuedKey = 0;
        this.heldKey = 0;
    }

    /**
     * Adds character widths and ends a line after the character that makes the width reach
     * maxWidth, after the last character, or after a '\r', which stays at the end of its line. A
     * line can therefore be one character wider than maxWidth. Empty text gives one empty line.
     * Example: characters 4 px wide with maxWidth 10 turn "abcdef" into "abc" and "def".
     */
    private static Vector wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        int lineStart = 0;
        int lineWidth = 0;
        if (text.length() == 0) {
            lines.addElement("");
            return lines;
        }
        for (int i = 0; i < text.length(); ++i) {
            lineWidth = lineWidth + font.charWidth(text.charAt(i));
            if (lineWidth >= maxWidth || i == text.length() - 1 || text.charAt(i) == '\r') {
                lines.addElement(text.substring(lineStart, i + 1));
                lineStart = i + 1;
                lineWidth = 0;
            }
        }
        return lines;
    }

    /**
     * Draws nothing for null or empty input. Otherwise it sets black, font 26 and a clip starting
     * at y, and leaves that clip in place. Only the first line gets the indent; later lines start
     * at x + 1.
     */
    private static void drawLines(Graphics graphics, Vector lines, int x, int y, int indent, int maxLines) {
        if (lines == null || lines.size() <= 0) {
            return;
        }
        graphics.setColor(0);
        graphics.setClip(0, y, GlobalState.displayWidth, GlobalState.displayHeight);
        graphics.setFont(SkinLoader.fonts[26]);
        // A one-line field that holds more lines shows the first line with its last two characters
        // replaced by "...".
        if (maxLines == 1 && lines.size() > 1) {
            String text = (String)lines.elementAt(0);
            graphics.drawString(String.valueOf(String.valueOf(new StringBuffer().append(text.substring(0, Math.max(0, text.length() - 2))).append("..."))), x + indent + 1, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString((String)lines.elementAt(0), x + indent + 1, y, Graphics.TOP | Graphics.LEFT);
            int lineY = y + graphics.getFont().getHeight();
            int index = 1;
            while (index < lines.size()) {
                // the last visible line is cut short with an ellipsis when more lines follow
                if (index == maxLines - 1 && lines.size() > maxLines) {
                    String text = (String)lines.elementAt(index);
                    graphics.drawString(String.valueOf(String.valueOf(new StringBuffer().append(text.substring(0, Math.max(0, text.length() - 2))).append("..."))), x + 1, lineY, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                graphics.drawString((String)lines.elementAt(index), x + 1, lineY, Graphics.TOP | Graphics.LEFT);
                lineY += graphics.getFont().getHeight();
                ++index;
            }
        }
    }

    /**
     * The first line starts at the indent width, so it has less room. When adding character i
     * pushes the width past maxWidth, or character i is '\n', the line ends before i and i starts
     * the next line. The last character always goes into the final line, which may overflow. Empty
     * text gives an empty Vector, so drawLines then draws nothing. Example: indent 20, maxWidth 40
     * and 8 px characters give widths 28, 36, 44, so the first line has two characters.
     */
    private static Vector wrapLinesAt(String text, int maxWidth, int indent, Font font) {
        Vector lines = new Vector();
        int lineWidth = indent;
        int lineStart = 0;
        int length = text.length();
        for (int i = 0; i < length; ++i) {
            lineWidth = lineWidth + font.charWidth(text.charAt(i));
            if (i == length - 1) {
                lines.addElement(text.substring(lineStart));
                continue;
            }
            if (lineWidth > maxWidth || text.charAt(i) == '\n') {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                lineWidth = font.charWidth(text.charAt(i));
            }
        }
        return lines;
    }

    /**
     * Static package-level accessors from here to the end expose private state to other classes.
     * The widgets and commands they return are null until key -5 builds them on page 3 or page 6.
     */
    static Command getOkCommand(AboutScreen aboutScreen) {
        return aboutScreen.okCommand;
    }

    static Command getNextCommand(AboutScreen aboutScreen) {
        return aboutScreen.nextCommand;
    }

    static TextBox getContentBox(AboutScreen aboutScreen) {
        return aboutScreen.contentBox;
    }

    static Form getPhoneForm(AboutScreen aboutScreen) {
        return aboutScreen.phoneForm;
    }

    static Command getExitCommand(AboutScreen aboutScreen) {
        return aboutScreen.exitCommand;
    }

    static Command getSendCommand(AboutScreen aboutScreen) {
        return aboutScreen.sendCommand;
    }

    static TextField getPhoneField(AboutScreen aboutScreen) {
        return aboutScreen.phoneField;
    }

    static Alert getResultAlert(AboutScreen aboutScreen) {
        return aboutScreen.resultAlert;
    }

    static Command getBackCommand(AboutScreen aboutScreen) {
        return aboutScreen.backCommand;
    }

    /**
     * Sets the static contact text, so every instance of this screen sees the change.
     */
    static void setContactAddress(String address) {
        contactAddress = address;
    }

    static void setContactText(AboutScreen aboutScreen, String text) {
        aboutScreen.contactText = text;
    }

    static HttpClient getFeedbackClient(AboutScreen aboutScreen) {
        return aboutScreen.feedbackClient;
    }

    /**
     * Returns the value 9 that marks the dialog state, so another class can pass it back to
     * setStatus.
     */
    static int getResultStatus(AboutScreen aboutScreen) {
        return aboutScreen.STATUS_RESULT;
    }

    /**
     * Requests no repaint itself; page 6 picks up the new status because it redraws on every
     * frame.
     */
    static void setStatus(AboutScreen aboutScreen, int newStatus) {
        aboutScreen.status = newStatus;
    }
}
