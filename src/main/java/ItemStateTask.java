/**
 * Runs one download pass for an item on a chosen worker and then updates the owning manager. After
 * downloadLoop returns, a complete item is stored, removed from the active list and reported to
 * the listener. An unfinished item that is not superseded, and whose worker is still the manager's
 * current one, is marked failed. In both cases selection moves on within the remaining active
 * items.
 */
final class ItemStateTask implements Runnable
{
    private DownloadManager owner;
    private final DownloadRecord item;
    private final int workerIndex;
    private final int itemIndex;

    ItemStateTask(DownloadManager owner, DownloadRecord item, int workerIndex, int itemIndex)
    {
        this.owner = owner;
        this.item = item;
        this.workerIndex = workerIndex;
        this.itemIndex = itemIndex;
    }

    public final void run() {
        DownloadManager.downloadLoop(owner, item, DownloadManager.getWorkers(owner)[workerIndex], GlobalState.accessPoint == 0 ? 2 : 1);
        DownloadManager.getWorkers(owner)[workerIndex].count = 3;

        if (item.isComplete())
        {
            DownloadManager.addCompleted(owner, item);
            DownloadManager.getActiveItems(owner).removeElementAt(itemIndex);


            if (DownloadManager.getListener(owner) != null) DownloadManager.getListener(owner).onResult(item);

            if (DownloadManager.getActiveItems(owner).size() > 0)
            {
                // The index wraps by the new, smaller size: removing item 2 of 3 leaves 2 items,
                // so selection goes to 2 % 2 = 0.
                owner.selectItem(itemIndex % DownloadManager.getActiveItems(owner).size(), false);
            }
        }
        else if (!item.superseded && DownloadManager.getWorkerIndex(owner) == workerIndex)
        {
            item.failed = true;
            if (DownloadManager.getActiveItems(owner).size() > 0)
            {
                // Nothing was removed here, so itemIndex + 1 selects the next entry, wrapping from
                // the last back to 0.
                owner.selectItem((itemIndex + 1) % DownloadManager.getActiveItems(owner).size(), false);
            }
        }
    }
}
