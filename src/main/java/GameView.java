/*
 * Serves as the single full-screen canvas. Drawing is handed to GameApp.current and its sub-screen
 * and overlay, key events go to the current screen, and visibility changes become GameApp state
 * changes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
	public int pressedKeys;
	public int releasedKeys;

	/**
	 * Unless the background color is -1, a rectangle reaching 2 pixels beyond every edge is filled
	 * first. The sub-screen, the current screen and the overlay are then painted in that order, so
	 * later ones draw on top. Exceptions during painting are dropped.
	 */
	public final void paint(final Graphics g) {
		try {
			if (GameApp.current.backgroundColor != -1) {
				g.setClip(-2, -2, GameApp.canvas.getWidth() + 4, GameApp.canvas
						.getHeight() + 4);
				g.setColor(GameApp.current.backgroundColor);
				g.fillRect(-2, -2, GameApp.canvas.getWidth() + 4, GameApp.canvas
						.getHeight() + 4);
			}
			g.setFont(GameApp.font);
			if (GameApp.current.subScreen != null) {
				GameApp.current.subScreen.paint(g);
			}
			GameApp.current.paint(g);
			if (GameApp.overlay != null) {
				GameApp.overlay.paint(g);
			}
		} catch (Exception e) {
		}
	}

	public final void keyPressed(final int keyCode) {
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
			action = 0;
		}
		// Records each game action as one bit, so action 1 sets bit 2; this class only ever ORs
		// bits in.
		pressedKeys = 1 << action | pressedKeys;
		GameApp.current.onKeyPressed(keyCode, action);
	}

	public final void keyReleased(final int keyCode) {
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
			action = 0;
		}
		releasedKeys = 1 << action | releasedKeys;
		GameApp.current.onKeyReleased(keyCode, action);
	}

	/**
	 * Only a screen that draws on this canvas moves the game into the hidden state, which
	 * syncFrame waits out.
	 */
	public final void hideNotify() {
		if (GameApp.current.getDisplayable() == this) {
			GameApp.setState(GameApp.STATE_HIDDEN);
		}
	}

	public final void showNotify() {
		GameApp.setState(GameApp.STATE_RUNNING);
	}

	public GameView() {
		// Passing false keeps the keyPressed and keyReleased callbacks active.
		super(false);
		setFullScreenMode(true);
	}
}
