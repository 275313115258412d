import java.util.TimerTask;

final class ServerTimeoutTask extends TimerTask {
	
    /**
     * Создает ServerTimeoutTask для заданного запроса к серверу.
     * 
     * @param task Запрос к серверу.
     */
    ServerTimeoutTask(final ServerQueryTask task) {
    }

    
    /**
     * Прерывает запрос по таймауту.
     */
    public final void run() {
        // Closes the shared upgradeClient, aborting whichever request uses it 30 s after
        // scheduling.
        if (ApiUrls.upgradeClient != null) {
        	ApiUrls.upgradeClient.closeConnection();
        }
    }
}
