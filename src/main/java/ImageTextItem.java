/*
 * Lays out one choice entry as an optional image followed by optional text in the skin's
 * file-select font. The constructor measures width, height and vertical offsets once, so draw only
 * places them. Static accessors read and change selection, colour and metrics. Two separate static
 * helpers also live here: loadLocationId fetches a URL over the configured access point and parses
 * a location result, and getCellInfo reads cell id and area code from handset system properties.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTextItem {
    private String text;
    private String label;
    private int textOffsetY;
    private Image image;
    private int imageOffsetY;
    private Font font;
    private int color;
    private int width;
    private int height;
    private boolean selected;

    public ImageTextItem(ChoiceMenu cm, String itemText, 
						 String itemLabel, Image itemImage) {
		text = itemText;
		// With no label, the text doubles as the label.
		label = itemLabel == null ? itemText : itemLabel;

		image = itemImage;

		font = SkinLoader.fonts[SkinLoader.fileSelectBoxValues[0]];
		color = 0;
		selected = false;
		width = height = 0;
		if (image != null) {
			width += image.getWidth();
			height = image.getHeight();
			if (text != null) {
				// Centres the image against the font when the image is shorter; font height 16 and
				// image height 10 give offset 3.
				imageOffsetY = height > font.getHeight() ? 0 : 
					(Math.abs(font.getHeight() - height) / 2);
			}
		}
		if (text != null) {
			width += font.stringWidth(text);
			height = Math.max(font.getHeight(), height);
			if (image != null) {
				// height is already the larger of the two, so this only offsets text beside a
				// taller image; image 24 and font 16 give 4.
				textOffsetY = font.getHeight() > height ? 0 : 
					(Math.abs(font.getHeight() - height) / 2);
			}
		} 
	}

    public void draw(int targetX, int targetY, Graphics graphics) {
		int xOffset = targetX;
		if (image != null) {
			graphics.drawImage(image, xOffset, targetY + imageOffsetY, 
							   Graphics.TOP | Graphics.LEFT);
			xOffset += image.getWidth();
		}
		if (text != null) {
			graphics.setFont(font);
			graphics.setColor(color);
			graphics.drawString(text, xOffset, targetY + textOffsetY, 
								Graphics.TOP | Graphics.LEFT);                
		}
    }
    
    static int getHeight(ImageTextItem item) {
		return item.height;
    }
    
    static String getText(ImageTextItem item) {
		return item.text;
    }
    
    static String getLabel(ImageTextItem item) {
		return item.label;
    }
    
    static boolean isSelected(ImageTextItem item) {
		return item.selected;
    }
    
    static Font getFont(ImageTextItem item) {
		return item.font;
    }
    
    static void setSelected(ImageTextItem item, boolean selected) {
		item.selected = selected;
    }

    static void setColor(ImageTextItem item, int color) {
		item.color = color;
    }

    public ImageTextItem() {}

	public static StringHolder loadLocationId(String url)
	{
		// An empty holder is returned when no stream opens or any step throws; the connection is
		// closed on both paths.
		StringHolder result = new StringHolder();
		HttpClient client = new HttpClient();
		try
		{
			LocationResponseParser parser = new LocationResponseParser();
			InputStream in;
			if ((in = client.getStream(url, GlobalState.accessPoint)) != null)
			{
				parser.parseLocation(in);
				result = parser.getLocationResult();
				in.close();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			client.closeConnection();
			return result;
		}
		client.closeConnection();
		return result;
	}
	
	public static StringTriple getCellInfo()
	{
		String cellId = null;
		String lac = null;
		boolean notDecimal = false;
		StringTriple info = new StringTriple();
		try
		{
			// The model prefix picks vendor-specific property names; other models fall through to
			// the generic names below.
			String platform = ApiUrls.model.toLowerCase();
			if (platform.startsWith("sonyericsson"))
			{
				cellId = System.getProperty("com.sonyericsson.net.cellid");
				lac = System.getProperty("com.sonyericsson.net.lac");
			}
			else if (platform.startsWith("nokia"))
			{
				cellId = System.getProperty("com.nokia.mid.cellid");
				lac = System.getProperty("com.nokia.mid.lac");
			}
			else if (platform.startsWith("moto"))
			{
				cellId = System.getProperty("CellID");
			}
			if (lac == null || "".equals(lac))
			{
				lac = System.getProperty("phone.lac");
			}
			// The literal text "null" counts as missing here, so the generic property names are
			// tried in turn.
			if (cellId == null || cellId.equals("null"))
			{
				cellId = System.getProperty("Cell-ID");
				if (cellId == null || "".equals(cellId))
				{
					cellId = System.getProperty("CellID");
				}
				if (cellId == null || "".equals(cellId))
				{
					cellId = System.getProperty("phone.cid");
				}
			}
			
		}
		catch (Exception e)
		{
			// Only a failure while reading properties yields null; every other path returns a
			// triple.
			return null;
		}
		info.imei = GlobalState.imageKey;
		try
		{
			Integer.parseInt(cellId);
			if (lac != null)
				Integer.parseInt(lac);
		}
		catch (Exception e) 
		{
			notDecimal = true;
		}
		// values that are not decimal are taken as hexadecimal
		if (notDecimal)
		{
			try
			{
				// For example "1A" becomes "26". cellId is converted before lac, so if lac is null
				// or not hex, cellId stays converted and lac stays as read.
				cellId = Integer.valueOf(cellId, 16).toString();
				lac = Integer.valueOf(lac, 16).toString();
			}
			catch (Exception e) 
			{

			}
		}
		// Fields are set only for non-null values, so values that were not found keep the triple's
		// own defaults.
		if (cellId != null)
		{
			info.cellId = cellId;
		}
		if (lac != null)
		{
			info.lac = lac;
		}

		return info;
	}
}
