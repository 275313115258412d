import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The resources the program ships, read through its own loaders on the phone. */
@RunWith(InPhone.class)
public class ResourceTest {
    @Test
    public void theLanguageFilesHoldAnEntryForEveryIndexRead() {
        SkinLoader.loadLanguage();
        assertEquals("OK", GlobalState.basicTexts[17]);
        assertTrue(GlobalState.basicTexts.length > 65);
        assertTrue(GlobalState.menuTexts.length > 120);
        assertTrue(GlobalState.tipTexts.length > 26);
        assertEquals(5, SkinLoader.readDelimitedLines("lang/logo.txt", '\r').length);
        assertEquals(8, SkinLoader.readDelimitedLines("lang/list.txt", '\r').length);
        for (int i = 0; i < GlobalState.dialogTexts.length; i++)
            assertTrue("dialog " + i + " has a title, a text and a key", GlobalState.dialogTexts[i].length >= 3);
        // MainCanvas.onItemAction tells these dialogs apart by their texts
        int[] compared = {7, 8, 11, 12, 14, 17, 18, 23, 24, 28};
        Hashtable texts = new Hashtable();
        for (int i = 0; i < compared.length; i++)
            assertTrue("dialog " + compared[i], texts.put(GlobalState.dialogTexts[compared[i]][1], "") == null);
    }

    @Test
    public void theSkinLaysOutTheScreen() {
        SkinLoader.loadSkinConfig(GlobalState.skinDir);
        assertTrue("volume steps divide", SkinLoader.volumebarLevelValues[0] >= 1);
        assertEquals(0xFFFFFF, SkinLoader.popMenuValues[1]);
        assertEquals(290, SkinLoader.bottombarBgValues[1]);
        int[] fonts = {SkinLoader.popMenuValues[0], SkinLoader.messageBoxValues[0], SkinLoader.listItemValues[0],
                SkinLoader.listItemValues[1], SkinLoader.fileSelectBoxValues[0], SkinLoader.lyricsDefValues[1]};
        for (int i = 0; i < fonts.length; i++)
            assertTrue(fonts[i] >= 0 && fonts[i] < SkinLoader.fonts.length);
    }

    @Test
    public void theGb2312TablesMatchTheCharset() throws Exception {
        String text = "酷狗音乐 KuGou 你好，世界！";
        byte[] gb = text.getBytes("GB2312");
        assertEquals(text, new GbToUtf8Converter().convert(gb));
        assertArrayEquals(gb, new CharByteTable("/gb2312.dat").encode(text));
    }
}
