/*
 * Draws the loading screen, showing the logo and progress, or a centered message on black while
 * the logo loads. Loaders call advance once per finished step. Each call raises the bar's target
 * in proportion to maxProgress and runs frames synchronously until the shown bar catches up, which
 * also drives the 50-frame ring cycle. loadLogo resets the counters once the logo is in place.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Loading screen showing a logo, animated rings and a 108-pixel progress bar, advanced through
 * advance.
 */
public final class SplashScreen
{
    /**
     * Steps completed so far, capped at maxProgress.
     */
    public int progress;
    /**
     * Bar length in pixels the animation is heading for, from 0 to 108.
     */
    public int targetProgress;
    public int maxProgress;
    public int offsetX;
    public int offsetY;
    /**
     * Bar length already drawn; it grows at most one pixel per frame.
     */
    public int shownProgress = 0;
    /**
     * Frame counter for the bar, capped at 500; at 500 the bar jumps to full.
     */
    public int animTime;
    /**
     * Ring animation frame, from 0 to 49.
     */
    public int frame;
    /**
     * Set after the first full ring cycle, so the trailing rings then draw at every frame.
     */
    public boolean done;
    public GameApp owner;
    
    public volatile String message;
    public volatile SpriteSheet logo;
    
    /**
     * RGB start colors of the four rings; each channel fades toward black as frame rises.
     */
    private static final short[][] ringColors = {
        {  14, 114, 211 },
        {  18,  49,  87 },
        {  18,  49,  87 },
        {  32,  86, 153 },
    };
    /**
     * Per-ring growth: over a cycle the ring's side grows by ringXs, and it moves up by ringYs.
     */
    private static final byte[] ringXs = { 52, 56, 46, 54 };
    private static final byte[] ringYs = { 44, 48, 43, 47 };
    
    // Logo regions
    public static final short[][] frameTable = {
        // { ww, wh, wx, wy }
        { 112,  24,   0,   0 },
        { 112,  16,   0,  24 },
        {   4,   8, 112,   0 },
    };
    
    private void advanceProgress()
    {
        // Update progress
        progress++;
        if (progress > maxProgress) progress = maxProgress;
        // With maxProgress 95 and progress 19, the target is 19 * 108 / 95 = 21 pixels.
        targetProgress = progress * 108 / maxProgress;
        // Runs frames until the bar reaches the target, so advance blocks the loading thread for
        // that time.
        while (shownProgress < targetProgress)
        {
            // Update animation time
            animTime++;
            if (animTime > 500) animTime = 500;
            // Update visible progress
            if (animTime * 108 / 500 >= shownProgress)
                shownProgress = (animTime == 500) ? 108 : shownProgress + 1;
            // The rings advance every fourth frame, and after 50 steps the cycle wraps and done is
            // set.
            if (animTime % 4 == 0)
            {
                frame++;
                if (frame == 50)
                {
                    frame = 0;
                    done = true;
                }
            }
            GameApp.syncFrame(10);
        }
    }
    
