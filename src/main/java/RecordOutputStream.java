/*
 * Collects DataOutput writes in memory and patches them into an existing record image. The factory
 * pairs a ByteArrayOutputStream with a record id, the full record bytes and an offset. On close,
 * the written bytes are copied into that array at the offset and the whole array is written back
 * to the record.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordOutputStream extends DataOutputStream {

    public ByteArrayOutputStream buffer;
    public int                   recordId;
    public byte[]                recordData;
    public int                   offset;

    public static final DataOutputStream create(int recordId, byte[] recordData, int offset) {
        return new RecordOutputStream(new ByteArrayOutputStream(), recordId, recordData, offset);
    }

    // copies the written bytes into the record data and saves the record
    public final void close() throws IOException {
        try {
            byte[] tmp = this.buffer.toByteArray();
            RecordStore recordStore;

            // The written bytes must fit in recordData from offset onward, or arraycopy throws
            // before anything is saved.
            System.arraycopy(tmp, 0, this.recordData, this.offset, tmp.length);
            // The store is opened without creating it, so a missing store surfaces as the wrapped
            // IOException.
            recordStore = RecordStore.openRecordStore("jms", false);
            try {
                recordStore.setRecord(this.recordId, this.recordData, 0, this.recordData.length);
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException error) {
            throw new IOException(error.getMessage());
        }
    }

    private RecordOutputStream(ByteArrayOutputStream buffer, int recordId, byte[] recordData, int offset) {
        super(buffer);
        this.buffer     = buffer;
        this.recordId   = recordId;
        this.recordData = recordData;
        this.offset     = offset;
    }
}
