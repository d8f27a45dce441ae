/*
 * Keeps game data in a record store named "jms" that holds two records. The first is a 22-byte
 * header with an int, the start and save times, an enabled flag and a saved state byte; the second
 * is a data block of a size the caller chooses. openStore must run first, since it fills the
 * static byte arrays that openWriter, openReader and saveHeader use. The remaining methods load
 * jar resources (raw bytes, counted string lists, PNG images and MIDI players), advancing an
 * optional splash screen as items arrive.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameStorage {
	public static Hashtable cache = new Hashtable();
	public static byte[] indexRecord;
	public static byte[] dataRecord;
	public static int dataSize;
	public static long startTime;
	public static long saveTime;
	public static boolean enabled;
	public static int savedState;

	/**
	 * The field order here must match the reads in openStore: 4 + 8 + 8 + 1 + 1 bytes fill the
	 * 22-byte header.
	 */
	private static void saveHeader() throws IOException {
		DataOutputStream data = RecordOutputStream.create(1, indexRecord, 0);
		try {
			data.writeInt(0);
			data.writeLong(startTime);
			data.writeLong(saveTime);
			data.writeBoolean(enabled);
			data.writeByte(savedState);
			data.flush();
		} finally {
			data.close();
		}
	}

	public static void openStore(int dataSize) throws IOException {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("jms", true);
			try {
				// A store with fewer than two records is treated as new, and both records are
				// added: the header first, then the data.
				if (store.getNumRecords() < 2) {
					indexRecord = new byte[22];
					store.addRecord(indexRecord, 0, indexRecord.length);
					startTime = saveTime = System.currentTimeMillis();
					saveHeader();
					GameStorage.dataSize = dataSize;
					dataRecord = new byte[dataSize];
					store.addRecord(dataRecord, 0, dataRecord.length);
				} else {
					indexRecord = store.getRecord(1);
					dataRecord = store.getRecord(2);
					// dataSize comes from the argument rather than the stored record length, and
					// it bounds what openReader exposes.
					GameStorage.dataSize = dataSize;
					DataInputStream indexInput = new DataInputStream(
							new ByteArrayInputStream(indexRecord, 0, 22));
					try {
						indexInput.readInt();
						startTime = indexInput.readLong();
						saveTime = indexInput.readLong();
						enabled = indexInput.readBoolean();
						savedState = indexInput.readUnsignedByte();
					} finally {
						indexInput.close();
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.getMessage());
		}
	}

	public static DataOutputStream openWriter(int offset) throws IOException {
		return RecordOutputStream.create(2, dataRecord, offset);
	}

	/**
	 * The stream covers dataSize - offset bytes, starting at offset.
	 */
	public static DataInputStream openReader(int offset) throws IOException {
		return new DataInputStream(new ByteArrayInputStream(dataRecord, offset,
				dataSize - offset));
	}

	public static DataInputStream openResource(final String resource)
			throws IOException {
		return new DataInputStream(GameApp.midlet.getClass()
				.getResourceAsStream("/" + resource));
	}

	/**
	 * Copies the resource byte by byte into memory so it can be read again, as MidiPlayer does
	 * with reset.
	 */
	public static ByteArrayInputStream readResourceBytes(final String resource)
			throws IOException {
		InputStream reader = openResource(resource);
		ByteArrayOutputStream writer = null;
		int val;
		try {
			writer = new ByteArrayOutputStream();
			while ((val = reader.read()) != -1) {
				writer.write(val);
			}
			writer.flush();
			return new ByteArrayInputStream(writer.toByteArray());
		} finally {
			reader.close();
			writer.close();
		}
	}

	/**
	 * Expects an unsigned 16-bit count followed by that many UTF strings; the splash advances once
	 * per string.
	 */
	public static String[] readStrings(final String resource,
			final SplashScreen splashScreen) throws IOException {
		DataInputStream reader = openResource(resource);
		String[] strings = null;
		int j;
		try {
			strings = new String[j = reader.readUnsignedShort()];
			for (int i = 0; i < j; i++) {
				strings[i] = reader.readUTF();
				if (splashScreen != null) {
					splashScreen.advance();
				}
			}
		} finally {
			reader.close();
		}
		return strings;
	}

	/**
	 * A name without a dot gets ".png" added, so "map" loads "/map.png".
	 */
	public static Image loadImage(final String image)
			throws IOException {
		return Image.createImage("/"
				+ (image.indexOf(".") == -1 ? image + ".png" : image));
	}

	/**
	 * An entry that fails to load leaves a null slot, and the splash advances only for players
	 * that loaded.
	 */
	public static MidiPlayer[] loadMidis(final String resource,
			final SplashScreen splashScreen) throws IOException {
		int i;
		String[] midiResources;
		MidiPlayer[] midis;
		midis = new MidiPlayer[(midiResources = readStrings(resource,
				splashScreen)).length];
		for (i = 0; i < midiResources.length; i++) {
			try {
				midis[i] = MidiPlayer.load(midiResources[i]);
				if (splashScreen != null) {
					splashScreen.advance();
				}
			} catch (Throwable e) {
			}
		}
		return midis;
	}
}