    public final void paint(Graphics g)
    {
        if (logo != null)
        {
            GameApp.clipToScreen(g);
            GameApp.setColor(g, 0x000000);
            // Before the bar starts the whole screen is cleared, and afterwards only the part
            // above the bar's row is cleared.
            g.fillRect(0, 0, GameApp.screenWidth, (shownProgress == 0) ? GameApp.screenHeight
                            : (offsetY + 84));
            
            // Draw rings
            for (int i = 0; i < 4; i++)
            {
                // Each channel fades linearly, so at frame 25 a value of 14 becomes 14 - 14 * 25 /
                // 50 = 7.
                int rr = ringColors[i][0] - ringColors[i][0] * frame / 50;
                int rg = ringColors[i][1] - ringColors[i][1] * frame / 50;
                int rb = ringColors[i][2] - ringColors[i][2] * frame / 50;
                GameApp.setColorRgb(g, rr, rg, rb);
                // The ring grows from side 6 and shifts left by half its growth so it stays
                // centered. For ring 0 at frame 25, side = 6 + 26 = 32, x = 54 - 13 = 41 and y =
                // 58 - 22 = 36.
                int rx = 54 - ringXs[i] * frame / 50 / 2;
                int ry = 58 - ringYs[i] * frame / 50;
                int side = 6 + ringXs[i] * frame / 50;
                g.drawArc(offsetX + rx, offsetY + ry, side, side, 0, 360);
                
                // Follow up with second animation if in range
                if (done || frame > 16)
                {
                    // Lags 16 frames behind with wrap-around, so frame 5 gives (5 - 16 + 50) % 50
                    // = 39.
                    int otherFrame = (frame - 16 + 50) % 50;
                    rr = ringColors[i][0] - ringColors[i][0] * otherFrame / 50;
                    rg = ringColors[i][1] - ringColors[i][1] * otherFrame / 50;
                    rb = ringColors[i][2] - ringColors[i][2] * otherFrame / 50;
                    GameApp.setColorRgb(g, rr, rg, rb);
                    rx = 54 - ringXs[i] * otherFrame / 50 / 2;
                    ry = 58 - ringYs[i] * otherFrame / 50;
                    side = 6 + ringXs[i] * otherFrame / 50;
                    g.drawArc(offsetX + rx, offsetY + ry, side, side, 0, 360);
                    
                    // Follow up with repetition if still in range
                    if (done || frame > 33)
                    {
                        // A third ring lags a further 16 frames behind the second.
                        otherFrame = (otherFrame - 16 + 50) % 50;
                        rr = ringColors[i][0] - ringColors[i][0] * otherFrame / 50;
                        rg = ringColors[i][1] - ringColors[i][1] * otherFrame / 50;
                        rb = ringColors[i][2] - ringColors[i][2] * otherFrame / 50;
                        GameApp.setColorRgb(g, rr, rg, rb);
                        rx = 54 - ringXs[i] * otherFrame / 50 / 2;
                        ry = 58 - ringYs[i] * otherFrame / 50;
                        side = 6 + ringXs[i] * otherFrame / 50;
                        g.drawArc(offsetX + rx, offsetY + ry, side, side, 0, 360);
                    }
                }
            }
            
            // Draw central images
            logo.draw(g, 0, offsetX + 24, offsetY + 60);
            
            // Draw progress bar
            if (shownProgress == 0) logo.draw(g, 1, offsetX + 24, offsetY + 84);
            else logo.draw(g, 2, offsetX + 24 + 2 + (shownProgress - 1), offsetY + 84 + 1);
        }
        
        // Draw text
        if (message != null)
        {
            GameApp.clipToScreen(g);
            GameApp.setColor(g, 0x000000);
            // The message covers the whole screen, in white text centered on black.
            g.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
            GameApp.setColor(g, 0xFFFFFF);
            int strW, strX, strY;
            strW = GameApp.measureWidth(GameApp.getFont(), message);
            strX = (GameApp.screenWidth - strW) / 2;
            strY = (GameApp.screenHeight - GameApp.getFont().getHeight()) / 2;
            GameApp.drawText(g, message, strX, strY);
        }
    }
    
    // Advances the loading progress by one step
    public final void advance()
    {
        advanceProgress();
    }
    
    // Shows a message while the logo loads, then resets the progress
    public final void loadLogo(String image, String text)
    {
        // A null image only waits. Otherwise the message shows while the logo loads, then the
        // bar restarts for the remaining steps.
        if (image != null)
        {
            message = text;
            // Syncs a frame before the load starts, so the message can be painted first.
            GameApp.syncFrame(100);
            try
            {
                logo = SpriteSheet.fromTable(image, frameTable, null);
            }
            catch(Exception e) {}
            message = null;
            targetProgress = 0;
            shownProgress = 0;
            // Steps already used are subtracted from the total, so 95 steps with 1 done leave 94;
            // once progress has reached the total, the total is kept.
            maxProgress = (maxProgress > progress) ? (maxProgress - progress) : maxProgress;
            progress = 0;
            animTime = 0;
        }
        GameApp.syncFrame(100);
    }
    
    public SplashScreen(GameApp owner, int steps)
    {
        this.owner = owner;
        maxProgress = steps;
        this.owner.backgroundColor = -1;
        // Centers a 160 by 160 area on the screen, and all ring, logo and bar positions are
        // relative to it.
        offsetX = (GameApp.screenWidth - 160) / 2;
        offsetY = (GameApp.screenHeight - 160) / 2;
    }
}
