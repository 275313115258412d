/*
 * Loads the player's look from bundled resources and device storage, and keeps all of it in public
 * static fields that other code reads directly. loadSkinConfig parses the skin's configuration
 * file into the integer arrays. loadSkin then loads the images, and its play-time bitmap font uses
 * two of those parsed values, so the config should be parsed first. loadBarImages swaps the
 * frame-based bar backgrounds, and loadBackground picks a wallpaper from storage. loadLanguage
 * splits the bundled text files into the GlobalState string tables, and the remaining loaders
 * fetch colour and title images on demand.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Handles loading skin resources (images, fonts, configuration values) from
 * bundled skin directories.
 */
public final class SkinLoader {

    /**
     * Holds 27 fonts ordered by face (monospace, proportional, system), then style (bold, italic,
     * plain), then size (large, medium, small), so index = face*9 + style*3 + size; for example,
     * proportional plain small is 1*9 + 2*3 + 2 = 17.
     */
    public static final Font[] fonts = {
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
    };

    /**
     * Counter used only while fontHeights is built. Static fields initialise in textual order, so
     * it is 0 before the array below is built and 27 afterwards.
     */
    private static int fontIndex = 0;
    /**
     * Each fontIndex++ moves the counter on by one in left-to-right order, so entry k is
     * fonts[k].getHeight(); for example, entry 17 is the height of the proportional plain small
     * font. The entries must stay in step with fonts.
     */
    public static final int[] fontHeights = {
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(),
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(),
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(),
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(),
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(),
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(),
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(),
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(),
            fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight(), fonts[fontIndex++].getHeight()
    };

    /**
     * Used only by loadBackground, to list the image files in the background folder.
     */
    private static FileUtil resourceFinder = new FileUtil();

    /**
     * Eight names that loadColorImages turns into resource paths under "colors/", in this order,
     * to fill colorIcons.
     */
    private static final String[] colorNames = new String[]{
            "blue_color", "gray_color", "purple_color", "green_color",
            "orange_color", "red_color", "pink_color", "deep_color"
    };

    /**
     * Rebuilt on every loadBarImages call as a 16x16 translucent black tile.
     */
    public static Image shadeImage;
    /**
     * Seeded from the clock the first time loadBackground needs a random pick, and reused after
     * that.
     */
    private static Random random;
    /**
     * The last list of background files found by loadBackground, kept between calls.
     */
    private static String[] candidateBackgrounds;

    public static Image[] stateIcons;
    public static Image[] toolbarIcons;
    /**
     * Only one of the two backgrounds is set by the bundled-image paths of loadBackground, which
     * clear customBackground when they load defaultBackground.
     */
    public static Image defaultBackground;
    public static Image customBackground;
    /**
     * These ImageFrame fields are filled by ImageUtils.loadPixels in loadBarImages, which nulls
     * them and reloads them on every call.
     */
    public static ImageFrame statebarBg;
    public static ImageFrame bottombarBg;
    public static ImageFrame menuBg;
    public static ImageFrame pointer;
    public static Image arrowIcon;
    public static ImageFrame[] checkboxes;
    public static ImageFrame dialogBg;
    /**
     * Loaded by loadColorImages and hue-shifted in place unless colorScheme is 7. It is cleared by
     * releaseColorImages.
     */
    public static ImageFrame miniInfoBg;
    public static ImageFrame volumebarBg;
    public static Image[] volumeLevelIcons;
    public static Image[] volumeButtons;
    public static Image[] volumeIcons;
    public static ImageFrame playbarBg;
    public static Image[] playControls;
    public static Image[] progressIcons;
    public static ImageFrame listbarBg;
    public static Image backListIcon;
    public static Image[] playStateIcons;
    /**
     * Filled by loadColorImages, one image per colorNames entry, and emptied entry by entry by
     * releaseColorImages.
     */
    public static Image[] colorIcons;
    public static Image miniIcon;
    public static Image connectUnableIcon;
    public static Image phoneRingIcon;
    public static Image colorRingIcon;
    public static Image[] linksIcons;
    public static Image[] searchIcons;
    public static Image[] downloadIcons;

    // ---------------------------------------------------------------------------
    // Skin color / layout parameter arrays
    // ---------------------------------------------------------------------------

