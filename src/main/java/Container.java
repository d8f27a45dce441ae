/*
 * Each Container is a node in a UI tree built from a binary layout resource. load reads a root
 * node and its children from one stream, and readWidget fills in each node's geometry, colours,
 * text and sprite keys according to bits in flags. initWidget then either turns the sprite keys
 * into SpriteSheet objects through GameStorage.cache, or builds native LCDUI items when bit 32768
 * is set. At run time updateScroll is called on the root to advance scrolling text and animations
 * through the tree. paint draws a node, and setFocus swaps a child between its normal and focused
 * look.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class Container extends SpriteCursor {

    public         int      offsetX;
    public         int      offsetY;
    public         Object   normalKey;
    public         int      normalIndex;
    public         Object   focusedKey;
    public         int      focusedIndex;
    public         int      linkIndex;
    public         String   label;
    public         String   hint;
    public         int      scrollMax;
    public         int      scrollPos;
    public         int      scrollStep;
    public         Vector   focusables;
    public         Container focused;
    public         Container initialFocus;
    public         Object   widget;
    public         int      maxLength    = 4;
    public         String[] lines;
    public         int      textColor;
    public         int      defaultTextColor;
    public         int      focusedTextColor;
    public         int      backgroundColor;
    public         int      defaultBackgroundColor;
    public         int      focusedBackgroundColor;
    public         int      align;
    public         int      paddingX;
    public         int      paddingY;
    public         int      kind;
    public         int      flags;

    /**
     * For a node without an LCDUI widget, a non-null text replaces lines with that single string,
     * and kind 6 rewraps and relayouts it. The first line, or "", is returned. With a widget, null
     * reads the TextField contents, while a non-null text is pushed into a TextField (kind 4) or
     * StringItem (kind 2) and "" is returned.
     */
    public final String text(String text) {
        if (widget == null) {
            if (text != null) {
                lines = new String[]{text};
                if (kind == 6) {
                    lines = wrapLines(lines);
                    layoutText();
                }
            }
            if (lines != null)
                return lines[0];
        } else if (text == null) {
            return ((TextField)widget).getString();
        } else {
            if (kind == 4)
                ((TextField)widget).setString(text);
            else if (kind == 2)
                ((StringItem)widget).setText(text);
        }
        return "";
    }

    /**
     * Splits each input string into lines that fit the box width minus both paddings, measured
     * with GameApp.font. A word ends at a break character and keeps that character unless it is a
     * space or newline. Each input string always adds a final line, which may be empty. Null input
     * is returned unchanged.
     */
    public final String[] wrapLines(String[] text) {
        String[] wordText = text;
        if (text != null) {
            int rawindex, i, n, wordWidth, width = this.width - paddingX * 2;
            StringBuffer line            = new StringBuffer();
            Vector       lines           = new Vector();

            for (i = 0; i < text.length; i++) {
                int indexMax, startIndex, totalWidth;
                rawindex = 0;
                indexMax = text[i].length() - 1;
                startIndex = totalWidth = 0;

                while (rawindex <= indexMax) {
                    char ch = text[i].charAt(rawindex);
                    // break after punctuation, spaces, newlines and any non-Latin-1 character
                    if (rawindex == indexMax || ch >= 256 || ch == '\n' || ch == ' ' || ch == '-' || ch == ',' || ch == '.'
                            || ch == '?' || ch == '!' || ch == ':' || ch == ';') {
                        String wordStr = text[i].substring(startIndex, rawindex + ((ch == '\n' || ch == ' ') ? 0 : 1));

                        // A word that would overflow a line that holds words starts a fresh line, and
                        // the line width restarts at that word's width.
                        if ((totalWidth += wordWidth = GameApp.measureWidth(GameApp.font, wordStr)) > width && line.length() > 0) {
                            totalWidth = wordWidth;
                            lines.addElement(line.toString());
                            line.setLength(0);
                        }
                        line.append(wordStr);
                        if (ch == ' ') {
                            totalWidth += GameApp.font.charWidth(' ');
                            line.append(' ');
                        }
                        // A newline ends the line at once, even if it is short, and resets the
                        // running width.
                        if (ch == '\n') {
                            totalWidth = 0;
                            lines.addElement(line.toString());
                            line.setLength(0);
                        }
                        startIndex = rawindex + 1;
                    }
                    rawindex++;
                }
                lines.addElement(line.toString());
                line.setLength(0);
            }
            wordText = new String[n = lines.size()];
            for (i = 0; i < n; i++)
                wordText[i] = (String)lines.elementAt(i);
        }
        return wordText;
    }

    /**
     * Without bit 16384, any position at or past scrollMax wraps back to 0, so continuous text
     * loops. Reaching 0 also turns a negative scrollStep positive. With bit 16384, positions at or
     * past scrollMax are ignored. Example: scrollMax 100 and pos 102 gives scrollPos 0 without the
     * bit and no change with it.
     */
    public final void scrollTo(int pos) {
        if (this.scrollPos != pos) {
            if (pos <= 0) {
                this.scrollPos = 0;
                if ((flags & 16384) == 0 && scrollStep < 0)
                    this.scrollStep *= -1;
            } else
            if (pos >= scrollMax) {
                if ((flags & 16384) == 0)
                    this.scrollPos = 0;
            } else
                this.scrollPos = pos;
        }
    }

    public final void updateRegion(int referenceFrame) {
    }

    /**
     * Text height is lines times font height plus 3. Example: 3 lines at font height 10 give 33,
     * which fits a 40-high box with paddingY 2 (inner 36), so scrolling is turned off.
     */
    public final void layoutText() {
        if (kind != 6)
            return;
        int textHeight = 0;

        if (lines != null) {
            textHeight += GameApp.font.getHeight();
            textHeight *= lines.length;
            textHeight += 3;
        }
        if (textHeight <= height - paddingY * 2) {
            scrollMax = 0;
            scrollTo(-1);
            return;
        }
        scrollPos = 0;
        if ((flags & 16384) == 16384) {
            scrollMax = textHeight;
            scrollTo(-1);
            return;
        }
        // In continuous mode the range covers the text plus one inner box height, because paint
        // draws the text shifted down by the box height.
        scrollMax = textHeight + height - paddingY * 2;
        scrollTo(height / 2);
    }

    public static int getDefaultIndex() {
        return 0;
    }

    /**
     * Called once per tick from the root. Continuous kind 6 text moves by scrollStep, and bit 1024
     * nodes call nextFrame. The result is true when this node or any descendant did either.
     */
    public boolean updateScroll() {
        boolean changed = false;

        if (kind == 6) {
            if (scrollMax != 0 && (flags & 16384) == 0) {
                scrollTo(scrollPos + scrollStep);
                changed = true;
            }
        } else
        if ((flags & 1024) != 0) {
            nextFrame();
            changed = true;
        }
        int i = getChildCount();
        while (--i >= 0)
            changed |= ((Container)getChild(i)).updateScroll();
        return changed;
    }

    /**
     * Bit 8 fills the background box. A sprite is drawn stretched over the box with bit 4096,
     * otherwise only when frame is not negative. Bit 1 draws lines inside the padding.
     */
    public void paint(Graphics g) {
        boolean atScroll;
        GameApp.clipToScreen( g);
        if ((flags & 8) != 0) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }
        if (spriteSet != null) {
            if ((flags & 4096) != 0)
                GameApp.drawFrame(g, spriteSet, x + offsetX, y + offsetY, width, height);
            else if (frame >= 0)
                spriteSet.draw(g, frame, x + offsetX, y + offsetY);
        }
        if ((flags & 1) != 0) {
            GameApp.clipToScreen(g);
            g.setColor(textColor);
            String[] sentence = lines;
            atScroll = false;
            if (kind == 6) {
                // continuous scrolling starts the text one box height below the top
                atScroll = scrollMax != 0 && (flags & 16384) == 0;
                g.setClip(x + paddingX, y + paddingY, width - paddingX * 2, height - paddingY * 2);
                GameApp.drawAlignedLines(g, sentence, x + paddingX, y + paddingY, width - 2 * paddingX, align, scrollPos - (atScroll ? height : 0));
            } else
                GameApp.drawLines(g, sentence, x + paddingX, y + paddingY, width - 2 * paddingX, height - 2 * paddingY, align);
        }
        // Restores the full clip, because the kind 6 branch narrowed it to the text area.
        GameApp.clipToScreen(g);
    }

    /**
     * The casts need normalKey and focusedKey to already be SpriteSheet objects, so call this only
     * after initWidget has replaced the key strings. With bit 4 on the new child, initialFocus is
     * switched to the child's linkIndex frame.
     */
    public final void setFocus(Container child) {
        if (this.focused != child) {
            if (this.focused != null) {
                this.focused.setSpriteSet((SpriteSheet)this.focused.normalKey);
                this.focused.frame                      = this.focused.normalIndex;
                this.focused.textColor                  = this.focused.defaultTextColor;
                this.focused.backgroundColor            = this.focused.defaultBackgroundColor;
            }
            this.focused = child;
            if (child != null) {
                child.setSpriteSet((SpriteSheet)child.focusedKey);
                child.frame                             = child.focusedIndex;
                child.textColor                         = child.focusedTextColor;
                child.backgroundColor                   = child.focusedBackgroundColor;
                if ((child.flags & 4) != 0 && initialFocus != null)
                    initialFocus.frame  = child.linkIndex;
            }
        }
    }

    /**
     * Returns null for a null descriptor. Otherwise it returns the cached object, or loads a
     * SpriteSheet for cacheType 1 and caches it under the descriptor, so nodes sharing a key share
     * one sheet.
     */
    private static final Object loadResource(TileMap level , Object descriptor , int cacheType , SplashScreen loadingScreen ) throws IOException {
        Object o;

        if (descriptor == null)
            return null;
        if ( ( o = GameStorage.cache.get( descriptor ) ) == null ) {
            switch (cacheType) {
                case 1:
                    o = SpriteSheet.loadFromResource( level , (String) descriptor , loadingScreen );
                    break;
            }
            GameStorage.cache.put( ( String ) descriptor , o );
        }
        return o;
    }

    /**
     * Without bit 32768, the sprite keys read as strings are replaced by loaded sheets and the
     * normal look is applied. With the bit, kind 0 becomes a Form, kinds 1 and 2 become
     * StringItems, kind 4 becomes a TextField limited to maxLength, and each item is appended to
     * the parent's Form.
     */
    private static void initWidget(Container parent , Container widget , TileMap level , SplashScreen loadingScreen ) throws IOException {
        if ( ( widget.flags & 32768 ) == 0 ) {
            widget.normalKey = loadResource( level , widget.normalKey , 1 , loadingScreen );
            widget.focusedKey = loadResource( level , widget.focusedKey , 1 , loadingScreen );
            widget.setSpriteSet( (SpriteSheet) widget.normalKey );
            widget.frame = widget.normalIndex;
            widget.layoutText();
            return;
        }
        // native LCDUI widgets
        String text = ( ( widget.lines == null ) || ( widget.lines.length == 0 ) ) ? "" : widget.lines[0];
        Form    form = ( parent == null ) ? null : (Form) parent.widget;
        switch (widget.kind) {
            case 0:
                widget.widget = new Form(null);
                return;
            case 1:
            case 2:
                widget.widget = new StringItem( text , "" );
                break;
            case 4:
                widget.widget = new TextField( null , text , widget.maxLength , TextField.ANY );
                break;
            default:
                return;
        }
        form.append((Item)widget.widget);
    }

    /**
     * The stream layout is kind (byte), then x, y, width and height (shorts), then flags (short),
     * followed by optional sections in a fixed order chosen by flag bits. Every field in a present
     * section must be read, including the skipped ones, or all later nodes read misaligned data.
     */
    private static final Container readWidget(final Container parent , final DataInputStream in) throws IOException {
        Container widget;

        widget = new Container();
        widget.kind     = in.readByte();
        widget.x        = in.readShort();
        widget.y        = in.readShort();
        widget.width    = in.readShort();
        widget.height   = in.readShort();
        widget.flags    = in.readShort();
        int flags       = widget.flags;

        if ((flags & 8) != 0) {
            widget.backgroundColor = widget.defaultBackgroundColor = in.readInt();
            widget.focusedBackgroundColor                          = in.readInt();
        }
        if ((flags & 16) != 0)
            in.readUTF(); // not used

        if ((flags & 1) != 0) {
            widget.lines = new String[in.readByte()];

            for (int i = 0; i < widget.lines.length; i++)
                widget.lines[i] = in.readUTF();
            widget.textColor = widget.defaultTextColor = in.readInt();
            widget.focusedTextColor                    = in.readInt();
            in.readInt(); // not used
            widget.align    = in.readByte();
            widget.paddingX = in.readByte();
            widget.paddingY = in.readByte();
            // The text is wrapped only after width and padding are read, and scrollStep is set
            // before layoutText because scrollTo checks its sign. Example: inner height 50 and
            // font height 12 give 50 - 2 - 12 = 36, which is three lines and keeps one line of
            // overlap.
            if (widget.kind == 6) {
                // page-wise scrolling steps by whole text lines
                widget.scrollStep = ( (widget.flags & 16384) == 0 ) ? ( 2 ) : ( widget.height - widget.paddingY * 2 - ( widget.height - widget.paddingY * 2 ) % ( GameApp.font.getHeight() ) - GameApp.font.getHeight() );
                widget.lines = widget.wrapLines(widget.lines);
                widget.layoutText();
            }
        }
        // maxLength stays at 4 unless a kind 4 node with bit 16384 stores its own limit.
        if (widget.kind == 4 && (flags & 16384) != 0)
            widget.maxLength = in.readShort();

        if ((flags & 2) != 0) {
            widget.normalKey   = in.readUTF();
            widget.normalIndex = widget.frame = in.readByte();
            widget.focusedKey   = in.readUTF();
            widget.focusedIndex = in.readByte();
            in.readUTF(); // not used
            in.readByte(); // not used
            widget.offsetX = in.readByte();
            widget.offsetY = in.readByte();
        }
        if ((flags & 4) != 0) {
            widget.linkIndex = in.readByte();
            in.readByte();
        }
        if (widget.kind == 0) {
            if ((widget.label = in.readUTF()).length() == 0)
                widget.label = null;
            if ((widget.hint = in.readUTF()).length() == 0)
                widget.hint = null;
        }
        // Bits 256 and 2048 write into the parent, so only child nodes may carry them, and
        // parent.focusables must exist before children are read.
        if ((flags & 256) != 0)
            parent.initialFocus = widget;
        if ((flags & 2048) != 0)
            parent.focusables.addElement(widget);
        return widget;
    }

    /**
     * Every node is read before any initWidget runs, because the stream is closed in the finally
     * block. The root is initialised before its children so its Form exists for their items to
     * append to. loadingScreen advances once per child read.
     */
    public static final Container load(TileMap level , String uri , SplashScreen loadingScreen ) throws IOException {
        Container container = null;
        int count;
        int childCount;
        DataInputStream in = GameStorage.openResource( uri );
        try {
            container      = readWidget( null , in);
            childCount     = in.readByte();
            container.focusables= new Vector( childCount );
            count          = childCount;
            while(--count >= 0) {
                container.addChild( readWidget( container , in ) );
                if (loadingScreen != null)
                    loadingScreen.advance();
            }
        } finally {
            in.close();
            System.gc();
        }
        initWidget( null , container , level , loadingScreen );
        count = 0;
        while(count < childCount)
            initWidget( container , ( Container ) container.getChild( count++ ) , level , loadingScreen );
        return container;
    }

    public Container() {
        super((SpriteSheet)null);
    }
}
