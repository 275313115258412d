package service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The PlayerService endpoints of the KuGou service stand-in (see {@link KuGouService}): the
 * player's own calls at start-up (list versions, location, splash, server config, notice), the
 * update check, lyrics and singer pictures of a song, feedback and the online link list; the
 * ringtone search for the playing song, its orders and its ringtone files.
 */
final class PlayerService {
    /** The version of the portal lists the service holds, and the lists (targetId) it names. */
    static final int LIST_VERSION = 144;
    static final String[] LISTS = {"111111111111111111", "0", "333333333333333333"};
    /** The newest version of the player, and the oldest the service still serves. */
    static final int LATEST_VERSION = 25000;
    static final int OLDEST_VERSION = 20000;
    /** The number of the newest notice. */
    static final int NOTICE = 3;

    private PlayerService() {
    }

    /** The answer to a request for one of these endpoints, or null when it is not one of them. */
    static KuGouService.Reply answer(KuGouService.Request r) {
        String path = r.path;
        if (path.endsWith("/kgplayer/update.aspx"))
            return listVersions(r);
        if (path.endsWith("/interface/location.aspx"))
            return location(r);
        if (path.endsWith("/newmkg/imgsplash.aspx"))
            return splash(r);
        if (path.startsWith("/newmkg/splash/"))
            return splashPicture(path);
        if (path.endsWith("/app/server.aspx"))
            return server(r);
        if (path.endsWith("/app/update.aspx"))
            return update(r);
        if (path.endsWith("/app/notify.aspx"))
            return notice(r);
        if (path.endsWith("/newmkg/songkrc.aspx"))
            return lyricsLookup(r);
        if (path.endsWith("/newmkg/krcfile.aspx"))
            return lyricsFile(r);
        if (path.endsWith("/newmkg/imgsinger.aspx"))
            return singerLookup(r);
        if (path.startsWith("/newmkg/singer/"))
            return singerPicture(path);
        if (path.endsWith("/newmkg/feedback.aspx"))
            return feedback(r);
        if (path.endsWith("/playerwap/demo.aspx"))
            return linkList(r);
        if (path.endsWith("/kgplayer/ringsearchorder.aspx"))
            return ringSearchOrder(r);
        if (path.endsWith("/kgplayer/ringorder.aspx"))
            return ringOrder(r);
        if (path.endsWith("/kgplayer/ringdown.aspx"))
            return ringFile(r);
        return null;
    }

    /** Update.aspx: the lists changed since the version the player holds. */
    private static KuGouService.Reply listVersions(KuGouService.Request r) {
        StringBuffer xml = new StringBuffer("<result><errcode val=\"0\" desc=\"\"/><updatelist version=\"" + LIST_VERSION + "\">");
        if (!r.param("version").equals(String.valueOf(LIST_VERSION)))
            for (int i = 0; i < LISTS.length; i++)
                xml.append("<item id=\"").append(LISTS[i]).append("\"/>");
        return KuGouService.Reply.xml(xml.append("</updatelist></result>").toString());
    }

    /** Location.aspx: the region of the cell's location area (area 0, unknown, is region 1). */
    private static KuGouService.Reply location(KuGouService.Request r) {
        int area = number(r.param("location_area_code"), 0);
        return KuGouService.Reply.xml("<result><errcode val=\"0\" desc=\"\"/><item location_id=\"" + (1 + area % 30) + "\"/></result>");
    }

