/*
 * Stores typed values in a named RMS record store, each under an integer key that maps to its own
 * record through an index held in record 1. ensureRecord must run first: it opens the store and
 * loads the index, or rebuilds the store when the index size does not match the key count at two
 * bytes per key. The typed getters and setters encode chars as two big-endian bytes each, ints as
 * four and longs as eight, and booleans as one byte, all through getBytes and setBytes, which
 * resolve keys with toRecordId. The RecordStore is opened lazily and kept open.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStorage {
    /**
     * Opened lazily by openStore; ensureRecord closes and clears it before deleting the store.
     */
    public RecordStore store;
    private String storeName;
    /**
     * In-memory copy of the index record, loaded or created by ensureRecord; every key lookup
     * needs it.
     */
    private byte[] recordIndex;
    /**
     * One-byte boolean values, and the zero-length record written for null.
     */
    private static byte[] TRUE = new byte[]{1};
    private static byte[] FALSE = new byte[1];
    private static byte[] EMPTY = new byte[0];

    public RecordStorage(String name) {
        this.store = null;
        this.storeName = name;
    }

    /**
     * Returns true once an index sized for keyCount keys exists, and false if anything is thrown
     * along the way.
     */
    public final boolean ensureRecord(int keyCount) {
        try {
            boolean recreate = false;
            if(this.openStore().getNumRecords() == 0) {
                recreate = true;
            } else {
                try {
                    this.recordIndex = this.openStore().getRecord(1);
                    // A size mismatch, e.g. 12 stored index bytes when 8 keys (16 bytes) are asked
                    // for, deletes the whole store, so every stored value is lost.
                    if(this.recordIndex.length != keyCount << 1) {
                        if(this.store != null) {
                            this.store.closeRecordStore();
                        }

                        this.store = null;
                        RecordStore.deleteRecordStore(this.storeName);
                        recreate = true;
                    }
                } catch (RecordStoreException e) {
                    recreate = true;
                    if(this.store != null) {
                        this.store.closeRecordStore();
                    }

                    this.store = null;
                    RecordStore.deleteRecordStore(this.storeName);
                }
            }

            if(recreate) {
                // A zeroed index means no key has a record yet; on a fresh store this becomes
                // record 1, since RMS numbers records from 1.
                this.recordIndex = new byte[keyCount << 1];
                this.openStore().addRecord(this.recordIndex, 0, this.recordIndex.length);
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public final char[] getChars(int key) {
        byte[] bytes;
        if((bytes = this.getBytes(key)) == null) {
            return null;
        } else if((bytes.length & 1) > 0) {
            // An odd byte count cannot hold whole two-byte chars.
            throw new IllegalArgumentException(new StringBuffer("RmsFacade key ").append(key).append(" does not point to char array").toString());
        } else {
            char[] chars = new char[bytes.length >> 1];

            for(int i = 0; i < chars.length; ++i) {
                // Each pair is read high byte first; e.g. bytes 0x00, 0x41 give 'A'.
                chars[i] = (char)((bytes[i << 1] & 255) << 8 | bytes[(i << 1) + 1] & 255);
            }

            return chars;
        }
    }

    public final void setChars(int key, char[] chars) {
        byte[] bytes = null;
        // A null array is stored as an empty record, which getBytes reports as null.
        if(chars != null) {
            bytes = new byte[chars.length << 1];

            for(int i = 0; i < chars.length; ++i) {
                bytes[i << 1] = (byte)(chars[i] >> 8 & 255);
                bytes[(i << 1) + 1] = (byte)chars[i];
            }
        }

        this.setBytes(key, bytes);
    }

    public final boolean getBoolean(int key) {
        byte[] bytes;
        // A missing or empty record reads as false; otherwise the first byte decides.
        return (bytes = this.getBytes(key)) != null && bytes.length != 0?bytes[0] > 0:false;
    }

    public final void setBoolean(int key, boolean value) {
        this.setBytes(key, value?TRUE:FALSE);
    }

    // the long value is always kept under key 5
    public final long getLong(int key) {
        byte[] bytes;
        if((bytes = this.getBytes(5)) != null && bytes.length == 8) {
            return (long)(bytes[0] & 255) << 56 | (long)(bytes[1] & 255) << 48 | (long)(bytes[2] & 255) << 40 | (long)(bytes[3] & 255) << 32 | (long)(bytes[4] & 255) << 24 | (long)(bytes[5] & 255) << 16 | (long)(bytes[6] & 255) << 8 | (long)(bytes[7] & 255);
        } else {
            return 0L;
        }
    }

    public final void setLong(int key, long value) {
        byte[] bytes = new byte[8];
        // Each mask keeps one byte before the shift, giving eight bytes with the highest first.
        bytes[0] = (byte)((int)((value & -72057594037927936L) >> 56));
        bytes[1] = (byte)((int)((value & 71776119061217280L) >> 48));
        bytes[2] = (byte)((int)((value & 280375465082880L) >> 40));
        bytes[3] = (byte)((int)((value & 1095216660480L) >> 32));
        bytes[4] = (byte)((int)((value & 4278190080L) >> 24));
        bytes[5] = (byte)((int)((value & 16711680L) >> 16));
        bytes[6] = (byte)((int)((value & 65280L) >> 8));
        bytes[7] = (byte)((int)(value & 255L));
        this.setBytes(5, bytes);
    }

    public final int getInt(int key) {
        byte[] bytes;
        // Anything other than exactly 4 bytes reads as 0; e.g. bytes 00 00 01 02 give 258.
        if((bytes = this.getBytes(key)) != null && bytes.length == 4) {
            int value = (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
            return value;
        } else {
            return 0;
        }
    }

    public final void setInt(int key, int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(value >> 24);
        bytes[1] = (byte)(value >> 16 & 255);
        bytes[2] = (byte)(value >> 8 & 255);
        bytes[3] = (byte)value;
        this.setBytes(key, bytes);
    }

    /**
     * Read errors are printed and treated as missing, and an empty record is returned as null, so
     * empty and absent look the same.
     */
    public final byte[] getBytes(int key) {
        byte[] bytes = null;

        try {
            bytes = this.openStore().getRecord(this.toRecordId(key));
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        return bytes != null && bytes.length != 0?bytes:null;
    }

    /**
     * Write errors, including a full store, are printed and the value is not stored.
     */
    public final void setBytes(int key, byte[] bytes) {
        try {
            if(bytes == null) {
                this.openStore().setRecord(this.toRecordId(key), EMPTY, 0, 0);
            } else {
                this.openStore().setRecord(this.toRecordId(key), bytes, 0, bytes.length);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the store on first use, creating it if missing.
     */
    private RecordStore openStore() throws RecordStoreException {
        if(this.store == null) {
            this.store = RecordStore.openRecordStore(this.storeName, true);
        }

        return this.store;
    }

    // record 1 is the index: two bytes per key holding that key's record id, allocated on first use
    private synchronized int toRecordId(int key) throws RecordStoreException {
        int highOffset;
        // Key 3, for example, uses index bytes 6 and 7, holding the record id high byte first; the
        // method is synchronized so that concurrent first writes to one key allocate a single
        // record.
        int lowOffset = (highOffset = (key & '\uffff') << 1) + 1;
        int recordId;
        // Id 0 marks a key with no record yet, as RMS never hands out id 0.
        if((recordId = (this.recordIndex[highOffset] & 255) << 8 | this.recordIndex[lowOffset] & 255) == 0) {
            recordId = this.openStore().addRecord(EMPTY, 0, 0);
            this.recordIndex[highOffset] = (byte)(recordId >> 8 & 255);
            this.recordIndex[lowOffset] = (byte)recordId;
            // The index is written back at once so the new mapping survives a restart.
            this.openStore().setRecord(1, this.recordIndex, 0, this.recordIndex.length);
        }

        return recordId;
    }
}
