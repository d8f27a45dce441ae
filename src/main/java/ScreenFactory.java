/*
 * Builds menu screens by id and caches both the screens and their tile maps in one Hashtable keyed
 * by name. Screen 0 uses the map tc, screen 3 is built with a null map, and every other screen
 * shares tp.
 */
import java.io.IOException;
import java.util.Hashtable;

public final class ScreenFactory
{
    public final static String[] screenNames = {
        "wcm", "wer", "weh", "wee", "wea", "wet"
    };
    public static Hashtable screenCache = new Hashtable();
    private ScreenFactory() {}
    
    public static MenuScreen getScreen(int id, SplashScreen ui) throws IOException
    {
        TileMap t = null;
        if (id != 3)
        {
            final String selector = (id == 0) ? "tc" : "tp";
            t = (TileMap) screenCache.get(selector);
            if (t == null) t = TileMap.load(selector, ui);
            screenCache.put(selector, t);
        }
        
        // A cached screen is returned as it is, so its focus, texts and selection persist between
        // uses.
        MenuScreen m = (MenuScreen) screenCache.get(screenNames[id]);
        if (m == null)
        {
            m = new MenuScreen(8, 22, t, ScreenFactory.screenNames[id], ui);
            if (id == 0)
            {
                // The main menu gets snow drawn with item 6's sprites, inserted at child 9.
                m.list.insertChild(new SnowEffect(
                        m.getItem(6).spriteSet), 9);
            }
            screenCache.put(ScreenFactory.screenNames[id], m);
        }
        return m;
    }
    
    public static void preloadAll(SplashScreen sp) throws IOException
    {
        // Builds every screen, from the highest id down, passing the splash on to the loaders.
        for (int i = screenNames.length; --i >= 0; ) getScreen(i, sp);
    }
}