    private static int[] sidebarBgValues = new int[2];
    /**
     * The length of each array fixes how many comma-separated values loadSkinConfig reads for the
     * matching tag. For example, volumebarLevelValues takes seven values from a tag written as
     * <volumebar_level a,b,c,d,e,f,g>. Arrays keep their old values, initially zero, when the tag
     * is absent.
     */
    public static int[] volumebarBgValues = new int[2];
    public static int[] volumebarLevelValues = new int[7];
    public static int[] volumebarIconValues = new int[4];
    public static int[] bottombarBgValues = new int[2];
    public static int[] bottombarMenuIconValues = new int[2];
    public static int[] bottombarTimeValues = new int[3];
    public static int[] popMenuValues = new int[4];
    public static int[] topTipsValues = new int[5];
    public static int[] listTipsValues = new int[4];
    public static int[] playbarBgValues = new int[2];
    public static int[] playbarGrValues = new int[2];
    public static int[] playbarIconValues = new int[6];
    /**
     * Holds the two numbers handed to the BitmapFont constructor in loadSkin, so they are zero
     * unless loadSkinConfig has run first.
     */
    private static int[] playbarTimeFontValues = new int[2];
    public static int[] playbarTimePlayValues = new int[3];
    public static int[] playbarTimeLeftValues = new int[3];
    public static int[] playbarVolumeValues = new int[2];
    public static int[] lyricsDefValues = new int[3];
    public static int[] lyricsMiniValues = new int[4];
    public static int[] lyricsFullValues = new int[6];
    public static int[] listItemValues = new int[11];
    private static int[] listPlayStateValues = new int[2];
    /**
     * Filled by one of the tags whose values may be hexadecimal: any value of six or more
     * characters is parsed in base 16.
     */
    public static int[] searchBoxValues = new int[13];
    public static int[] messageBoxValues = new int[13];
    public static int[] fileSelectBoxValues = new int[14];
    /**
     * Filled from the tag named "fkst", which carries 23 values.
     */
    public static int[] feedbackValues = new int[23];
    public static int[] maskValues = new int[6];
    private static int[] sleepTimeValues = new int[4];
    private static int[] scrollbarValues = new int[6];

    /**
     * Path of the last background picked from storage. loadBackground reopens it when asked not to
     * pick a new one.
     */
    private static String customBackgroundPath;

    // ---------------------------------------------------------------------------
    // Simple public image fields
    // ---------------------------------------------------------------------------

    public static Image messageIcon;
    /**
     * These three download-state icons come from the shared imgs folder and are set by loadSkin.
     */
    public static Image startDownloadIcon;
    public static Image pauseDownloadIcon;
    public static Image downloadFailedIcon;
    /**
     * The title images below are loaded lazily by loadTitleImages, and each one only while its
     * field is still null.
     */
    public static Image titleBg;
    public static Image selectorImage;
    public static Image panelBgOn;
    public static Image panelBg;
    public static Image searchBarIcon;
    public static Image searchBarInput;
    /**
     * Holds the two title icons and serves as loadTitleImages' marker that they are already
     * loaded.
     */
    private static Image[] iconImages;

    // ---------------------------------------------------------------------------
    // Full skin loading
    // ---------------------------------------------------------------------------

    /**
     * Loads all skin images from the given skin folder path.
     *
     * @param skinPath skin directory path
     */
    public static void loadSkin(String skinPath) {
        // A null path leaves every field as it was, including the play-time font.
        if (skinPath == null) {
            return;
        }

        // Twelve glyphs, digits then ':' and '-', which are enough to draw play times such as
        // "03:25" or a negative remaining time.
        char[] fontChars = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', '-'
        };
        // The bitmap font reads playbarTimeFontValues when it is built, so a config loaded later
        // does not change this font until loadSkin runs again.
        GlobalState.playTimeFont = new BitmapFont(ImageUtils.loadImage(skinPath + "/playTimeNumber"),
                playbarTimeFontValues[0], playbarTimeFontValues[1], fontChars);

        miniIcon = ImageUtils.loadImage(skinPath + "/miniIcon");
        connectUnableIcon = ImageUtils.loadImage(skinPath + "/connectUnable");

