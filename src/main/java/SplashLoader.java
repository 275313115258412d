import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

final class SplashLoader implements Runnable {
	
	private final String versionPath;
	
	SplashLoader(SplashScreen screen, String versionPath) {
		this.versionPath = versionPath;
	}
	
	public final void run() {
		int rptc = 143;
		boolean versionChecked = false;
		int listVersion = 0;
		int [] fileSize = new int[1];
		InputStream stream = FileUtil.openFile(versionPath, fileSize);
		
		if (stream == null) {
			listVersion = ApiUrls.checkUpdate(0, rptc, 1);
			GlobalState.ringtoneScreen.loadHome();
			
			try {
				FileUtil.writeFile(versionPath, (new StringBuffer()).append("").append(listVersion).toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			versionChecked = true;
			
		} else {
			
			byte[] buf = new byte[fileSize[0]];
			try {
				stream.read(buf);
				listVersion = Integer.parseInt(new String(buf, "UTF-8"));
				stream.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
		int[] lastCheckDate = RecordStores.loadListCheckDate();
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		
		if (year != lastCheckDate[0] || month != lastCheckDate[1] || day != lastCheckDate[2]) {
			
			if (!versionChecked) {
				int serverVersion = ApiUrls.checkUpdate(listVersion, rptc, 1);
				
				if (serverVersion != listVersion) {
					GlobalState.ringtoneScreen.loadHome();
				}
				
				try {
					FileUtil.writeFile(versionPath, (new StringBuffer()).append("").append(serverVersion).toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			NetworkListScreen.setLoaded(GlobalState.networkListScreen, false);
			GlobalState.onlineListsRefreshed = true;
		}
		
		
		RecordStores.saveListCheckDate(year, month, day);
		SongInfo newSplash = IconLabel.loadSplash();
		SongInfo savedSplash = IconLabel.loadSplashInfo();
		boolean downloadLogo;
		boolean logoExists = FileUtil.fileExists((new StringBuffer()).append(GlobalState.storageRoot)
			.append("KuGou/splash/").append("splash_logo.jpg").toString());
		
		if (!newSplash.getUrl().startsWith("http://") || 
			savedSplash.getUrl().equals(newSplash.getUrl()) && 
		    logoExists) {
			
			downloadLogo = false;
		} else {
			downloadLogo = true;
		}
		
		if (downloadLogo) {
			IconLabel.saveSplashImage(newSplash, (new StringBuffer()).append(GlobalState.storageRoot).
				append("KuGou/splash/").append("splash_logo.jpg").toString());
			IconLabel.saveSplash(newSplash);
		}
		
		StringTriple cellInfo = ImageTextItem.getCellInfo();
		StringHolder location = ImageTextItem.loadLocationId(ApiUrls.getLocationUrl(cellInfo.imei, cellInfo.cellId, cellInfo.lac));
		GlobalState.locationId = location.getValue();
	}

}
