import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ApiUrls
{
    static HttpClient startupClient;
    static HttpClient upgradeClient;
    static HttpClient songClient;
    
    private static String oemId;       
    public static String model;
    private static String channel;
    private static String idUser = null;
    private static String imgHost = null;
    private static String krcHost = null;
    
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    
    public static String getFeedbackUrl()
    {
        String montage = ApiUrls.readUserInfo(0);
        
        String userId;
        try
        {
            // 用户信息中下标4到"&D="之前的字符串即为用户ID
            userId = montage.substring(4, montage.indexOf("&D="));
        }
        catch(Exception e)
        {
            userId = "";
        }
        
        String md5;
        Md5Digest digest = new Md5Digest();
        md5 = digest.digest(new StringBuffer().append(SIGN_SALT).append("22")
                           .append(userId)
                           .append(oemId)
                           .append(24000)
                           .append(18)
                           .append(idUser != null ? idUser : "")
                           .toString()).toLowerCase();
        
        String requestStr;
        requestStr = new StringBuffer().append("http://g.player.example/newmkg/feedback.aspx?userid=")
                           .append(userId)
                           .append("&oemid=")
                           .append(oemId)
                           .append("&ver=")
                           .append(24000)
                           .append("&os=")
                           .append(18)
                           .append("&model=")
                           .append(model)
                           .append("&netver=")
                           .append(22)
                           .append(idUser != null ? new StringBuffer().append("&iduser=").append(idUser).toString() : "")
                           .append("&md5=")
                           .append(md5) 
                           .append("&taskId=0")
                           .toString();
        	requestStr = requestStr.toLowerCase();        
        return requestStr;
    }
    
    public static String getSplashUrl(int range)  //splash boot img 
    {
        String montage = ApiUrls.readUserInfo(0);
        
        String userId;
        try
        {
            // 用户信息中下标4到"&D="之前的字符串即为用户ID
            userId = montage.substring(4, montage.indexOf("&D="));
        }
        catch(Exception e)
        {
            userId = "";
        }
        
        String md5;
        Md5Digest digest = new Md5Digest();
        md5 = digest.digest(new StringBuffer().append(SIGN_SALT).append("22")
                           .append(userId)
                           .append(oemId)
                           .append(24000)
                           .append(18)
                           .append((idUser != null ? idUser : "").toLowerCase())
                           .toString());
        
        String requestStr;
        requestStr = new StringBuffer().append("http://g.player.example/newmkg/ImgSplash.aspx?netver=22&userid=")
                           .append(userId)
                           .append("&model=")
                           .append(model)
                           .append("&ver=")
                           .append(24000)
                           .append("&oemid=")
                           .append(oemId)
                           .append("&os=")
                           .append(18)
                           .append(idUser != null ? new StringBuffer().append("&IdUser=").append(idUser).toString() : "")
                           .append("&MD5=")
                           .append(md5)
                           .append("&screenx=")
                           .append(GlobalState.displayWidth)
                           .append("&screeny=")
                           .append(GlobalState.displayHeight)
                           .append("&splashid=")
                           .append(range)
                           .toString();
        requestStr = requestStr.toLowerCase();                    
        return requestStr;
    }
    
    /***
     * 请求地址参数。
     * 
     * @param imei - imei码。
     * @param base64cid - cell id。
     * @param base64location_area_code - LAC。
     * @return 返回请求的url地址。
     */
    public static String getLocationUrl(String imei, String base64cid, String base64location_area_code)
    {
        String requestStr;
        requestStr = new StringBuffer().append("http://m.player.example/EntCenter/Interface/Location.aspx?imei=")
                           .append(imei)
                           .append("&cell_id=")
                           .append(base64cid)
                           .append("&location_area_code=")
                           .append(base64location_area_code)
                           .append("&os=")
                           .append(18)
                           .append("&ver=")
                           .append(24000)
                           .append("&rptc=")
                           .append(143)
                           .append("&sp=")
                           .append(1)
                           .append("&cid=")
                           .append("1")
                           .toString();
        requestStr = requestStr.toLowerCase();        

        return requestStr;
    }
    
    /***
     * 存储用户信息。
     * 
     */
    public static void saveUserInfo(int index)
    {
        try
        {
            RecordStore dataStoreu = RecordStore.openRecordStore("userInfo1", true);
            new FileUtil();
            int type = 1;
            String imei = readImei();
            long time = System.currentTimeMillis();
            String fileName = GlobalState.storageRoot + "MusicPlayer/data/" + "id2";
            
            if (imei == null || imei.equals(""))
            {
                if (FileUtil.fileExists(fileName))
                {
                    type = 1;
                    int fileLength[] = new int[1];
                    InputStream is = FileUtil.openFile(fileName, fileLength);
                    if (is == null)
                    {
                        imei = String.valueOf(makeUserId(time));
                        type = 0;
                    }
                    else
                    {
                        byte data[] = new byte[fileLength[0]];
                        try
                        {
                            is.read(data);
                            is.close();
                            
                            imei = new String(data, "UTF-8");
                        }
                        catch (IOException e)
                        {
                            imei = String.valueOf(makeUserId(time));
                            type = 0;
                        }
                    }
                }
                else
                {
                    imei = String.valueOf(makeUserId(time));
                    type = 0;
                }
            }
            String UID = encodeBase31(digitsOnly(imei), 31);
            String M = model;
            StringBuffer bufferInfo = new StringBuffer();
            bufferInfo.append("UID=").append(UID).append("&D=").append(time).append("&V=").append(24000).append("&M=").append(M).append("&INFO=").append(0);
            byte[] data = bufferInfo.toString().getBytes();
        
            if (dataStoreu.getNumRecords() == 0)
            {
                dataStoreu.addRecord(data, 0, data.length);
            }
            else
            {
                dataStoreu.setRecord(1, data, 0, data.length);
            }
            
            dataStoreu.closeRecordStore();
        
            RecordStore dataStores = RecordStore.openRecordStore("userInfo2", true);
            StringBuffer bufferSip = new StringBuffer();
            bufferSip.append(UID).append(time).append(24000).append(0);
            data = bufferSip.toString().getBytes();
        
            if (dataStores.getNumRecords() == 0)
            {
                dataStores.addRecord(data, 0, data.length);
            }
            else
            {
                dataStores.setRecord(1, data, 0, data.length);
            }
            
            dataStores.closeRecordStore();
            // 标识未从本机或文件取得时，把新生成的标识写入文件
            if (type != 0) return;
            byte[] dataEx = imei.getBytes("UTF-8");
            FileUtil.writeFile(fileName, dataEx);
        }
        catch(RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch(RecordStoreNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /***
     * 读取用户信息。
     * 
     * @param index - 指定的序号。
     * @return 返回用户信息的字符串，否则返回null。
     */
    public static String readUserInfo(int index)
    {
        RecordStore dataStore;
        String info = null;
        try
        {
            if (index == 0)
            {
                dataStore = RecordStore.openRecordStore("userInfo1", false);

                if (dataStore.getNumRecords() != 0)
                {
                    info = new String(dataStore.getRecord(1));
                }
                dataStore.closeRecordStore();
                
                if (info == null) return null;
                
                return info;
            }
            else
            {
                dataStore = RecordStore.openRecordStore("userInfo2", false);

                if (dataStore.getNumRecords() != 0)
                {
                    info = new String(dataStore.getRecord(1));
                }
                
                dataStore.closeRecordStore();
                
                if (info == null) return null;
                
                return info;
            }
        }
        catch(RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch(RecordStoreNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static String getUserId()
    {
        String montage = ApiUrls.readUserInfo(0);
        String userId;
        if (montage != null)
        {
            userId = montage.substring(4, montage.indexOf("&D="));
        }
        else
        {
            userId = null;
        }
        
        return userId;
    }
    
    /**
     * 获取签名值。
     * 
     * @param range - 应用序号。
     * @return 返回签名值。
     */
    private static String buildSign(int range)
    {
        Md5Digest md5 = new Md5Digest();
        String sign = new StringBuffer().append(readUserInfo(1)).append(range).append(oemId).append(channel).toString();
        sign = new StringBuffer().append(SIGN_SALT).append(sign.toLowerCase()).toString();
        String digest = md5.digest(sign);
        return digest;
    }
    
    public static String getRingSearchUrl(String name, int callback, int length)
    {
        String requestUrl;
        requestUrl = new StringBuffer().append("http://m.player.example/EntCenter/KgPlayer/RingSearchOrder.aspx?")
                           .append("k=")
                           .append(UrlEncoder.encode(name, "UTF-8"))
                           .append("&playback=")
                           .append(callback)
                           .append("&length=")
                           .append(length)
                           .append("&imei=")
                           .append(GlobalState.imageKey)
                           .append("&ver=")
                           .append(24000)
                           .append("&os=")
                           .append(18)
                           .append("&rptc=")
                           .append(143)
                           .append("&sp=")
                           .append(1)
                           .append("&Location_ID=")
                           .append(GlobalState.locationId)
                           .toString();

        return requestUrl;
    }
    
    /**
    * 打开意见反馈页面。
    */
    public static void sendFeedback()
    {
        String bridge = "http://mkg.player.example/Advice.aspx?";

        String param = new StringBuffer().append(ApiUrls.readUserInfo(0)).append("&P=").append(channel).append("&O=").append(oemId).append("&K=").append(buildSign(4)).toString();

        String url = new StringBuffer().append(bridge).append(param).toString();
        openPlatformUrl(url, KuGouPlayer.instance);
    }
    
    /**
    *
    * 打开广告页面。
    * 
    * @param str - 来源字符串。
    * 
    */
    public static void openAdUrl(String str)
    {
        String bridge = "http://mkg.player.example/ad.aspx?";

        String param = new StringBuffer().append(ApiUrls.readUserInfo(0)).append("&A=").append(3).append("&O=").append(oemId).append("&K=").append(buildSign(3)).append("&P=").append(channel).append("&R=").append(str).toString();

        String url = new StringBuffer().append(bridge).append(param).toString();
        openPlatformUrl(url, KuGouPlayer.instance);
    }
    
    /**
    *
    * 演示页面。
    * 
    * @return 返回演示页面的地址。
    * 
    */
    public static String getDemoUrl()
    {
        String bridge = "http://mobile.player.example/playerwap/demo.aspx?";

        String param = new StringBuffer().append(ApiUrls.readUserInfo(0)).append("&A=").append(7).append("&O=").append(oemId).append("&K=").append(buildSign(7)).append("&P=").append(channel).append("&c=1").toString();

        String url = new StringBuffer().append(bridge).append(param).toString();
        	url = url.toLowerCase();        
        return url;
    }
    
    public static void openUcBrowser()
    {
        String bridge = "ucweb";
        ApiUrls.openAdUrl(bridge);
    }
    
    public static String getKrcUrl(String filename, String text1, String text2, int type, boolean filter_vip){
		Md5Digest md5 = new Md5Digest();

		String montage = ApiUrls.readUserInfo(0);
		String userId;
		try{
			userId = montage.substring(4, montage.indexOf("&D="));
		} catch (Exception e){
			userId = "";
		}

		String imageName = UrlEncoder.encode(filename, "UTF-8");
		if (text1 != null){
			text1 = UrlEncoder.encode(text1, "UTF-8");
		}
		if (text2 != null){
			text2 = UrlEncoder.encode(text2, "UTF-8");
		}

		String str = md5.digest(
		new StringBuffer().append(SIGN_SALT).append("22").append(userId).append(oemId).append(24000).append(18).append(idUser != null ? idUser : "").toString());

		String requestStr = new StringBuffer().append("http://").append((krcHost != null) ? krcHost : "krc2.player.example").append("/newmkg/songkrc.aspx?").toString();
		String requestStrEx = new StringBuffer()
			.append("netver=22&model=").append(model)
			.append("&filename=").append(imageName)
			.append("&id3singer=").append(text1)
			.append("&id3song=").append(text2)
			.append("&userid=").append(userId)
			.append("&oemid=").append(oemId)
			.append("&ver=").append(24000).append("&os=").append(18)
			.append((idUser != null) ? new StringBuffer().append("&IdUser=").append(idUser).toString() : "").append("&md5=").append(str)
			.append(filter_vip ? "&id3true=x" : "")
			.toString();

		requestStr = new StringBuffer().append(requestStr).append(requestStrEx).toString();
		requestStr = requestStr.toLowerCase();		
		return requestStr;
	}
    
    /***
     * 获取歌手图片地址。
     * 
     * @param fileName - 歌曲文件名。
     * @param text1 - 歌手名。
     * @param text2 - 歌曲名。
     * @param width - 图片宽度。
     * @param height - 图片高度。
     * @return 返回请求的url地址。
     */
    public static String getSingerImageUrl(String fileName, String text1, String text2, int type, int width, int height, boolean filter_vip)
    {
        Md5Digest md5 = new Md5Digest();
        
        String montage = ApiUrls.readUserInfo(0);
        String userId;
        try
        {        
            userId = montage.substring(4, montage.indexOf("&D="));
        }
        catch(Exception e)
        {
            userId = "";
        }
        
        String imageName = UrlEncoder.encode(fileName, "UTF-8");
        if (text1 != null) text1 = UrlEncoder.encode(text1, "UTF-8");
        if (text2 != null) text2 = UrlEncoder.encode(text2, "UTF-8");
        
        String str = md5.digest(new StringBuffer().append(SIGN_SALT).append("22")
            .append(userId)
                .append(oemId)
                    .append(24000)
                        .append(18)
                            .append(idUser != null ? idUser : "")
                                .toString());
                             
        String requestStr = new StringBuffer().append("http://").append((imgHost != null) ? imgHost : "img.player.example").append("/newmkg/ImgSinger.aspx?").toString();

        String requestStrEx = new StringBuffer()
            .append("netver=22&model=").append(model)
            .append("&screenx=").append(width)
            .append("&screeny=").append(height)
            .append("&filename=").append(imageName)
            .append("&id3singer=").append(text1)
            .append("&id3song=").append(text2)
            .append("&userid=").append(userId)
            .append("&oemid=").append(oemId)
            .append("&ver=").append(24000).append("&os=").append(18)
            .append((idUser != null) ? new StringBuffer().append("&IdUser=").append(idUser).toString() : "").append("&md5=").append(str)
            .append(filter_vip ? "&id3true=x" : "")
            .toString();
                
        requestStr = new StringBuffer().append(requestStr).append(requestStrEx).toString();
        requestStr = requestStr.toLowerCase();        
        return requestStr;
    }
    
    public static void startUpdateTask(int times, boolean silence)
    {
        if(startupClient != null)
            startupClient.close3();
        else
            startupClient = new HttpClient();
        
        // 任务总是以固定的版本号启动
        new Thread(new UpdateCheckTask(24000, true)).start();
    }
    
    public static void startUpgradeTask(int version)
    {
        if(upgradeClient != null)
            upgradeClient.close3();
        else
            upgradeClient = new HttpClient();
        
        new Thread(new ServerQueryTask(24000)).start();
    }
    
    public static String getSubjectUrl(int type, int widthx, int heighty)
    {
        String montage = ApiUrls.readUserInfo(0);
        
        String userId;
        try
        {
            // 用户信息中下标4到"&D="之前的字符串即为用户ID
            userId = montage.substring(4, montage.indexOf("&D="));
        }
        catch(Exception e)
        {
            userId = "";
        }
        
        String md5;
        Md5Digest digest = new Md5Digest();
        md5 = digest.digest(new StringBuffer().append(SIGN_SALT).append("22")
                           .append(userId)
                           .append(oemId)
                           .append(24000)
                           .append(18)
                           .append(idUser != null ? idUser : "")
                           .toString());

        String requestUrl;
        requestUrl = new StringBuffer().append("http://g.player.example/newmkg/ImgSubject.aspx?")
                           .append("netver=22&model=")
                           .append(model)
                           .append("&screenx=")
                           .append(widthx)
                           .append("&screeny=") 
                           .append(heighty)
                           .append("&userid=")
                           .append(userId)
                           .append("&oemid=")
                           .append(oemId)
                           .append("&ver=")
                           .append(24000)
                           .append("&os=")
                           .append(18)
                           .append(idUser != null ? new StringBuffer().append("&IdUser=").append(idUser).toString() : "")
                           .append("&md5=")
                           .append(md5)
                           .toString();
           
        requestUrl = new StringBuffer().append(requestUrl).toString();
        requestUrl = requestUrl.toLowerCase();        
        return requestUrl;
    }
    
    public static void startSongTask(int times)
    {
        if(songClient != null)
            songClient.close3();
        else
            songClient = new HttpClient();
        
        String limit = RecordStores.loadAnnounce();
        
        new Thread(new NotifyTask(24000, limit)).start();
    }
    
    /**
    * 通过平台请求打开指定地址。
    * 
    * @param url - 地址字符串。
    * @param midLet - 发出请求的MIDlet。
    * 
    */
    public static void openPlatformUrl(String url, MIDlet midLet)
    {
        if(url == null) return;
        
        try
        {
            if(url == null) return;
            
            midLet.platformRequest(url);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /***
     * 读取IMEI。
     * 
     * @return 返回IMEI信息的字符串。
     */
    private static String readImei()
    {
        String imei = null;
        try
        {
            String model = ApiUrls.model.toLowerCase();
            if(model.startsWith("sonyericsson"))
            {
                imei = System.getProperty("com.sonyericsson.imei");
                if(imei == null)
                    imei = System.getProperty("com.sonyericsson.IMEI");
            }
            else if(model.startsWith("nokia"))
            {
                imei = System.getProperty("phone.imei");
                if(imei == null || "".equals(imei))
                    imei = System.getProperty("com.nokia.IMEI");
                if(imei == null || "".equals(imei))
                    imei = System.getProperty("com.nokia.mid.imei");
            }
            else if(model.equals("moto"))
                imei = System.getProperty("phone.IMEI");
            else if(model.equals("siemens"))
                imei = System.getProperty("com.siemens.IMEI");
            else
                imei = System.getProperty("phone.imei");

            return imei;
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    private static String KEY_STR = "089akmgxjrshynopqf57i1d23tvwbcz";
    
    private static String digitsOnly(String imei)
    {
        StringBuffer sb = new StringBuffer();
        
        for(int i=0; i<imei.length(); i++)
        {
            char ch = imei.charAt(i);
            
            if((ch >= '0') && (ch <= '9'))
                sb.append(ch);
        }
        return sb.toString();
    }
    
    private static String encodeBase31(String value, int length)
    {
        String str = "";
        long digit;

        if(value == null) return null;
        
        digit = Long.parseLong(value);
        
        if(digit <= 0)
            return null;

        while(digit > 30)
        {
            int index = (int)(digit % 31);
            str = new StringBuffer().append(str).append(KEY_STR.charAt(index)).toString();
            digit = digit / 31;
        }
        
        str = new StringBuffer().append(str).append(KEY_STR.charAt((int)digit)).toString();
        return str;
    }
    
    public static String decodeBase31(String value, int length)
    {
        long digit = 0;
        long factor = 1;
        
        if(value == null) return null;
        
        for(int i=0; i<value.length(); ++i)
        {
            int index = KEY_STR.indexOf(value.charAt(i));
            if(index == -1)
                return null;

            digit += index * factor;
            factor *= 31;
        }
        return new StringBuffer().append(digit).toString();
    }
    
    public static void setOemId(String id)
    {
        oemId = id;
    }
    
    public static void setChannel(String channel)
    {
        ApiUrls.channel = channel;
    }
    
    public static void setModel(String model)
    {
        if(model == null)
        {
            ApiUrls.model = "";
            return;
        }

        ApiUrls.model = model.trim().toLowerCase();

        int loc = ApiUrls.model.indexOf('/');
        if(loc != -1)
            ApiUrls.model = ApiUrls.model.substring(0, loc);

        ApiUrls.model = UrlEncoder.encode(ApiUrls.model, "UTF-8");
    }
    
    private static long makeUserId(long time)
    {
        Random generator;
        generator = new Random(time);
        
        long userId;
        userId = (time % 100000000L) * 100000000L + ((generator.nextInt() >>> 1) % 100000000);
        return userId;
    }
    
    public static void setIdUser(String userIdTmp)
    {
        if(idUser == null)
            idUser = userIdTmp;
    }
    
    public static void setImgHost(String imgHostTmp)
    {
        imgHost = imgHostTmp;
    }
    
    public static void setKrcHost(String krcHostTmp)
    {
        krcHost = krcHostTmp;
    }
    
    public static int checkUpdate(int thisTimeZone, int context, int index)
    {
        String downfilelist = "http://m.player.example/EntCenter/KgPlayer/Update.aspx?version=" +
        thisTimeZone + "&imei=" + GlobalState.imageKey + "&os=" + 18 +
        "&ver=" + 24000 + "&rptc=" + 143 + "&sp=" + 1;

        new FileUtil();
        HttpClient client;
        byte data[];

        client = new HttpClient();
        ResponseState responseState = null;
        new UpdateParser();
        
            try {
                 client.download(downfilelist, GlobalState.accessPoint);
                 
                 if(client.isLoaded()) 
                 { 
                     data = client.getData();  
                              
                     ByteArrayInputStream	datarec = new ByteArrayInputStream(data);
                     responseState = UpdateParser.parse(datarec);
                     datarec.close();
                     if(responseState == null)
                         return thisTimeZone;
                     
                     if(responseState.status != 0)
                         return thisTimeZone;
                     
                     if((responseState.extras == null) ||
                             (responseState.extras.size() <= 0))
                     {
                         if(responseState != null)
                         {
                             responseState.reset();
                             responseState = null;
                         }
                         return thisTimeZone;
                     }
                  
                     client.clear();
                     }
                                            
            }
            catch (Exception e) {
                e.printStackTrace();
            } 
                 

        if(responseState != null)
        {
            switch (responseState.status)
            {
                case 0:
                    int filelength = responseState.extras.size();
                    if(thisTimeZone != responseState.count)
                    {
                        for(int i=filelength-1; i>=0; --i)
                        {
                            FileUtil.deleteFile(new StringBuffer().append(GlobalState.storageRoot).append(
                                                            GlobalState.cacheDir).append(
                                                            ((TextItem)responseState.extras.elementAt(i)).id).append(
                                                            ".xml").toString());
                        }
                    }
                    
                    break;
                default:
                    break;
            }
            int count = responseState.count;
            responseState.reset();
            
            return count;
        }

        return thisTimeZone;
    }
    
    static String getOemId() {
		return oemId;
	}
    static String getIdUser() {
		return idUser;
	}
}
