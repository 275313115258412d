/*
 * Sends one signed request to the server endpoint, parses the reply and applies it to shared state
 * in ApiUrls and GlobalState. run builds a digest string from the user, OEM id, version, OS number
 * and stored IdUser, appends its MD5 to the query, then opens the stream through upgradeClient
 * under a 30-second timer whose task closes that client's connection.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

final class ServerQueryTask implements Runnable {
	
	/** Текущая версия приложения. */
    private final int version;
	
	
	/**
	 * Создание запроса к серверу.
	 * 
	 * @param version Версия приложения.
	 */
    ServerQueryTask(final int version) {
        this.version = version;
    }
    
    
    /**
     * Запрос к серверу.
     */
    public final void run() {
        Md5Digest md5 = new Md5Digest();
        String userinfo = ApiUrls.readUserInfo(0); // загружаем данные о пользователе
        String user;
        // Takes the text from index 4 up to "&D=": for abcdXYZ&D=1 that is XYZ, and a null record
        // or a missing marker throws and leaves user empty.
        try { // User =[user]&D=
            user = userinfo.substring(4, userinfo.indexOf("&D="));
        } catch (Exception e) {
            user = "";
        }
        
        // Формируем каркас ссылки для обращения к серверу
        String digest = new StringBuffer("SIGN_KEY_PLACEHOLDER")
        		.append(user)
        		.append(ApiUrls.getOemId())
        		.append(version)
        		.append(18)
        		.append(ApiUrls.getIdUser() != null ? ApiUrls.getIdUser() : "").toString();
        String url = "http://api.example/app/server.aspx?";
        String params = new StringBuffer("netver=22&model=")
            .append(ApiUrls.model).append("&userid=").append(user)
            .append("&oemid=").append(ApiUrls.getOemId()).append("&ver=")
            .append(version).append("&os=").append(18)
            .append(ApiUrls.getIdUser() != null ? new StringBuffer("&IdUser=").append(
                    ApiUrls.getIdUser()).toString() : "").append("&MD5=")
            .append(md5.digest(digest)).toString();
        // The whole URL is lower-cased, so &MD5= is sent as &md5= and upper-case letters in user
        // or model change too.
        String query = new StringBuffer(url).append(params).toString().toLowerCase();
        
        UpdateResponseParser parser = new UpdateResponseParser();
        InputStream is = null;
    
        try {
        	
            // Следим, чтобы запрос не занимал слишком много времени
        	Timer timer = new Timer();
            // On a null stream the timer is cancelled at once, and otherwise its task fires after
            // 30000 ms and closes upgradeClient.
            timer.schedule(new ServerTimeoutTask(this), 30000);
            is = ApiUrls.upgradeClient.openStream(query, null, GlobalState.accessPoint);
            if (is != null) {
                parser.parse(is);
                UpdateInfo result = parser.getInfo();
                if (result != null) {

                	// User id and hosts are stored from every parsed reply, before the error code
                	// is checked.
                	ApiUrls.setIdUser(result.getUserId());
                	ApiUrls.setImgHost(result.getIpAddress());
                	ApiUrls.setKrcHost(result.getKrcIpAddress());

                    // 0 needs nothing, 100 marks a required update, keeps its URL and queues
                    // preset notice 17, and any other code shows the server's description.
                    switch (result.getErrCode()) {
                        case 0 :
                            break;
                        case 100:
                        	GlobalState.updateRequired = true; // флаг обновления
    	            		GlobalState.updateUrl = result.getUrl();
    	            		GlobalState.noticeQueue.addPreset(17);
                            break;
                        default : // проблемы!
                            Notifier.show(result.getDesc());
                            break;
                    }	
                }
            } 
            else { // нет доступа к серверу, проблемы!
                timer.cancel();
                Notifier.show(GlobalState.tipTexts[15]);
            }
        } catch (SecurityException e) {
        }
    }
}
