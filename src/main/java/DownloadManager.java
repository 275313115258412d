/*
 * Keeps a capped list of unfinished downloads and a list of finished ones, saves both to a record
 * store, fetches one item at a time into a file, and draws both lists as two collapsible sections.
 * selectItem picks a ready worker from three ScrollState objects and submits the item to a
 * three-thread pool. downloadLoop then polls that worker's pending, locked and hidden flags, which
 * markStopped, stopWorker and retryItem set, to pause, stop or restart the transfer. moveUp and
 * moveDown change navMode, selectedIndex and scroll direction, which paint reads to highlight one
 * row and shift scrollOffset.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DownloadManager {

    /**
     * Unfinished items, in display order; addItem refuses to grow it past maxItems.
     */
    private Vector activeItems = new Vector();
    /**
     * Finished items, oldest first; addCompleted drops the oldest once maxItems is reached.
     */
    private Vector doneItems = new Vector();
    /**
     * Item most recently handed to a worker; it is flagged superseded when selectItem replaces it.
     */
    private DownloadRecord currentItem;
    /**
     * Index in activeItems of the item being fetched; removeItem sets it to -1 when that item goes
     * and shifts it down when an earlier one goes.
     */
    private int currentIndex;
    /**
     * Cursor within the section picked by activeSection and navMode; -1 while the cursor sits on a
     * section header.
     */
    private int selectedIndex;
    private int maxItems;
    private RecordStorage store;
    private Image[] pointerImages;
    /**
     * Index in workers of the worker serving currentItem, or -1 when none; every worker-touching
     * method checks this range first.
     */
    private int workerIndex;
    /**
     * The count field of each worker is read as a status by paint: 1 shows the start icon, 2 and 3
     * the pause icon.
     */
    private ScrollState[] workers;
    private ThreadPool executor;
    private ResultListener2 listener;
    /**
     * Open flags of the two sections: [0] for unfinished items, [1] for finished ones.
     */
    private boolean[] sectionOpen = new boolean[2];
    /**
     * Cursor kind, as used by paint and the move methods: 0 unfinished header, 1 unfinished item,
     * 2 finished header, 3 finished item.
     */
    private int navMode;
    /**
     * Unscrolled y of the highlighted row, recorded by paint and used at its end to adjust
     * scrollOffset.
     */
    private int cursorY;
    private boolean activeSection;
    /**
     * Vertical shift of the whole list; zero or negative, since the top row's unscrolled y is 30.
     */
    private int scrollOffset;
    /**
     * Direction of the last cursor move; it decides which viewport edge paint checks.
     */
    private boolean scrollUp;
    /**
     * Horizontal shift of the highlighted name; it makes a long name slide left, and each move
     * resets it to 0.
     */
    private int textScroll;

    public final int getItemCount() {
        return this.activeItems.size();
    }

    /**
     * Writes record 1 as the count of persistent unfinished items, then one record per such item,
     * then the finished count and one record per finished item.
     */
    public final void saveState() {
        // The store must hold one count slot plus up to maxItems records for each list, e.g.
        // maxItems 5 needs (5 << 1) + 2 = 12 records.
        if (this.store == null || !this.store.ensureRecord((this.maxItems << 1) + 2)) {
            return;
        }
        int recordCount = 0;
        int recordId;
        // Counts with the same test the write loop below uses, so the stored count always equals
        // the number of records written after it.
        for (recordId = this.activeItems.size() - 1; recordId >= 0; recordId--) {
            if (((DownloadRecord) this.activeItems.elementAt(recordId)).persistent && !((DownloadRecord) this.activeItems.elementAt(recordId)).isComplete()) {
                recordCount++;
            }
        }
        recordId = 1;
        this.store.setInt(recordId++, recordCount);
        DownloadRecord record;
        for (int i = 0; i < this.activeItems.size(); i++) {
            record = (DownloadRecord) this.activeItems.elementAt(i);
            if (!record.isComplete() && record.persistent) {
                this.store.setBytes(recordId++, record.toBytes());
            }
        }
        recordCount = this.doneItems.size();
        this.store.setInt(recordId++, recordCount);
        for (int i = 0; i < recordCount; i++) {
            record = (DownloadRecord) this.doneItems.elementAt(i);
            this.store.setBytes(recordId++, record.toBytes());
        }
    }

    /**
     * Reads the layout written by saveState back into fresh vectors.
     */
    public final void loadState() {
        if (this.store == null) {
            return;
        }
        try {
            if (!this.store.ensureRecord((this.maxItems << 1) + 2)) {
                return;
            }
            int recordId = 1;
            // One record or fewer means nothing was ever saved, so both lists start empty.
            if (this.store.store.getNumRecords() <= 1) {
                this.activeItems = new Vector();
                this.doneItems = new Vector();
                return;
            }

            DownloadRecord restoredRecord;
            int recordCount = this.store.getInt(recordId++);
            this.activeItems = new Vector(recordCount);
            for (int i = 0; i < recordCount; i++) {
                // The record id advances even when a record fails to parse, so the later counts
                // still line up with the saved layout.
                restoredRecord = DownloadRecord.fromBytes(this.store.getBytes(recordId++));
                if (restoredRecord != null) {
                    // Goes through addItem, so the maxItems cap and the duplicate check also apply
                    // to restored items.
                    addItem(restoredRecord);
                }
            }

            recordCount = this.store.getInt(recordId++);
            this.doneItems = new Vector(recordCount);
            for (int i = 0; i < recordCount; i++) {
                restoredRecord = DownloadRecord.fromBytes(this.store.getBytes(recordId++));
                if (restoredRecord != null) {
                    this.doneItems.addElement(restoredRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the list is full, -2 when an equal record is already present
     * (Vector.contains uses equals), and 1 once appended.
     */
    public final int addItem(DownloadRecord record) {
        if (isFull()) {
            return -1;
        }
        if (this.activeItems.contains(record)) {
            return -2;
        }
        this.activeItems.addElement(record);
        return 1;
    }

    public final boolean isFull() {
        return this.activeItems.size() >= this.maxItems;
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public final void removeItem(int itemIndex) {
        if (itemIndex < 0 || itemIndex >= this.activeItems.size()) {
            return;
        }
        // Removing the item being fetched stops its worker first and leaves no current item.
        if (itemIndex == this.currentIndex) {
            this.currentIndex = -1;
            stopWorker();
        }
        // Keeps currentIndex pointing at the same item after later entries shift down by one.
        if (itemIndex < this.currentIndex) {
            this.currentIndex--;
        }

        this.activeItems.removeElementAt(itemIndex);
        if (this.activeItems.size() > 0) {
            // Wraps the cursor instead of clamping it, e.g. selected 3 in a list that shrinks to 3
            // goes to 0.
            this.selectedIndex %= this.activeItems.size();
        } else {
            this.selectedIndex = -1;
            // An empty list puts the cursor back on the unfinished header.
            this.navMode = 0;
        }
    }

    /**
     * Removes one entry at a time so that each removal goes through removeItem's worker handling.
     */
    public final void clearItems() {
        while (this.activeItems.size() > 0) {
            removeItem(0);
        }
        this.selectedIndex = this.currentIndex = 0;
    }

    /**
     * Starts or resumes fetching the item at itemIndex; clearFailed lets a failed item be tried
     * again.
     */
    public final void selectItem(int itemIndex, boolean clearFailed) {
        if (itemIndex < 0 || itemIndex >= this.activeItems.size()) {
            return;
        }
        this.currentIndex = itemIndex;
        DownloadRecord record = (DownloadRecord) this.activeItems.elementAt(itemIndex);
        boolean wasFailed = record.failed;
        if (clearFailed) {
            record.failed = false;
        }
        // Finished or still-failed items are not fetched; only the worker is stopped.
        if (record.isComplete() || record.failed) {
            stopWorker();
            return;
        }

        if (record == null && !wasFailed) {
            if (this.workerIndex >= 0 && this.workerIndex < this.workers.length) {
                resumeWorker();
            }
            return;
        }

        // Any running transfer is told to stop before its worker is reused.
        stopWorker(); // reset current worker before starting a new item
        if (this.currentItem != null) {
            this.currentItem.superseded = true;
        }

        this.currentItem = record;
        this.workerIndex = -1;
        // Searches from the last worker down for one whose isReady is true; if none is ready,
        // workerIndex stays -1 and nothing is submitted, though currentItem already holds the new
        // record.
        int i = this.workers.length - 1;
        while (i >= 0) {
            if (!this.workers[i].isReady()) {
                --i;
            } else {
                this.workerIndex = i;
                break;
            }
        }
        if (this.workerIndex != -1) {
            resumeWorker();
            i = this.workerIndex;
            // Clears stop and pause requests left on this worker so the new loop does not end or
            // wait at once.
            this.workers[i].locked = false;
            this.workers[i].pending = false;
            this.executor.submit(new ItemStateTask(this, record, i, itemIndex));
        }
    }

    /**
     * Marks the current worker as loading; its stop and pause flags are cleared only when its mode
     * is not 1.
     */
    private synchronized void resumeWorker() {
        if (this.workerIndex >= 0 && this.workerIndex < this.workers.length) {
            if (this.workers[this.workerIndex].mode != 1) {
                this.workers[this.workerIndex].locked = false;
                this.workers[this.workerIndex].pending = false;
            }
            this.workers[this.workerIndex].count = 1;
        }
    }

    /**
     * Pauses the current worker: pending makes downloadLoop wait in 50 ms steps at its next check.
     * A worker already told to stop keeps that request.
     */
    public final synchronized void markStopped() {
        if (this.workerIndex >= 0 && this.workerIndex < this.workers.length) {
            if (!this.workers[this.workerIndex].locked) {
                this.workers[this.workerIndex].hidden = false;
                this.workers[this.workerIndex].pending = true;
            }

            this.workers[this.workerIndex].count = 2;
        }
    }

    /**
     * Asks downloadLoop to close its streams and return at its next check, and marks the worker
     * with status 3.
     */
    private synchronized void stopWorker() {
        if (this.workerIndex >= 0 && this.workerIndex < this.workers.length) {
            this.workers[this.workerIndex].hidden = false;
            this.workers[this.workerIndex].pending = false;
            this.workers[this.workerIndex].locked = true;
            this.workers[this.workerIndex].count = 3;
        }
    }

    /**
     * When the selected item is the one being fetched, sets hidden so downloadLoop drops its
     * progress and starts again from byte 0. Otherwise the selected item is restarted through
     * selectItem.
     */
    public final synchronized void retryItem() {
        if (this.workerIndex >= 0 && this.workerIndex < this.workers.length) {
            if (this.currentItem != null && this.currentIndex == this.selectedIndex) {
                this.workers[this.workerIndex].pending = false;
                this.workers[this.workerIndex].locked = false;
                this.workers[this.workerIndex].hidden = true;
                this.workers[this.workerIndex].count = 3;
                // A running item needs nothing more; a failed one must also be restarted through
                // selectItem.
                if (!this.currentItem.failed) {
                    return;
                }
            }
            selectItem(this.selectedIndex, true);
            return;
        }
        ((DownloadRecord) this.activeItems.elementAt(this.selectedIndex)).downloadedBytes = 0L;
        reselectItem();
    }

    /**
     * Opens the target file for writing at offset downloadedBytes, so resumed data lands after the
     * bytes already saved; returns null without a savePath or on any IOException.
     */
    private static OutputStream openFileStream(DownloadRecord record) {
        if (record.savePath == null) {
            return null;
        }
        OutputStream outputStream = null;
        try {
            FileConnection fileConnection = (FileConnection) Connector.open(new StringBuffer("file:///")
                    .append(record.savePath).toString(), Connector.READ_WRITE);
            if (fileConnection.exists()) {
                // A zero offset means a fresh start, so old contents are discarded.
                if (record.downloadedBytes == 0L) {
                    fileConnection.truncate(0L);
                }
            } else {
                fileConnection.create();
                // A missing file cannot be resumed, so the offset restarts at zero.
                record.downloadedBytes = 0L;
            }
            outputStream = fileConnection.openOutputStream(record.downloadedBytes);
            fileConnection.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return outputStream;
    }

    /**
     * Fetches item into its file on the calling thread, one 4096-byte chunk at a time. Before the
     * request and before each chunk it checks the worker's flags: pending waits, locked closes
     * everything and returns, and hidden restarts the whole item from byte 0.
     */
    static void downloadLoop(DownloadManager manager, DownloadRecord item, ScrollState worker, int connectionType) {

        item.superseded = false;
        while (true) {
            worker.mode = 1;
            item.failed = false;
            KeyValuePair[] requestHeaders = new KeyValuePair[1];
            // Asks only for the part not yet saved, e.g. 2048 bytes already saved gives
            // "bytes=2048-"; the header is sent only for persistent items.
            requestHeaders[0] = new KeyValuePair("Range", new StringBuffer("bytes=").append(item.downloadedBytes).append("-").toString());
            worker.openConnection(item.sourceUrl, connectionType, item.persistent ? requestHeaders : null);
            synchronized (worker) {
                // Pause check: mode 2 while waiting, back to 1 once released.
                while (worker.pending) {
                    worker.mode = 2;
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (worker.locked) {
                    worker.locked = false;
                    worker.mode = 3;
                    worker.closeConnection();
                    return;
                }
                // A restart requested before any data was read: reconnect with the offset reset to
                // zero.
                if (worker.hidden) {
                    worker.hidden = false;
                    worker.closeConnection();
                    worker.count = 1;
                    item.downloadedBytes = 0L;
                    continue;
                }
                worker.mode = 1;
            }
            InputStream stream = worker.openInputStream();
            if (stream == null) {
                return;
            }
            // without a length the answer is read to its end
            long totalBytes = worker.getContentLength() < 0 ? Long.MAX_VALUE : worker.getContentLength() + item.downloadedBytes;
            item.totalBytes = totalBytes;
            OutputStream outputStream = openFileStream(item);
            if (outputStream == null) {
                try {
                    stream.close();
                } catch (java.io.IOException e) {
                }
                worker.closeConnection();
                return;
            }
            byte[] dataBuffer = new byte[4096];
            // Stops at totalBytes, at end of stream, on a read or write error, or when hidden is
            // set.
            while (item.downloadedBytes < totalBytes) {
                synchronized (worker) {
                    while (worker.pending) {
                        worker.mode = 2;
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (worker.locked) {
                        worker.locked = false;
                        worker.mode = 3;
                        try {
                            stream.close();
                        } catch (java.io.IOException e) {
                        }
                        worker.closeConnection();
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    if (worker.hidden) {
                        // Leaves the read loop with the streams still open; they are closed below,
                        // and the hidden check at the end restarts the item.
                        break;
                    }
                    worker.mode = 1;
                }
                // Never asks for more than remains, e.g. 5048 total with 4096 done reads at most
                // 952.
                int bytesToRead = (int) Math.min(4096L, totalBytes - item.downloadedBytes);
                try {
                    bytesToRead = stream.read(dataBuffer, 0, bytesToRead);
                    if (bytesToRead < 0) {
                        // For an unknown length, end of stream fixes the total at what was
                        // actually received, so progress ends at 100%.
                        if (totalBytes == Long.MAX_VALUE) {
                            item.totalBytes = item.downloadedBytes;
                        }
                        break;
                    }
                    item.downloadedBytes += bytesToRead;
                    if (outputStream != null) {
                        outputStream.write(dataBuffer, 0, bytesToRead);
                    }
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            try {
                stream.close();
            } catch (java.io.IOException e) {
            }
            worker.closeConnection();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
            // Without a restart request the loop ends here, whether the item finished or failed.
            if (!worker.hidden) {
                break;
            }
            // restart the download from the beginning
            worker.hidden = false;
            worker.count = 1;
            item.downloadedBytes = 0L;
        }
    }

    /**
     * Appends a finished record, first dropping the oldest entry when the list already holds
     * maxItems, e.g. with maxItems 5 and 5 entries, entry 0 goes.
     */
    static void addCompleted(DownloadManager manager, DownloadRecord record) {
        if (manager.doneItems.size() >= manager.maxItems) {
            manager.doneItems.removeElementAt(0);
        }
        manager.doneItems.addElement(record);
    }

    static ScrollState[] getWorkers(DownloadManager manager) {
        return manager.workers;
    }

    static int getWorkerIndex(DownloadManager manager) {
        return manager.workerIndex;
    }

    /**
     * Returns the live vector, so changes made by the caller show up in the list.
     */
    static Vector getActiveItems(DownloadManager manager) {
        return manager.activeItems;
    }

    static ResultListener2 getListener(DownloadManager manager) {
        return manager.listener;
    }

    /**
     * Restarts the item under the cursor, clearing its failed flag.
     */
    public final void reselectItem() {
        selectItem(this.selectedIndex, true);
    }

    public DownloadManager(int maxWorkers, int maxItems, String recordStoreName) {
        // Three workers and three pool threads are always created.
        this.workers = new ScrollState[3];
        for (int i = 0; i < 3; i++) {
            this.workers[i] = new ScrollState();
        }

        this.executor = new ThreadPool(3);
        this.maxItems = maxItems;
        // Without a store name, saveState and loadState do nothing.
        if (recordStoreName != null) {
            this.store = new RecordStorage(recordStoreName);
        }
        this.pointerImages = new Image[2];
        this.pointerImages[0] = ImageUtils.loadImage("imgs/upPointer");
        this.pointerImages[1] = ImageUtils.loadImage("imgs/downPointer");
        // No worker is in use until selectItem finds a ready one.
        this.workerIndex = -1;
        this.activeSection = true;
        // The cursor starts on the unfinished header with both sections open.
        this.navMode = 0;
        this.sectionOpen[0] = true;
        this.sectionOpen[1] = true;
    }

    /**
     * Moves the cursor one row up across both sections, skipping rows of a closed or empty
     * unfinished section; the top header is the upper limit.
     */
    public final void moveUp() {
        if (this.activeSection) {
            if (this.navMode == 1) {
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = -1;
                    this.navMode = 0;
                }
            }
        } else {
            if (this.navMode == 2) {
                // From the finished header, jumps to the last unfinished item, or to the
                // unfinished header when that section is closed or empty.
                if (this.sectionOpen[0] && this.activeItems.size() > 0) {
                    this.selectedIndex = this.activeItems.size() - 1;
                    this.navMode = 1;
                    this.activeSection = true;
                } else {
                    this.selectedIndex = -1;
                    this.navMode = 0;
                    this.activeSection = true;
                }
            } else {
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = -1;
                    // Above the first finished item lies the finished header.
                    this.navMode = 2;
                }
            }
        }
        // Tells paint to check the top edge, and restarts the marquee of the newly highlighted
        // name.
        this.scrollUp = true;
        this.textScroll = 0;
    }

    /**
     * Moves the cursor one row down, going into the finished section past the last unfinished item
     * and stopping at the last finished item.
     */
    public final void moveDown() {
        if (this.activeSection) {
            if (this.navMode == 0) {
                // The unfinished header leads to its first item, or straight to the finished
                // header when that section is closed or empty.
                if (this.sectionOpen[0] && this.activeItems.size() > 0) {
                    this.selectedIndex = 0;
                    this.navMode = 1;
                } else {
                    this.selectedIndex = -1;
                    this.activeSection = false;
                    this.navMode = 2;
                }
            } else {
                this.selectedIndex++;
                if (this.selectedIndex >= this.activeItems.size()) {
                    this.selectedIndex = -1;
                    this.activeSection = false;
                    this.navMode = 2;
                }
            }
        } else if (this.navMode == 2) {
            if (this.sectionOpen[1] && this.doneItems.size() > 0) {
                this.navMode = 3;
                this.selectedIndex = 0;
            } else {
                // With the finished section closed or empty the cursor stays on its header.
                this.selectedIndex = -1;
            }
        } else {
            this.selectedIndex++;
            if (this.selectedIndex >= this.doneItems.size()) {
                // Clamps to the last finished item rather than wrapping.
                this.selectedIndex = this.doneItems.size() - 1;
            }
        }
        this.scrollUp = false;
        this.textScroll = 0;
    }

    public final void selectAndStart(int startIndex) {
        if (this.activeItems != null && this.activeItems.size() > 0) {
            selectItem(startIndex, true);
        }
    }

    /**
     * Draws in a fixed 240-pixel-wide area clipped to y 30..290; each header takes 30 pixels and
     * each item 47 (a 45-pixel box plus a 2-pixel gap).
     */
    public final void paint(Graphics g, int startIndex, int startY, int width, int height) {
        int baseY = 30 + this.scrollOffset;
        g.setFont(SkinLoader.fonts[26]);

        // E.g. 3 open unfinished items give a panel of 3 * 47 + 30 = 171 pixels.
        int panelHeight = sectionOpen[0] ? (activeItems.size() * 47) + 30 : 30;

        g.setClip(0, 30, 240, 260);
        ImageUtils.drawNineSlice(SkinLoader.panelBgOn, 5, 5, 5, 5, 0, baseY, 240, panelHeight, g);
        g.setClip(0, 30, 240, 260);

        if (navMode == 0) {
            g.drawImage(SkinLoader.selectorImage, 120, baseY + 5, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFFFF00);
            // Stores the unscrolled y so that the scroll adjustment at the end works whatever
            // scrollOffset is.
            cursorY = baseY - scrollOffset;
        } else {
            g.drawImage(SkinLoader.titleBg, 120, baseY + 5, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFFFFFF);
        }
        if (sectionOpen[0]) {
            g.drawImage(pointerImages[0], 205, baseY + 10, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(pointerImages[1], 205, baseY + 10, Graphics.LEFT | Graphics.TOP);
        }
        g.drawString("Начало", 120, baseY + 5, Graphics.HCENTER | Graphics.TOP);
        baseY += 30;

        if (sectionOpen[0]) {

            for (int activeIdx = 0; activeIdx < activeItems.size(); activeIdx++) {
                DownloadRecord activeItem = (DownloadRecord) activeItems.elementAt(activeIdx);

                g.setColor(0x6699);
                // Progress bar width out of 230 pixels, e.g. 512 of 1024 bytes gives 115; the max
                // with 1 avoids division by zero while the total is still 0.
                long progressWidth = (230L * activeItem.downloadedBytes) / Math.max(1L, activeItem.totalBytes);
                g.fillRect(5, baseY, (int) progressWidth, 45);
                g.setColor(0xFFFFFF);
                g.clipRect(5, baseY, 170, 45);
                if (activeIdx == selectedIndex && activeSection && navMode == 1) {
                    // scroll long names of the selected item
                    int textWidth = SkinLoader.fonts[26].stringWidth(activeItem.baseName);
                    // Names wider than the 170-pixel box slide one pixel left per paint and jump
                    // back once their end passes x 170, e.g. a 200-pixel name resets when the
                    // shift reaches -36.
                    if (5 + textWidth > 170) {
                        textScroll--;
                        if (5 + textWidth + textScroll < 170) {
                            textScroll = 0;
                        }
                    }
                    g.drawString(activeItem.baseName, 5 + textScroll, baseY, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString(activeItem.baseName, 5, baseY, Graphics.LEFT | Graphics.TOP);
                }
                // Restores the full list clip after the name's narrower clip.
                g.setClip(0, 30, 240, 260);

                g.setColor(0xFFFFFF);
                Image statusIcon = null;
                if (activeItem.failed) {
                    statusIcon = SkinLoader.downloadFailedIcon;
                } else if (currentIndex == activeIdx && workerIndex >= 0) {
                    switch (workers[workerIndex].count) {
                        case 1:
                            statusIcon = SkinLoader.startDownloadIcon;
                            break;
                        case 2:
                            statusIcon = SkinLoader.pauseDownloadIcon;
                            break;
                        case 3:
                            statusIcon = SkinLoader.pauseDownloadIcon;
                            break;
                    }
                } else {
                    statusIcon = SkinLoader.pauseDownloadIcon;
                }

                g.drawImage(statusIcon, 205, baseY + 30, Graphics.LEFT | Graphics.TOP);

                // Whole percent, e.g. 512 * 100 / 1024 = 50; while the length is unknown the total
                // is Long.MAX_VALUE, so this shows 0.
                long progressPercent = (activeItem.downloadedBytes * 100L) / Math.max(1L, activeItem.totalBytes);
                g.drawString(new StringBuffer().append(progressPercent).append("% ").toString(), 185, baseY,
                        Graphics.LEFT | Graphics.TOP);

                g.drawString(new StringBuffer().append(activeItem.downloadedBytes / 1024L).append("k/")
                        .append(activeItem.totalBytes / 1024L).append("k").toString(), 10, baseY + 20, Graphics.LEFT | Graphics.TOP);

                if (activeIdx == selectedIndex && activeSection
                        && navMode == 1) {
                    g.setColor(0xCCCCCC);

                    cursorY = baseY - scrollOffset;
                } else {
                    g.setColor(0);
                }

                g.drawRect(4, baseY - 1, 230, 45);
                baseY += 47;
            }
        }
        // A 10-pixel gap separates the two panels.
        baseY += 10;

        panelHeight = sectionOpen[1] ? (doneItems.size() * 47) + 30 : 30;
        ImageUtils.drawNineSlice(SkinLoader.panelBgOn, 4, 4, 4, 4, 0, baseY, 240, panelHeight, g);
        g.setClip(0, 30, 240, 260);

        if (navMode == 2) {
            g.drawImage(SkinLoader.selectorImage, 120, baseY + 5, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFFFF00);
            cursorY = baseY - scrollOffset;
        } else {
            g.drawImage(SkinLoader.titleBg, 120, baseY + 5, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFFFFFF);
        }
        if (sectionOpen[1]) {
            g.drawImage(pointerImages[0], 205, baseY + 10, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(pointerImages[1], 205, baseY + 10, Graphics.LEFT | Graphics.TOP);
        }
        g.drawString("Окончание", 120, baseY + 5, Graphics.HCENTER | Graphics.TOP);
        baseY += 30;

        if (sectionOpen[1]) {

            for (int doneIdx = 0; doneIdx < doneItems.size(); doneIdx++) {
                DownloadRecord doneItem = (DownloadRecord) doneItems.elementAt(doneIdx);

                g.setColor(0xFFFFFF);
                g.clipRect(5, baseY, 230, 45);
                if (doneIdx == selectedIndex && !activeSection
                        && navMode == 3) {
                    int textWidth = SkinLoader.fonts[26].stringWidth(doneItem.baseName);
                    // Finished names get a wider 230-pixel box, so they slide only when wider than
                    // it.
                    if (5 + textWidth > 220) {
                        textScroll--;
                        if (5 + textWidth + textScroll < 225) {
                            textScroll = 0;
                        }
                    }
                    g.drawString(doneItem.baseName, 5 + textScroll, baseY, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString(doneItem.baseName, 5, baseY, Graphics.LEFT | Graphics.TOP);
                }
                g.setClip(0, 30, 240, 260);

                if (doneIdx == selectedIndex && !activeSection
                        && navMode == 3) {
                    g.setColor(0xCCCCCC);

                    cursorY = baseY - scrollOffset;
                } else {
                    g.setColor(0);
                }

                g.drawRect(4, baseY - 1, 230, 45);
                baseY += 47;
            }
        }

        // Moving down: if the highlighted row's bottom falls below 290, shift the list up, e.g.
        // cursorY 300 gives 290 - 345 = -55. The new offset takes effect on the next paint.
        if (!scrollUp && cursorY + 45 > 290) {
            scrollOffset = 290 - (cursorY + 45);
        }

        // Moving up: if the row lies above the top edge, shift so it sits at y 30, e.g. cursorY 77
        // gives an offset of -47.
        if (scrollUp && cursorY <= 30 - scrollOffset) {
            scrollOffset = 30 - cursorY;
        }
    }

    public final int getActiveCount() {
        return this.activeItems.size();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setListener(ResultListener2 newListener) {
        this.listener = newListener;
    }

    /**
     * True only when the item under the cursor is the one being fetched and its worker has status
     * 1.
     */
    public final boolean isSelectedLoading() {
        return this.selectedIndex == this.currentIndex
                && this.workerIndex != -1
                && this.workers[this.workerIndex].count == 1;
    }

    public final int getNavMode() {
        return this.navMode;
    }

    /**
     * Deletes the saved file as well as the list entry; when the list becomes empty the cursor
     * moves to the finished header.
     */
    public final void deleteDoneItem(int itemIndex) {
        if (itemIndex < 0 || itemIndex >= this.doneItems.size()) {
            return;
        }
        DownloadRecord record = (DownloadRecord) this.doneItems.elementAt(itemIndex);
        new FileUtil();
        FileUtil.deleteFile(record.savePath);

        this.doneItems.removeElementAt(itemIndex);
        if (this.doneItems.size() <= 0) {
            this.navMode = 2;
            this.selectedIndex = -1;
        }
    }

    /**
     * Only flips the flag; the cursor is not moved.
     */
    public final void toggleActiveSection() {
        this.sectionOpen[0] = !this.sectionOpen[0];
    }

    public final void toggleDoneSection() {
        this.sectionOpen[1] = !this.sectionOpen[1];
    }

    /**
     * True when no worker is assigned or the assigned one is not in status 1.
     */
    public final boolean isIdle() {
        return this.workerIndex < 0 || this.workers[this.workerIndex].count != 1;
    }

}
