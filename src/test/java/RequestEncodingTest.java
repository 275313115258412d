import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The encodings every request to the KuGou service rests on: URL parameters and MD5 keys. */
public class RequestEncodingTest {
    @Test
    public void encodesSpacesAndMultibyteCharactersOfAParameter() {
        assertEquals("a+b%2F%E4%B8%AD", UrlEncoder.encode("a b/中", "UTF-8"));
        assertEquals("%D6%D0", UrlEncoder.encode("中", "GB2312"));
    }

    @Test
    public void keepsASafeParameterAsItIs() {
        String safe = "Song-1_a.mp3*";
        assertSame(safe, UrlEncoder.encode(safe, "UTF-8"));
    }

    @Test
    public void fallsBackToTheDefaultEncodingForAnUnknownOne() {
        assertEquals("%E4%B8%AD", UrlEncoder.encode("中", "no-such-charset"));
    }

    @Test
    public void md5KeyIsUpperCaseHex() throws Exception {
        Md5Digest md5 = new Md5Digest();
        assertEquals("900150983CD24FB0D6963F7D28E17F72", md5.digest("abc"));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", md5.digest(""));
        byte[] bytes = java.security.MessageDigest.getInstance("MD5").digest("Песня".getBytes());
        assertEquals("every byte of a non-ASCII text", String.format("%032X", new java.math.BigInteger(1, bytes)), md5.digest("Песня"));
    }
}
