import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/** The KuGou service's XML answers, read through the program's parsers (kXML's KXmlParser). */
public class ServiceResponseTest {
    static InputStream xml(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    @Test(timeout = 5000)
    public void orderInfoTakesThePriceInCentsAndTheSongFields() throws Exception {
        OrderResponseParser parser = new OrderResponseParser();
        parser.parse(xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><errcode val=\"0\" desc=\"ok\"/>"
                + "<orderinfo serviceid=\"1066\" message=\"KG 12\" price=\"250\" songname=\"Песня\" singername=\"Певец\""
                + " songsize=\"4096\" fullscreen=\"2\" url=\"http://h/RingDown.aspx?ID=1003-1&amp;packid=1\"/><msg val=\"1\"/></result>"));
        ScreenBase info = parser.getInfo();
        assertEquals("0", info.returnCode);
        assertEquals("2.50", info.price);
        assertEquals("1066", info.serviceId);
        assertEquals("KG 12", info.message);
        assertEquals("Песня", info.songName);
        assertEquals("Певец", info.singerName);
        assertEquals(4096, info.songSize);
        assertEquals(2, info.fullScreen);
        assertEquals(1, info.msgValue);
        assertEquals("http://h/RingDown.aspx?ID=1003-1&packid=1", info.returnAddress);

        parser.parse(xml("<result><orderinfo price=\"0\"/></result>"));
        assertEquals("a free item costs 0", "0", parser.getInfo().price);

        parser.parse(xml("<root><errcode val=\"0\"/><orderinfo price=\"5\" url=\"u\"/><msg va"));
        assertEquals("a broken answer keeps what came before, the rest reset", "0 0.05 u 0 0",
                parser.getInfo().returnCode + " " + parser.getInfo().price + " " + parser.getInfo().returnAddress + " " + parser.getInfo().fullScreen + " " + parser.getInfo().msgValue);
    }

    @Test(timeout = 5000)
    public void orderResultReadsTheElements() throws Exception {
        OrderInfo result = new ResponseParser().parseResponse(xml("<response><returncode>0</returncode>"
                + "<returndesc>ok</returndesc><downurl>http://x/song.mp3</downurl></response>"));
        assertEquals("0", result.returnCode);
        assertEquals("http://x/song.mp3", result.downUrl);
        assertNull(result.registerAddress);

        result = new ResponseParser().parseResponse(xml("<response><returncode>300001</returncode><returndesc>Заказ не оплачен</returndesc>"
                + "<registeraddress>http://h/Register.aspx?id=1002</registeraddress></response>"));
        assertEquals("300001 http://h/Register.aspx?id=1002", result.returnCode + " " + result.registerAddress);
        assertNull(result.downUrl);

        result = new ResponseParser().parseResponse(xml("<response><returncode>000000</returncode><downurl>http://h/f?ID=1&amp;packid=1</downurl><filesize>1"));
        assertEquals("000000 http://h/f?ID=1&packid=1", result.returnCode + " " + result.downUrl);
        assertEquals("not XML: no code", "", new ResponseParser().parseResponse(xml("&confirm=12ab")).returnCode);
    }

    @Test(timeout = 5000)
    public void ringtoneInfoReadsTheElements() throws Exception {
        SongResult song = new ServiceResponseParser().parse(xml("<response><returncode>0</returncode>"
                + "<songname>Песня</songname><singername>Певец</singername><price>2.00</price>"
                + "<validdate>2027-01-01</validdate><orderaddress>http://x/order</orderaddress>"
                + "<orderclimaxmp3address>http://x/climax</orderclimaxmp3address></response>"));
        assertEquals("0", song.returnCode);
        assertEquals("Песня", song.songName);
        assertEquals("Певец", song.singerName);
        assertEquals("2.00", song.price);
        assertEquals("2027-01-01", song.validDate);
        assertEquals("http://x/order", song.orderAddress);
        assertEquals("http://x/climax", song.climaxOrderAddress);

        song = new ServiceResponseParser().parse(xml("<response><returncode>900001</returncode>"
                + "<returndesc>нет</returndesc><songlength>75000000</songlength><fullscreen>0</fullscreen></response>"));
        assertEquals("900001 нет", song.returnCode + " " + song.returnDesc);

        song = new ServiceResponseParser().parse(xml("<response><returncode>000000</returncode><orderaddress>http://h/o</orderaddress><price>2."));
        assertEquals("a broken answer keeps what came before", "000000 http://h/o", song.returnCode + " " + song.orderAddress);
    }

    @Test
    public void aBrokenAnswerKeepsWhatCameBeforeTheError() throws Exception {
        ErrCodeParser parser = new ErrCodeParser();
        parser.parse(xml("<r><errcode val=\"0\"/><broken></r>"));
        assertEquals("0", parser.getResult().getText());

        parser.parse(xml("<r><unclosed"));
        assertEquals("", parser.getResult().getText());
    }

    @Test(timeout = 5000)
    public void aConnectionDroppedWhileReadingEndsTheAnswer() throws Exception {
        OrderInfo result = new ResponseParser().parseResponse(dropped("<response><returncode>000000</returncode><downurl>http://h/f"));
        assertEquals("000000", result.returnCode);
        SongInfoParser info = new SongInfoParser();
        info.parse(dropped("<response><returncode>0</returncode><songname>Песня</songname><singername>Пев"));
        assertEquals("0 Песня", info.getInfo().returnCode + " " + info.getInfo().songName);
    }

    /** An answer whose connection drops after the text given: each later read fails. */
    private static InputStream dropped(String text) throws Exception {
        return new java.io.SequenceInputStream(xml(text), new InputStream() {
            public int read() throws java.io.IOException {
                throw new java.io.IOException("Connection reset");
            }
        });
    }
}
