/*
 * Wraps a named RMS record store: it checks whether the store exists and overwrites its first
 * record with alarm settings. save opens the store without creating it, so the store and record 1
 * must already exist. Otherwise the exception is printed and nothing is written.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore
{
    public String storeName;

    public SaveStore(String name)
    {
        storeName = name;
    }

    public final boolean exists()
    {
        boolean result = false;
        try
        {
            // Opening with create set to false throws for a missing store, which leaves the result
            // false.
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            result = true;
            store.closeRecordStore();
        }
        catch (Exception e) {}
        return result;
    }

    public final void save(boolean alarmOn, long alarmTime, int hour, int minute)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(baos)).writeBoolean(alarmOn);
            dos.writeLong(alarmTime);
            dos.writeInt(hour);
            dos.writeInt(minute);
            byte[] data = baos.toByteArray();
            dos.close();

            // Replaces record id 1 rather than adding a new record.
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
