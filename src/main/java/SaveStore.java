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
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            result = true;
            store.closeRecordStore();
        }
        catch (Exception e) {}
        return result;
    }

    public final void save(boolean flag, long startTime, int currentIndex, int duration)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(baos)).writeBoolean(flag);
            dos.writeLong(startTime);
            dos.writeInt(currentIndex);
            dos.writeInt(duration);
            byte[] data = baos.toByteArray();
            dos.close();

            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
