/*
 * Builds the request URLs for the player's web services and keeps the device identity those URLs
 * carry. saveUserInfo takes an id from the handset IMEI, a saved id file or a time-seeded random
 * number. It writes the id in base 31 into two record stores, and readUserInfo reads them back.
 * Several builders cut the user id out of the "userInfo1" record and sign the query with an MD5
 * over a salt, fixed version numbers, the OEM id and the server-assigned idUser. The static
 * setters fill oemId, channel, model, idUser and the host overrides, so they must run before the
 * builders for those values to appear. The start methods reset a shared HttpClient and launch a
 * background task, while checkUpdate fetches and parses an update list on the calling thread.
 */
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
    /**
     * Each start method resets its own client: it closes the connection of an existing client, or
     * creates the client on the first call.
     */
    static HttpClient startupClient;
    static HttpClient upgradeClient;
    static HttpClient songClient;
    
    /**
     * Goes into every signed query and hash; while it is unset, StringBuffer appends it as the
     * text "null".
     */
    private static String oemId;       
    /**
     * setModel stores this lowercased, trimmed, cut at the first slash and URL-encoded. readImei
     * lowercases it, so while it is null the lookup throws and readImei returns null.
     */
    public static String model;
    private static String channel;
    /**
     * Set at most once through setIdUser. When it is null, the IdUser parameter is left out of
     * URLs and an empty string goes into the hash instead.
     */
    private static String idUser = null;
    /**
     * When null, getSingerImageUrl falls back to its built-in default host.
     */
    private static String imgHost = null;
    /**
     * When null, getKrcUrl falls back to its built-in default host.
     */
    private static String krcHost = null;
    
    /**
     * Prepended to every MD5 input in this class, so the server can only check signatures made
     * with the same salt.
     */
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    
    /**
     * The signed input is salt, "22", user id, OEM id, 24000, 18 and idUser, in that order,
     * matching the netver, ver and os values in the query. Only this builder lowercases the
     * returned hash itself; the full URL is lowercased at the end as well.
     */
    public static String getFeedbackUrl()
    {
        String userInfo = ApiUrls.readUserInfo(0);
        
        String userId;
        try
        {
            // 用户信息中下标4到"&D="之前的字符串即为用户ID
            userId = userInfo.substring(4, userInfo.indexOf("&D="));
        }
        catch(Exception e)
        {
            // Before the first saveUserInfo the record is missing, so userInfo is null and
            // substring throws. The id then falls back to empty, and the hash and URL are still
            // built.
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
        	// Every character is lowercased, including the model, idUser and the path. The hash
        	// input above used idUser in its original case.
        	requestStr = requestStr.toLowerCase();        
        return requestStr;
    }
    
    /**
     * Uses the same user id and signature scheme as getFeedbackUrl, except that idUser is
     * lowercased before hashing. The query adds the display size from GlobalState and the
     * requested splash id.
     */
    public static String getSplashUrl(int splashId)  //splash boot img 
    {
        String userInfo = ApiUrls.readUserInfo(0);
        
        String userId;
        try
        {
            // 用户信息中下标4到"&D="之前的字符串即为用户ID
            userId = userInfo.substring(4, userInfo.indexOf("&D="));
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
                           .append(splashId)
                           .toString();
        requestStr = requestStr.toLowerCase();                    
        return requestStr;
    }
    
    /***
     * 请求地址参数。
     * 
     * @param imei - imei码。
     * @param cellId - cell id。
     * @param lac - LAC。
     * @return 返回请求的url地址。
     */
    public static String getLocationUrl(String imei, String cellId, String lac)
    {
        String requestStr;
        // Sends no user id and no signature, only the cell data and fixed os, ver, rptc, sp and
        // cid values, and none of the three arguments is URL-encoded.
        requestStr = new StringBuffer().append("http://m.player.example/EntCenter/Interface/Location.aspx?imei=")
                           .append(imei)
                           .append("&cell_id=")
                           .append(cellId)
                           .append("&location_area_code=")
                           .append(lac)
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
        // Lowercasing also applies to the imei, cell id and LAC values passed in.
        requestStr = requestStr.toLowerCase();        

        return requestStr;
    }
    
    /***
     * 存储用户信息。
     * 
     */
    public static void saveUserInfo(int version)
    {
        try
        {
            // The id comes from the first source that works: the handset IMEI property, then the
            // saved id2 file, then a new id made from the current time. idSource ends as 0 only in
            // the last case.
            RecordStore userInfoStore = RecordStore.openRecordStore("userInfo1", true);
            new FileUtil();
            int idSource = 1;
            String imei = readImei();
            long time = System.currentTimeMillis();
            // The id file sits under the storage root, so the same id survives when the record
            // stores are cleared.
            String fileName = GlobalState.storageRoot + "MusicPlayer/data/" + "id2";
            
            if (imei == null || imei.equals(""))
            {
                if (FileUtil.fileExists(fileName))
                {
                    idSource = 1;
                    int fileLength[] = new int[1];
                    InputStream is = FileUtil.openFile(fileName, fileLength);
                    // If the file exists but cannot be opened, a new time-based id is made, just
                    // as if the file were absent.
                    if (is == null)
                    {
                        imei = String.valueOf(makeUserId(time));
                        idSource = 0;
                    }
                    else
                    {
                        // The whole file is read in one call into a buffer sized by the length
                        // FileUtil reported. The bytes are decoded as UTF-8, the same encoding
                        // used when the id is written below.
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
                            idSource = 0;
                        }
                    }
                }
                else
                {
                    imei = String.valueOf(makeUserId(time));
                    idSource = 0;
                }
            }
            // Non-digit characters are dropped before the id is parsed and written in base 31, so
            // "35-12 34" is encoded as 351234.
            String uid = encodeBase31(digitsOnly(imei), 31);
            StringBuffer bufferInfo = new StringBuffer();
            // Record format is "UID=<uid>&D=<time>&V=24000&M=<model>&INFO=0". The readers depend
            // on "UID=" being exactly four characters and on "&D=" coming right after the uid.
            bufferInfo.append("UID=").append(uid).append("&D=").append(time).append("&V=").append(24000).append("&M=").append(model).append("&INFO=").append(0);
            byte[] data = bufferInfo.toString().getBytes();
        
            // RMS record ids start at 1, so the first save adds record 1 and later saves overwrite
            // it, which keeps a single record in the store.
            if (userInfoStore.getNumRecords() == 0)
            {
                userInfoStore.addRecord(data, 0, data.length);
            }
            else
            {
                userInfoStore.setRecord(1, data, 0, data.length);
            }
            
            userInfoStore.closeRecordStore();
        
            // The second store holds uid, time, 24000 and 0 run together with no separators.
            // buildSign hashes this record as it stands.
            RecordStore signStore = RecordStore.openRecordStore("userInfo2", true);
            StringBuffer signBuffer = new StringBuffer();
            signBuffer.append(uid).append(time).append(24000).append(0);
            data = signBuffer.toString().getBytes();
        
            if (signStore.getNumRecords() == 0)
            {
                signStore.addRecord(data, 0, data.length);
            }
            else
            {
                signStore.setRecord(1, data, 0, data.length);
            }
            
            signStore.closeRecordStore();
            // 标识未从本机或文件取得时，把新生成的标识写入文件
            if (idSource != 0) return;
            byte[] idBytes = imei.getBytes("UTF-8");
            FileUtil.writeFile(fileName, idBytes);
        }
        catch(RecordStoreFullException e)
        {
            // Failures are only printed and the method returns normally. Readers then see whatever
            // record was there before, or nothing.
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
     * @param storeIndex - 指定的序号。
     * @return 返回用户信息的字符串，否则返回null。
     */
    public static String readUserInfo(int storeIndex)
    {
        RecordStore dataStore;
        String info = null;
        try
        {
            // Index 0 selects "userInfo1", the query-style record, and any other value selects
            // "userInfo2", the sign record. Stores are opened without create, so before the first
            // save the open throws RecordStoreNotFoundException, which is printed, and null is
            // returned.
            if (storeIndex == 0)
            {
                dataStore = RecordStore.openRecordStore("userInfo1", false);

                if (dataStore.getNumRecords() != 0)
                {
                    // Decoded with the platform default charset, matching the default getBytes
                    // used by saveUserInfo.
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
        String userInfo = ApiUrls.readUserInfo(0);
        String userId;
        if (userInfo != null)
        {
            // Unlike the URL builders, this returns null instead of an empty string when no record
            // is stored.
            userId = userInfo.substring(4, userInfo.indexOf("&D="));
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
     * @param appId - 应用序号。
     * @return 返回签名值。
     */
    private static String buildSign(int appId)
    {
        Md5Digest md5 = new Md5Digest();
        // The hash input is the salt followed by the lowercased run of sign record, app id, OEM id
        // and channel. A missing record or an unset field becomes the text "null". openAdUrl and
        // getDemoUrl send the same app id in their A parameter.
        String sign = new StringBuffer().append(readUserInfo(1)).append(appId).append(oemId).append(channel).toString();
        sign = new StringBuffer().append(SIGN_SALT).append(sign.toLowerCase()).toString();
        String digest = md5.digest(sign);
        return digest;
    }
    
    public static String getRingSearchUrl(String songName, int playbackTime, int length)
    {
        String requestUrl;
        // Only the song name is URL-encoded here. The imei parameter carries GlobalState.imageKey,
        // and the result is not lowercased.
        requestUrl = new StringBuffer().append("http://m.player.example/EntCenter/KgPlayer/RingSearchOrder.aspx?")
                           .append("k=")
                           .append(UrlEncoder.encode(songName, "UTF-8"))
                           .append("&playback=")
                           .append(playbackTime)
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
        String baseUrl = "http://mkg.player.example/Advice.aspx?";

        // The stored user record is pasted in unchanged as the first query parameters (UID, D, V,
        // M, INFO), followed by channel, OEM id and a signature made with app id 4.
        String param = new StringBuffer().append(ApiUrls.readUserInfo(0)).append("&P=").append(channel).append("&O=").append(oemId).append("&K=").append(buildSign(4)).toString();

        String url = new StringBuffer().append(baseUrl).append(param).toString();
        openPlatformUrl(url, KuGouPlayer.instance);
    }
    
    /**
    *
    * 打开广告页面。
    * 
    * @param source - 来源字符串。
    * 
    */
    public static void openAdUrl(String source)
    {
        String baseUrl = "http://mkg.player.example/ad.aspx?";

        // source goes into the R parameter without URL encoding.
        String param = new StringBuffer().append(ApiUrls.readUserInfo(0)).append("&A=").append(3).append("&O=").append(oemId).append("&K=").append(buildSign(3)).append("&P=").append(channel).append("&R=").append(source).toString();

        String url = new StringBuffer().append(baseUrl).append(param).toString();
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
        String baseUrl = "http://mobile.player.example/playerwap/demo.aspx?";

        // Same record-plus-signature layout as openAdUrl with app id 7, plus a fixed c=1. The URL
        // is returned rather than opened.
        String param = new StringBuffer().append(ApiUrls.readUserInfo(0)).append("&A=").append(7).append("&O=").append(oemId).append("&K=").append(buildSign(7)).append("&P=").append(channel).append("&c=1").toString();

        String url = new StringBuffer().append(baseUrl).append(param).toString();
        	url = url.toLowerCase();        
        return url;
    }
    
    /**
     * Shortcut that opens the ad page with a fixed source tag.
     */
    public static void openUcBrowser()
    {
        String source = "ucweb";
        ApiUrls.openAdUrl(source);
    }
    
    /**
     * The file name is always URL-encoded, but the singer and song names only when they are
     * non-null; a null name is appended as "null". The signature matches getFeedbackUrl, and
     * fromId3Tags adds the id3true flag.
     */
    public static String getKrcUrl(String filename, String singerName, String songName, int version, boolean fromId3Tags){
		Md5Digest md5 = new Md5Digest();

		String userInfo = ApiUrls.readUserInfo(0);
		String userId;
		try{
			userId = userInfo.substring(4, userInfo.indexOf("&D="));
		} catch (Exception e){
			userId = "";
		}

		String encodedFileName = UrlEncoder.encode(filename, "UTF-8");
		if (singerName != null){
			singerName = UrlEncoder.encode(singerName, "UTF-8");
		}
		if (songName != null){
			songName = UrlEncoder.encode(songName, "UTF-8");
		}

		String sign = md5.digest(
		new StringBuffer().append(SIGN_SALT).append("22").append(userId).append(oemId).append(24000).append(18).append(idUser != null ? idUser : "").toString());

		String requestStr = new StringBuffer().append("http://").append((krcHost != null) ? krcHost : "krc2.player.example").append("/newmkg/songkrc.aspx?").toString();
		String query = new StringBuffer()
			.append("netver=22&model=").append(model)
			.append("&filename=").append(encodedFileName)
			.append("&id3singer=").append(singerName)
			.append("&id3song=").append(songName)
			.append("&userid=").append(userId)
			.append("&oemid=").append(oemId)
			.append("&ver=").append(24000).append("&os=").append(18)
			.append((idUser != null) ? new StringBuffer().append("&IdUser=").append(idUser).toString() : "").append("&md5=").append(sign)
			.append(fromId3Tags ? "&id3true=x" : "")
			.toString();

		requestStr = new StringBuffer().append(requestStr).append(query).toString();
		// Lowercasing also turns percent escapes such as %E4 into %e4, which decode to the same
		// byte.
		requestStr = requestStr.toLowerCase();		
		return requestStr;
	}
    
    /***
     * 获取歌手图片地址。
     * 
     * @param fileName - 歌曲文件名。
     * @param singerName - 歌手名。
     * @param songName - 歌曲名。
     * @param imageWidth - 图片宽度。
     * @param imageHeight - 图片高度。
     * @return 返回请求的url地址。
     */
    public static String getSingerImageUrl(String fileName, String singerName, String songName, int version, int imageWidth, int imageHeight, boolean fromId3Tags)
    {
        Md5Digest md5 = new Md5Digest();
        
        String userInfo = ApiUrls.readUserInfo(0);
        String userId;
        try
        {        
            userId = userInfo.substring(4, userInfo.indexOf("&D="));
        }
        catch(Exception e)
        {
            userId = "";
        }
        
        String encodedFileName = UrlEncoder.encode(fileName, "UTF-8");
        if (singerName != null) singerName = UrlEncoder.encode(singerName, "UTF-8");
        if (songName != null) songName = UrlEncoder.encode(songName, "UTF-8");
        
        String sign = md5.digest(new StringBuffer().append(SIGN_SALT).append("22")
            .append(userId)
                .append(oemId)
                    .append(24000)
                        .append(18)
                            .append(idUser != null ? idUser : "")
                                .toString());
                             
        String requestStr = new StringBuffer().append("http://").append((imgHost != null) ? imgHost : "img.player.example").append("/newmkg/ImgSinger.aspx?").toString();

        String query = new StringBuffer()
            .append("netver=22&model=").append(model)
            .append("&screenx=").append(imageWidth)
            .append("&screeny=").append(imageHeight)
            .append("&filename=").append(encodedFileName)
            .append("&id3singer=").append(singerName)
            .append("&id3song=").append(songName)
            .append("&userid=").append(userId)
            .append("&oemid=").append(oemId)
            .append("&ver=").append(24000).append("&os=").append(18)
            .append((idUser != null) ? new StringBuffer().append("&IdUser=").append(idUser).toString() : "").append("&md5=").append(sign)
            .append(fromId3Tags ? "&id3true=x" : "")
            .toString();
                
        requestStr = new StringBuffer().append(requestStr).append(query).toString();
        requestStr = requestStr.toLowerCase();        
        return requestStr;
    }
    
    public static void startUpdateTask(int version, boolean silent)
    {
        // An old request on this client has its connection closed before the new task starts.
        if(startupClient != null)
            startupClient.closeConnection();
        else
            startupClient = new HttpClient();
        
        // 任务总是以固定的版本号启动
        new Thread(new UpdateCheckTask(24000, true)).start();
    }
    
    public static void startUpgradeTask(int version)
    {
        if(upgradeClient != null)
            upgradeClient.closeConnection();
        else
            upgradeClient = new HttpClient();
        
        // Like startUpdateTask, the task gets the fixed version 24000 whatever version is passed
        // in.
        new Thread(new ServerQueryTask(24000)).start();
    }
    
    /**
     * Uses the same user id fallback and signature as getFeedbackUrl. The screen size comes from
     * the arguments rather than from GlobalState.
     */
    public static String getSubjectUrl(int version, int screenWidth, int screenHeight)
    {
        String userInfo = ApiUrls.readUserInfo(0);
        
        String userId;
        try
        {
            // 用户信息中下标4到"&D="之前的字符串即为用户ID
            userId = userInfo.substring(4, userInfo.indexOf("&D="));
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
                           .append(screenWidth)
                           .append("&screeny=") 
                           .append(screenHeight)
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
    
    public static void startSongTask(int version)
    {
        if(songClient != null)
            songClient.closeConnection();
        else
            songClient = new HttpClient();
        
        // The stored announcement id is handed to the task.
        String noteId = RecordStores.loadAnnounce();
        
        new Thread(new NotifyTask(24000, noteId)).start();
    }
    
    /**
    * 通过平台请求打开指定地址。
    * 
    * @param url - 地址字符串。
    * @param midlet - 发出请求的MIDlet。
    * 
    */
    public static void openPlatformUrl(String url, MIDlet midlet)
    {
        if(url == null) return;
        
        try
        {
            if(url == null) return;
            
            midlet.platformRequest(url);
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
            // Property keys are chosen by model prefix or exact model, and some models try several
            // keys in turn until one gives a non-empty value.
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
    
    /**
     * A character's position in this 31-character string is its digit value; encodeBase31 and
     * decodeBase31 both use it.
     */
    private static String BASE31_DIGITS = "089akmgxjrshynopqf57i1d23tvwbcz";
    
    /**
     * Keeps only ASCII digits, so "35-12 34" gives "351234" and input with no digits gives an
     * empty string.
     */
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
    
    /**
     * Writes the number in base 31 with the least significant digit first. For 100, the loop takes
     * 100 % 31 = 7 and leaves 100 / 31 = 3; since 3 ≤ 30 the output is the character at index 7,
     * then the one at index 3. Null input or a value ≤ 0 returns null.
     */
    private static String encodeBase31(String value, int length)
    {
        String encoded = "";
        long number;

        if(value == null) return null;
        
        // An empty string or one too large for a long makes parseLong throw NumberFormatException,
        // which this method does not catch.
        number = Long.parseLong(value);
        
        if(number <= 0)
            return null;

        while(number > 30)
        {
            int digitIndex = (int)(number % 31);
            encoded = new StringBuffer().append(encoded).append(BASE31_DIGITS.charAt(digitIndex)).toString();
            number = number / 31;
        }
        
        encoded = new StringBuffer().append(encoded).append(BASE31_DIGITS.charAt((int)number)).toString();
        return encoded;
    }
    
    /**
     * Reverses encodeBase31 by reading the least significant digit first. A string whose
     * characters sit at indices 7 and 3 gives 7 + 3 × 31 = 100. Any character outside the alphabet
     * returns null, and an empty string returns "0".
     */
    public static String decodeBase31(String value, int length)
    {
        long number = 0;
        long factor = 1;
        
        if(value == null) return null;
        
        for(int i=0; i<value.length(); ++i)
        {
            int digitIndex = BASE31_DIGITS.indexOf(value.charAt(i));
            if(digitIndex == -1)
                return null;

            number += digitIndex * factor;
            factor *= 31;
        }
        return new StringBuffer().append(number).toString();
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

        // For example, " ABC123/V1.0" becomes "abc123" before encoding.
        ApiUrls.model = model.trim().toLowerCase();

        int slashIndex = ApiUrls.model.indexOf('/');
        if(slashIndex != -1)
            ApiUrls.model = ApiUrls.model.substring(0, slashIndex);

        ApiUrls.model = UrlEncoder.encode(ApiUrls.model, "UTF-8");
    }
    
    /**
     * Joins the last 8 decimal digits of time with an 8-digit random part: (time mod 10^8) × 10^8
     * + r, where r is a non-negative int mod 10^8. The result stays below 10^16, so it fits a
     * long, and the same millisecond always gives the same id because time is also the seed.
     */
    private static long makeUserId(long time)
    {
        Random generator;
        generator = new Random(time);
        
        long userId;
        userId = (time % 100000000L) * 100000000L + ((generator.nextInt() >>> 1) % 100000000);
        return userId;
    }
    
    public static void setIdUser(String id)
    {
        // Only the first non-null value is kept; passing null leaves the field open for a later
        // value.
        if(idUser == null)
            idUser = id;
    }
    
    public static void setImgHost(String host)
    {
        // Passing null restores the default image host.
        imgHost = host;
    }
    
    public static void setKrcHost(String host)
    {
        // Passing null restores the default host for getKrcUrl.
        krcHost = host;
    }
    
    /**
     * Downloads and parses the update list on the calling thread and returns the list version to
     * keep. listVersion comes back unchanged when the download isn't loaded, parsing gives null,
     * status is nonzero or no items are listed. When the server's list version differs, each
     * listed item's cached XML file is deleted first.
     */
    public static int checkUpdate(int listVersion, int rptc, int sp)
    {
        String updateUrl = "http://m.player.example/EntCenter/KgPlayer/Update.aspx?version=" +
        listVersion + "&imei=" + GlobalState.imageKey + "&os=" + 18 +
        "&ver=" + 24000 + "&rptc=" + 143 + "&sp=" + 1;

        new FileUtil();
        HttpClient client;
        byte data[];

        client = new HttpClient();
        ResponseState responseState = null;
        new UpdateParser();
        
            try {
                 client.download(updateUrl, GlobalState.accessPoint);
                 
                 if(client.isLoaded()) 
                 { 
                     data = client.getData();  
                              
                     ByteArrayInputStream	dataStream = new ByteArrayInputStream(data);
                     responseState = UpdateParser.parse(dataStream);
                     dataStream.close();
                     if(responseState == null)
                         return listVersion;
                     
                     if(responseState.status != 0)
                         return listVersion;
                     
                     if((responseState.updatedItems == null) ||
                             (responseState.updatedItems.size() <= 0))
                     {
                         if(responseState != null)
                         {
                             responseState.reset();
                             responseState = null;
                         }
                         return listVersion;
                     }
                  
                     // Frees the downloaded bytes once they have been parsed.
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
                    int itemCount = responseState.updatedItems.size();
                    if(listVersion != responseState.listVersion)
                    {
                        for(int i=itemCount-1; i>=0; --i)
                        {
                            // Each cache file is named by the item id plus ".xml", under
                            // GlobalState.cacheDir.
                            FileUtil.deleteFile(new StringBuffer().append(GlobalState.storageRoot).append(
                                                            GlobalState.cacheDir).append(
                                                            ((TextItem)responseState.updatedItems.elementAt(i)).id).append(
                                                            ".xml").toString());
                        }
                    }
                    
                    break;
                default:
                    break;
            }
            // The server's list version is read before reset() is called on the response.
            int count = responseState.listVersion;
            responseState.reset();
            
            return count;
        }

        return listVersion;
    }
    
    static String getOemId() {
		return oemId;
	}
    static String getIdUser() {
		return idUser;
	}
}
