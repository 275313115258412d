/*
 * Pool thread that loops forever taking the oldest Runnable from its ThreadPool's shared task
 * vector. It waits on the vector while it is empty and runs each task outside the lock, so other
 * workers can take tasks meanwhile. A RuntimeException from a task is swallowed so the thread
 * keeps serving; code that adds tasks must notify on the same vector to wake it.
 */
import java.util.Vector;

final class WorkerThread extends Thread
{
    private ThreadPool pool;
    
    private WorkerThread(ThreadPool threadPool, byte unused)
    {
        pool = threadPool;
    }

    public final void run()
    {
        while (true)
        {
            Runnable task;
            Vector tasks;
            
            tasks = ThreadPool.getTasks(pool);
            synchronized (tasks)
            {
                // A loop rather than a single check, because another worker may take the task
                // first or a wakeup may come with the vector still empty.
                while (ThreadPool.getTasks(pool).isEmpty())
                    try
                    {
                        ThreadPool.getTasks(pool).wait();
                    }
                    catch (InterruptedException e)
                    {
                    }

                task = (Runnable) ThreadPool.getTasks(pool).elementAt(0);
                ThreadPool.getTasks(pool).removeElementAt(0);
            }

            try
            {
                task.run();
            }
            catch (RuntimeException e)
            {
                // ignore
            }
        }
    }

    WorkerThread(ThreadPool pool)
    {
        this(pool, (byte) 0);
    }

}
