import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

public final class CategoryLoader {

    private HttpClient downloader;
    private Timer timer;
    private String content;
    private boolean loaded;
    private String[] categories;
    private String[][] subNames;
    private String[][] subValues;
    private int count;

    public CategoryLoader() {

    }

    public final boolean loadCache() {
        loaded = false;
        InputStream fis = null;
        new FileUtil();
        int[] size = new int[1];
        fis = FileUtil.openFile(GlobalState.storageRoot + GlobalState.categoryFile, size);
        loaded = fis != null;
        if (loaded) {
            byte[] buf = new byte[size[0]];
            try {
                fis.read(buf);
                fis.close();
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
            subNames = new String[12][0];
            subValues = new String[12][0];
        }
        return loaded;
    }

    public final boolean download(String strUrl, int timeout) {
        reset();
        if (downloader == null) {
            downloader = new HttpClient();
        }
        try {
            this.timer = new Timer();
            RefreshTask2 task = new RefreshTask2(this);
            this.timer.schedule(task, 30000L);
            downloader.download(strUrl, timeout);
            this.timer.cancel();
            if (!downloader.isLoaded()) {
                loaded = false;
                return loaded;
            }

            GbToUtf8Converter converter = new GbToUtf8Converter();

            content = converter.convert(downloader.getData());
            downloader.clear();
            downloader = null;
            new FileUtil();
            FileUtil.writeFile(GlobalState.storageRoot + GlobalState.categoryFile, content.getBytes("UTF-8"));
        } catch (IOException hote) {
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
        String tag = content.substring(0, Math.min(5, len));
        count = 0;
        if (tag.equals("total")) {
            offset = content.indexOf('\n');
            count = Integer.parseInt(content.substring(6, offset).trim());
            if (count < 0) {
                count = 0;
            } else if (count > len) {
                count = len;
            }

        } else {
            count = 1;
        }

        categories = new String[count];
        subNames = new String[count][];
        subValues = new String[count][];
        int i;
        for (i = 0; i < count; i++) {
            for (; offset < len; offset++) {
                char ch;
                if ((ch = content.charAt(offset)) == '<') {
                    int pos;
                    if ((pos = content.indexOf(',', offset)) > 0) {
                        categories[i] = content.substring(offset + 1, pos);
                        offset = pos + 1;
                    }
                    if ((pos = content.indexOf('>', offset)) > 0) {
                        int subNum = Integer.parseInt(content.substring(offset, pos).trim());
                        if (subNum < 0) {
                            subNum = 0;
                        } else if (subNum > len - pos) {
                            subNum = len - pos;
                        }
                        subNames[i] = new String[subNum];
                        subValues[i] = new String[subNum];
                        offset = pos + 1;
                    }

                    int subNum = subNames[i].length;
                    for (int k = 0; k < subNum; k++) {
                        if ((pos = content.indexOf('|', offset)) > 0) {
                            String subCate = content.substring(offset, pos);
                            int s;
                            if ((s = subCate.indexOf(',')) < 0) {
                                subNames[i][k] = subCate;
                            } else {
                                subNames[i][k] = subCate.substring(0, s);
                                subValues[i][k] = subCate.substring(s + 1);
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

    public final String[] getSubNames(int index) {
        if (index >= 0 && index < count) {
            return subNames[index];
        }
        return null;
    }

    public final String[] getSubValues(int index) {
        if (index >= 0 && index < count) {
            return subValues[index];
        }
        return null;
    }

    public final void reset() {
        loaded = false;
        content = null;
        if (subNames != null) {
            int n = subNames.length;
            for (int i = 0; i < n; i++) {
                if (subNames[i] != null) {
                    int subn = subNames[i].length;
                    for (int j = 0; j < subn; j++) {
                        subNames[i][j] = null;
                        subValues[i][j] = null;
                    }
                }
                subNames[i] = null;
            }
        }
        System.gc();
    }

    public final void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (downloader != null) {
            downloader.close3();
        }

    }

    public final boolean isLoaded() {
        return loaded;
    }

    static HttpClient getDownloader(CategoryLoader loader) {
        return loader.downloader;
    }
}
