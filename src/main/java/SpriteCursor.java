/*
 * A scene node that draws one frame of a sprite sheet at its position, with frameMap translating
 * its own frame indices into sheet regions. Setting a sheet installs an identity map and selects
 * frame 0, which also sizes the node. overlaps tests bounding boxes widened by the margins.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteCursor extends SceneNode
{
    public final void setSpriteSet(SpriteSheet spriteSet)
    {
        this.spriteSet = spriteSet;
        if (spriteSet != null)
        {
            // The identity map must exist before setFrame reads it.
            setFrameMap(null);
            setFrame(0);
        }
        else frameMap = null;
    }
    
    public final void setFrameMap(int[] map)
    {
        // A null map rebuilds the identity map, so a 3-frame sheet gives {0, 1, 2}; with no sheet
        // the map stays null.
        if (map == null)
        {
            frameMap = null;
            if (spriteSet != null)
            {
                frameMap = new int[spriteSet.frameCount()];
                for (int i = 0; i < frameMap.length; i++)
                {
                    frameMap[i] = i;
                }
                return;
            }
        }
        else frameMap = map;
    }
    
    public final int currentFrame()
    {
        return frameMap[frame];
    }
    
    public void updateRegion(int frame)
    {
        // The node takes the size of the mapped region.
        width = spriteSet.regionWidth(frameMap[frame]);
        height = spriteSet.regionHeight(frameMap[frame]);
    }
    
    public final void setFrame(int frame)
    {
        this.frame = frame;
        updateRegion(frame);
    }
    
    public final void nextFrame()
    {
        // Steps the frame with wrap-around over the map length, but unlike setFrame it does not
        // update width and height.
        frame = GameApp.wrapIndex(frame, +1, frameMap.length);
    }
    
    public final boolean overlaps(SpriteCursor other)
    {
        // Margins widen each box: left and top move its start back, right and bottom push its end
        // forward. With x 10, width 8, cropX 2 and cropW 1 the span is 8..18, and because edges
        // are inclusive, boxes sharing one pixel overlap.
        int a0 = this.x - this.cropX;
        int a1 = this.x + this.width + this.cropW - 1;
        int a2 = this.y - this.cropY;
        int a3 = this.y + this.height + this.cropH - 1;
        int b0 = other.x - other.cropX;
        int b1 = other.x + other.width + other.cropW - 1;
        int b2 = other.y - other.cropY;
        int b3 = other.y + other.height + other.cropH - 1;
        if (b0 <= a1 && b1 >= a0 && b2 <= a3 && b3 >= a2)
            return true;
        return false;
    }
    
    public final void setMargins(int left, int top, int right, int bottom)
    {
        this.cropX = left;
        this.cropY = top;
        this.cropW = right;
        this.cropH = bottom;
    }
    
    public SpriteCursor(SpriteSheet set)
    {
        setSpriteSet(set);
    }
    
    public void paint(Graphics g)
    {
        if (spriteSet != null)
            spriteSet.draw(g, frameMap[frame], x, y);
    }
    
    public SpriteSheet spriteSet;
    public int[] frameMap;
    public int frame;
    public int cropX, cropY, cropW, cropH;
}
