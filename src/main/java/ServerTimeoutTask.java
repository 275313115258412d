import java.util.TimerTask;

final class ServerTimeoutTask extends TimerTask {
	
    /**
     * Создает ServerTimeoutTask для заданного запроса к серверу.
     * 
     * @param st Запрос к серверу.
     */
    ServerTimeoutTask(final ServerQueryTask st) {
    }

    
    /**
     * Прерывает запрос по таймауту.
     */
    public final void run() {
        if (ApiUrls.upgradeClient != null) {
        	ApiUrls.upgradeClient.close3();
        }
    }
}