    /** ImgSplash.aspx: this month's splash picture, sized for the screen asked for. */
    private static KuGouService.Reply splash(KuGouService.Request r) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        String id = String.valueOf(year * 100 + month);
        String mm = (month < 10 ? "-0" : "-") + month;
        String url = "http://" + r.host + "/newmkg/splash/" + id + "_" + number(r.param("screenx"), 240) + "x"
                + number(r.param("screeny"), 320) + ".jpg";
        return KuGouService.Reply.xml("<result><errcode val=\"0\" desc=\"\"/><ddnew val=\"" + (id.equals(r.param("splashid")) ? 0 : 1)
                + "\"/><splash id=\"" + id + "\" url=\"" + url + "\" daystart=\"" + year + mm + "-01\" dayend=\"" + year + mm + "-"
                + now.getActualMaximum(Calendar.DAY_OF_MONTH) + "\"/></result>");
    }

    /** /newmkg/splash/ID_WxH.jpg: the splash picture. */
    private static KuGouService.Reply splashPicture(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int underscore = name.indexOf('_');
        int by = name.indexOf('x', underscore);
        int dot = name.lastIndexOf('.');
        if (underscore < 0 || by < 0 || dot < by)
            return null;
        return new KuGouService.Reply(200, "image/jpeg", Catalogue.picture("splash" + name.substring(0, underscore),
                number(name.substring(underscore + 1, by), 240), number(name.substring(by + 1, dot), 320), "jpg"));
    }

    /** Server.aspx: the user's id and the hosts of pictures and lyrics; a too old player must update. */
    private static KuGouService.Reply server(KuGouService.Request r) {
        boolean old = number(r.param("ver"), 0) < OLDEST_VERSION;
        return KuGouService.Reply.xml("<result><errcode val=\"" + (old ? 100 : 0) + "\" desc=\"\"/>" + updateUrl() + idUser(r)
                + "<kgp ipaddr=\"img.player.example\"/><krc ipaddr=\"krc2.player.example\"/></result>");
    }

    /** update.aspx: 0 and the download page when a newer player exists, 1 when not, 2 when the player is too old. */
    private static KuGouService.Reply update(KuGouService.Request r) {
        int version = number(r.param("ver"), 0);
        int code = version < OLDEST_VERSION ? 2 : version < LATEST_VERSION ? 0 : 1;
        return KuGouService.Reply.xml("<result><errcode val=\"" + code + "\" desc=\"\"/>" + (code == 1 ? "" : updateUrl()) + idUser(r)
                + "</result>");
    }

    private static String updateUrl() {
        return "<update url=\"http://3g.player.example/down/kugou" + LATEST_VERSION + ".jad\"/>";
    }

    /** notify.aspx: the newest notice when the player has not yet seen it (noteid). */
    private static KuGouService.Reply notice(KuGouService.Request r) {
        if (number(r.param("noteid"), 0) >= NOTICE)
            return KuGouService.Reply.xml("<result><errcode val=\"1\" desc=\"\"/>" + idUser(r) + "</result>");
        StringBuffer text = new StringBuffer("Новые песни в каталоге:");
        for (int i = 0; i < Catalogue.SONGS.size(); i++) {
            Catalogue.Song song = (Catalogue.Song) Catalogue.SONGS.get(i);
            text.append(i == 0 ? " " : ", ").append(song.singer).append(" - ").append(song.title);
        }
        return KuGouService.Reply.xml("<result><errcode val=\"0\" desc=\"\"/>" + idUser(r) + "<notify id=\"" + NOTICE
                + "\" title=\"Новости KuGou\"/><content url=\"http://3g.player.example/news.aspx?id=" + NOTICE
                + "\" cmd=\"Открыть\" desc=\"" + text + "\"/></result>");
    }

    private static String idUser(KuGouService.Request r) {
        return "<iduser val=\"" + (Math.abs(r.param("userid").hashCode()) % 1000000) + "\"/>";
    }

    /** songkrc.aspx: where the song's lyrics are, or 1 when the service has none. */
    private static KuGouService.Reply lyricsLookup(KuGouService.Request r) {
        Catalogue.Song song = song(r);
        if (song == null)
            return KuGouService.Reply.xml("<result><errcode val=\"1\" desc=\"\"/>" + idUser(r) + "</result>");
        return KuGouService.Reply.xml("<result><errcode val=\"0\" desc=\"\"/>" + idUser(r) + "<krc url=\"http://" + r.host
                + "/newmkg/krcfile.aspx?id=" + song.id + "&amp;name=" + song.singer + " - " + song.title + ".krc\"/></result>");
    }

    /** krcfile.aspx: the song's lyrics, KRC (k=1) as they are, LRC (k=0) as upper-case hex. */
    private static KuGouService.Reply lyricsFile(KuGouService.Request r) {
        Catalogue.Song song = Catalogue.byId(r.param("id"));
        if (song == null)
            return null;
        if ("1".equals(r.param("k")))
            return new KuGouService.Reply(200, "application/octet-stream", Catalogue.krc(song));
        byte[] lrc = Catalogue.utf8(Catalogue.lrc(song));
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < lrc.length; i++)
            hex.append("0123456789ABCDEF".charAt(lrc[i] >> 4 & 15)).append("0123456789ABCDEF".charAt(lrc[i] & 15));
        return new KuGouService.Reply(200, "text/plain", Catalogue.utf8(hex.toString()));
    }

    /** ImgSinger.aspx: the singer's picture for the screen asked for, or 1 when the service has none. */
    private static KuGouService.Reply singerLookup(KuGouService.Request r) {
        // the song asked for (the player takes its title from the answer), else any of the singer's
        List bySinger = songs(r.param("id3singer"), null);
        Catalogue.Song song = song(r) != null || bySinger.isEmpty() ? song(r) : (Catalogue.Song) bySinger.get(0);
        if (song == null)
            return KuGouService.Reply.xml("<result><errcode val=\"1\" desc=\"\"/>" + idUser(r) + "</result>");
        String url = "http://" + r.host + "/newmkg/singer/" + number(r.param("screenx"), 240) + "x" + number(r.param("screeny"), 320)
                + "/" + song.singer + ".kpg";
        return KuGouService.Reply.xml("<result><errcode val=\"0\" desc=\"\"/>" + idUser(r) + "<imgsinger singer=\"" + song.singer
                + "\" song=\"" + song.title + "\"/><item url=\"" + url + "\" md5=\"" + Integer.toHexString(url.hashCode()) + "\"/></result>");
    }

    /** /newmkg/singer/WxH/NAME.kpg: the singer's picture in the KPG container. */
    private static KuGouService.Reply singerPicture(String path) {
        String[] parts = path.substring("/newmkg/singer/".length()).split("/");
        if (parts.length != 2 || parts[0].indexOf('x') < 0 || !parts[1].endsWith(".kpg"))
            return null;
        String singer = parts[1].substring(0, parts[1].length() - 4);
        if (songs(singer, null).isEmpty())
            return null;
        int by = parts[0].indexOf('x');
        return new KuGouService.Reply(200, "application/octet-stream", Catalogue.kpg(Catalogue.picture(singer,
                number(parts[0].substring(0, by), 240), number(parts[0].substring(by + 1), 320), "png")));
    }

    /** feedback.aspx (POST contact, content): 0 when the feedback has a text. */
    private static KuGouService.Reply feedback(KuGouService.Request r) {
        String content = r.param("content").trim();
        if (content.length() == 0)
            return KuGouService.Reply.xml("<result><errcode val=\"1\" desc=\"\"/></result>");
        System.out.println("service: feedback from " + r.param("userid") + " (" + r.param("contact") + "): " + content);
        return KuGouService.Reply.xml("<result><errcode val=\"0\" desc=\"\"/></result>");
    }

    /**
     * demo.aspx: the online link list as GB2312 text, "total=N" then N categories
     * "<Name,n>" of n links "title[:subtitle],url|": the singers, the songs and the service pages.
     */
    private static KuGouService.Reply linkList(KuGouService.Request r) {
        List singers = new ArrayList();
        StringBuffer songs = new StringBuffer("<Песни," + Catalogue.SONGS.size() + ">");
        for (int i = 0; i < Catalogue.SONGS.size(); i++) {
            Catalogue.Song song = (Catalogue.Song) Catalogue.SONGS.get(i);
            if (!singers.contains(song.singer))
                singers.add(song.singer);
            songs.append(song.title).append(':').append(song.singer).append(",http://m.player.example/song.aspx?id=").append(song.id)
                    .append('|');
        }
        StringBuffer text = new StringBuffer("total=3\n<Исполнители," + singers.size() + ">");
        for (int i = 0; i < singers.size(); i++) {
            String singer = (String) singers.get(i);
            text.append(singer).append(':').append(songs(singer, null).size()).append(" песни,http://m.player.example/singer.aspx?name=")
                    .append(encode(singer)).append('|');
        }
        text.append('\n').append(songs).append("\n<Сервис,2>Обновление,http://3g.player.example/down|Отзывы,http://mkg.player.example/Advice.aspx?uid=")
                .append(encode(r.param("uid"))).append("|\n");
        try {
            return new KuGouService.Reply(200, "text/plain; charset=gb2312", text.toString().getBytes("GB2312"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RingSearchOrder.aspx (k = the song's title, playback = the second it is at, length = its
     * seconds): the ringtone cut from the third of the song played (ID "SONG-N", N = 1..3), as
     * OrderResponseParser reads it. A free song's ringtone is its file (msg 3); a priced one is
     * ordered as its third says: by URL (0), by SMS (1; the text shown to confirm when it costs
     * 2 yuan or more) or in two steps (2).
     */
    private static KuGouService.Reply ringSearchOrder(KuGouService.Request r) {
        List found = Catalogue.search(r.param("k"));
        for (int i = 0; i < found.size(); i++)
            if (((Catalogue.Song) found.get(i)).title.equalsIgnoreCase(r.param("k").trim()))
                found.add(0, found.remove(i));
        if (found.isEmpty())
            return KuGouService.Reply.xml("<result><errcode val=\"900001\" desc=\"Рингтон «" + escape(r.param("k"))
                    + "» не найден\"/></result>");
        Catalogue.Song song = (Catalogue.Song) found.get(0);
        int length = number(r.param("length"), 0) > 0 ? number(r.param("length"), 0) : song.seconds;
        int third = Math.max(0, Math.min(2, number(r.param("playback"), 0) * 3 / length));
        String id = song.id + "-" + (third + 1);
        int type = song.price == 0 ? 3 : third;
        String file = ringUrl(r, "RingDown", id) + "&file=" + id + ".mp3";
        String url = type == 0 ? ringUrl(r, "RingOrder", id) : type == 2 ? ringUrl(r, "RingOrder", id) + "&steps=2" : file;
        return KuGouService.Reply.xml("<result><errcode val=\"0\" desc=\"\"/><orderinfo serviceid=\"10665" + song.id
                + "\" message=\"KG " + id + "\" url=\"" + escape(url) + "\" size=\"" + Catalogue.mp3(song, song.seconds / 3).length
                + "\" format=\"mp3\" price=\"" + song.price + "\" explain=\"Рингтон: часть " + (third + 1) + " из 3\" name=\""
                + escape(song.title) + "\" artist=\"" + escape(song.singer) + "\" fullscreen=\"" + (song.price >= 200 ? 1 : 0)
                + "\"/><msg val=\"" + type + "\"/></result>");
    }

    private static String ringUrl(KuGouService.Request r, String page, String id) {
        return "http://" + r.host + "/EntCenter/KgPlayer/" + page + ".aspx?ID=" + id + "&packid=" + id.substring(id.indexOf('-') + 1);
    }

    /**
     * RingOrder.aspx (ID): the order of a priced ringtone, answered through the billing rule. In
     * two steps (steps=2) the first answer is the confirmation to append to the address.
     */
    private static KuGouService.Reply ringOrder(KuGouService.Request r) {
        Catalogue.Song song = ringSong(r.param("id"));
        if (song == null)
            return null;
        String confirm = "&confirm=" + Integer.toHexString(r.param("id").hashCode());
        if ("2".equals(r.param("steps")) && !confirm.equals("&confirm=" + r.param("confirm")))
            return new KuGouService.Reply(200, "text/plain", Catalogue.utf8(confirm));
        return KuGouService.Reply.xml(Catalogue.order(r.param("id"), escape(ringUrl(r, "RingDown", r.param("id")) + "&file="
                + r.param("id") + ".mp3")));
    }

    /** RingDown.aspx (ID): the ringtone's file, a third of the song; a priced one only when paid (402 else). */
    private static KuGouService.Reply ringFile(KuGouService.Request r) {
        Catalogue.Song song = ringSong(r.param("id"));
        if (song == null)
            return null;
        if (!Catalogue.paid(r.param("id")))
            return new KuGouService.Reply(402, "text/plain", Catalogue.utf8("not paid: " + r.param("id")));
        return new KuGouService.Reply(200, "audio/mpeg", Catalogue.mp3(song, song.seconds / 3));
    }

    /** The song of a ringtone id "SONG-N" (N = 1..3), or null. */
    private static Catalogue.Song ringSong(String id) {
        return id.matches("\\d+-[123]") ? Catalogue.byId(id.substring(0, id.indexOf('-'))) : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** The song a lyrics or picture request names: by its tag (id3song, id3singer), else by the file name. */
    private static Catalogue.Song song(KuGouService.Request r) {
        List found = songs(r.param("id3singer"), r.param("id3song"));
        if (found.isEmpty()) {
            String file = r.param("filename").toLowerCase();
            for (int i = 0; i < Catalogue.SONGS.size() && found.isEmpty(); i++) {
                Catalogue.Song song = (Catalogue.Song) Catalogue.SONGS.get(i);
                if (file.indexOf(song.title.toLowerCase()) >= 0)
                    found.add(song);
            }
        }
        return found.isEmpty() ? null : (Catalogue.Song) found.get(0);
    }

    /** The songs of the singer (any case) with the title (any case; null: any title). */
    private static List songs(String singer, String title) {
        List found = new ArrayList();
        for (int i = 0; i < Catalogue.SONGS.size(); i++) {
            Catalogue.Song song = (Catalogue.Song) Catalogue.SONGS.get(i);
            if (song.singer.equalsIgnoreCase(singer.trim()) && (title == null || song.title.equalsIgnoreCase(title.trim())))
                found.add(song);
        }
        return found;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
