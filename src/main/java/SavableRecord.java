/*
 * Base for records kept as a fixed-size array in a record store, stored as a boolean marker
 * followed by each record's fields. Subclasses define ranking through compare, display columns
 * through getColumn, and the field layout through readFrom and writeTo, which must read exactly
 * what they write.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SavableRecord
{
    public abstract int compare(Object t0);
    public abstract String getColumn(int column);
    
    public abstract void readFrom(DataInputStream ds) throws IOException;
    public abstract void writeTo(DataOutputStream dos) throws IOException;
    
    static public int insertSorted(SavableRecord[] array, SavableRecord newObj)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (newObj.compare(array[i]) < 0)
            {
                // Shifts the entries from i down one slot and drops the last one; inserting at 1
                // into five entries moves the old 1..3 to 2..4.
                System.arraycopy(array, i, array, i + 1, array.length - i - 1);
                array[i] = newObj;
                return i;
            }
        }
        return -1;
    }
    
    static public void loadAll(int rms, SavableRecord[] objs) throws IOException
    {
        DataInputStream dis = GameStorage.openReader(rms);
        try
        {
            // Records are read only when the marker is true; otherwise the array keeps its current
            // contents.
            if (dis.readBoolean())
                for (int i = 0; i < objs.length; i++)
                { objs[i].readFrom(dis); }
        }
        finally { dis.close(); }
    }
    
    static public void saveAll(int rms, SavableRecord[] objs) throws IOException
    {
        DataOutputStream dos = GameStorage.openWriter(rms);
        try
        {
            dos.writeBoolean(true);
            for (int i = 0; i < objs.length; i++)
            { objs[i].writeTo(dos); }
        }
        finally { dos.close(); }
    }
}
