/*
 * Runs a screen-based game on a MIDP device through shared static state. init builds the single
 * GameView canvas and the root screen. The first changeScreen call, made while current is still
 * root, starts a thread that runs root's run loop. That loop asks each screen for its successor
 * through nextScreen until one returns null or the state becomes finished. Screens pace themselves
 * with syncFrame, which also pauses while the canvas is hidden. Key events land in the static
 * keyCode and gameAction fields, and showDialog holds its caller until commandAction reports a
 * command.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameApp implements Runnable, CommandListener {
	public static Font font;
	private static volatile long lastFrameTime;
	public static Display display;
	public static MIDlet midlet;
	public static final int STATE_FINISHED = 0;
	public static final int STATE_RUNNING = STATE_FINISHED + 1;
	public static final int STATE_HIDDEN = STATE_RUNNING + 1;
	public static GameView canvas;
	public static int screenWidth;
	public static int screenHeight;
	public static GameApp current;
	public static GameApp root;
	public static GameApp overlay;
	public String title;
	public String hint;
	public GameApp subScreen;
	public static volatile int keyCode;
	public static volatile int gameAction;
	private volatile boolean keyDown;
	public static volatile int state;
	private static volatile boolean pendingKeyClear;
	private static Random random;
	private static volatile boolean dialogDismissed;
	public static Command leftCommand;
	public static Command rightCommand;

	public int backgroundColor;

	/**
	 * Only the latest key is kept, and a new press cancels any clear that flushKeys has requested.
	 */
	public void onKeyPressed(final int keyCode, final int gameAction) {
		this.keyDown = true;
		GameApp.pendingKeyClear = false;
		GameApp.gameAction = gameAction;
		GameApp.keyCode = keyCode;
	}

	public void onKeyReleased(final int keyCode, final int gameAction) {
		keyDown = false;
		if (GameApp.pendingKeyClear) {
			GameApp.clearKeys();
		}
	}

	public static void clearKeys() {
		GameApp.keyCode = GameApp.gameAction = 0;
	}

	/**
	 * Asks for the stored key to be cleared; while a key is held, the clear waits until
	 * onKeyReleased sees pendingKeyClear.
	 */
	public final void flushKeys() {
		GameApp.pendingKeyClear = true;
		if (!keyDown) {
			clearKeys();
		}
	}

	public void onStateChanged() {
	}

	public void paint(final Graphics g) {
	}

	/**
	 * Subclasses run their screen here and return the screen to run next; null ends the chain in
	 * run or changeScreen.
	 */
	public GameApp nextScreen() throws Exception {
		return null;
	}

	/**
	 * Polls every 100 ms until the display reports the new displayable, so callers continue only
	 * after the switch has taken effect.
	 */
	public static void showDisplayable(final Displayable displayable) {
		display.setCurrent(displayable);
		while (display.getCurrent() != displayable) {
			sleep(100L);
		}
	}

	public static void showMessage(final String message) {
		showDialog("訊息", message, "確定", null);
	}

	/**
	 * With no task, root becomes the command listener and the caller polls until commandAction
	 * sets dialogDismissed. With a task, the task runs while the form is shown. In both cases the
	 * displayable that was current beforehand is shown again.
	 */
	public static void showDialog(final String title, final String message,
			final String label, final Runnable task) {
		Displayable current = display.getCurrent();
		Displayable displayable;
		sleep(200L);
		Form f = new Form(title);
		f.append(message);
		displayable = f;
		if (task == null) {
			displayable.addCommand(new Command(label, Command.OK, 1));
			displayable.setCommandListener(root);
			showDisplayable(displayable);
			dialogDismissed = false;
			while (!dialogDismissed) {
				sleep(200L);
			}
		} else {
			showDisplayable(displayable);
			task.run();
		}
		showDisplayable(current);
	}

	/**
	 * Must run before anything else here, since canvas, display and root are used by most of the
	 * other methods.
	 */
	public static void init(final MIDlet midlet) {
		GameApp.display = Display.getDisplay(midlet);
		GameApp.midlet = midlet;
		canvas = new GameView();
		GameApp.screenWidth = canvas.getWidth();
		GameApp.screenHeight = canvas.getHeight();
		current = root = new GameApp();
	}

	public static int getState() {
		return state;
	}

	/**
	 * Only the current screen is notified; GameView calls this from showNotify and hideNotify.
	 */
	public static void setState(final int state) {
		GameApp.state = state;
		current.onStateChanged();
	}

	public static void sleep(final long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns false once the state is finished, so a game loop can stop; otherwise it returns true
	 * after one paced frame.
	 */
	public static boolean syncFrame(final long interval) {
		if (state == STATE_FINISHED) {
			return false;
		}
		// While hidden, the held key is released and cleared and the music is stopped, and the
		// loop waits until showNotify sets the state back. Afterwards only a player whose loop was
		// 0, meaning endless play, is started again.
		if (state == STATE_HIDDEN) {
			current.onKeyReleased(keyCode, gameAction);
			clearKeys();
			/* pause the music while hidden, resume a looping one afterwards */
			MidiPlayer midi = MidiPlayer.current;
			boolean loop = midi == null ? true : midi.loop == 0;
			MidiPlayer.stopCurrent();
			while (state == STATE_HIDDEN) {
				sleep(150);
			}
			if (midi != null && loop) {
				try {
					midi.play(0);
				} catch (Exception e) {
				}
			}
		}
		// Repaints synchronously, then sleeps for whatever is left of the interval since the last
		// frame. With an interval of 50 and 30 ms already spent, it sleeps 20 ms; if the frame
		// took 60 ms, it does not sleep.
		repaintCanvas();
		Thread.yield();
		long next;
		if ((next = interval
				- (System.currentTimeMillis() - lastFrameTime)) > 0) {
			sleep(next);
		}
		lastFrameTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * Offsets the clip by the current translation, so the clip covers the whole screen in device
	 * coordinates.
	 */
	public static void clipToScreen(final Graphics g) {
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, canvas
				.getHeight());
	}

	public static void repaintCanvas() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public GameApp() {
	}

	public Displayable getDisplayable() {
		return canvas;
	}

	/**
	 * A null argument keeps the old text and an empty one clears it to null; the canvas is shown
	 * again only when this is the current screen.
	 */
	public final void setText(String title, String hint) {
		if (title != null) {
			this.title = title.length() == 0 ? null : title;
		}
		if (hint != null) {
			this.hint = hint.length() == 0 ? null : hint;
		}
		if (current == this) {
			showCanvas();
		}
	}

	public void showCanvas() {
		clearKeys();
		if (display.getCurrent() != canvas) {
			showDisplayable(canvas);
		}
	}

	public static void setOverlay(final GameApp tipScreen) {
		GameApp.overlay = tipScreen;
		repaintCanvas();
	}

	/**
	 * The first call, made while root is current, hands newScreen to a new thread running root.run
	 * and returns at once. Later calls run the chain on the caller's thread and then restore the
	 * calling screen, so screens can nest.
	 */
	public static void changeScreen(final GameApp newScreen) throws Exception {
		GameApp screen, temp;
		if (current == root) {
			current = newScreen;
			new Thread(root).start();
			return;
		}
		screen = newScreen;
		temp = current;
		do {
			screen.showCanvas();
			current = screen;
			screen = screen.nextScreen();
		} while (state != STATE_FINISHED && screen != null);
		temp.showCanvas();
		current = temp;
	}

	/**
	 * Any Throwable in the chain shows a fixed message; either way the application then exits.
	 */
	public void run() {
		GameApp screen;
		state = STATE_RUNNING;
		try {
			screen = current;
			do {
				screen.showCanvas();
				current = screen;
				screen = screen.nextScreen();
			} while (state != STATE_FINISHED && screen != null);
			current = root;
		} catch (Throwable t) {
			showMessage("記憶體不足, 無法繼續執行程式");
		}
		exitApp();
	}

	public static boolean isReady() throws Exception {
		return true;
	}

	/**
	 * The left and right commands are forwarded as key presses with the codes -6 and -7. Any
	 * command, including a dialog's OK, ends the wait in showDialog.
	 */
	public void commandAction(final Command cmd, final Displayable d) {
		if (cmd == leftCommand) {
			onKeyPressed(-6, 0);
		} else if (cmd == rightCommand) {
			onKeyPressed(-7, 0);
		}
		dialogDismissed = true;
	}

	static {
		random = new Random(System.currentTimeMillis());
		font = Font.getDefaultFont();
	}

	/**
	 * Masks each component to 8 bits and packs them as 0xRRGGBB; for example, 255, 128, 0 gives
	 * 0xFF8000.
	 */
	public static void setColorRgb(final Graphics g, int red, int green,
			int blue) {
		g.setColor((red << 16) & 0xFF0000 | (green << 8) & 0xFF00 | blue & 0xFF);
	}

	public static void setColor(final Graphics g, int v) {
		g.setColor(v);
	}

	public static Font getFont() {
		return font;
	}

	/**
	 * Shows a fixed message first, then asks the platform to open an address built from the
	 * category; any failure of that request is ignored.
	 */
	public static void openDownloadPage(final int category) {
		showMessage("打的不過癮嗎？快去下載正式版，體驗最超值好玩的遊戲。");
		try {
			midlet.platformRequest(
					"http://portal.example/bundle/?bid=" + category);
		} catch (Throwable t) {
		}
	}

	/**
	 * Setting the state to finished makes later syncFrame calls return false before the MIDlet is
	 * destroyed.
	 */
	public static void exitApp() {
		state = STATE_FINISHED;
		MidiPlayer.stopCurrent();
		midlet.notifyDestroyed();
	}

	public static void drawText(final Graphics g, final String str, final int x,
			final int y) {
		g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public static void drawLines(final Graphics g, final String[] lines,
			final int x, final int y, final int width, int height, int align) {
		drawAlignedLines(g, lines, x, y, width, align, 0);
	}

	/**
	 * Lines start 3 pixels below y minus lastY and advance by the font height. When there is more
	 * than one line, those that would start above y are skipped. align 0 draws at x, HCENTER
	 * centers, and any other value right-aligns: with width 100 and a 40-pixel line, HCENTER draws
	 * at x+30 and right alignment at x+60.
	 */
	public static void drawAlignedLines(final Graphics g, final String[] lines,
			final int x, final int y, final int width, final int align,
			int lastY) {
		int delta = font.getHeight();
		int lineY = y - lastY;
		lineY += 3;
		for (int i = 0; i < lines.length; i++) {
			/* lines scrolled above y are skipped */
			if (lines.length <= 1 || lineY >= y) {
				int desiredX = width - measureWidth(font, lines[i]);
				if (align == Graphics.HCENTER) {
					desiredX >>= 1;
				} else if (align == 0) {
					desiredX = 0;
				}
				drawText(g, lines[i], x + desiredX, lineY);
			}
			lineY += delta;
		}
	}

	/**
	 * Tiles the area with pieces the size of region 0, fitting width / u columns and height / v
	 * rows. The first row uses pieces 0 to 2, the last row 6 to 8 and the rows between 3 to 5, and
	 * the column picks the left, middle or right piece. A 48x48 frame of 16-pixel pieces draws
	 * each of the nine pieces once.
	 */
	public static void drawFrame(final Graphics g, final SpriteSheet spriteSheet,
			final int x, final int y, final int width, final int height) {
		int u = spriteSheet.regionW[0];
		int v = spriteSheet.regionH[0];
		int i, j;
		/* 3x3 frame pieces: row offset 0, 3 or 6, column offset 0, 1 or 2 */
		for (i = 0; i < (height / v); i++) {
			j = i == 0 ? 0 : (i == (height / v - 1) ? 6 : 3);
			for (int j2 = 0; j2 < (width / u); j2++) {
				spriteSheet
						.draw(g,
								j + (j2 == 0 ? 0
										: (j2 == (width / u - 1) ? 2 : 1)),
								x + j2 * u, y + i * v);
			}
		}
	}

	/**
	 * Takes the absolute random value modulo end - start and adds start. For start 2 and end 5
	 * this yields 2, 3 or 4; end must exceed start.
	 */
	public static int randomInt(final int start, final int end) {
		int result = random.nextInt();
		if (result < 0) {
			result = -result;
		}
		return result % (end - start) + start;
	}

	/**
	 * Steps the index by direction and wraps once around count: index 4, direction 1 and count 5
	 * give 0, while index 0 and direction -1 give 4.
	 */
	public static int wrapIndex(final int index, int direction, int count) {
		int temp = index + direction;
		if (temp < 0) {
			temp += count;
		} else if (temp < count) {
			return temp;
		} else {
			temp -= count;
		}
		return temp;
	}

	/**
	 * A null font, or a null or empty text, measures 0.
	 */
	public static int measureWidth(final Font font, final String text) {
		if (font == null) {
			return 0;
		}
		if (text == null || text.length() == 0) {
			return 0;
		}
		return font.stringWidth(text);
	}
}
