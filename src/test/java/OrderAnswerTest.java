import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/** The order answers as the ordering jobs read them (OrderResponseParser, ServiceResponseParser, ResponseParser), whole and broken. */
public class OrderAnswerTest {
    private static InputStream xml(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    @Test(timeout = 5000)
    public void ringtoneOrderInfoGivesTheOrderTypeAndAddress() throws Exception {
        OrderResponseParser parser = new OrderResponseParser();
        parser.parse(xml("<root><errcode val=\"0\" desc=\"ok\"/><orderinfo serviceid=\"10661003\" message=\"KG 1003-1\""
                + " url=\"http://h/RingDown.aspx?ID=1003-1&amp;packid=1\" price=\"100\" fullscreen=\"1\"/><msg val=\"2\"/></root>"));
        ScreenBase info = parser.getInfo();
        assertEquals("http://h/RingDown.aspx?ID=1003-1&packid=1 1.00 1 2", info.returnAddress + " " + info.price + " " + info.fullScreen + " " + info.msgValue);

        parser.parse(xml("<root><errcode val=\"0\"/><orderinfo price=\"5\" url=\"u\"/><msg va"));
        assertEquals("a broken answer keeps what came before, the rest reset", "0 0.05 u 0 0",
                parser.getInfo().returnCode + " " + parser.getInfo().price + " " + parser.getInfo().returnAddress + " " + parser.getInfo().fullScreen + " " + parser.getInfo().msgValue);
    }

    @Test(timeout = 5000)
    public void ringBackToneInfoGivesItsOrderAddress() throws Exception {
        SongResult song = new ServiceResponseParser().parse(xml("<response><returncode>900001</returncode>"
                + "<returndesc>нет</returndesc><songlength>75000000</songlength><fullscreen>0</fullscreen></response>"));
        assertEquals("900001 нет", song.returnCode + " " + song.returnDesc);

        song = new ServiceResponseParser().parse(xml("<response><returncode>000000</returncode><orderaddress>http://h/o</orderaddress><price>2."));
        assertEquals("000000 http://h/o", song.returnCode + " " + song.orderAddress);
    }

    @Test(timeout = 5000)
    public void orderResultIsUnpaidOrPaidWithItsAddresses() throws Exception {
        OrderInfo result = new ResponseParser().parseResponse(xml("<response><returncode>300001</returncode><returndesc>Заказ не оплачен</returndesc>"
                + "<registeraddress>http://h/Register.aspx?id=1002</registeraddress></response>"));
        assertEquals("300001 http://h/Register.aspx?id=1002", result.returnCode + " " + result.registerAddress);
        assertNull(result.downUrl);

        result = new ResponseParser().parseResponse(xml("<response><returncode>000000</returncode><downurl>http://h/f?ID=1&amp;packid=1</downurl><filesize>1"));
        assertEquals("000000 http://h/f?ID=1&packid=1", result.returnCode + " " + result.downUrl);
        assertEquals("not XML: no code", "", new ResponseParser().parseResponse(xml("&confirm=12ab")).returnCode);
    }
}
