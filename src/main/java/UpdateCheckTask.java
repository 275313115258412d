/*
 * Runs one update check against the update endpoint and turns the reply into shared state and
 * notices. run raises GlobalState.updateCheckRunning, builds the same signed query as the other
 * server requests plus ipaddr and ddnew, shows a progress tip, and opens the stream through
 * startupClient under a 30-second timer that closes that client. The reply, parsed by
 * StatusParser, sets the user id and hosts and is acted on by error code, and a check with silent
 * false also saves today's date and resets the stored version.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class UpdateCheckTask implements Runnable {
	
	/** Версия приложения, для которой происходит проверка обновления. */
    private final int version;
    
    
    /** Флаг автоматической проверки: при {@code false} сохраняется дата проверки. */
    private final boolean silent;

	
    /**
     * Создает проверку обновления для указанной версии.
     * 
     * @param version Текущая версия приложения.
     * @param silent {@code true} –- автоматическая проверка, 
     * 							 {@code false} -– проверка по запросу, дата проверки сохраняется.
     */
    UpdateCheckTask(final int version, final boolean silent) {
        this.version = version;
        this.silent = silent;
    }

    
    /**
     * Запускает проверку обновления.
     */
    public final void run() {
    	// Set before any work, and the handling below clears it on each exit from the request
    	// block, including a null stream or a caught exception.
    	GlobalState.updateCheckRunning = true;
        
    	Md5Digest md5 = new Md5Digest();
        String userinfo = ApiUrls.readUserInfo(0); /// загружаем данные о пользователе
        String user;
        // Same extraction as the other requests: text from index 4 to "&D=", or empty on any
        // failure.
        try { // User =[user]&D=
            user = userinfo.substring(4, userinfo.indexOf("&D="));
        } catch (Exception e) {
            user = "";
        }
        
        /// Формируем каркас ссылки для обращения к серверу
        String digest = new StringBuffer("SIGN_KEY_PLACEHOLDER")
        	.append(user).append(ApiUrls.getOemId())
        	.append(version)
        	.append(18)
        	.append(ApiUrls.getIdUser() != null ? ApiUrls.getIdUser() : "").toString();
        String url = "http://api.example/app/update.aspx?";
        // ddnew is 1 while newlyInstalled is true, and a check with silent false clears that flag,
        // so later queries send 0.
        String params = new StringBuffer("netver=22&model=")
            .append(ApiUrls.model).append("&userid=").append(user)
            .append("&oemid=").append(ApiUrls.getOemId()).append("&ver=")
            .append(version).append("&os=").append(18)
            .append(ApiUrls.getIdUser() != null 
            		? new StringBuffer("&IdUser=").append(ApiUrls.getIdUser()).toString() : "")
            	.append("&MD5=").append(md5.digest(digest)).append("&ipaddr=x")
            		.append("&ddnew=").append(GlobalState.newlyInstalled ? 1 : 0).toString();
        String query = new StringBuffer(url).append(params).toString().toLowerCase();
        
        StatusParser parser = new StatusParser();
        // The progress tip appears before the request, so it is shown even when the connection
        // fails.
        Notifier.show(GlobalState.tipTexts[14]);
        InputStream is = null;

        try {
            /// Следим, чтобы обновление не занимало слишком много времени
        	Timer timer = new Timer();
            timer.schedule(new UpdateTimeoutTask(this), 30000);
            is = ApiUrls.startupClient.openStream(query, null, GlobalState.accessPoint);
            if (is != null) {
                parser.parse(is);
                TagStrings result = parser.getResult();
                if (result != null) {
                	ApiUrls.setIdUser(result.getUserId());
                	ApiUrls.setImgHost(result.getImgHost());
                	ApiUrls.setKrcHost(result.getKrcHost());

                    // 0 keeps the URL and queues preset notice 17, 2 does the same and also sets
                    // updateRequired, 1 shows the no-update tip, and other codes show the server's
                    // error text.
                    switch (result.getErrorCode()) {
                        case 0 : /// есть обновление
                        	GlobalState.updateUrl = result.getUpdateUrl();
                        	GlobalState.noticeQueue.addPreset(17);
                            break;
                        case 1 : /// обновления нет
                            Notifier.show(GlobalState.tipTexts[16]);
                            break;
                        case 2 :  /// форсированное обновление
                        	GlobalState.updateRequired = true; // флаг обновления
                    		GlobalState.updateUrl = result.getUpdateUrl();
                    		GlobalState.noticeQueue.addPreset(17);
                            break;
                        default : /// проблемы!
                            Notifier.show(result.getErrorText());
                            break;
                    }
                    
                    // Runs for any parsed reply, whatever its error code, and Calendar.MONTH
                    // counts from 0, so a check in March saves month 2.
                    if (!silent) { /// проверка по запросу
                    	TimeZone zone = TimeZone.getDefault();
        	            Calendar now = Calendar.getInstance(zone);
        	            int year = now.get(Calendar.YEAR);
        	            int month = now.get(Calendar.MONTH);
        	            int day = now.get(Calendar.DAY_OF_MONTH);
        	            RecordStores.saveManualUpdateCheckDate(year, month, day); /// Сохраняем текущую дату как день обновления
                        GlobalState.newlyInstalled = false;
                        
                        RecordStores.resetVersion();
                    }
                }
                else { // проблемы!
                    Notifier.show(GlobalState.tipTexts[15]);
                }
            } 
            else { /// нет доступа к серверу, проблемы!
            	// A null stream cancels the timer, reports failure and clears the running flag
            	// before returning.
            	timer.cancel();
                Notifier.show(GlobalState.tipTexts[15]);
                GlobalState.updateCheckRunning = false;
                return;
            }
        } catch (Exception e) { /// нет доступа к серверу, проблемы!
            // Any exception while connecting or parsing ends the check with the same failure tip
            // and cleared flag.
            Notifier.show(GlobalState.tipTexts[15]);
            GlobalState.updateCheckRunning = false;
            return;
        }
        
        GlobalState.updateCheckRunning = false;
    }
}
