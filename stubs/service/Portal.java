package service;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal endpoints of the KuGou service stand-in (see {@link KuGouService}), on
 * m.ringportal.example: the ringtone, ring-back tone and music lists with their sub-lists, the
 * search by keyword, a song's info (free or priced), a ringtone's order info, the orders (URL,
 * two-step, ring-back tone with its register address; unpaid unless {@link Catalogue#PAID} holds
 * the item) and the song and ringtone files (a priced one's only when paid).
 * <p>
 * Lists (read by the player's UpdateParser): {@code <errcode val/>}, the list's {@code currentid}
 * (the targetId asked for, which the player keeps as the list's cache name) and one
 * {@code <item id name url msg dir subtitle/>} per entry; a sub-list's url ends in '?'.
 */
final class Portal {
    static final String HOST = "m.ringportal.example";
    private static final String BASE = "http://" + HOST + "/EntCenter/";
    /** The lists of the three home sections (ringtones, ring-back tones, music). */
    static final String RINGTONES = "111111111111111111";
    static final String RBT = "0";
    static final String MUSIC = "333333333333333333";
    /** Sub-lists: all ringtones; all songs; the singers; one singer's songs (SINGER + n). */
    static final String ALL_RINGTONES = "2000";
    static final String ALL_SONGS = "3000";
    static final String SINGERS = "3100";
    static final String SINGER = "31";
    /** A ringtone is a part of a song: its name and its seconds (0: the whole song). */
    private static final String[] CUTS = {"припев", "вступление", "целиком"};
    private static final int[] CUT_SECONDS = {30, 20, 0};
    /** Song and ringtone files go out at this many bytes a second, so a download takes a while. */
    static int bytesPerSecond = 24 * 1024;

    private Portal() {
    }

    /** The answer to a request for one of these endpoints, or null when it is not one of them. */
    static KuGouService.Reply answer(KuGouService.Request request) {
        if (!HOST.equals(request.host))
            return null;
        String path = request.path;
        String keyword = request.param("keyword");
        if (path.equals("/entcenter/kgplayer/msgringlist.aspx"))
            return list(request, ringtoneList(request.param("targetid")));
        if (path.equals("/entcenter/musicring.aspx"))
            return list(request, rbtList(request.param("targetid")));
        if (path.equals("/entcenter/musicdown/musiclist.aspx"))
            return list(request, keyword.length() > 0 ? songItems(Catalogue.search(keyword)) : musicList(request.param("targetid")));
        if (path.equals("/entcenter/kgplayer/ringsearch.aspx"))
            return list(request, ringtoneItems(Catalogue.search(keyword), CUTS.length));
        if (path.equals("/entcenter/musicdown/songinfo.aspx"))
            return songInfo(request);
        if (path.equals("/entcenter/kgplayer/ringinfo.aspx"))
            return ringInfo(request);
        if (path.equals("/entcenter/kgplayer/ringorder.aspx"))
            return ringOrder(request);
        if (path.equals("/entcenter/kgplayer/ringdown.aspx"))
            return paidFile(request.param("id"));
        if (path.equals("/entcenter/musicdown/order.aspx"))
            return KuGouService.Reply.xml(Catalogue.order(request.param("id"), escape(BASE + "MusicDown/Down.aspx?ID=" + request.param("id") + "&packid=1")));
        if (path.equals("/entcenter/crbt/order.aspx"))
            return KuGouService.Reply.xml(Catalogue.order(request.param("id"), escape("http://" + HOST + "/ring/" + request.param("id") + "-1.mp3"))
                    .replace("</response>", "<registeraddress>" + escape(BASE + "Crbt/Register.aspx?id=" + request.param("id")) + "</registeraddress></response>"));
        if (path.equals("/entcenter/crbt/register.aspx"))
            return KuGouService.Reply.xml("<response><returncode>000000</returncode><returndesc>ok</returndesc></response>");
        if (path.equals("/entcenter/musicdown/down.aspx") || path.startsWith("/ring/"))
            return paidFile(path.startsWith("/ring/") ? path.substring(6, path.length() - 4) : request.param("id"));
        return null;
    }

    /** A list answer: the items of the list asked for (at most num of them), or errcode 1 for an unknown list. */
    private static KuGouService.Reply list(KuGouService.Request request, List items) {
        if (items == null)
            return KuGouService.Reply.xml("<root><errcode val=\"1\" desc=\"нет такого списка\"/></root>");
        int num = request.param("num").length() > 0 ? Integer.parseInt(request.param("num")) : items.size();
        StringBuffer xml = new StringBuffer("<root><errcode val=\"0\" desc=\"\"/><list currentid=\"")
                .append(escape(request.param("targetid").length() > 0 ? request.param("targetid") : "0")).append("\">");
        for (int i = 0; i < Math.min(num, items.size()); i++)
            xml.append(((String) items.get(i)).replaceFirst("#", String.valueOf(i + 1)));
        return KuGouService.Reply.xml(xml.append("</list></root>").toString());
    }

    private static List ringtoneList(String targetId) {
        if (targetId.equals(RINGTONES)) {
            List items = new ArrayList();
            items.add(dir(ALL_RINGTONES, "Все рингтоны", BASE + "KgPlayer/MsgRingList.aspx?"));
            items.addAll(ringtoneItems(Catalogue.SONGS, 1));
            return items;
        }
        return targetId.equals(ALL_RINGTONES) ? ringtoneItems(Catalogue.SONGS, CUTS.length) : null;
    }

    private static List rbtList(String targetId) {
        if (!targetId.equals(RBT))
            return null;
        List items = new ArrayList();
        for (int i = 0; i < Catalogue.SONGS.size(); i++)
            items.add(item((Catalogue.Song) Catalogue.SONGS.get(i), 0));
        return items;
    }

    private static List musicList(String targetId) {
        List singers = singers();
        List items = new ArrayList();
        if (targetId.equals(MUSIC)) {
            items.add(dir(ALL_SONGS, "Все песни", BASE + "MusicDown/MusicList.aspx?"));
            items.add(dir(SINGERS, "Исполнители", BASE + "MusicDown/MusicList.aspx?"));
            items.addAll(songItems(Catalogue.SONGS.subList(0, 3)));
        } else if (targetId.equals(ALL_SONGS)) {
            items.addAll(songItems(Catalogue.SONGS));
        } else if (targetId.equals(SINGERS)) {
            for (int i = 0; i < singers.size(); i++)
                items.add(dir(SINGER + (i + 1), (String) singers.get(i), BASE + "MusicDown/MusicList.aspx?"));
        } else if (targetId.startsWith(SINGER) && targetId.length() > 2) {
            int singerIndex = Integer.parseInt(targetId.substring(2)) - 1;
            if (singerIndex < 0 || singerIndex >= singers.size())
                return null;
            for (int i = 0; i < Catalogue.SONGS.size(); i++)
                if (((Catalogue.Song) Catalogue.SONGS.get(i)).singer.equals(singers.get(singerIndex)))
                    items.add(item((Catalogue.Song) Catalogue.SONGS.get(i), ((Catalogue.Song) Catalogue.SONGS.get(i)).price == 0 ? 3 : 0));
        } else {
            return null;
        }
        return items;
    }

    /** The catalogue's singers in the order they first appear. */
    private static List singers() {
        List singers = new ArrayList();
        for (int i = 0; i < Catalogue.SONGS.size(); i++)
            if (!singers.contains(((Catalogue.Song) Catalogue.SONGS.get(i)).singer))
                singers.add(((Catalogue.Song) Catalogue.SONGS.get(i)).singer);
        return singers;
    }

    /** Songs in the music category: a free one is downloaded as it is (msg 3), a priced one is ordered (msg 0). */
    private static List songItems(List songs) {
        List items = new ArrayList();
        for (int i = 0; i < songs.size(); i++)
            items.add(item((Catalogue.Song) songs.get(i), ((Catalogue.Song) songs.get(i)).price == 0 ? 3 : 0));
        return items;
    }

    /**
     * The first cuts of each song as ringtones. A free song's first cut is its file (which the
     * player queues at once), its other cuts free downloads (msg 3); a priced song's cuts are
     * ordered by SMS (msg 1), in two steps (msg 2) and by URL (msg 0), one order type a cut.
     */
    private static List ringtoneItems(List songs, int cuts) {
        List items = new ArrayList();
        for (int cut = 0; cut < cuts; cut++)
            for (int i = 0; i < songs.size(); i++) {
                Catalogue.Song song = (Catalogue.Song) songs.get(i);
                String id = song.id + "-" + (cut + 1);
                items.add("<item id=\"" + id + "\" name=\"#、" + escape(song.title + " (" + CUTS[cut] + ")") + "\" subtitle=\""
                        + escape(song.singer) + "\" url=\"" + escape(song.price == 0 && cut == 0 ? "http://" + HOST + "/ring/" + id + ".mp3"
                                : BASE + "KgPlayer/RingInfo.aspx?id=" + id) + "\" msg=\"" + type(song, cut + 1) + "\"/>");
            }
        return items;
    }

    private static String item(Catalogue.Song song, int msg) {
        return "<item id=\"" + song.id + "\" name=\"#、" + escape(song.title) + "\" subtitle=\"" + escape(song.singer)
                + "\" url=\"" + escape(BASE + "MusicDown/SongInfo.aspx?id=" + song.id) + "\" msg=\"" + msg + "\"/>";
    }

    private static String dir(String id, String name, String url) {
        return "<item id=\"" + id + "\" name=\"#、" + escape(name) + "\" dir=\"1\" url=\"" + escape(url) + "\"/>";
    }

    /**
     * A song's info. With mType (the ring-back tone, 1, or the song, 2, to order) the order info
     * the player's ServiceResponseParser reads; without it the download info its SongInfoParser
     * reads, with the file's address.
     */
    private static KuGouService.Reply songInfo(KuGouService.Request request) {
        Catalogue.Song song = Catalogue.byId(request.param("id"));
        if (song == null)
            return KuGouService.Reply.xml("<response><returncode>900001</returncode><returndesc>Песня не найдена</returndesc></response>");
        String price = song.price / 100 + "." + (song.price % 100 < 10 ? "0" : "") + song.price % 100;
        String common = "<songname>" + escape(song.title) + "</songname><singername>" + escape(song.singer)
                + "</singername><price>" + price + "</price><songlength>" + song.seconds * 1000000L + "</songlength><hash>"
                + Integer.toHexString(song.id.hashCode()) + "</hash><stat>0</stat><fullscreen>0</fullscreen>";
        if (request.param("mtype").length() > 0)
            return KuGouService.Reply.xml("<response><returncode>000000</returncode><returndesc>ok</returndesc>" + common
                    + "<validdate>" + (java.time.LocalDate.now().getYear() + 1) + "-12-31</validdate><orderaddress>"
                    + escape(BASE + "Crbt/Order.aspx?id=" + song.id) + "</orderaddress><orderclimaxmp3address>"
                    + escape(BASE + "MusicDown/Order.aspx?id=" + song.id) + "</orderclimaxmp3address></response>");
        return KuGouService.Reply.xml("<response><returncode>000000</returncode><returndesc>ok</returndesc>" + common
                + "<songsize>" + Catalogue.mp3(song, song.seconds).length + "</songsize><songformat>mp3</songformat>"
                + "<returnaddress>" + escape(BASE + "MusicDown/Down.aspx?ID=" + song.id + "&packid=1") + "</returnaddress></response>");
    }

    /** A ringtone's order type: 3 free, else by its cut 1 SMS, 2 two-step, 3 URL (0). */
    private static int type(Catalogue.Song song, int cut) {
        return song.price == 0 ? 3 : new int[] {1, 2, 0}[cut - 1];
    }

    /**
     * A ringtone's order info ("1002-1"), as the player's OrderResponseParser reads it: the SMS
     * number and text, the address to order or fetch it (the file for SMS and free orders, the
     * first step of a two-step order), price in cents, whether the SMS text is shown to edit
     * (fullscreen, for 1003), and the order type (msg). With mType, the URL order's info as its
     * ServiceResponseParser reads it.
     */
    private static KuGouService.Reply ringInfo(KuGouService.Request request) {
        String id = request.param("id");
        Catalogue.Song song = Catalogue.byId(id.substring(0, Math.max(0, id.indexOf('-'))));
        if (song == null || !id.substring(id.indexOf('-') + 1).matches("[1-3]"))
            return KuGouService.Reply.xml("<root><errcode val=\"900001\" desc=\"Рингтон не найден\"/></root>");
        int cut = Integer.parseInt(id.substring(id.indexOf('-') + 1));
        String name = song.title + " (" + CUTS[cut - 1] + ")";
        if (request.param("mtype").length() > 0)
            return KuGouService.Reply.xml("<response><returncode>000000</returncode><returndesc>ok</returndesc><songname>" + escape(name)
                    + "</songname><singername>" + escape(song.singer) + "</singername><price>" + song.price / 100 + "." + (song.price % 100 < 10 ? "0" : "")
                    + song.price % 100 + "</price><orderclimaxmp3address>" + escape(BASE + "KgPlayer/RingOrder.aspx?id=" + id + "&confirm=" + token(id))
                    + "</orderclimaxmp3address></response>");
        int type = type(song, cut);
        String url = type == 2 ? BASE + "KgPlayer/RingOrder.aspx?id=" + id : BASE + "KgPlayer/RingDown.aspx?ID=" + id + "&packid=1";
        return KuGouService.Reply.xml("<root><errcode val=\"0\" desc=\"ok\"/><orderinfo serviceid=\"1066" + song.id + "\" message=\"KG " + id
                + "\" url=\"" + escape(url) + "\" songsize=\"" + Catalogue.mp3(song, CUT_SECONDS[cut - 1] == 0 ? song.seconds : CUT_SECONDS[cut - 1]).length
                + "\" songformat=\"mp3\" price=\"" + song.price + "\" explain=\"" + escape(song.singer) + "\" songname=\"" + escape(name)
                + "\" singername=\"" + escape(song.singer) + "\" fullscreen=\"" + (song.id.equals("1003") ? 1 : 0) + "\"/><msg val=\"" + type + "\"/></root>");
    }

    /** The confirmation a two-step order's first answer gives, which its second request carries. */
    private static String token(String id) {
        return Integer.toHexString(("order " + id).hashCode());
    }

    /**
     * A ringtone order: with the confirmation, through the billing rule ({@link Catalogue#order}),
     * the file's address when paid; without it, the first step of a two-step order, the text to
     * add to its address.
     */
    private static KuGouService.Reply ringOrder(KuGouService.Request request) {
        String id = request.param("id");
        if (!request.param("confirm").equals(token(id)))
            return new KuGouService.Reply(200, "text/plain", Catalogue.utf8("&confirm=" + token(id)));
        return KuGouService.Reply.xml(Catalogue.order(id, escape(BASE + "KgPlayer/RingDown.aspx?ID=" + id + "&packid=1")));
    }

    /** A song's or ringtone's file: free, or paid; an unpaid one is refused. */
    private static KuGouService.Reply paidFile(String id) {
        if (!Catalogue.paid(id))
            return new KuGouService.Reply(402, "text/plain", Catalogue.utf8("Заказ не оплачен"));
        return file(id);
    }

    /** A song ("1001") or ringtone ("1001-2") file, sent at {@link #bytesPerSecond}. */
    private static KuGouService.Reply file(String id) {
        int dash = id.indexOf('-');
        Catalogue.Song song = Catalogue.byId(dash < 0 ? id : id.substring(0, dash));
        if (song == null || dash >= 0 && (!id.substring(dash + 1).matches("[1-9]") || Integer.parseInt(id.substring(dash + 1)) > CUTS.length))
            return null;
        int seconds = dash < 0 || CUT_SECONDS[Integer.parseInt(id.substring(dash + 1)) - 1] == 0 ? song.seconds
                : CUT_SECONDS[Integer.parseInt(id.substring(dash + 1)) - 1];
        KuGouService.Reply reply = new KuGouService.Reply(200, "audio/mpeg", Catalogue.mp3(song, seconds));
        reply.bytesPerSecond = bytesPerSecond;
        return reply;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
