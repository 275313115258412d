import java.util.TimerTask;

final class UpdateTimeoutTask extends TimerTask {
	
    /**
     * Создает задание на отмену проверки обновления.
     * 
     * @param task Задание на проверку обновления.
     */
    UpdateTimeoutTask(final UpdateCheckTask task) {
    }

    
    /**
     * Отменяет проверку обновления.
     */
    public final void run() {
        // 30 s after scheduling, this closes whichever request is using the shared startupClient.
        if (ApiUrls.startupClient != null) {
        	/// Прерываем зависший запрос.
        	ApiUrls.startupClient.closeConnection();
        }
    }
}
