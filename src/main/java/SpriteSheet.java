/*
 * Holds one image and parallel arrays of regions, and draws a region by index, untransformed, at a
 * top-left anchor. Regions come either from a resource in tile units multiplied by the tile size,
 * or from a table of pixel values. Both loaders advance a splash when one is given.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet
{
    public Image image; // Sprite sheet image
    public int[] regionX;
    public int[] regionY;
    public int[] regionW;
    public int[] regionH;
    
    public final int regionWidth(int frame) { return regionW[frame]; }
    public final int regionHeight(int frame) { return regionH[frame]; }
    public final int frameCount() { return regionW.length; }
    
    public final void draw(Graphics g, int frame, int x, int y)
    {
        g.drawRegion(image, regionX[frame], regionY[frame],
                regionW[frame], regionH[frame], Sprite.TRANS_NONE,
                x, y, Graphics.LEFT | Graphics.TOP);
    }
    
    public static SpriteSheet loadFromResource(TileMap tm, String resName,
            SplashScreen ui) throws IOException
    {
        SpriteSheet t = new SpriteSheet();
        DataInputStream ds = GameStorage.openResource(resName);
        t.image = tm.image;
        try
        {
            // Header: tile width and height, one skipped byte, then the region count read as a
            // signed byte.
            int w = ds.readUnsignedByte();
            int h = ds.readUnsignedByte();
            ds.readByte(); // unused
            int count = ds.readByte();
            t.regionX = new int[count];
            t.regionY = new int[count];
            t.regionW = new int[count];
            t.regionH = new int[count];
            for (int i = 0; i < count; i++)
            {
                // Each record gives column, row, width and height in tiles, then two skipped
                // bytes. With 8-pixel tiles, bytes 2, 1, 3, 1 give a 24 by 8 region at 16, 8.
                t.regionX[i] = w * ds.readUnsignedByte();
                t.regionY[i] = h * ds.readUnsignedByte();
                t.regionW[i] = w * ds.readUnsignedByte();
                t.regionH[i] = h * ds.readUnsignedByte();
                ds.readShort(); // extra data
            }
        }
        finally { ds.close(); }
        // The splash advances once per sheet, after the stream has closed.
        if (ui != null) ui.advance();
        return t;
    }
    
    public static SpriteSheet fromTable(String file, short[][] regions,
            SplashScreen ui) throws IOException
    {
        SpriteSheet s = new SpriteSheet();
        s.image = GameStorage.loadImage(file);
        s.regionX = new int[regions.length];
        s.regionY = new int[regions.length];
        s.regionW = new int[regions.length];
        s.regionH = new int[regions.length];
        for (int i = 0; i < regions.length; i++)
        {
            // Table rows hold width, height, x and y, and are reordered here into the region
            // arrays.
            s.regionX[i] = regions[i][2];
            s.regionY[i] = regions[i][3];
            s.regionW[i] = regions[i][0];
            s.regionH[i] = regions[i][1];
        }
        if (ui != null) ui.advance();
        return s;
    }
    
    /**
     * Instances come only from the two loaders.
     */
    private SpriteSheet()
    {
    }
}
