/*
 * Animates up to ten falling sprites drawn from one sheet. updateScroll runs a step only when more
 * than 200 ms have passed, and every fifth step also spawns a random number of new flakes into
 * free slots. Each active flake drifts sideways and falls on every step until its y reaches 198,
 * which frees the slot. The position array stores x and y interleaved per flake.
 */
import javax.microedition.lcdui.Graphics;

public final class SnowEffect extends Container {

    private static final int MAX_FLAKES = 5 * 2;

    private long    lastFrameTime;
    private int     frameCount  = 0;
    private boolean active[];
    private int     flakeFrames[];
    private int     position[];

    private void spawnFlakes(boolean spawn) {
        int spawnsRemaining = 0;
        if (spawn) {
            spawnsRemaining = GameApp.randomInt(0, 3);
            frameCount = 0;
        }
        for (int i = 0; i < MAX_FLAKES; i++) {
            if (!active[i]) {
                if (spawnsRemaining > 0 && spawn) {
                    active[i] = true;
                    // Each new flake uses frame 11 or 12, picked by a random draw, and starts in a
                    // fixed spawn box near the top.
                    flakeFrames[i] = 11 + ((GameApp.randomInt(0, 3) == 0) ? 0 : 1);
                    position[i * 2] = GameApp.randomInt(16, 176 - 24);
                    position[i * 2 + 1] = GameApp.randomInt(0 + 22, 64 - 10);
                    spawnsRemaining--;
                }
            } else {
                position[i * 2] += GameApp.randomInt(-4, 4);
                position[i * 2 + 1] += GameApp.randomInt(4, 8);
                if (position[i * 2 + 1] >= 206 - 8) {
                    active[i] = false;
                }
            }
        }
    }

    public final boolean updateScroll() {
        if (System.currentTimeMillis() - lastFrameTime > 200L) {
            // frameCount is reset to 0 inside spawnFlakes when it reaches 5, so spawning repeats
            // every five steps.
            spawnFlakes(++frameCount == 5);
            lastFrameTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < MAX_FLAKES; i++) {
            if (active[i]) {
                spriteSet.draw(g, flakeFrames[i], position[i * 2], position[i * 2 + 1]);
            }
        }
    }

    public SnowEffect(SpriteSheet sprites) {
        this.setSpriteSet(sprites);
        active      = new boolean[MAX_FLAKES];
        flakeFrames = new int[MAX_FLAKES];
        position    = new int[MAX_FLAKES * 2];
        spawnFlakes(true);
    }
}
