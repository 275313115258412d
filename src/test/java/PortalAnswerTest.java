import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The portal's answers as the program reads them (in the phone, where list rows are made): a list (UpdateParser) and a song's info (SongInfoParser). */
@RunWith(InPhone.class)
public class PortalAnswerTest {
    @Test
    public void aListGivesItsIdAndItsItems() throws Exception {
        ResponseState list = UpdateParser.parse(ServiceResponseTest.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><errcode val=\"0\" desc=\"\"/>"
                + "<list currentid=\"3000\"><item id=\"3100\" name=\"1、Исполнители\" dir=\"1\" url=\"http://h/List.aspx?\"/>"
                + "<item id=\"1001\" name=\"2、Песня\" subtitle=\"Анна\" url=\"http://h/Info.aspx?id=1001\" msg=\"3\"/></list></root>"));
        assertEquals(0, list.status);
        assertEquals("3000", list.currentId);
        assertEquals(2, list.items.size());
        TextItem dir = (TextItem) list.items.elementAt(0);
        TextItem song = (TextItem) list.items.elementAt(1);
        assertEquals("3100 1 http://h/List.aspx?", dir.id + " " + dir.dir + " " + dir.url);
        assertEquals("1001 2、Песня 0 3", song.id + " " + song.text + " " + song.dir + " " + song.msgType);

        assertEquals("an unknown list", 1, UpdateParser.parse(ServiceResponseTest.xml("<root><errcode val=\"1\" desc=\"нет\"/></root>")).status);
    }

    @Test(timeout = 5000)
    public void aBrokenListKeepsTheItemsBeforeTheBreak() throws Exception {
        ResponseState list = UpdateParser.parse(ServiceResponseTest.xml("<root><errcode val=\"0\"/><list currentid=\"7\"><item id=\"1\" name=\"1、a\"/><item id=\"2\" na"));
        assertEquals("7", list.currentId);
        assertEquals(1, list.items.size());
    }

    @Test(timeout = 5000)
    public void aSongInfoGivesTheFileToDownload() throws Exception {
        SongInfoParser parser = new SongInfoParser();
        parser.parse(ServiceResponseTest.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><returncode>000000</returncode><returndesc>ok</returndesc>"
                + "<songname>Ветер</songname><singername>Анна</singername><price>1.00</price><songlength>58000000</songlength>"
                + "<songsize>230880</songsize><songformat>mp3</songformat><returnaddress>http://h/Down.aspx?ID=1003&amp;packid=1</returnaddress></response>"));
        ScreenBase info = parser.getInfo();
        assertEquals("000000 Ветер Анна 1.00 mp3", info.returnCode + " " + info.songName + " " + info.singerName + " " + info.price + " " + info.songFormat);
        assertEquals(58000000L, info.songLength);
        assertEquals(230880L, info.songSize);
        assertEquals("http://h/Down.aspx?ID=1003&packid=1", info.returnAddress);

        parser.parse(ServiceResponseTest.xml("<response><returncode>000000</returncode><songname>Ветер</songname><songsize>12"));
        assertEquals("a broken answer keeps what came before", "000000 Ветер", parser.getInfo().returnCode + " " + parser.getInfo().songName);
        assertEquals(null, parser.getInfo().returnAddress);
    }
}
