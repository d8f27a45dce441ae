/*
 * Plays MIDI from bytes buffered in memory and keeps at most one static current player. play stops
 * the current player, closes it if it belongs to another instance, and then starts this one.
 * stopCurrent and setMuted close players. GameApp.syncFrame reads current to restart endless music
 * once the canvas comes back.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements Runnable, PlayerListener {
	/**
	 * 0 means endless play; any other value is passed on as the player's loop count.
	 */
	public int loop;
	public volatile Player player;
	public String resourceName;
	public ByteArrayInputStream data;
	public static MidiPlayer current;
	public static boolean muted;
	public static boolean autoRestart = false;

	/**
	 * A resource that cannot be read still yields an instance, with null data.
	 */
	public static MidiPlayer load(final String resource) throws IOException {
		MidiPlayer newMIDI = new MidiPlayer();
		try {
			newMIDI.resourceName = resource;
			newMIDI.data = GameStorage.readResourceBytes(resource);
		} catch (Throwable e) {
		}
		return newMIDI;
	}

	public final void play(final int loopCount) {
		try {
			if (!muted) {
				if (current != null && current.player != null) {
					if (current.player.getState() == Player.STARTED) {
						current.player.stop();
					}
					if (current != this) {
						current.player.close();
						current.player = null;
					}
				}
				if (player == null) {
					// The buffered stream is rewound, so a new player reads the MIDI from its
					// first byte.
					data.reset();
					player = Manager.createPlayer(data, "audio/midi");
				}
				if (player != null) {
					if (player.getState() < Player.PREFETCHED) {
						player.prefetch();
					}
					player.setLoopCount(loopCount == 0 ? -1 : loopCount);
					player.start();
				}
			}
		} catch (Throwable e) {
		}
		// Set even when muted or when playback failed, so unmuting and syncFrame still know which
		// music was wanted.
		current = this;
		loop = loopCount;
	}

	public static void stopCurrent() {
		if (current != null) {
			try {
				if (current.player != null) {
					if (current.player.getState() == Player.STARTED) {
						current.player.stop();
					}
					current.player.close();
					current.player = null;
				}
			} catch (Throwable e) {
			}
			current = null;
		}
	}

	public static boolean isMuted() {
		return muted;
	}

	/**
	 * Muting closes the current player but keeps current; unmuting replays only endless music, and
	 * only when autoRestart is set.
	 */
	public static void setMuted(final boolean muted) {
		if (MidiPlayer.muted != muted) {
			MidiPlayer.muted = muted;
			if (current != null) {
				if (muted) {
					try {
						if (current.player != null) {
							current.player.getState();
							current.player.close();
							current.player = null;
						}
					} catch (Throwable t) {
						GameApp.showMessage(t.toString());
					}
				} else if (current.loop == 0 && autoRestart) {
					current.play(current.loop);
				}
			}
		}
	}

	/**
	 * Creates the player while holding this object's lock and always calls notifyAll, so a thread
	 * waiting on this instance wakes even when creation fails.
	 */
	public final void run() {
		synchronized (this) {
			try {
				if (player == null) {
					data.reset();
					player = Manager.createPlayer(data, "audio/midi");
				}
			} catch (Throwable t) {
			} finally {
				notifyAll();
			}
		}
	}

	public final void playerUpdate(Player player, String event,
			Object eventData) {
	}

	private MidiPlayer() {
	}
}
