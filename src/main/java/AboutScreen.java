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
    private int state;
    private Vector feedbackLines = new Vector();
    private int scrollOffset = 0;
    private int contentX;
    private int contentY;
    private int contentHeight;
    private int viewportHeight;
    // status value while the result dialog is shown
    private int STATE_SENT = 9;
    String title;
    String description;
    private Form addressForm;
    private TextField phoneField;
    private TextBox contentBox;
    private Alert alert;
    private Command okCommand;
    private Command nextCommand;
    private Command backCommand;
    private Command sendCommand;
    private Command exitCommand;
    private HttpClient sender;
    private static Image[] pageImages;
    private static ImageFrame[] frameImages;
    Timer timer;
    private int status;
    public boolean sent;
    private static final String[] pageImageNames = {"helpTop_0", "helpTop_1", "helpTop_2", "helpTop_l", "helpTop_r", "helpTop_off", "helpTop_on", "help_0", "pushIcon", "updateIcon", "helpTop_3", "helpTop_4"};
    private static final String[] frameImageNames = {"mainTitle_bg", "mainTitle_hp", "mainListBg_sc", "TopBg"};
    private MusicLibrary host;
    private int screenWidth;
    private int screenHeight;
    private int page;
    private static String[] menuItemNames = {"\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a", "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f", "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041e\u0431\u0440\u0430\u0442\u043d\u0430\u044f \u0441\u0432\u044f\u0437\u044c"};
    private int selectedIndex;
    private int savedIndex;
    private Vector menuItems = new Vector();
    private int firstVisibleIndex;
    private int pendingKey;
    private int keyEvent;
    private int skipFrames;
    private int lastKey;
    private int previousKey;
    private int keyHoldTicks;
    private int contactMode;
    private boolean needsInput;
    private static String contactAddress = "";
    private String contactText = "";
    private String dialogText = "";

    public AboutScreen(MusicLibrary mainCanvas) {
        host = mainCanvas;
        screenWidth = GlobalState.displayWidth;
        screenHeight = GlobalState.displayHeight;
    }

    public final void open(int n) {
        state = n;
        SkinLoader.defaultBackground = null;
        SkinLoader.customBackground = null;
        GlobalState.singerImageLoader.reset(false);
        int n2;
        pageImages = new Image[n2 = AboutScreen.pageImageNames.length];
        for (int i = 0; i < n2; ++i) {
            AboutScreen.pageImages[i] = ImageUtils.loadImage(String.valueOf(new StringBuffer().append(GlobalState.skinDir).append("/").append(AboutScreen.pageImageNames[i])));
        }
        int n3;
        frameImages = new ImageFrame[n3 = AboutScreen.frameImageNames.length];
        for (int i = 0; i < n3; ++i) {
            AboutScreen.frameImages[i] = ImageUtils.loadPixels(String.valueOf(new StringBuffer().append(GlobalState.skinDir).append("/").append(AboutScreen.frameImageNames[i])));
        }
        if (GlobalState.colorScheme != 7) {
            float hue = ImageUtils.hueAdjustments[GlobalState.colorScheme][0];
            float saturation = ImageUtils.hueAdjustments[GlobalState.colorScheme][2] / 3.0F;
            float value = ImageUtils.hueAdjustments[GlobalState.colorScheme][1];
            for (int i = 0; i < AboutScreen.frameImages.length; ++i) {
                AboutScreen.frameImages[i].setPixels(ImageUtils.shiftHue(AboutScreen.frameImages[i].getPixels(), hue, saturation, value), AboutScreen.frameImages[i].getWidth(), AboutScreen.frameImages[i].getHeight());
            }
        }
        GlobalState.frameDirty = true;
        this.setPage(1);
        if (this.feedbackLines.isEmpty()) {
            String[] stringArray = SkinLoader.readDelimitedLines("lang/help.txt", '\r');
            for (int i = 0; i < stringArray.length; ++i) {
                this.feedbackLines.addElement(AboutScreen.wrapText(stringArray[i], SkinLoader.fonts[26], GlobalState.displayWidth - 30));
            }
        }
        if (!this.feedbackLines.isEmpty()) {
            this.contentHeight = 0;
            for (int i = 0; i < this.feedbackLines.size(); ++i) {
                Vector vector = (Vector)this.feedbackLines.elementAt(i);
                for (int j = 0; j < vector.size(); ++j) {
                    this.contentHeight += SkinLoader.fonts[26].getHeight();
                }
            }
        }
        this.viewportHeight = GlobalState.displayHeight - AboutScreen.frameImages[3].getHeight() - SkinLoader.bottombarBg.getHeight();
        this.resetInput();
    }

    private void release() {
        this.resetInput();
        GlobalState.popupMenu.setEnabled(false);
        int n = AboutScreen.pageImageNames.length;
        for (int i = 0; i < n; ++i) {
            AboutScreen.pageImages[i] = null;
        }
        AboutScreen.pageImages = null;
        if (GlobalState.backgroundMode == 0) {
            GlobalState.singerImageLoader.loadImage(this.host.getCurrentSong());
            if (!GlobalState.singerImageLoader.isLoaded()) {
                SkinLoader.loadBackground(false);
            }
        } else {
            SkinLoader.loadBackground(true);
        }
    }

    public final void paintBackground(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (GlobalState.fullRepaint) {
            GlobalState.fullRepaint = false;
            int n = this.screenWidth;
            int n2 = 0;
            Graphics graphics2 = graphics;
            AboutScreen about = this;
            Font font = SkinLoader.fonts[26];
            graphics2.setFont(font);
            if (about.page == 1) {
                CommonUtils.drawImage(AboutScreen.frameImages[0], 0, 0, graphics2);
            } else if (AboutScreen.frameImages[3] != null) {
                CommonUtils.drawImage(AboutScreen.frameImages[3], 0, 0, graphics2);
            }
            Graphics graphics3;
            Image image;
            int n7;
            int n8;
            switch (about.page) {
                case 1: {
                    if (AboutScreen.frameImages[1] == null) break;
                    CommonUtils.drawImage(AboutScreen.frameImages[1], 0 + (about.screenWidth - AboutScreen.frameImages[1].getWidth()) / 2, 3, graphics2);
                    break;
                }
                case 2: {
                    if (AboutScreen.pageImages[0] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[0], about.screenWidth >> 1, 3, 17);
                    }
                    if (AboutScreen.pageImages[4] == null) break;
                    graphics3 = graphics2;
                    image = AboutScreen.pageImages[4];
                    n7 = about.screenWidth - AboutScreen.pageImages[4].getWidth() - (about.screenWidth < 200 ? 5 : 20);
                    n8 = 10;
                    graphics3.drawImage(image, n7, n8, 20);
                    break;
                }
                case 3: {
                    if (AboutScreen.pageImages[1] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[1], about.screenWidth >> 1, 3, 17);
                    }
                    if (AboutScreen.pageImages[3] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[3], about.screenWidth < 200 ? 5 : 20, 10, 20);
                    }
                    if (AboutScreen.pageImages[4] == null) break;
                    graphics3 = graphics2;
                    image = AboutScreen.pageImages[4];
                    n7 = about.screenWidth - AboutScreen.pageImages[4].getWidth() - (about.screenWidth < 200 ? 5 : 20);
                    n8 = 10;
                    graphics3.drawImage(image, n7, n8, 20);
                    break;
                }
                case 4: {
                    if (AboutScreen.pageImages[2] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[2], about.screenWidth >> 1, 3, 17);
                    }
                    if (AboutScreen.pageImages[3] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[3], about.screenWidth < 200 ? 5 : 20, 10, 20);
                    }
                    if (AboutScreen.pageImages[4] == null) break;
                    graphics3 = graphics2;
                    image = AboutScreen.pageImages[4];
                    n7 = about.screenWidth - AboutScreen.pageImages[4].getWidth() - (about.screenWidth < 200 ? 5 : 20);
                    n8 = 10;
                    graphics3.drawImage(image, n7, n8, 20);
                    break;
                }
                case 5: {
                    if (AboutScreen.pageImages[10] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[10], about.screenWidth >> 1, 3, 17);
                    }
                    if (AboutScreen.pageImages[3] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[3], about.screenWidth < 200 ? 5 : 20, 10, 20);
                    }
                    if (AboutScreen.pageImages[4] == null) break;
                    graphics3 = graphics2;
                    image = AboutScreen.pageImages[4];
                    n7 = about.screenWidth - AboutScreen.pageImages[4].getWidth() - (about.screenWidth < 200 ? 5 : 20);
                    n8 = 10;
                    graphics3.drawImage(image, n7, n8, 20);
                    break;
                }
                case 6: {
                    if (AboutScreen.pageImages[11] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[11], about.screenWidth >> 1, 3, 17);
                    }
                    if (AboutScreen.pageImages[3] == null) break;
                    graphics3 = graphics2;
                    image = AboutScreen.pageImages[3];
                    n7 = about.screenWidth < 200 ? 5 : 20;
                    n8 = 10;
                    graphics3.drawImage(image, n7, n8, 20);
                }
            }
            int n11 = 60;
            if (about.page != 1) {
                int n9;
                int n10;
                n2 = 35;
                n10 = 35;
                n9 = 90;
                if (about.screenWidth < 200) {
                    n2 = 20;
                    n10 = 25;
                    n9 = 40;
                }
                // page indicator dots, the current page drawn highlighted
                if (AboutScreen.pageImages[6] != null && AboutScreen.pageImages[5] != null) {
                    int n13 = 0;
                    while (n13 < 5) {
                        if (n13 == about.page - 2) {
                            graphics2.drawImage(AboutScreen.pageImages[6], n2, n10, 20);
                        } else {
                            graphics2.drawImage(AboutScreen.pageImages[5], n2, n10, 20);
                        }
                        n2 = about.screenWidth < 200 ? (n2 += 22) : (n2 += 35);
                        ++n13;
                    }
                }
                n11 = n9;
            }
            graphics2.setFont(SkinLoader.fonts[26]);
            switch (about.page) {
                case 1: {
                    int n14 = n11;
                    for (int n10 = about.firstVisibleIndex; n10 < about.menuItems.size(); ++n10) {
                        int n9 = n2 + (n - AboutScreen.frameImages[2].getWidth()) / 2;
                        if (about.selectedIndex == n10) {
                            CommonUtils.drawImage(AboutScreen.frameImages[2], n9, n14, graphics2);
                            graphics2.setColor(16777215);
                        } else {
                            graphics2.setColor(0);
                        }
                        graphics2.drawString(AboutScreen.menuItemNames[n10], n2 + (about.screenWidth - n2) / 2, n14 + (AboutScreen.frameImages[2].getHeight() - font.getHeight()) / 2, 17);
                        n14 += AboutScreen.frameImages[2].getHeight();
                    }
                    break;
                }
                case 2: {
                    if (AboutScreen.pageImages[7] == null) break;
                    graphics2.drawImage(AboutScreen.pageImages[7], about.screenWidth >> 1, about.screenWidth < 200 ? 50 : 60, 17);
                    break;
                }
                case 3: {
                    int n10 = 0;
                    for (int i = 0; i < GlobalState.aboutLines.length; ++i) {
                        int n15 = SkinLoader.fonts[26].stringWidth(GlobalState.aboutLines[i]);
                        if (n15 <= n10) continue;
                        n10 = n15;
                    }
                    int n16 = about.screenWidth - n10 >> 1;
                    int i = 0;
                    while (true) {
                        if (i >= GlobalState.aboutLines.length) break;
                        // label up to the full-width colon in black, value after it in blue
                        int n17 = GlobalState.aboutLines[i].indexOf(65306);
                        String string = GlobalState.aboutLines[i].substring(0, n17 + 1);
                        graphics2.setColor(0);
                        graphics2.drawString(string, n16, n11, 20);
                        String string2 = GlobalState.aboutLines[i].substring(n17 + 1);
                        graphics2.setColor(255);
                        graphics2.drawString(string2, n16 + SkinLoader.fonts[26].stringWidth(string), n11, 20);
                        n11 += 20;
                        ++i;
                    }
                    if (AboutScreen.pageImages[8] != null) {
                        graphics2.drawImage(AboutScreen.pageImages[8], about.screenWidth >> 1, about.screenHeight - about.screenHeight / 3, 17);
                    }
                    break;
                }
                case 4: {
                    String string = "\u0422\u0435\u043a\u0443\u0449\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f \uff1a2.5";
                    int n10 = about.screenWidth - SkinLoader.fonts[26].stringWidth(string) >> 1;
                    int n17 = string.indexOf(65306);
                    String label = string.substring(0, n17 + 1);
                    graphics2.setColor(0);
                    graphics2.drawString(label, n10, n11, 20);
                    String string3 = string.substring(n17 + 1);
                    graphics2.setColor(16711680);
                    graphics2.drawString(string3, n10 + SkinLoader.fonts[26].stringWidth(label), n11, 20);
                    if (AboutScreen.pageImages[9] == null) break;
                    graphics2.drawImage(AboutScreen.pageImages[9], about.screenWidth >> 1, about.screenHeight - about.screenHeight / 3, 17);
                    break;
                }
                case 5: {
                    if (about.feedbackLines != null) {
                        graphics2.setColor(0);
                        about.contentX = 0;
                        about.contentY = 50;
                        int[] nArray = new int[4];
                        nArray[0] = graphics2.getClipX();
                        nArray[1] = graphics2.getClipY();
                        nArray[2] = graphics2.getClipWidth();
                        nArray[3] = graphics2.getClipHeight();
                        int[] nArray2 = nArray;
                        graphics2.setClip(0, about.contentY, GlobalState.displayWidth, GlobalState.displayHeight - 80);
                        graphics2.setFont(SkinLoader.fonts[26]);
                        int n18 = 0;
                        while (n18 < about.feedbackLines.size()) {
                            Vector vector = (Vector)about.feedbackLines.elementAt(n18);
                            for (int i = 0; i < vector.size(); ++i) {
                                if (about.contentY + about.scrollOffset >= 0) {
                                    graphics2.drawString(vector.elementAt(i).toString(), 0, about.contentY + about.scrollOffset, 20);
                                }
                                if (about.contentY + about.scrollOffset > GlobalState.displayHeight) break;
                                about.contentY += graphics2.getFont().getHeight();
                            }
                            ++n18;
                        }
                        graphics2.setFont(font);
                        graphics2.setClip(nArray2[0], nArray2[1], nArray2[2], nArray2[3]);
                    }
                    // scrollbar track and thumb
                    graphics2.setColor(214, 214, 214);
                    graphics2.fillRect(GlobalState.displayWidth - 10, AboutScreen.frameImages[3].getHeight(), 10, GlobalState.displayHeight - AboutScreen.frameImages[3].getHeight() - SkinLoader.bottombarBg.getHeight());
                    graphics2.setColor(200, 200, 200);
                    graphics2.drawLine(GlobalState.displayWidth - 10, AboutScreen.frameImages[3].getHeight(), GlobalState.displayWidth - 10, GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());
                    graphics2.drawLine(GlobalState.displayWidth - 1, AboutScreen.frameImages[3].getHeight(), GlobalState.displayWidth - 1, GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight());
                    graphics2.setColor(112, 119, 131);
                    int n15 = about.contentHeight > about.viewportHeight ? about.viewportHeight * about.viewportHeight / about.contentHeight : about.viewportHeight;
                    int n19 = about.contentHeight > about.viewportHeight ? Math.abs(about.scrollOffset) * (about.viewportHeight - n15) / (about.contentHeight - about.viewportHeight) : 0;
                    graphics2.fillRect(GlobalState.displayWidth - 8, n19 + AboutScreen.frameImages[3].getHeight(), 7, n15);
                    break;
                }
                case 6: {
                    graphics2.setColor(0);
                    GlobalState.fullRepaint = true;
                    graphics2.drawString("\u0412\u0430\u0448\u0430 \u043a\u043e\u043d\u0442\u0430\u043a\u0442. \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f:", SkinLoader.feedbackValues[3], SkinLoader.feedbackValues[4], 20);
                    graphics2.drawString("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435:", SkinLoader.feedbackValues[5], SkinLoader.feedbackValues[6], 20);
                    graphics2.setColor(10066329);
                    if (about.contactMode == 0) {
                        graphics2.fillRect(SkinLoader.feedbackValues[7], SkinLoader.feedbackValues[8], SkinLoader.feedbackValues[9], SkinLoader.feedbackValues[10]);
                        about.dialogText = "\u0412\u0430\u0448 \u0430\u0434\u0440\u0435\u0441\u0441";
                    } else {
                        graphics2.fillRect(SkinLoader.feedbackValues[11], SkinLoader.feedbackValues[12], SkinLoader.feedbackValues[13], SkinLoader.feedbackValues[14]);
                        about.dialogText = "\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u043f\u043e\u043b\u0435 \u0441\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435";
                    }
                    graphics2.fillRect(SkinLoader.feedbackValues[15], SkinLoader.feedbackValues[16], SkinLoader.feedbackValues[17], SkinLoader.feedbackValues[18]);
                    graphics2.setColor(0);
                    graphics2.drawRect(SkinLoader.feedbackValues[7], SkinLoader.feedbackValues[8], SkinLoader.feedbackValues[9], SkinLoader.feedbackValues[10]);
                    graphics2.drawRect(SkinLoader.feedbackValues[11], SkinLoader.feedbackValues[12], SkinLoader.feedbackValues[13], SkinLoader.feedbackValues[14]);
                    graphics2.drawRect(SkinLoader.feedbackValues[15], SkinLoader.feedbackValues[16], SkinLoader.feedbackValues[17], SkinLoader.feedbackValues[18]);
                    AboutScreen.drawLines(graphics2, AboutScreen.wrapLinesAt(about.dialogText, SkinLoader.feedbackValues[17], 20, font), SkinLoader.feedbackValues[15], SkinLoader.feedbackValues[16] + 3, 20, 2);
                    AboutScreen.drawLines(graphics2, AboutScreen.wrapLinesAt(AboutScreen.contactAddress, SkinLoader.feedbackValues[9], 0, font), SkinLoader.feedbackValues[7], SkinLoader.feedbackValues[8] + 3, 0, 1);
                    AboutScreen.drawLines(graphics2, AboutScreen.wrapLinesAt(about.contactText, SkinLoader.feedbackValues[13], 0, font), SkinLoader.feedbackValues[11], SkinLoader.feedbackValues[12] + 3, 0, 6);
                    if (about.status == -1) {
                        about.drawDialog(graphics2, "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435...", null, SkinLoader.feedbackValues[19], SkinLoader.feedbackValues[20], SkinLoader.feedbackValues[21], SkinLoader.feedbackValues[22], font);
                    }
                    if (about.status != about.STATE_SENT) break;
                    if (about.needsInput) {
                        about.drawDialog(graphics2, "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041d\u0430\u043f\u0438\u0448\u0438\u0442\u0435", null, SkinLoader.feedbackValues[19], SkinLoader.feedbackValues[20], SkinLoader.feedbackValues[21], SkinLoader.feedbackValues[22], font);
                        break;
                    }
                    if (about.sent) {
                        about.drawDialog(graphics2, "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!", null, SkinLoader.feedbackValues[19], SkinLoader.feedbackValues[20], SkinLoader.feedbackValues[21], SkinLoader.feedbackValues[22], font);
                        break;
                    }
                    about.drawDialog(graphics2, "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041d\u0435\u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!", null, SkinLoader.feedbackValues[19], SkinLoader.feedbackValues[20], SkinLoader.feedbackValues[21], SkinLoader.feedbackValues[22], font);
                }
            }
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.status == -1) {
            graphics.drawImage(SkinLoader.toolbarIcons[2], this.screenWidth - SkinLoader.toolbarIcons[2].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
        } else {
            graphics.drawImage(SkinLoader.toolbarIcons[3], this.screenWidth - SkinLoader.toolbarIcons[3].getWidth() - SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
            if (this.status == this.STATE_SENT) {
                graphics.drawImage(SkinLoader.toolbarIcons[4], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
            } else if (this.page == 6) {
                graphics.drawImage(SkinLoader.toolbarIcons[12], SkinLoader.bottombarMenuIconValues[0], SkinLoader.bottombarMenuIconValues[1], 20);
            }
        }
    }

    public final void update() {
        if (this.previousKey != 0) {
            this.previousKey = 0;
        }
        if (this.keyEvent != 0) {
            int value = this.keyEvent;
            // keys handled here leave the block without the repaint request at its end
            handled: {
                if (this.page != 1) {
                    if (value == -3) {
                        this.setPage(Math.max(2, this.page - 1));
                        break handled;
                    }
                    if (value == -4) {
                        this.setPage(Math.min(6, this.page + 1));
                        break handled;
                    }
                    if (value == -5) {
                        switch (this.page) {
                            case 3: {
                                this.nextCommand = new Command("\u0414\u0430\u043b\u0435\u0435", 1, 0);
                                this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", 2, 0);
                                this.sendCommand = new Command("\u041e\u0442\u043f\u0440.", 4, 0);
                                this.exitCommand = new Command("\u0412\u044b\u0445\u043e\u0434", 7, 0);
                                this.okCommand = new Command("\u0414\u0430", 4, 0);
                                this.alert = new Alert(null);
                                this.alert.addCommand(this.okCommand);
                                this.alert.setCommandListener(new FullScreenCommandListener(this));
                                this.contentBox = new TextBox("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435:", "\u624b\u673a\u64ad\u653e\u56682.5final\u7248\u53d1\u5e03\u5566,\u6709\u7a7a\u8bd5\u8bd5http://3g.player.example/down", 100, 0);
                                this.contentBox.addCommand(this.nextCommand);
                                this.contentBox.addCommand(this.exitCommand);
                                this.contentBox.setCommandListener(new InputCommandListener(this));
                                this.phoneField = new TextField("\u0412\u0430\u0448 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b:", null, 15, 3);
                                this.addressForm = new Form("\u0410\u0434\u0440\u0435\u0441\u0441");
                                this.addressForm.addCommand(this.sendCommand);
                                this.addressForm.addCommand(this.backCommand);
                                this.addressForm.setCommandListener(new SearchCommandListener(this));
                                this.addressForm.append(this.phoneField);
                                KuGouPlayer.display.setCurrent(this.contentBox);
                                break;
                            }
                            case 4: {
                                if (GlobalState.updateCheckRunning) break;
                                ApiUrls.startUpdateTask(24000, true);
                                break;
                            }
                            case 6: {
                                if (this.status == this.STATE_SENT) break;
                                if (this.status == -1) break;
                                int n = this.contactMode == 0 ? 100 : 300;
                                int n2 = this.contactMode;
                                this.sendCommand = new Command("\u0414\u0430", 1, 0);
                                this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", 2, 0);
                                if (n2 == 0) {
                                    this.contentBox = new TextBox("\u0412\u0430\u0448\u0430 \u043a\u043e\u043d\u0442\u0430\u043a\u0442. \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f:", AboutScreen.contactAddress, n, 0);
                                } else {
                                    this.contentBox = new TextBox("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435:", this.contactText, n, 0);
                                }
                                this.contentBox.addCommand(this.sendCommand);
                                this.contentBox.addCommand(this.backCommand);
                                this.contentBox.setCommandListener(new IndexedCommandListener(this, n2));
                                KuGouPlayer.display.setCurrent(this.contentBox);
                                break;
                            }
                        }
                    } else if (value == -1) {
                        if (this.page == 5) {
                            if (this.scrollOffset < 0) {
                                this.scrollOffset += 20;
                            }
                        } else if (this.page == 6 && this.status != this.STATE_SENT && this.status != -1) {
                            this.contactMode = 0;
                        }
                    } else if (value == -2) {
                        if (this.page == 5) {
                            if (this.scrollOffset + this.contentY > GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight()) {
                                this.scrollOffset -= 20;
                            }
                        } else if (this.page == 6 && this.status != this.STATE_SENT && this.status != -1) {
                            this.contactMode = 1;
                        }
                    }
                } else if (value == -1) {
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItems.size() - 1;
                    }
                    if (this.selectedIndex <= this.firstVisibleIndex) {
                        this.firstVisibleIndex = Math.max(0, this.firstVisibleIndex - 1);
                    }
                } else if (value == -2) {
                    this.selectedIndex++;
                    if (this.selectedIndex >= this.menuItems.size()) {
                        this.selectedIndex = 0;
                    }
                } else if (value == -5) {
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
                if (value == -5 && this.status == this.STATE_SENT) {
                    this.needsInput = false;
                    this.status = -2;
                }
                if (value == -6) {
                    if (this.status == this.STATE_SENT) {
                        this.needsInput = false;
                        this.status = -2;
                        break handled;
                    }
                    if (this.page == 6 && this.status != -1) {
                        if (this.contactText.trim().length() <= 0) {
                            this.status = this.STATE_SENT;
                            this.needsInput = true;
                            break handled;
                        }
                        this.status = -1;
                        String string = AboutScreen.contactAddress;
                        String string2 = this.contactText;
                        if (this.sender == null) {
                            this.sender = new HttpClient();
                        }
                        new Thread(new FeedbackSubmitTask(this, string, string2)).start();
                    }
                }
                if (value == -7) {
                    if (this.status == -1) {
                        if (this.timer != null) {
                            this.timer.cancel();
                            this.timer = null;
                        }
                        if (this.sender != null) {
                            this.sender.close3();
                            this.sender = null;
                        }
                        this.status = -2;
                        GlobalState.fullRepaint = true;
                    } else if (this.status == this.STATE_SENT) {
                        this.needsInput = false;
                        this.status = -2;
                    } else {
                        if (this.page == 1) {
                            this.release();
                            KuGouPlayer.mainCanvas.setScreen(this.state);
                        } else {
                            this.savedIndex = this.page - 2;
                            this.setPage(1);
                        }
                        GlobalState.fullRepaint = true;
                    }
                } else {
                    GlobalState.fullRepaint = true;
                }
            }
            this.keyEvent = 0;
        }
        if (this.pendingKey != 0) {
            // a key held long enough starts repeating
            if (this.keyHoldTicks++ > GlobalState.longPressTicks) {
                this.lastKey = this.pendingKey;
                this.pendingKey = 0;
            }
        } else if (this.skipFrames != 0) {
            this.skipFrames = 0;
        } else if (this.lastKey != 0) {
            int value = this.lastKey;
            if (this.page == 1) {
                if (value == -1) {
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItems.size() - 1;
                    }
                    if (this.selectedIndex <= this.firstVisibleIndex) {
                        this.firstVisibleIndex = Math.max(0, this.firstVisibleIndex - 1);
                    }
                } else if (value == -2) {
                    this.selectedIndex++;
                    if (this.selectedIndex >= this.menuItems.size()) {
                        this.selectedIndex = 0;
                    }
                }
            } else if (this.page == 5) {
                if (value == -1) {
                    if (this.scrollOffset < 0) {
                        this.scrollOffset += 20;
                    }
                } else if (value == -2 && this.scrollOffset + this.contentY > GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight()) {
                    this.scrollOffset -= 20;
                }
            }
            GlobalState.fullRepaint = true;
        }
    }

    private void drawDialog(Graphics graphics, String string, String string2, String string3, int n, int n2, int n3, int n4, Font font) {
        graphics.setColor(10066329);
        graphics.setClip(n, n2, n3 + 1, n4 + 1);
        graphics.fillRect(n, n2, n3, n4);
        graphics.setColor(0);
        graphics.drawRect(n, n2, n3, n4);
        graphics.drawString(string, n + (n3 - font.stringWidth(string)) / 2, n2 + 8, 20);
        String string4 = "--------------------";
        graphics.drawString(string4, n + (n3 - font.stringWidth(string4)) / 2, n2 + 18, 20);
        graphics.drawString(string2, n + (n3 - font.stringWidth(string2)) / 2, n2 + 50, 20);
    }

    protected final void queueKey(int n) {
        this.keyEvent = n;
        this.pendingKey = n;
        this.keyHoldTicks = 0;
        this.lastKey = 0;
    }

    protected final void flushKey() {
        if (this.keyHoldTicks < GlobalState.longPressTicks) {
            this.skipFrames = this.pendingKey;
        }
        this.previousKey = this.lastKey;
        this.lastKey = 0;
        this.keyHoldTicks = 0;
        this.pendingKey = 0;
    }

    private void setPage(int n) {
        if (n != this.page) {
            this.menuItems.removeAllElements();
            this.selectedIndex = 0;
            switch (n) {
                case 1: {
                    int n2 = 0;
                    while (n2 < AboutScreen.menuItemNames.length) {
                        this.menuItems.addElement(AboutScreen.menuItemNames[n2]);
                        ++n2;
                    }
                    this.selectedIndex = this.savedIndex;
                }
            }
            this.page = n;
            GlobalState.fullRepaint = true;
        }
    }

    private void resetInput() {
        this.keyHoldTicks = 0;
        this.lastKey = 0;
        this.skipFrames = 0;
        this.keyEvent = 0;
        this.pendingKey = 0;
    }

    private static Vector wrapText(String string, Font font, int n) {
        Vector vector = new Vector();
        int n2 = 0;
        int n3 = 0;
        if (string.length() == 0) {
            vector.addElement("");
            return vector;
        }
        for (int i = 0; i < string.length(); ++i) {
            n3 = n3 + font.charWidth(string.charAt(i));
            if (n3 >= n || i == string.length() - 1 || string.charAt(i) == '\r') {
                vector.addElement(string.substring(n2, i + 1));
                n2 = i + 1;
                n3 = 0;
            }
        }
        return vector;
    }

    private static void drawLines(Graphics graphics, Vector vector, int n, int n2, int n3, int n4) {
        if (vector == null || vector.size() <= 0) {
            return;
        }
        graphics.setColor(0);
        graphics.setClip(0, n2, GlobalState.displayWidth, GlobalState.displayHeight);
        graphics.setFont(SkinLoader.fonts[26]);
        if (n4 == 1 && vector.size() > 1) {
            String string = (String)vector.elementAt(0);
            graphics.drawString(String.valueOf(String.valueOf(new StringBuffer().append(string.substring(0, Math.max(0, string.length() - 2))).append("..."))), n + n3 + 1, n2, 20);
        } else {
            graphics.drawString((String)vector.elementAt(0), n + n3 + 1, n2, 20);
            int n5 = n2 + graphics.getFont().getHeight();
            int n6 = 1;
            while (n6 < vector.size()) {
                // the last visible line is cut short with an ellipsis when more lines follow
                if (n6 == n4 - 1 && vector.size() > n4) {
                    String string = (String)vector.elementAt(n6);
                    graphics.drawString(String.valueOf(String.valueOf(new StringBuffer().append(string.substring(0, Math.max(0, string.length() - 2))).append("..."))), n + 1, n5, 20);
                    return;
                }
                graphics.drawString((String)vector.elementAt(n6), n + 1, n5, 20);
                n5 += graphics.getFont().getHeight();
                ++n6;
            }
        }
    }

    private static Vector wrapLinesAt(String string, int n, int n2, Font font) {
        Vector vector = new Vector();
        int n3 = n2;
        int n4 = 0;
        int n5 = string.length();
        for (int i = 0; i < n5; ++i) {
            n3 = n3 + font.charWidth(string.charAt(i));
            if (i == n5 - 1) {
                vector.addElement(string.substring(n4));
                continue;
            }
            if (n3 > n || string.charAt(i) == '\n') {
                vector.addElement(string.substring(n4, i));
                n4 = i;
                n3 = font.charWidth(string.charAt(i));
            }
        }
        return vector;
    }

    static Command getOkCommand(AboutScreen aboutScreen) {
        return aboutScreen.okCommand;
    }

    static Command getNextCommand(AboutScreen aboutScreen) {
        return aboutScreen.nextCommand;
    }

    static TextBox getContentBox(AboutScreen aboutScreen) {
        return aboutScreen.contentBox;
    }

    static Form getAddressForm(AboutScreen aboutScreen) {
        return aboutScreen.addressForm;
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

    static Alert getAlert(AboutScreen aboutScreen) {
        return aboutScreen.alert;
    }

    static Command getBackCommand(AboutScreen aboutScreen) {
        return aboutScreen.backCommand;
    }

    static void setContactAddress(String string) {
        contactAddress = string;
    }

    static void setContactText(AboutScreen aboutScreen, String string) {
        aboutScreen.contactText = string;
    }

    static HttpClient getSender(AboutScreen aboutScreen) {
        return aboutScreen.sender;
    }

    static int getSentState(AboutScreen aboutScreen) {
        return aboutScreen.STATE_SENT;
    }

    static void setStatus(AboutScreen aboutScreen, int n) {
        aboutScreen.status = n;
    }
}
