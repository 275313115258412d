/*
 * Timer task that, when it fires, closes the connection of the UpdateChecker owning its SyncTask,
 * cutting short a stalled picture download.
 */
import java.util.TimerTask;

final class TimeoutTask4 extends TimerTask
{

    private SyncTask task;
    
    TimeoutTask4(SyncTask syncTask)
    {
        task = syncTask;
    }

    public final void run()
    {
        if(UpdateChecker.getConnector(task.owner) != null)
            UpdateChecker.getConnector(task.owner).closeConnection();
    }
}
