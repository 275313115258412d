import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The player service's answers (splash, location, notice, update, lyrics, singer pictures, feedback) read
 * through the program's parsers; a broken answer keeps what came before the error.
 */
public class PlayerAnswerTest {
    @Test
    public void startUpAnswers() throws Exception {
        SplashParser splash = new SplashParser();
        splash.parse(ServiceResponseTest.xml("<r><errcode val=\"0\"/><ddnew val=\"1\"/><splash id=\"202612\" url=\"http://g/s.jpg\" daystart=\"2026-12-01\" dayend=\"2026-12-31\"/></r>"));
        assertEquals("202612", splash.getResult().getId());
        assertEquals("http://g/s.jpg", splash.getResult().getUrl());
        assertEquals("2026-12-01", splash.getResult().getDayStart());
        assertEquals("2026-12-31", splash.getResult().getDayEnd());
        splash = new SplashParser();
        splash.parse(ServiceResponseTest.xml("<r><splash id=\"7\"/><splash url=\"x\""));
        assertEquals("7", splash.getResult().getId());

        LocationResponseParser location = new LocationResponseParser();
        location.parseLocation(ServiceResponseTest.xml("<r><errcode val=\"0\"/><item location_id=\"12\"/></r>"));
        assertEquals("12", location.getLocationResult().getValue());
        location = new LocationResponseParser();
        location.parseLocation(ServiceResponseTest.xml("<r><item location_id=\"5\"/><item"));
        assertEquals("5", location.getLocationResult().getValue());
    }

    @Test
    public void serverNoticeAndUpdateAnswers() throws Exception {
        UpdateResponseParser server = new UpdateResponseParser();
        server.parse(ServiceResponseTest.xml("<r><errcode val=\"100\" desc=\"old\"/><update url=\"http://u\"/><iduser val=\"42\"/>"
                + "<kgp ipaddr=\"img.h\"/><krc ipaddr=\"krc.h\"/></r>"));
        UpdateInfo info = server.getInfo();
        assertEquals(100, info.getErrCode());
        assertEquals("http://u", info.getUrl());
        assertEquals("42", info.getUserId());
        assertEquals("img.h", info.getIpAddress());
        assertEquals("krc.h", info.getKrcIpAddress());

        StatusParser update = new StatusParser();
        update.parse(ServiceResponseTest.xml("<r><errcode val=\"0\"/><update url=\"http://u\"/><iduser val=\"42\"/></r>"));
        assertEquals(0, update.getResult().getErrorCode());
        assertEquals("http://u", update.getResult().getUpdateUrl());
        update = new StatusParser();
        update.parse(ServiceResponseTest.xml("<r><errcode val=\"1\"/><update url="));
        assertEquals(1, update.getResult().getErrorCode());

        ResponseParser2 notice = new ResponseParser2();
        notice.parse(ServiceResponseTest.xml("<r><errcode val=\"0\"/><notify id=\"3\" title=\"News\"/><content url=\"http://n\" cmd=\"Open\" desc=\"Text\"/></r>"));
        SongInfo2 note = notice.getResult();
        assertEquals(0, note.getErrorCode());
        assertEquals("the notice id, saved once it is read", "3", note.getNoticeId());
        assertEquals("News", note.getNoticeTitle());
        assertEquals("http://n", note.getLinkUrl());
        assertEquals("Open", note.getCommandLabel());
        assertEquals("Text", note.getContentText());
        notice.parse(ServiceResponseTest.xml("<r><errcode val=\"1\"/><notify id="));
        assertEquals(1, notice.getResult().getErrorCode());
    }

    @Test
    public void lyricsSingerAndFeedbackAnswers() throws Exception {
        ResponseParser4 lyrics = new ResponseParser4();
        lyrics.parse(ServiceResponseTest.xml("<r><errcode val=\"0\"/><iduser val=\"42\"/><krc url=\"http://k/f.aspx?name=A.krc\"/><update val=\"2\"/></r>"));
        assertEquals(0, lyrics.getResult().getErrorCode());
        assertEquals("http://k/f.aspx?name=A.krc", lyrics.getResult().getKrcUrl());
        assertEquals("the forced-update stop", 2, lyrics.getResult().getUpdateType());
        lyrics = new ResponseParser4();
        lyrics.parse(ServiceResponseTest.xml("<r><errcode val=\"1\"/><krc"));
        assertEquals(1, lyrics.getResult().getErrorCode());

        ResponseParser3 singer = new ResponseParser3();
        singer.parse(ServiceResponseTest.xml("<r><errcode val=\"0\"/><imgsinger singer=\"S\" song=\"T\"/><item url=\"http://p/1.kpg\" md5=\"a\"/>"
                + "<item url=\"http://p/2.kpg\" md5=\"b\"/></r>"));
        assertEquals(0, singer.getResult().getErrorCode());
        assertEquals(2, singer.getResult().getPictureCount());
        singer = new ResponseParser3();
        singer.parse(ServiceResponseTest.xml("<r><errcode val=\"0\"/><item url=\"http://p/1.kpg\"/><item url="));
        assertEquals(1, singer.getResult().getPictureCount());

        ErrCodeParser feedback = new ErrCodeParser();
        feedback.parse(ServiceResponseTest.xml("<r><errcode val=\"0\" desc=\"\"/></r>"));
        assertEquals("0", feedback.getResult().getText());
        feedback = new ErrCodeParser();
        feedback.parse(ServiceResponseTest.xml("<r><errcode"));
        assertEquals("", feedback.getResult().getText());
    }
}