        // The icons that use skinPath change with the skin. Those under "imgs/" are shared by
        // every skin.
        stateIcons = new Image[]{
                ImageUtils.loadImage(skinPath + "/state0"),
                ImageUtils.loadImage(skinPath + "/state1"),
                ImageUtils.loadImage(skinPath + "/state2"),
                ImageUtils.loadImage(skinPath + "/state3")
        };
        // Thirteen toolbar icons from the shared folder. Code that uses them relies on this order
        // for its indices.
        toolbarIcons = new Image[]{
                ImageUtils.loadImage("imgs/menuIcon"),
                ImageUtils.loadImage("imgs/selectIcon"),
                ImageUtils.loadImage("imgs/cancleIcon"),
                ImageUtils.loadImage("imgs/backIcon"),
                ImageUtils.loadImage("imgs/allright"),
                ImageUtils.loadImage("imgs/refreshIcon"),
                ImageUtils.loadImage("imgs/exitIcon"),
                ImageUtils.loadImage("imgs/rootIcon"),
                ImageUtils.loadImage("imgs/order"),
                ImageUtils.loadImage("imgs/choice"),
                ImageUtils.loadImage("imgs/deleteIcon"),
                ImageUtils.loadImage("imgs/currentCRIcon"),
                ImageUtils.loadImage("imgs/tijiao")
        };

        volumeIcons = new Image[]{
                ImageUtils.loadImage(skinPath + "/level_volumeIcon0"),
                ImageUtils.loadImage(skinPath + "/level_volumeIcon1"),
                ImageUtils.loadImage(skinPath + "/level_volumeIcon2"),
                ImageUtils.loadImage(skinPath + "/level_volumeIcon3"),
                ImageUtils.loadImage(skinPath + "/level_volumeIcon4")
        };
        // The order here is previous, next, pause, play, shine. Readers index this array by
        // position.
        playControls = new Image[]{
                ImageUtils.loadImage(skinPath + "/prevIcon"),
                ImageUtils.loadImage(skinPath + "/nextIcon"),
                ImageUtils.loadImage(skinPath + "/pauseIcon"),
                ImageUtils.loadImage(skinPath + "/playIcon"),
                ImageUtils.loadImage(skinPath + "/shine")
        };
        progressIcons = new Image[]{
                ImageUtils.loadImage(skinPath + "/progress_off"),
                ImageUtils.loadImage(skinPath + "/progress_on"),
                ImageUtils.loadImage(skinPath + "/progress_node")
        };
        backListIcon = ImageUtils.loadImage(skinPath + "/icon_back_list");
        playStateIcons = new Image[]{
                ImageUtils.loadImage(skinPath + "/play_on_list"),
                ImageUtils.loadImage(skinPath + "/play_off_list")
        };
        arrowIcon = ImageUtils.loadImage("imgs/arrow");
        linksIcons = new Image[]{
                ImageUtils.loadImage("imgs/links0"),
                ImageUtils.loadImage("imgs/links1"),
                ImageUtils.loadImage("imgs/links2"),
                ImageUtils.loadImage("imgs/links3"),
                ImageUtils.loadImage("imgs/links4")
        };
        searchIcons = new Image[]{
                ImageUtils.loadImage("imgs/search0"),
                ImageUtils.loadImage("imgs/search1"),
                ImageUtils.loadImage("imgs/search2"),
                ImageUtils.loadImage("imgs/search3"),
                ImageUtils.loadImage("imgs/search4")
        };
        downloadIcons = new Image[]{
                ImageUtils.loadImage("imgs/download0"),
                ImageUtils.loadImage("imgs/download1"),
                ImageUtils.loadImage("imgs/download2"),
                ImageUtils.loadImage("imgs/download3"),
                ImageUtils.loadImage("imgs/download4")
        };
        volumeLevelIcons = new Image[]{
                ImageUtils.loadImage(skinPath + "/level_off_volume"),
                ImageUtils.loadImage(skinPath + "/level_on_volume")
        };
        volumeButtons = new Image[]{
                ImageUtils.loadImage(skinPath + "/volumeUp_off"),
                ImageUtils.loadImage(skinPath + "/volumeUp_on"),
                ImageUtils.loadImage(skinPath + "/volumeDown_off"),
                ImageUtils.loadImage(skinPath + "/volumeDown_on")
        };

        // these images are loaded but their results are not kept
        ImageUtils.loadImage(skinPath + "/scrollbar");
        ImageUtils.loadImage(skinPath + "/scrollblock");

        ImageUtils.loadImage("imgs/prepage");
        ImageUtils.loadImage("imgs/nextpage");
        ImageUtils.loadImage("imgs/dirlevel");

