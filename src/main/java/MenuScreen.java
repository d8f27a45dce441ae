/*
 * A menu built from a container loaded from a tile map, drawn on the game canvas or, when the
 * list's flag bit 0x8000 is set, as a Form with OK and Cancel commands. selectItem and
 * wasConfirmed set focus, hand control to GameApp.changeScreen, and read selectedIndex or action
 * once it returns. nextScreen's loop sets those fields: it reads keys into action and moves focus
 * or scrolls. The loop ends on fire, on a left command when a title exists, or on a right command
 * when a hint exists.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameApp
{
    public SceneNode view;
    public Container list;
    /**
     * -1 means no item has been chosen yet, or the menu was left by the right command; selectItem
     * then moves focus forward from it.
     */
    public volatile int selectedIndex = -1;
    // 0: none, 1: done, 2: left command, 3: right command
    public volatile int action;
    
    /**
     * Screen offset at which the view's children are painted, fixed at construction.
     */
    public int posX, posY;
    /**
     * Page size for scrolling, taken from the list's width and height at construction.
     */
    public int stepX, stepY;
    /**
     * Current page offset into the list, moved by one step per arrow key when the list has no
     * focusables.
     */
    public int scrollX, scrollY;
    
    /**
     * Cycles 0 to 3 on each loop pass; the scroll arrows show only in phases 0 and 1, so they
     * blink.
     */
    public int blinkPhase;
    public Container scrollUpItem, scrollDownItem;
    
    public Command leftFormCommand, rightFormCommand;
    
    public final Container getItem(int rel)
    {
        return (Container) this.list.getChild(rel);
    }
    
    /**
     * Forwards text to the item's text method; callers pass a string to set it and null to read it
     * back.
     */
    public final String getItemText(int rel, String text)
    {
        return getItem(rel).text(text);
    }
    
    /**
     * Wraps through focusables, so at least one focusable child is needed.
     */
    private void moveSelection(int dy)
    {
        final Vector children = list.focusables;
        // wrapIndex keeps the new index inside the focusable count, and that child then takes
        // focus.
        selectedIndex = wrapIndex(selectedIndex, dy, children.size());
        list.setFocus((Container)list.focusables.elementAt(selectedIndex));
    }
    
    /**
     * Writes each record's columns, row by row and column by column, into successive items of kind
     * 2 starting at item rel, skipping items of any other kind. For example, five records of three
     * columns fill fifteen kind-2 items. The row identical by reference to newObj gets the focused
     * text color.
     */
    public final void assignLabels(int rel, SavableRecord[] array, SavableRecord newObj)
    {
        int i, j;
        for (i = 0; i < array.length; i++)
        {
            SavableRecord t = array[i];
            for (j = 0; ; j++)
            {
                String s = t.getColumn(j);
                if (s == null) break;
                Container c;
                // Advances rel past non-label items and leaves it one past the item filled, so the
                // next column continues after it.
                for ( ; (c = getItem(rel++)).kind != 2; ) {}
                c.lines = (new String[] { s });
                c.textColor = (t == newObj) ? c.focusedTextColor : c.defaultTextColor;
            }
        }
    }
    
    public final int selectItem() throws Exception
    {
        // A first call moves focus forward from -1; later calls refocus the last chosen item, so
        // the menu reopens where it was left.
        if (selectedIndex == -1)
            moveSelection(+1);
        else
            list.setFocus((Container)list.focusables.elementAt(selectedIndex));
        GameApp.changeScreen(this);
        return selectedIndex;
    }
    
    public final boolean wasConfirmed() throws Exception
    {
        // Focus resets to the first focusable on each call, while a list with no focusables is
        // shown with no focus.
        if (list.focusables.size() > 0)
            list.setFocus((Container)list.focusables.elementAt(selectedIndex = 0));
        GameApp.changeScreen(this);
        // True only when fire ended the loop, or when the left command was turned into action 1
        // because the screen has a title.
        if (action == 1) return true;
        return false;
    }
    
    /**
     * @param pageX x offset at which the menu is drawn
     * @param pageY y offset at which the menu is drawn
     */
    public MenuScreen(int pageX, int pageY, TileMap t, String selector, SplashScreen ui) throws IOException
    {
        // The list is the view's only child. Its label and hint become the title and hint, which
        // later decide whether the left and right commands end the menu.
        this.view = new SceneNode();
        this.view.addChild(this.list = Container.load(t, selector, ui));
        this.posX = pageX;
        this.posY = pageY;
        this.stepX = this.list.width;
        this.stepY = this.list.height;
        this.title = this.list.label;
        this.hint = this.list.hint;
    }
    
    public final Displayable getDisplayable()
    {
        // Flag bit 0x8000 marks a list backed by a Form widget; other lists use the shared canvas.
        if ((list.flags & 0x8000) != 0)
            return (Form) list.widget;
        return canvas;
    }
    
    public final void showCanvas()
    {
        // Resets the outcome and the scroll, so a cached menu shown again starts with no pending
        // action at the first page.
        action = 0;
        scrollX = scrollY = 0;
        if ((list.flags & 0x8000) != 0)
        {
            GameApp.clearKeys();
            Form f = (Form) list.widget;
            // Old commands are removed before new ones are added, so repeated showings do not
            // stack commands on the Form.
            if (leftFormCommand != null) f.removeCommand(leftFormCommand);
            if (rightFormCommand != null) f.removeCommand(rightFormCommand);
            leftFormCommand = rightFormCommand = null;
            if (title != null) f.addCommand(leftFormCommand =
                new Command(title, Command.OK, 1));
            if (hint != null) f.addCommand(rightFormCommand =
                new Command(hint, Command.CANCEL, 2));
            f.setCommandListener(this);
            GameApp.showDisplayable(f);
        }
        else
        {
            // Each child lays out its text before the canvas is shown.
            for (int i = 0; i < list.getChildCount(); i++)
                ((Container) list.getChild(i)).layoutText();
            super.showCanvas();
        }
    }
    
    public final void commandAction(Command command, Displayable s)
    {
        // Any command other than the two left ones counts as the right command.
        action = (command == leftCommand || command == leftFormCommand) ? 2 : 3;
    }
    
    public final void onKeyPressed(int keyCode, int gameAction)
    {
        if (list.focused != null)
        {
            // With an item focused, values 4 and 5 from Container.getDefaultIndex move focus back
            // and forward, and 3 swallows the key; any other value falls through to GameApp's
            // handling.
            switch (Container.getDefaultIndex())
            {
            case 3:
                return;
            case 4:
                moveSelection(-1);
                return;
            case 5:
                moveSelection(+1);
                return;
            }
        }
        super.onKeyPressed(keyCode, gameAction);
    }
    
    public final void onKeyReleased(int keyCode, int gameAction)
    {
        // Key releases are ignored while an item holds focus.
        if (list.focused != null) return;
        super.onKeyReleased(keyCode, gameAction);
    }

    // Repaint callback
    public final void paint(Graphics g)
    {
        // A Form-backed list draws nothing here, since the Form shows itself.
        if ((list.flags & 0x8000) == 0)
        {
            view.paintChildren(g, posX, posY);
        }
    }
    
    // Screen iteration
    public final GameApp nextScreen() throws Exception
    {
        // Starts true so that the first pass paints.
        boolean needsRepaint = true;
        resync: while (true)
        {
            // Fire key
            if (GameApp.gameAction == Canvas.FIRE)
            {
                action = 1;
            }
            else switch (GameApp.keyCode)
            {
            // -7 and -6 set the right and left command actions, matching the values listed in the
            // action field's comment.
            case -7:
                action = 3;
                break;
            case -6:
                action = 2;
                break;
            // With focusables, the arrows move focus instead of scrolling, and the break at the
            // end of this block skips the page-scroll switch below.
            default: if (list.focusables.size() > 0)
                {
                    Container focused = list.focused;
                    switch (GameApp.gameAction)
                    {
                    case Canvas.UP:
                    case Canvas.LEFT:
                        // Items of kind 6 handle up/down themselves
                        if (GameApp.gameAction == Canvas.UP && focused != null && focused.kind == 6)
                        {
                            // When flag 0x4000 is clear, Up only makes the item's scroll step
                            // negative, so its own scrolling runs backward; when the flag is set,
                            // Up scrolls it one step at once.
                            if ((focused.flags & 0x4000) == 0)
                            {
                                if (focused.scrollStep > 0) focused.scrollStep = -focused.scrollStep;
                            }
                            else focused.scrollTo(focused.scrollPos - focused.scrollStep);
                        }
                        else moveSelection(-1);
                        needsRepaint = true;
                        break;
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        if (GameApp.gameAction == Canvas.DOWN && focused != null && focused.kind == 6)
                        {
                            if ((focused.flags & 0x4000) == 0)
                            {
                                if (focused.scrollStep < 0) focused.scrollStep = -focused.scrollStep;
                            }
                            else focused.scrollTo(focused.scrollPos + focused.scrollStep);
                        }
                        else moveSelection(+1);
                        needsRepaint = true;
                        break;
                    }
                    break;
                }
                // Without focusables, the arrows move the page one step, kept between 0 and the
                // list size minus one page; with height 60 and stepY 20, scrollY can be 0, 20 or
                // 40.
                switch (GameApp.gameAction)
                {
                case Canvas.UP:
                    if (scrollY > 0)
                    {
                        scrollY -= stepY;
                        needsRepaint = true;
                    }
                    break;
                case Canvas.LEFT:
                    if (scrollX > 0)
                    {
                        scrollX -= stepX;
                        needsRepaint = true;
                    }
                    break;
                case Canvas.RIGHT:
                    if (scrollX < list.width - stepX)
                    {
                        scrollX += stepX;
                        needsRepaint = true;
                    }
                    break;
                case Canvas.DOWN:
                    if (scrollY < list.height - stepY)
                    {
                        scrollY += stepY;
                        needsRepaint = true;
                    }
                    break;
                }
            } // Key switch
            
            // Each arrow shows only while the page can scroll in its direction and blinkPhase is 0
            // or 1.
            if (scrollUpItem != null && scrollDownItem != null)
            {
                blinkPhase = (blinkPhase + 1) % 4;
                if (scrollUpItem != null)
                {
                    scrollUpItem.visible = blinkPhase < 2 && scrollY != 0;
                    needsRepaint = true;
                }
                if (scrollDownItem != null)
                {
                    scrollDownItem.visible = blinkPhase < 2
                            && scrollY != list.height - stepY;
                    needsRepaint = true;
                }
            }
            
            // Shows the scrolled window of the list, one page in size.
            list.setBounds(scrollX, scrollY, stepX, stepY);
            
            // Clear keys before painting loop
            GameApp.clearKeys();
            
            // Actions 2 and 3 end the menu only if a title or hint exists; otherwise action keeps
            // its value, and the same check fails again on every pass.
            switch (action)
            {
            case 1:
                break resync;
            case 2:
                if (super.title != null) { action = 1; break resync; }
                break;
            case 3:
                // Leaving by the right command sets selectedIndex to -1, so the caller sees that
                // no item was chosen.
                if (super.hint != null) { selectedIndex = -1; break resync; }
                break;
            }
            if ((list.flags & 0x8000) != 0)
            {
                // Form-backed lists are polled at a fixed pause without painting.
                GameApp.sleep(150L);
                continue;
            }
            else
            {
                if (GameApp.overlay != null && GameApp.overlay instanceof MenuScreen)
                    needsRepaint |= ((MenuScreen) overlay).list.updateScroll();
                needsRepaint |= list.updateScroll();
                if (needsRepaint)
                {
                    // A true result from syncFrame restarts the loop; false falls through to the
                    // break and ends the menu.
                    if (GameApp.syncFrame(150)) continue;
                }
                else
                {
                    GameApp.sleep(150L);
                    continue;
                }
            }
            break;
        }
        
        // Focus is cleared on exit, while selectedIndex is kept for the next selectItem.
        list.setFocus(null);
        return null;
    }
}
