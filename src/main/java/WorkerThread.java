import java.util.Vector;

final class WorkerThread extends Thread
{
    private ThreadPool queue;
    
    private WorkerThread(ThreadPool threadPool, byte step)
    {
        queue = threadPool;
    }

    public final void run()
    {
        while (true)
        {
            Runnable task;
            Vector vector;
            
            vector = ThreadPool.getTasks(queue);
            synchronized (vector)
            {
                while (ThreadPool.getTasks(queue).isEmpty())
                    try
                    {
                        ThreadPool.getTasks(queue).wait();
                    }
                    catch (InterruptedException e)
                    {
                    }

                task = (Runnable) ThreadPool.getTasks(queue).elementAt(0);
                ThreadPool.getTasks(queue).removeElementAt(0);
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

    WorkerThread(ThreadPool queue)
    {
        this(queue, (byte) 0);
    }

}
