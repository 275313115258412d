import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

final class SplashLoader implements Runnable {
	
	private final String path;
	
	SplashLoader(SplashScreen screen, String path) {
		this.path = path;
	}
	
	public final void run() {
		int currentVersion = 143;
		boolean done = false;
		int size = 0;
		int newVersion = 0;
		FileUtil fileUtil = new FileUtil();
		int [] data1 = new int[1];
		InputStream stream = fileUtil.openFile(path, data1);
		
		if (stream == null) {
			newVersion = ApiUrls.checkUpdate(0, currentVersion, 1);
			GlobalState.ringtoneScreen.loadHome();
			
			try {
				FileUtil.writeFile(path, (new StringBuffer()).append("").append(newVersion).toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			done = true;
			
		} else {
			
			size = data1[0];
			byte[] buf = new byte[size];
			try {
				stream.read(buf);
				String val = new String(buf, "UTF-8");
				newVersion = Integer.parseInt(val);
				stream.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
		int[] date = RecordStores.loadUpdate3();
		TimeZone tz = TimeZone.getDefault();
		Calendar c = Calendar.getInstance(tz);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		
		if (year != date[0] || month != date[1] || day != date[2]) {
			
			if (!done) {
				int checkVersion = ApiUrls.checkUpdate(newVersion, currentVersion, 1);
				
				if (checkVersion != newVersion) {
					GlobalState.ringtoneScreen.loadHome();
				}
				
				try {
					FileUtil.writeFile(path, (new StringBuffer()).append("").append(checkVersion).toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			NetworkListScreen.setLoaded(GlobalState.networkListScreen, false);
			GlobalState.onlineListsRefreshed = true;
		}
		
		
		RecordStores.saveUpdate3(year, month, day);
		SongInfo splashLogo = IconLabel.loadSplash();
		SongInfo splashLogoInfo = IconLabel.loadSplashInfo();
		FileUtil fileUtil2 = new FileUtil();
		boolean downloadLogo;
		boolean flag2 = fileUtil2.fileExists((new StringBuffer()).append(GlobalState.storageRoot)
			.append("KuGou/splash/").append("splash_logo.jpg").toString());
		
		if (!splashLogo.getUrl().startsWith("http://") || 
			splashLogoInfo.getUrl().equals(splashLogo.getUrl()) && 
		    flag2) {
			
			downloadLogo = false;
		} else {
			downloadLogo = true;
		}
		
		if (downloadLogo) {
			IconLabel.saveSplashImage(splashLogo, (new StringBuffer()).append(GlobalState.storageRoot).
				append("KuGou/splash/").append("splash_logo.jpg").toString());
			IconLabel.saveSplash(splashLogo);
		}
		
		String searchUrl = null;
		StringTriple act = ImageTextItem.getCellInfo();
		searchUrl = ApiUrls.getLocationUrl(act.valueOne, act.valueTwo, act.valueThree);
		StringHolder v = ImageTextItem.load(searchUrl);
		GlobalState.locationId = v.getValue();
	}

}
