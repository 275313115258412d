import java.util.TimerTask;

/**
 * @~Russian Таймаут на ожидание ответа от сервера оповещений.
 * @~English Notification timeout.
 */
final class NotifyTimeoutTask extends TimerTask {
	
    /**
     * @~Russian Создает задание на прерывание запроса.
     * @~English Creates a notification abortion task.
     * @param task
     *            @~Russian Запрос оповещения.
     * @~English Notification request.
     */
    NotifyTimeoutTask(final NotifyTask task) {
    }

    
    /**
     * @~Russian Прерывает запрос оповещения.
     * @~English Aborts notification retrieving.
     */
    public final void run() {
        // Closes the shared songClient, not the given task. This aborts whatever request is using
        // that client when the 30 s run out.
        if (ApiUrls.songClient != null) {
        	ApiUrls.songClient.closeConnection();
        }
    }
}
