final class ItemStateTask implements Runnable
{
    private DownloadManager owner;
    private final DownloadRecord item;
    private final int index;
    private final int position;

    ItemStateTask(DownloadManager owner, DownloadRecord item, int index, int position)
    {
        this.owner = owner;
        this.item = item;
        this.index = index;
        this.position = position;
    }

    public final void run() {
        DownloadManager.downloadLoop(owner, item, DownloadManager.getWorkers(owner)[index], GlobalState.accessPoint == 0 ? 2 : 1);
        DownloadManager.getWorkers(owner)[index].count = 3;

        if (item.isComplete())
        {
            DownloadManager.addCompleted(owner, item);
            DownloadManager.getActiveItems(owner).removeElementAt(position);


            if (DownloadManager.getListener(owner) != null) DownloadManager.getListener(owner).onResult(item);

            if (DownloadManager.getActiveItems(owner).size() > 0)
            {
                owner.selectItem(position % DownloadManager.getActiveItems(owner).size(), false);
            }
        }
        else if (!item.unused && DownloadManager.getWorkerIndex(owner) == index)
        {
            item.finished = true;
            if (DownloadManager.getActiveItems(owner).size() > 0)
            {
                owner.selectItem((position + 1) % DownloadManager.getActiveItems(owner).size(), false);
            }
        }
    }
}
