import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class LyricsPanel {
    private int screenWidth;
    private int screenHeight;

    public String songName;
    public String artistName;
    private int playbackSeconds;
    private int durationSeconds;
    private int fontIndex = 26;

    public boolean active;
    public boolean downloading;
    public boolean showDialog;
    private TextField nameField;
    private TextField artistField;
    private static Command confirmCommand = new Command("Акт.", Command.OK, 0);
    private static Command backCommand = new Command("Возв.", Command.BACK, 0);

    private int requestState;
    private int resultState;
    private int dialogStep;
    private int orderType;
    private ScrollablePanel dialog;
    private TextBox inputBox;
    private boolean orderPending;

    private int animFrame;

    private OrderResponseParser orderParser = new OrderResponseParser();
    private ScreenBase songInfo;
    private HttpClient downloader;
    private String url = "http://";
    private ResponseParser responseParser;
    private OrderInfo orderResult;

    private Thread worker;
    private Timer timeoutTimer;
    private FileUtil fileManager;

    public LyricsPanel() {
        screenWidth = GlobalState.displayWidth;
        screenHeight = GlobalState.displayHeight;
        fileManager = new FileUtil();
    }

    public final void loadFromSong(MediaFile song, MusicLibrary library) {
        if (song == null) return;

        String[] nameAndArtist = DownloadMenu.getTitleAndArtist(song, true);
        songName = nameAndArtist[0];
        artistName = nameAndArtist[1];
        playbackSeconds = 0;
        durationSeconds = 0;

        if (song.equals(library.getCurrentSong())) {
            playbackSeconds = (int) CommonUtils.microsToSeconds(library.getMediaTime());
            durationSeconds = (int) CommonUtils.microsToSeconds(library.getCachedDuration());
        }

        resultState = -2;
        showDialog = false;
        active = true;
    }

    public final void setSongText(String songText) {
        if (songText == null) return;

        int separatorIndex;
        if ((separatorIndex = songText.indexOf('-')) == -1) {
            separatorIndex = songText.indexOf('－');
        }
        if (separatorIndex == -1) {
            separatorIndex = songText.indexOf(' ');
        }

        if (separatorIndex != -1) {
            songName = songText.substring(separatorIndex + 1).trim();
            artistName = songText.substring(0, separatorIndex).trim();
        } else {
            songName = songText;
            artistName = "";
        }

        if (songName == null) songName = "";
        if (artistName == null) artistName = "";

        playbackSeconds = 0;
        durationSeconds = 0;
        resultState = -2;
        showDialog = false;
        active = true;
    }

    public final void hide() {
        active = false;
        GlobalState.fullRepaint = true;
    }

    public final void paint(Graphics g, int left, int top, int width, int height) {
        if (resultState == -2) {
            if (showDialog) {
                dialog.paint(g, SkinLoader.messageBoxValues[3],
                        SkinLoader.messageBoxValues[4], SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
            } else if (!downloading && active) {
                g.setColor(16777215);
                g.fillRect(0, top, width, 60);
                g.setColor(13421772);
                g.drawRect(0, top, width, 60);

                int textWidth = width - 20;
                int yPosition = top + 5;

                g.setFont(SkinLoader.fonts[fontIndex]);
                g.setColor(0);
                g.drawString("Название песни:", 10, yPosition, Graphics.TOP | Graphics.LEFT);

                g.setColor(13421772);
                int boxX = (width - textWidth) / 2;
                yPosition += 20;
                g.fillRect(boxX, yPosition, textWidth, 20);
                g.setClip(boxX, yPosition, textWidth, 20);
                boxX += 2;

                g.setColor(0);
                g.drawString(songName, boxX, yPosition + 20, Graphics.BOTTOM | Graphics.LEFT);

                int strWidth = SkinLoader.fonts[fontIndex].stringWidth(songName);
                g.drawLine(boxX + strWidth, yPosition + 3, boxX + strWidth, yPosition + 20 - 3);
            }
        }

        int x = SkinLoader.searchBoxValues[3];
        int y = SkinLoader.searchBoxValues[4];

        g.setFont(SkinLoader.fonts[SkinLoader.messageBoxValues[0]]);

        int titleY = y + ((screenWidth < 200) ? (24 - SkinLoader.fontHeights[SkinLoader.messageBoxValues[0]]) / 2 + SkinLoader.fontHeights[SkinLoader.messageBoxValues[0]] : (30 - SkinLoader.fontHeights[SkinLoader.messageBoxValues[0]]) / 2 + SkinLoader.fontHeights[SkinLoader.messageBoxValues[0]]);

        if (requestState != -1 && resultState != -1) {
            if (resultState == -3) {
                animFrame = 0;
                g.setClip(x, y, SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
                CommonUtils.drawImage(SkinLoader.dialogBg, x, y, g);

                g.setColor(16777215);
                g.drawString("Информация", screenWidth / 2, titleY, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("Неудача!", screenWidth / 2, screenHeight / 2
                        + SkinLoader.fontHeights[SkinLoader.messageBoxValues[0]], Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }
            animFrame = 0;
            return;
        }

        String statusMessage = "";
        if (resultState == -1) {
            statusMessage = "Сведения о  рингтоне";
        } else if (requestState == -1) {
            statusMessage = "请求处理中";
        }

        g.setClip(x, y, SkinLoader.dialogBg.getWidth(), SkinLoader.dialogBg.getHeight());
        CommonUtils.drawImage(SkinLoader.dialogBg, x, y, g);

        g.setColor(16777215);
        g.drawString("Информация", SkinLoader.searchBoxValues[5], SkinLoader.searchBoxValues[6], Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(statusMessage, screenWidth / 2, y + SkinLoader.dialogBg.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

        int iconX = 45;
        int iconY = y + 90;

        // Progress animation: each frame picks eight icons
        if (animFrame > 17) animFrame = 0;
        for (int i = 0; i < 8; i++) {
            g.drawImage(GlobalState.loadingIcons[Integer.parseInt(GlobalState.loadingFrames[animFrame / 2].substring(i, i + 1))],
                    iconX, iconY, Graphics.TOP | Graphics.HCENTER);
            iconX += 22;
        }

        animFrame++;
    }

    public final void showEditForm(Display display, MainCanvas canvas) {
        Form form = new Form("Скачать рингтон");
        nameField = new TextField("Название", songName, Math.max(songName.length(), 15), TextField.ANY);
        artistField = new TextField("Исполнитель", artistName, Math.max(artistName.length(), 15), TextField.ANY);
        form.append(nameField);
        form.append(artistField);
        form.addCommand(confirmCommand);
        form.addCommand(backCommand);
        form.setCommandListener(new SettingsCommandListener(this, display, canvas));
        display.setCurrent(form);
    }

    public final void startSearch() {
        downloading = true;
        showDialog = false;
        url = ApiUrls.getRingSearchUrl(songName, playbackSeconds, durationSeconds);
        GlobalState.fullRepaint = true;

        String searchUrl = url;
        resultState = -1;
        songInfo = null;

        if (downloader != null) {
            downloader.closeConnection();
        } else {
            downloader = new HttpClient();
        }

        TimeoutTask timeoutTask = new TimeoutTask(this);
        timeoutTimer = new Timer();
        timeoutTimer.schedule(timeoutTask, 30000L);

        worker = new Thread(new DownloadTask(this, searchUrl));
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
    }

    public final void reset() {
        active = false;
        resultState = -2;
        requestState = -2;
        showDialog = false;
        downloading = false;

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (downloader != null) {
            downloader.closeConnection();
        }

        if (worker != null) {
            worker = null;
        }

        resultState = -2;
        requestState = -2;
    }

    public final void handleKey(int key) {
        if (showDialog) {
            switch (dialogStep) {
                case 0:
                    if (key == -7) {
                        reset();
                        showDialog = false;
                        active = false;
                        GlobalState.fullRepaint = true;
                    } else if (key == -6 || key == -5) {
                        if (orderPending) {
                            orderPending = false;
                            if (GlobalState.downloadManager.isFull()) {
                                GlobalState.noticeQueue.addPreset(25);
                            } else {
                                switch (orderType) {
                                    case 0:
                                        showDialog = false;
                                        requestState = -1;
                                        GlobalState.fullRepaint = true;
                                        KuGouPlayer.mainCanvas.repaint();
                                        KuGouPlayer.mainCanvas.serviceRepaints();
                                        new Thread(new OrderSaveTask(this)).start();
                                        break;

                                    case 1:
                                        showDialog = false;
                                        requestState = -1;
                                        GlobalState.fullRepaint = true;
                                        KuGouPlayer.mainCanvas.repaint();
                                        KuGouPlayer.mainCanvas.serviceRepaints();

                                        String filePath = new StringBuffer(String.valueOf(GlobalState.storageRoot))
                                                .append(GlobalState.ringDir).append(safeFileName(songInfo.songName))
                                                .append(".mp3").toString();
                                        new Thread(new OrderFlowTask(this, filePath)).start();
                                        break;

                                    case 2:
                                        showDialog = false;
                                        requestState = -1;
                                        GlobalState.fullRepaint = true;
                                        KuGouPlayer.mainCanvas.repaint();
                                        KuGouPlayer.mainCanvas.serviceRepaints();
                                        new Thread(new OrderDownloadTask(this)).start();
                                        break;

                                    case 3:
                                        System.out.println("orderType_FreeOrOther");
                                        showDialog = false;

                                        String extension = safeFileName(url.substring(url.length() - 4));
                                        String songTitle = songInfo.songName;
                                        String savePath = new StringBuffer(String.valueOf(GlobalState.storageRoot))
                                                .append(GlobalState.downloadDir)
                                                .append(FileUtil.uniqueFileName(new StringBuffer()
                                                        .append(GlobalState.storageRoot).append(GlobalState.downloadDir).toString(),
                                                        safeFileName(songTitle), extension.substring(1)))
                                                .append(extension).toString();

                                        DownloadRecord record = new DownloadRecord(url, savePath, true);
                                        if (CommonUtils.addDownload(GlobalState.downloadManager, record)) {
                                            GlobalState.noticeQueue.addItem(new ScrollablePanel("Информация",
                                                    new StringBuffer("Бесплатно「").append(songTitle)
                                                            .append("」Добавлено в загрузку").toString(),
                                                    "确定", null, 26));
                                        }
                                        dialogStep = 2;
                                        downloading = false;
                                        active = false;
                                }
                            }
                        } else {
                            reset();
                            showDialog = false;
                            active = false;
                            GlobalState.fullRepaint = true;
                        }
                    }
                    break;

                case 1:
                    if (key == -6 || key == -5) {
                        requestState = -1;
                        showDialog = false;
                        GlobalState.fullRepaint = true;
                        KuGouPlayer.mainCanvas.repaint();
                        KuGouPlayer.mainCanvas.serviceRepaints();
                        new Thread(new SendMessageTask(this)).start();
                    } else if (key == -7) {
                        showDialog = false;
                        active = false;
                        GlobalState.fullRepaint = true;
                    }
                    break;

                case 2:
                    if (key == -6 || key == -5) {
                        showDialog = false;
                        this.downloading = false;
                        active = false;
                        GlobalState.fullRepaint = true;
                    }
                    break;
            }

            if (key == -1) {
                dialog.scrollUp();
            } else if (key == -2) {
                dialog.scrollDown();
            }
        }
    }

    public final boolean isReady() {
        if (resultState != -1 && requestState != -1) {
            return true;
        }
        return false;
    }

    public final void showOrderBox(SmsSender smsSender) {
        LyricsPanel.backCommand = new Command("取消", Command.BACK, 0);
        LyricsPanel.confirmCommand = new Command("订购", Command.OK, 0);
        inputBox = new TextBox("内容:", songInfo.message, 100, TextField.UNEDITABLE);
        inputBox.addCommand(LyricsPanel.backCommand);
        inputBox.addCommand(LyricsPanel.confirmCommand);
        inputBox.setCommandListener(new OrderCommandListener(this, smsSender));
        KuGouPlayer.display.setCurrent(inputBox);
    }

    private static String safeFileName(String name) {
        if (name == null) return null;
        return name.replace('/', '_').replace('\\', '_');
    }

    static Command getConfirmCommand() {
        return LyricsPanel.confirmCommand;
    }

    static TextField getNameField(LyricsPanel panel) {
        return panel.nameField;
    }

    static TextField getArtistField(LyricsPanel panel) {
        return panel.artistField;
    }

    static Command getBackCommand() {
        return LyricsPanel.backCommand;
    }

    static HttpClient getDownloader(LyricsPanel panel) {
        return panel.downloader;
    }

    static void setResultState(LyricsPanel panel, int state) {
        panel.resultState = state;
    }

    static Thread getWorker(LyricsPanel panel) {
        return panel.worker;
    }

    static Timer getTimeoutTimer(LyricsPanel panel) {
        return panel.timeoutTimer;
    }

    static OrderResponseParser getCache(LyricsPanel panel) {
        return panel.orderParser;
    }

    static void setSongInfo(LyricsPanel panel, ScreenBase screenBase) {
        panel.songInfo = screenBase;
    }

    static ScreenBase getSongInfo(LyricsPanel panel) {
        return panel.songInfo;
    }

    static void handleOrderInfo(LyricsPanel panel, ScreenBase orderInfo) {
        panel.orderPending = false;

        if (orderInfo != null) {
            String dialogTitle = "";
            String dialogButton;
            StringBuffer contentBuffer = new StringBuffer();

            if (orderInfo.returnCode.equals("0")) {
                dialogTitle = "- Заказать рингтоны  -";
                panel.orderType = orderInfo.msgValue;
                panel.url = orderInfo.returnAddress;

                if (orderInfo.explain != null) {
                    contentBuffer.append(new StringBuffer(String.valueOf(orderInfo.explain)).append("\n").toString());
                }

                contentBuffer.append("歌曲名:\n");
                contentBuffer.append(orderInfo.songName);
                contentBuffer.append("\nИсполнитель:\n");
                contentBuffer.append(orderInfo.singerName);
                contentBuffer.append("\nЦена (юань):\n");
                contentBuffer.append(orderInfo.price);

                dialogButton = "订购";
                panel.orderPending = true;
            } else if (orderInfo.returnCode.equals("999999")) {
                try {
                    if (orderInfo.wapPath != null) {
                        ApiUrls.openPlatformUrl(orderInfo.wapPath,
                                KuGouPlayer.instance);
                    } else if (orderInfo.returnDesc != null) {
                        contentBuffer.append(orderInfo.returnDesc);
                    }
                } catch (Exception e) {
                    // ignore
                }
                dialogButton = "确定";
            } else if (orderInfo.returnCode.equals("900001")) {
                contentBuffer.append(orderInfo.returnDesc);
                dialogButton = "确定";
            } else if (orderInfo.returnCode.equals("900002")) {
                contentBuffer.append(orderInfo.returnDesc);
                dialogButton = "确定";
            } else if (orderInfo.returnCode.equals("102")) {
                contentBuffer.append(orderInfo.returnDesc);
                dialogButton = "确定";
            } else {
                contentBuffer.append("Заказать неудалось");
                dialogButton = "确定";
            }

            panel.dialog = new ScrollablePanel(dialogTitle,
                    contentBuffer.toString(), dialogButton, "Возв.", 26);
            panel.showDialog = true;
            panel.dialogStep = 0;
        }
    }

    static OrderInfo getHandler(LyricsPanel panel) {
        return panel.orderResult;
    }

    static void setDialog(LyricsPanel panel, ScrollablePanel scrollablePanel) {
        panel.dialog = scrollablePanel;
    }

    static ScrollablePanel getDialog(LyricsPanel panel) {
        return panel.dialog;
    }

    static void setDialogStep(LyricsPanel panel, int step) {
        panel.dialogStep = step;
    }

    static void setRequestState(LyricsPanel panel, int state) {
        panel.requestState = state;
    }

    static String getUrl(LyricsPanel panel) {
        return panel.url;
    }

    static ResponseParser getCallback(LyricsPanel panel) {
        return panel.responseParser;
    }

    static void setCallback(LyricsPanel panel, ResponseParser parser) {
        panel.responseParser = parser;
    }

    static void setHandler(LyricsPanel panel, OrderInfo orderInfo) {
        panel.orderResult = orderInfo;
    }
}