        phoneRingIcon = ImageUtils.loadImage("imgs/phoneringIcon");
        colorRingIcon = ImageUtils.loadImage("imgs/colorringIcon");
        startDownloadIcon = ImageUtils.loadImage("imgs/startdownload");
        pauseDownloadIcon = ImageUtils.loadImage("imgs/pausedownload");
        downloadFailedIcon = ImageUtils.loadImage("imgs/downloadfailed");

        // The frame-based bar images are loaded last. loadBarImages also rebuilds shadeImage.
        loadBarImages(skinPath);
        // Asks the VM to collect the previous skin's images, which were dropped when these fields
        // were reassigned.
        System.gc();
    }

    // ---------------------------------------------------------------------------
    // Bar images
    // ---------------------------------------------------------------------------

    /**
     * Loads the bar background images (statebar, bottombar, menu, etc.) from the given skin folder.
     *
     * @param skinPath skin directory path
     */
    public static void loadBarImages(String skinPath) {
        // Every old frame is dropped, and the VM is asked to collect it, before any new one is
        // loaded. This way the old and new bar images don't have to fit in memory together.
        statebarBg = null;
        bottombarBg = null;
        menuBg = null;
        pointer = null;
        // The old array's entries are cleared in place because the field is only replaced later,
        // after the collection has run.
        if (checkboxes != null) {
            for (int i = 0; i < checkboxes.length; i++) {
                checkboxes[i] = null;
            }
        }
        dialogBg = null;
        volumebarBg = null;
        playbarBg = null;
        listbarBg = null;
        // Collection runs between the release and the reload, which is the point of nulling the
        // fields first.
        System.gc();

        statebarBg = ImageUtils.loadPixels(skinPath + "/statebar_bg");
        bottombarBg = ImageUtils.loadPixels(skinPath + "/bottombar_bg");
        menuBg = ImageUtils.loadPixels("imgs/menu_bg");
        pointer = ImageUtils.loadPixels(skinPath + "/pointer");
        // A fresh two-element array: the checkbox image when off at 0, and when on at 1.
        checkboxes = new ImageFrame[]{
                ImageUtils.loadPixels("imgs/checkbox_off"),
                ImageUtils.loadPixels("imgs/checkbox_on")
        };
        dialogBg = ImageUtils.loadPixels(skinPath + "/DialogBackground");
        volumebarBg = ImageUtils.loadPixels(skinPath + "/volumebar_bg");
        playbarBg = ImageUtils.loadPixels(skinPath + "/playbar_bg");
        listbarBg = ImageUtils.loadPixels(skinPath + "/listbar_bg");

        // The arguments are ignored by createShadeImage, so the result is always the same 16x16
        // tile.
        shadeImage = createShadeImage(16, 16, 0, 150);
    }

    // ---------------------------------------------------------------------------
    // Skin configuration file
    // ---------------------------------------------------------------------------

    /**
     * Loads the skin configuration file (kugou.skn) from the given skin path.
     *
     * @param skinPath The skin path.
     */
    public static void loadSkinConfig(String skinPath) {
        // String's class is used only to reach getResourceAsStream. The leading '/' makes the path
        // absolute within the jar, so skinPath "skin1" resolves to /skin1/ followed by the file
        // name.
        InputStream is = "instance".getClass().getResourceAsStream('/' + skinPath + "/kugou.skn");
        byte[] fileBytes = null;
        try {
            // The buffer is sized from available() and filled by a single read, so the parsed text
            // is exactly what that one read returns.
            fileBytes = new byte[is.available()];
            is.read(fileBytes);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException before the buffer is allocated leaves fileBytes null, and the method then
        // returns without touching any value array.
        if (fileBytes == null) {
            return;
        }

        try {
            // The file is decoded as UTF-8. Only the UnsupportedEncodingException from this decode
            // is caught by the outer handler.
            String content = new String(fileBytes, "UTF-8");

            int len = content.length();
            int off = 0;
            int start = 0;
            int end = 0;
            // Scans character by character for '<'. The loop ends at the end of the text or as
            // soon as a search left start or end at -1.
            while (off < len && start != -1 && end != -1) {
                // Clamps both cursors to the last valid index before the next character is read,
                // so a cursor can't point past the text.
                start = Math.min(len - 1, start);
                end = Math.min(len - 1, end);
                char c = content.charAt(off++);
                if (c == '<') {
                    start = off;
                    end = content.indexOf(' ', off);
                    String tag = content.substring(start, end);
                    // The name, maker and date tags store nothing. They only move end to the
                    // closing '>' so that scanning resumes after it.
                    if (tag.equals("name")) {
                        start = end + 1;
                        end = content.indexOf('>', start);
                    } else if (tag.equals("maker")) {
                        start = end + 1;
                        end = content.indexOf('>', start);
                    } else if (tag.equals("date")) {
                        start = end + 1;
                        end = content.indexOf('>', start);
                    } else if (tag.equals("sidebar_bg")) {
                        // Every value loop follows this pattern: each value starts just past the
                        // previous delimiter and ends at the next ',', except the last, which ends
                        // at '>'. A tag must therefore carry exactly as many values as its array
                        // has slots, or the values spill into the following text.
                        int count = sidebarBgValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            sidebarBgValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("volumebar_bg")) {
                        int count = volumebarBgValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            volumebarBgValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("volumebar_level")) {
                        int count = volumebarLevelValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            volumebarLevelValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("volumebar_icons")) {
                        int count = volumebarIconValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            volumebarIconValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("bottombar_bg")) {
                        int count = bottombarBgValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            bottombarBgValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("bottombar_menuicon")) {
                        int count = bottombarMenuIconValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            bottombarMenuIconValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("bottombar_time")) {
                        int count = bottombarTimeValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            bottombarTimeValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("popmenu")) {
                        int count = popMenuValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            // Field width picks the radix: "FF0000" (six characters) parses as
                            // hexadecimal, giving 16711680, while "150" parses as decimal 150. A
                            // short hex value such as "FF" raises NumberFormatException, which is
                            // not caught here and leaves the method.
                            if (end - start >= 6) {
                                popMenuValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                popMenuValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("toptips")) {
                        int count = topTipsValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                topTipsValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                topTipsValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("listtips")) {
                        int count = listTipsValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                listTipsValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                listTipsValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("playbar_bg")) {
                        int count = playbarBgValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            playbarBgValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("playbar_gr")) {
                        int count = playbarGrValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            playbarGrValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("playbar_icons")) {
                        int count = playbarIconValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            playbarIconValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("playbar_timefont")) {
                        int count = playbarTimeFontValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            playbarTimeFontValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("playbar_timeplay")) {
                        int count = playbarTimePlayValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            playbarTimePlayValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("playbar_timeleft")) {
                        int count = playbarTimeLeftValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            playbarTimeLeftValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("playbar_volume")) {
                        int count = playbarVolumeValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            playbarVolumeValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("lyrics_def")) {
                        int count = lyricsDefValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            lyricsDefValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("lyrics_mini")) {
                        int count = lyricsMiniValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                lyricsMiniValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                lyricsMiniValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("lyrics_full")) {
                        int count = lyricsFullValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                lyricsFullValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                lyricsFullValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("list_item")) {
                        int count = listItemValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                listItemValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                listItemValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("list_playstate")) {
                        int count = listPlayStateValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            // The list_playstate values are always decimal. Unlike the
                            // neighbouring list_item tag, no width check is applied here.
                            listPlayStateValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("searchbox")) {
                        int count = searchBoxValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                searchBoxValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                searchBoxValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("messagebox")) {
                        int count = messageBoxValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                messageBoxValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                messageBoxValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("fileselectbox")) {
                        int count = fileSelectBoxValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                fileSelectBoxValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                fileSelectBoxValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("mask")) {
                        int count = maskValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                maskValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                maskValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("fkst")) {
                        // The tag name "fkst" fills feedbackValues, and its values follow the same
                        // six-character hex rule.
                        int count = feedbackValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                feedbackValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                feedbackValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    } else if (tag.equals("sleeptime")) {
                        int count = sleepTimeValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            sleepTimeValues[i] = Integer.parseInt(content.substring(start, end));
                        }
                    } else if (tag.equals("scrollbar")) {
                        int count = scrollbarValues.length;
                        for (int i = 0; i < count; i++) {
                            start = end + 1;
                            end = (i == (count - 1)) ?
                                    content.indexOf('>', start) : content.indexOf(',', start);
                            if (end - start >= 6) {
                                scrollbarValues[i] = Integer.parseInt(content.substring(start, end), 0x10);
                            } else {
                                scrollbarValues[i] = Integer.parseInt(content.substring(start, end));
                            }
                        }
                    }
                    // Resumes scanning after the tag's last delimiter. For a tag not listed above,
                    // end is still the space after its name, so the scan walks over that tag's
                    // values one character at a time until the next '<'.
                    off = end + 1;
                }
            }
            // Asks the VM to collect the byte buffer and text, which are no longer needed.
            System.gc();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------
    // Language / locale resources
    // ---------------------------------------------------------------------------

    /**
     * Loads language resources (basic strings, dialog, menu, tips) from the lang directory.
     */
    public static void loadLanguage() {
        // basic.txt entries are separated by carriage returns. The lookup on the next line needs
        // at least 61 entries.
        GlobalState.basicTexts = readDelimitedLines("lang/basic.txt", '\r');
        // Entry 60 of basic.txt supplies the artist text shown when no artist is known.
        GlobalState.unknownArtist = GlobalState.basicTexts[60];

        // dialog.txt entries are separated by '#', and each entry is then split on '|' into its
        // fields.
        String[] rawLines = readDelimitedLines("lang/dialog.txt", '#');
        GlobalState.dialogTexts = new String[rawLines.length][];
        for (int i = 0, n = rawLines.length; i < n; i++) {
            Vector delims = indexDelimiters(rawLines[i], '|');
            int fieldCount = delims.size();
            // Every '|' found adds a field, so n separators give n + 1 fields.
            GlobalState.dialogTexts[i] = new String[fieldCount + 1];
            for (int j = 0; j < fieldCount; j++) {
                // For example, "Title|Body|OK" has separators at 5 and 10 and yields "Title"
                // (0..5), "Body" (6..10) and "OK" (from 11). A '|' at index 0 is not counted.
                GlobalState.dialogTexts[i][j] = rawLines[i].substring(
                        j == 0 ? 0 : ((Integer) delims.elementAt(j - 1)).intValue() + 1,
                        ((Integer) delims.elementAt(j)).intValue());
            }
            // The text after the last '|' becomes the final field. This step reads element
            // fieldCount - 1, so every dialog entry needs at least one '|'.
            GlobalState.dialogTexts[i][fieldCount] = rawLines[i].substring(
                    ((Integer) delims.elementAt(fieldCount - 1)).intValue() + 1);
            // Each raw entry is released as soon as it is split, so the raw text and the split
            // fields are not both held in full.
            rawLines[i] = null;
        }

        // Menu and tip texts use the same carriage-return splitting as basic.txt.
        GlobalState.menuTexts = readDelimitedLines("lang/menu.txt", '\r');
        GlobalState.tipTexts = readDelimitedLines("lang/tips.txt", '\r');
    }

    /**
     * Reads a text file from the jar and splits it by the given delimiter.
     *
     * @param path      resource path within the jar
     * @param delimiter field delimiter
     * @return array of string fields, or null if the resource cannot be read
     */
    public static String[] readDelimitedLines(String path, char delimiter) {
        String[] result = null;
        // A missing resource returns null at once rather than an empty array.
        InputStream is = "".getClass().getResourceAsStream('/' + path);
        if (is == null) {
            return null;
        }
        try {
            // As in loadSkinConfig, the whole resource is sized by available() and read in a
            // single call.
            byte[] buf = new byte[is.available()];
            is.read(buf);

            String content = new String(buf, "UTF-8");
            // Each delimiter position marks the end of one field.
            Vector offsets = indexDelimiters(content, delimiter);

            int count = offsets.size();
            // One field per delimiter: text after the last delimiter is dropped, and a resource
            // with no delimiter gives an empty array.
            result = new String[count];
            for (int i = 0; i < count; i++) {
                // Fields after the first start two past the previous delimiter, skipping the
                // delimiter and one following character, such as the '\n' of "\r\n". For example,
                // "a\r\nb\r\n" has delimiters at 1 and 4 and yields "a" and "b". trim removes
                // surrounding whitespace.
                result[i] = (content.substring(
                        i == 0 ? 0 : ((Integer) offsets.elementAt(i - 1)).intValue() + 2,
                        ((Integer) offsets.elementAt(i)).intValue())).trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds all indices of the given delimiter character within a string.
     *
     * @param text the string to search
     * @param sep  delimiter character
     * @return a Vector of Integer indices per occurrence
     */
    private static Vector indexDelimiters(String text, char sep) {
        Vector v = new Vector();
        int i = 0; // the search starts at index 1, so a delimiter at index 0 is skipped
        // Each match starts the next search one past itself, so the positions are added in
        // increasing order.
        while ((i = text.indexOf(sep, i + 1)) != -1) {
            v.addElement(new Integer(i));
        }
        return v;
    }

    // ---------------------------------------------------------------------------
    // Background image
    // ---------------------------------------------------------------------------

    /**
     * Loads the background image: reuses the last chosen background file unless told not to,
     * otherwise picks a random one from the background folder, falling back to the bundled image.
     *
     * @param pickNew true to skip reloading the last chosen background file
     */
    public static void loadBackground(boolean pickNew) {
        try {
            // Mode 2 always shows the bundled /bg.jpg and drops any image loaded from storage.
            if (GlobalState.backgroundMode == 2) {
                customBackground = null;
                defaultBackground = Image.createImage("".getClass().getResourceAsStream("/bg.jpg"));
            } else {
                boolean handled = false;
                // Reuses the remembered file only when the caller doesn't ask for a new pick, a
                // file has been picked before and FileUtil.openFile returns a stream for it.
                if (!pickNew && customBackgroundPath != null) {
                    int[] sizeOut = new int[1];
                    InputStream stream = FileUtil.openFile(customBackgroundPath, sizeOut);
                    if (stream != null) {
                        // The extension test is case-insensitive. A .kpg file is read in full,
                        // using the size that openFile wrote into sizeOut, and passed through
                        // XorDecoder before the image is built.
                        if (customBackgroundPath.toLowerCase().endsWith(".kpg")) {
                            byte[] data = new byte[sizeOut[0]];
                            stream.read(data);
                            stream.close();
                            byte[] decoded = new XorDecoder().decode(data);
                            customBackground = Image.createImage(decoded, 0, decoded.length);
                        } else {
                            customBackground = Image.createImage(stream);
                            stream.close();
                        }
                        // Set only after the remembered file has been turned into an image. If it
                        // can't be opened, the method falls through to a fresh pick.
                        handled = true;
                    }
                }

                if (handled) {
                    // This return leaves the try block, so on the reuse path
                    // GlobalState.fullRepaint is not set by this call.
                    return;
                }

                // The Random is created once and kept, so later picks continue the same sequence.
                if (random == null) {
                    random = new Random(System.currentTimeMillis());
                }
                // The filter names both lower- and upper-case extensions. The result replaces the
                // previous candidate list.
                candidateBackgrounds = resourceFinder.listFiles(GlobalState.storageRoot +
                                GlobalState.backgroundImagePath,
                        new String[]{".png", ".jpg", ".kpg", ".PNG", ".JPG", ".KPG"},
                        1);
                if (candidateBackgrounds != null && candidateBackgrounds.length > 0) {
                    // Dropped as soon as storage has any candidate, even before the chosen file is
                    // known to open.
                    defaultBackground = null;

                    // The unsigned shift clears the sign bit, so the index is never negative. For
                    // example, nextInt() = -7 becomes 2147483644, and with 3 candidates 2147483644
                    // % 3 = 1.
                    int pick = ((random.nextInt() >>> 1) % candidateBackgrounds.length);
                    int[] sizeOut = new int[1];
                    InputStream stream = FileUtil.openFile(candidateBackgrounds[pick], sizeOut);
                    if (stream != null) {
                        if (candidateBackgrounds[pick].toLowerCase().endsWith(".kpg")) {
                            byte[] data = new byte[sizeOut[0]];
                            stream.read(data);
                            stream.close();
                            byte[] decoded = new XorDecoder().decode(data);
                            customBackground = Image.createImage(decoded, 0, decoded.length);
                        } else {
                            customBackground = Image.createImage(stream);
                            stream.close();
                        }
                    }
                    // The pick is remembered even when openFile returned null. In that case
                    // customBackground keeps its previous value.
                    customBackgroundPath = candidateBackgrounds[pick];
                } else if (defaultBackground == null) {
                    // With no files in storage, the bundled image is loaded only if none is held
                    // yet. Otherwise every field stays as it was.
                    customBackground = null;
                    defaultBackground = Image.createImage("".getClass().getResourceAsStream("/bg.jpg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on the bundled-image paths, on the fresh-pick path and after a caught exception.
        GlobalState.fullRepaint = true;
    }

    // ---------------------------------------------------------------------------
    // Color overlay images
    // ---------------------------------------------------------------------------

    /**
     * Loads the color overlay images for each color name.
     */
    public static void loadColorImages() {
        // Colour images are rebuilt into a new array on each call, one per colorNames entry.
        int count = colorNames.length;
        colorIcons = new Image[count];
        for (int i = 0; i < count; i++) {
            colorIcons[i] = ImageUtils.loadImage("colors/" + colorNames[i]);
        }

        // Reads the frame from the current GlobalState.skinDir, so it follows whichever skin is
        // active at the time of the call.
        miniInfoBg = ImageUtils.loadPixels(GlobalState.skinDir + "/miniInfo_bg");
        // Scheme 7 keeps the loaded pixels. Any other scheme picks its row of
        // ImageUtils.hueAdjustments and passes elements 0, 2 divided by 3 and 1, in that order.
        if (GlobalState.colorScheme != 7) {
            int[] pixels = ImageUtils.shiftHue(miniInfoBg.getPixels(),
                    ImageUtils.hueAdjustments[GlobalState.colorScheme][0],
                    ImageUtils.hueAdjustments[GlobalState.colorScheme][2] / 3.0F,
                    ImageUtils.hueAdjustments[GlobalState.colorScheme][1]);
            // The shifted pixels replace the frame's data, keeping its width and height.
            miniInfoBg.setPixels(pixels, miniInfoBg.getWidth(), miniInfoBg.getHeight());
        }
    }

    /**
     * Releases the color overlay images.
     */
    public static void releaseColorImages() {
        // Clears entries from the end but keeps the array itself, so colorIcons stays non-null
        // with null slots.
        if (colorIcons != null) {
            for (int i = colorIcons.length - 1; i >= 0; i--) {
                colorIcons[i] = null;
            }
        }
        miniInfoBg = null;
    }

    // ---------------------------------------------------------------------------
    // Shade image utility
    // ---------------------------------------------------------------------------

    /**
     * Creates a 16x16 semi-transparent black shade image (alpha 150).
     * The parameters are not used.
     *
     * @param width  unused
     * @param height unused
     * @param red    unused
     * @param alpha  unused
     * @return the shade image
     */
    private static Image createShadeImage(int width, int height, int red, int alpha) {
        // A mutable 16x16 image whose pixels are read into the 256-entry array, which is 16 * 16.
        Image base = Image.createImage(16, 16);
        int[] rgbArray = new int[256];
        // The values read here are overwritten by the loop below. Only the array size matters.
        base.getRGB(rgbArray, 0, 16, 0, 0, 16, 16);
        for (int i = 0; i < rgbArray.length; i++) {
            // ARGB with alpha byte 0x96 (150) and zero colour, which gives translucent black.
            rgbArray[i] = 0x96000000;
        }
        // The true flag keeps each pixel's alpha, so the tile stays translucent when drawn.
        return Image.createRGBImage(rgbArray, 16, 16, true);
    }

    // ---------------------------------------------------------------------------
    // Title / UI images
    // ---------------------------------------------------------------------------

    /**
     * Loads the message icon image.
     */
    public static void loadMessageIcon() {
        try {
            // Loaded only once: later calls return while the icon is held.
            if (messageIcon != null) {
                return;
            }
            messageIcon = Image.createImage("/imgs/messageIcon.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the title screen images (title background, selector, panels, search bar, etc.).
     */
    public static void loadTitleImages() {
        try {
            // Each image is loaded only while its field is null, so repeated calls reload only
            // what failed or was cleared. An IOException stops the rest of this call, and the
            // fields after it stay null.
            if (titleBg == null) {
                titleBg = Image.createImage("/titleBg.png");
            }
            if (selectorImage == null) {
                selectorImage = Image.createImage("/selector.png");
            }
            if (panelBgOn == null) {
                // Both panel fields refer to the same image, and the reload depends only on
                // panelBgOn being null.
                panelBg = panelBgOn = Image.createImage("/panelBgOn.png");
            }
            if (searchBarIcon == null) {
                searchBarIcon = Image.createImage("/searchBarIcon.png");
            }
            if (searchBarInput == null) {
                searchBarInput = Image.createImage("/searchBarInput.png");
            }
            // This return skips only the icon pair. The images above it have already been checked
            // or loaded.
            if (iconImages != null) {
                return;
            }
            iconImages = new Image[2];
            // Both icons load together, so a failure on the second leaves the array in place with
            // slot 1 null, and later calls return early without retrying it.
            iconImages[0] = Image.createImage("/icon0.png");
            iconImages[1] = Image.createImage("/icon1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
