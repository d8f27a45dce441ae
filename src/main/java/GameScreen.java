/*
 * Acts as the game's first screen: nextScreen shows a splash with a progress bar while it opens
 * storage and loads the logo, sounds, strings, menu images, sprite sheets and every menu screen,
 * then runs the main menu loop. Loaded assets sit in static arrays, so other screens reach them
 * through this class. loadSprite and loadMenuImage fill those arrays lazily and need them
 * allocated first, which nextScreen does before calling them. The menu loop dispatches on the
 * chosen item until item 5 returns null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameApp
{
    private MenuScreen menu;
    private SplashScreen splash;
    
    public static String[] menuImageNames = { "m1", "m2", "m3" };
    public static TileMap[] menuImages;
    public static TileMap tmAtlas;
    public static String[] spriteNames = { "tgs", "tg1", "tg2", "tg3", "tgm", "tm" };
    public static String[] animNames = { "ags", "ag1", "ag2", "ag3", "agm" };
    public static SpriteSheet[] sprites;
    public static MidiPlayer[] sounds;
    public static String[] strings;
    
    /**
     * Loads the tile map named by spriteNames[id], then cuts it into a sheet using the region data
     * in animNames[id]. The result is cached in sprites, so a later call for the same id returns
     * that sheet without reading resources; id must index both sprites and animNames.
     */
    public static SpriteSheet loadSprite(int id, SplashScreen splash) throws IOException
    {
        TileMap tm;
        if (sprites[id] == null)
        {
            tm = TileMap.load(spriteNames[id], splash);
            sprites[id] = SpriteSheet.loadFromResource(tm, animNames[id], splash);
        }
        return sprites[id];
    }

    public static TileMap loadMenuImage(int id, SplashScreen splash) throws IOException
    {
        // The atlas is loaded once, and every menu image is cut from this shared map.
        if (tmAtlas == null) tmAtlas = TileMap.load("tm", splash);
        if (menuImages[id] == null)
            menuImages[id] = TileMap.load(tmAtlas, menuImageNames[id], splash);
        return menuImages[id];
    }
    
    // Repaint callback
    public final void paint(Graphics g)
    {
        // Only the splash is drawn here; once loading ends it is set to null and nothing is
        // painted.
        if (splash != null) splash.paint(g);
    }
    
    // Screen iteration
    public final GameApp nextScreen() throws Exception
    {
        // 95 becomes the splash's maxProgress, the number of advance steps the bar is divided
        // into.
        splash = new SplashScreen(this, 95);
        GameStorage.openStore(150);
        splash.loadLogo("lg", "\u904a\u6232\u521d\u59cb\u5316...");
        // Ends the screen chain when isReady reports false after the logo step.
        if (!isReady()) return null;
        
        GameScreen.sounds = GameStorage.loadMidis("mid", splash);
        GameScreen.strings = GameStorage.readStrings("str", splash);
        
        GameScreen.menuImages = new TileMap[menuImageNames.length];
        GameScreen.sprites = new SpriteSheet[5];
        for (int i = 0; i < menuImages.length; i++) loadMenuImage(i, this.splash);
        for (int i = 0; i < sprites.length; i++) loadSprite(i, this.splash);
        // Builds every menu screen now, so later getScreen calls hit the cache.
        ScreenFactory.preloadAll(splash);
        
        // Dropping the splash stops paint from drawing the loading screen.
        splash = null;
        int selected = 0;
        while (true)
        {
            // Music starts on entry, because selected begins at 0, and again after returning from
            // play (item 0) or toggling sound (item 3).
            if (selected == 0 || selected == 3)
            {
                sounds[0].play(0);
            }
            
            if (menu == null)
            {
                menu = ScreenFactory.getScreen(0, null);
            }
            selected = menu.selectItem();
            switch (selected)
            {
            case 0:
                GameApp.changeScreen(new PlayScreen());
                break;
            case 1:
                HighScore.showHighScores(0, 0, true);
                break;
            case 2:
                MenuScreen m2 = ScreenFactory.getScreen(2, null);
                m2.selectItem();
                break;
            case 3:
                MidiPlayer.setMuted(!MidiPlayer.isMuted());
                // Swaps item 3's linkIndex between 5 when muted and 6 when unmuted, so the item
                // follows the new state.
                menu.getItem(3).linkIndex = MidiPlayer.isMuted() ? 5 : 6;
                break;
            case 4:
                MenuScreen m4 = ScreenFactory.getScreen(4, null);
                m4.wasConfirmed();
                break;
            case 5:
                // Shows screen 5 as an overlay for a fixed pause, removes it, opens download page
                // 3 and ends the menu by returning null.
                GameApp.setOverlay(ScreenFactory.getScreen(5, null));
                GameApp.sleep(3000L);
                GameApp.setOverlay(null);
                GameApp.openDownloadPage(3);
                return null;
            }
        }
    }
}
