/*
 * Builds a tree of drawable nodes, each with a position, a size and a viewport given by an origin
 * and a view size. paintChildren walks the tree: it translates the graphics by the node's offset
 * minus its origin, draws each visible child that overlaps the viewport, and recurses with the
 * child's position.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SceneNode {
	public int width;
	public int height;
	public int x;/* position */
	public int y;/* position */
	public boolean visible;

	/**
	 * Children are painted from the last element to the first.
	 */
	private Vector children;
	public int originX;/* Viewport */
	public int originY;/* Viewport */
	public int viewWidth;/* Viewport */
	public int viewHeight;/* Viewport */

	public final void addChild(final SceneNode child) {
		children.addElement(child);
	}

	/**
	 * Removing first keeps the child from appearing twice; position counts within the list as it
	 * stands after that removal.
	 */
	public final void insertChild(final SceneNode child, final int position) {
		removeChild(child);
		children.insertElementAt(child, position);
	}

	public final void removeChild(final SceneNode child) {
		children.removeElement(child);
	}

	public final SceneNode getChild(final int position) {
		return (SceneNode) children.elementAt(position);

	}

	public final int getChildCount() {
		return children.size();

	}

	public SceneNode() {
		children = new Vector();
		visible = true;
		// The viewport starts at the largest size, so nothing is culled until setBounds narrows
		// it.
		setBounds(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Subclasses should draw the content here. Parent nodes do not need to care
	 * about paint their children, it will be done automatically.
	 */
	public void paint(final Graphics g) {
	}

	/**
	 * The translation is undone after the loop, so the caller's coordinates are unchanged; the
	 * clip is left as it was.
	 */
	public final void paintChildren(final Graphics g, final int offsetX,
			final int offsetY) {
		int i;
		SceneNode child;
		if (children.size() > 0) {
			/* keep the clip, do the translate. */
			int x = offsetX - originX;
			int y = offsetY - originY;
			g.translate(x, y);
			for (i = children.size(); --i >= 0;) {
				child = (SceneNode) children.elementAt(i);
				/* clipping - viewport window testing */
				if (!child.visible || child.x >= originX + viewWidth
						|| child.y >= originY + viewHeight
						|| child.x + child.width < originX
						|| child.y + child.height < originY) {
					continue;
				}
				child.paint(g);
				child.paintChildren(g, child.x, child.y);
			}
			g.translate(-x, -y);
		}
	}

	public final void setBounds(final int originX, final int originY,
			final int viewWidth, final int viewHeight) {
		this.originX = originX;
		this.originY = originY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	public final void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public final void move(final int dX, final int dY) {
		x += dX;
		y += dY;
	}
}
