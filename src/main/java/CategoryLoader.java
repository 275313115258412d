/*
 * Keeps a list of link categories, each with parallel arrays of link names and URLs, filled from a
 * text cache file or from a download. loadCache reads the cache as UTF-8 and parses it. When that
 * fails it falls back to twelve built-in category names with empty link lists. download fetches
 * the text under a 30-second timer, converts it from GB to UTF-8 and overwrites the cache, but it
 * does not rebuild the arrays. parse must be called afterwards, and it only works while loaded is
 * true.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

public final class CategoryLoader {

    /**
     * Created on demand by download and dropped after a successful fetch; cancel closes its
     * connection from outside the download call.
     */
    private HttpClient downloader;
    /**
     * Watchdog whose task receives this loader; it fires after 30 seconds unless download cancels
     * it first.
     */
    private Timer timer;
    private String content;
    private boolean loaded;
    private String[] categories;
    private String[][] linkNames;
    private String[][] linkUrls;
    private int categoryCount;

    public CategoryLoader() {

    }

    public final boolean loadCache() {
        loaded = false;
        InputStream input = null;
        new FileUtil();
        int[] size = new int[1];
        // openFile reports the file length through size[0], which sizes the read buffer below.
        input = FileUtil.openFile(GlobalState.storageRoot + GlobalState.categoryFile, size);
        loaded = input != null;
        if (loaded) {
            byte[] buf = new byte[size[0]];
            try {
                // A single read call fills the buffer; an IOException marks the cache as not
                // loaded, so the built-in list is used.
                input.read(buf);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                loaded = false;
            }
            try {
                content = new String(buf, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                loaded = false;
            }

            if (loaded) {
                parse();
            }
        }

        if (!loaded) {
            // Fallback when no readable cache exists: twelve fixed names with zero-length link
            // arrays, so a category list can still be shown.
            categories = new String[12];
            categories[0] = "装机必备";
            categories[1] = "名站推荐";
            categories[2] = "软件下载";
            categories[3] = "智能软件";
            categories[4] = "休闲游戏";
            categories[5] = "精品游戏";
            categories[6] = "实用工具";
            categories[7] = "综合门户";
            categories[8] = "新闻资讯";
            categories[9] = "文学读书";
            categories[10] = "交友音乐";
            categories[11] = "两性健康";
            linkNames = new String[12][0];
            linkUrls = new String[12][0];
        }
        return loaded;
    }

    public final boolean download(String url, int netMode) {
        // Clears the previous text and sets loaded to false, so parse returns false until this
        // download succeeds.
        reset();
        if (downloader == null) {
            downloader = new HttpClient();
        }
        try {
            this.timer = new Timer();
            RefreshTask2 task = new RefreshTask2(this);
            this.timer.schedule(task, 30000L);
            downloader.download(url, netMode);
            this.timer.cancel();
            if (!downloader.isLoaded()) {
                loaded = false;
                return loaded;
            }

            GbToUtf8Converter converter = new GbToUtf8Converter();

            // The cache is written in UTF-8 so that loadCache can read it back with the same
            // charset.
            content = converter.convert(downloader.getData());
            downloader.clear();
            downloader = null;
            new FileUtil();
            FileUtil.writeFile(GlobalState.storageRoot + GlobalState.categoryFile, content.getBytes("UTF-8"));
        } catch (IOException e) {
            loaded = false;
            return loaded;
        } catch (Exception e) {
            loaded = false;
            return loaded;
        }
        loaded = true;

        return loaded;
    }

    public final boolean parse() {
        if (!loaded || content == null) {
            return false;
        }
        int len = content.length();
        int offset = 0;
        String header = content.substring(0, Math.min(5, len));
        categoryCount = 0;
        if (header.equals("total")) {
            offset = content.indexOf('\n');
            // The count starts at character 6, one separator after 'total', and runs to the
            // newline; it is clamped to 0 through the text length. Without the header, one
            // category is read.
            categoryCount = Integer.parseInt(content.substring(6, offset).trim());
            if (categoryCount < 0) {
                categoryCount = 0;
            } else if (categoryCount > len) {
                categoryCount = len;
            }

        } else {
            categoryCount = 1;
        }

        categories = new String[categoryCount];
        linkNames = new String[categoryCount][];
        linkUrls = new String[categoryCount][];
        int i;
        for (i = 0; i < categoryCount; i++) {
            // offset carries over between categories, so each search for '<' starts where the
            // previous category stopped; a category with no '<' left keeps null entries.
            for (; offset < len; offset++) {
                char ch;
                if ((ch = content.charAt(offset)) == '<') {
                    int pos;
                    if ((pos = content.indexOf(',', offset)) > 0) {
                        categories[i] = content.substring(offset + 1, pos);
                        offset = pos + 1;
                    }
                    if ((pos = content.indexOf('>', offset)) > 0) {
                        int linkCount = Integer.parseInt(content.substring(offset, pos).trim());
                        if (linkCount < 0) {
                            linkCount = 0;
                        } else if (linkCount > len - pos) {
                            linkCount = len - pos;
                        }
                        linkNames[i] = new String[linkCount];
                        linkUrls[i] = new String[linkCount];
                        offset = pos + 1;
                    }

                    int linkCount = linkNames[i].length;
                    for (int k = 0; k < linkCount; k++) {
                        if ((pos = content.indexOf('|', offset)) > 0) {
                            String linkEntry = content.substring(offset, pos);
                            int comma;
                            // Only the first comma splits an entry, so later commas stay in the
                            // URL; an entry without a comma gets a null URL.
                            if ((comma = linkEntry.indexOf(',')) < 0) {
                                linkNames[i][k] = linkEntry;
                            } else {
                                linkNames[i][k] = linkEntry.substring(0, comma);
                                linkUrls[i][k] = linkEntry.substring(comma + 1);
                            }
                            offset = pos + 1;
                        }
                    }
                    break;
                }

            }
        }
        return true;
    }

    public final String[] getCategories() {
        return categories;
    }

    public final String[] getLinkNames(int index) {
        if (index >= 0 && index < categoryCount) {
            return linkNames[index];
        }
        return null;
    }

    public final String[] getLinkUrls(int index) {
        if (index >= 0 && index < categoryCount) {
            return linkUrls[index];
        }
        return null;
    }

    public final void reset() {
        loaded = false;
        content = null;
        // Empties every link name and URL slot and drops the inner name arrays; categories and
        // categoryCount are left as they are.
        if (linkNames != null) {
            int n = linkNames.length;
            for (int i = 0; i < n; i++) {
                if (linkNames[i] != null) {
                    int linkCount = linkNames[i].length;
                    for (int j = 0; j < linkCount; j++) {
                        linkNames[i][j] = null;
                        linkUrls[i][j] = null;
                    }
                }
                linkNames[i] = null;
            }
        }
        System.gc();
    }

    public final void cancel() {
        // Stops the watchdog and closes the open connection; the downloader object itself is kept.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (downloader != null) {
            downloader.closeConnection();
        }

    }

    public final boolean isLoaded() {
        return loaded;
    }

    static HttpClient getDownloader(CategoryLoader loader) {
        return loader.downloader;
    }
}
