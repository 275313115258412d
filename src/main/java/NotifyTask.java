import java.io.InputStream;
import java.util.Timer;

/**
 * @~Russian Запрос оповещений.
 * @~English Notification request.
 */
final class NotifyTask implements Runnable {
	
	/** Версия приложения. */
    private final int version;
    
    
    /** Номер оповещения. */
    private final String noteId;
    
    
	/**
	 * @~Russian Создание запроса оповещения.
	 * @~English Creates a notification request.
	 * @param version
	 *            @~Russian Версия приложения.
	 * @~English Application version.
	 * @param noteId
	 *            @~Russian Номер оповещения.
	 * @~English Notification message ID.
	 */
    NotifyTask(final int version, final String noteId) {
        this.version = version;
        this.noteId  = noteId;
    }

    
    /**
     * @~Russian Запрос оповещения.
     * @~English Notification request.
     */
    public final void run() {
        // The signature and query below repeat the same user, OEM id, version, OS code 18 and
        // IdUser, in the same order. If you change a value in one, change it in the other.
        Md5Digest md5 = new Md5Digest();
        String userinfo = ApiUrls.readUserInfo(0); /// загружаем данные о пользователе
        String user;
        try { /// User =[user]&D=
            // Takes the text from index 4 up to the first "&D=". A null user info or a missing
            // marker (indexOf gives -1) throws, and user falls back to an empty string.
            user = userinfo.substring(4, userinfo.indexOf("&D="));
        } catch (Exception e) {
            user = "";
        }
        
        /* Формируем каркас ссылки для обращения к серверу */
        String digest = new StringBuffer("SIGN_KEY_PLACEHOLDER")
        		.append(user)
        		.append(ApiUrls.getOemId())
        		.append(version)
        		.append(18)
        		.append(ApiUrls.getIdUser() != null ? ApiUrls.getIdUser() : "").toString();
        		String url = "http://api.example/app/notify.aspx?";
        		String params = new StringBuffer("netver=22&model=")
            .append(ApiUrls.model).append("&userid=").append(user)
            .append("&oemid=").append(ApiUrls.getOemId()).append("&ver=")
            .append(version).append("&os=").append(18)
            .append(ApiUrls.getIdUser() != null ? new StringBuffer("&IdUser=").append(
                    ApiUrls.getIdUser()).toString() : "").append("&md5=")
            .append(md5.digest(digest)).append("&noteid=").append(noteId).toString();
        // The whole query is lower-cased, including the md5 value, user and noteId, so any upper
        // case in these values is not sent.
        String query = new StringBuffer(url).append(params).toString().toLowerCase();
        
        ResponseParser2 parser = new ResponseParser2();
        InputStream is = null;
        
        try {
            /* Следим, чтобы запрос не занимал слишком много времени */
        	Timer timer = new Timer();
            // After 30000 ms (30 s) the timeout task closes the shared songClient connection to
            // abort a request that hangs.
            timer.schedule(new NotifyTimeoutTask(this), 30000);
            is = ApiUrls.songClient.openStream(query, null, GlobalState.accessPoint);
            
            if (is != null) {
                parser.parse(is);
                SongInfo2 result = parser.getResult();
                
                if (result != null) {
                	// The IdUser is stored before the error code is checked, so any parsed reply
                	// updates it for later signatures.
                	ApiUrls.setIdUser(result.getUserId());
                	
                    switch (result.getErrorCode()) {
                    
                        case 0 :
                        	ScrollablePanel panel = new ScrollablePanel(
        						result.getNoticeTitle(),
        						result.getContentText(),
        						result.getCommandLabel(),
        						"\u8fd4\u56de", /// текст на кнопке
        						26); /// шрифт сообщения
        				// Code 0 publishes the panel, marks it as linked, and flags it pending
        				// with its notice id.
        				GlobalState.announcePanel = panel;
        				
        				String linkUrl = result.getLinkUrl();    			
        				panel.linkUrl = linkUrl;
        				GlobalState.announcePanel.hasLink = true;
        				
        				SkinLoader.loadMessageIcon();

        				GlobalState.announcePending = true;
        				GlobalState.announceId = result.getNoticeId();

                            break;
                        case 1 : /// оповещений нет
                            break;
                        default : /// проблемы!
                            Notifier.show(result.getErrorText());
                            break;
                    }	
                }
            } 
            else { /// нет доступа к серверу, проблемы!
                // Without a stream the timer is stopped first, so it won't close the client later,
                // and tip 15 is shown.
                timer.cancel();
                Notifier.show(GlobalState.tipTexts[15]);
            }
        } catch (Exception e) { /// нет доступа к серверу, проблемы!
        }
    }
}
