/*
 * Draws a grid of cells from one tile image and loads such maps from resources. The first load
 * reads a header and per-tile data and works out where each tile sits in the image. The second
 * load shares those tables and the image with a base map and reads one byte per cell. paint then
 * draws only the cells inside the viewport given by originX, originY, viewWidth and viewHeight.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap extends SceneNode {
	public IntHolder[] tiles;
	public byte[] tileIds;
	public int[] srcX;
	public int[] srcY;
	public int tileWidth;
	public int tileHeight;
	public int columns;
	public int rows;
	public Image image;

	public final IntHolder getTile(int n) {
		return tiles[n];
	}

	/**
	 * Cells are stored row by row and read as unsigned bytes, so each id ranges from 0 to 255.
	 */
	public final int tileAt(final int x, final int y) {
		return tileIds[y * columns + x] & 255;
	}

	/**
	 * Finds the first cell under the viewport origin and the pixel offset into it, then limits
	 * drawing to both the viewport and the map edge. With 16-pixel tiles and originX 40, drawing
	 * starts at column 2 with x offset -8. A negative origin shifts the map right: originX -20
	 * gives column -1 and offset 4, which becomes column 0 at offset 20.
	 */
	public final void paint(Graphics g) {
		int col, row;
		int ox, oy, maxX, maxY;
		int x, y;
		int tileType;
		int n;
		col = originX / tileWidth;
		row = originY / tileHeight;
		ox = -(originX % tileWidth);
		oy = -(originY % tileHeight);
		maxX = viewWidth;
		maxY = viewHeight;
		if (col < 0) {
			ox -= col * tileWidth;
			col = 0;
		}
		if (row < 0) {
			oy -= row * tileHeight;
			row = 0;
		}
		if (maxX - ox > (columns - col) * tileWidth) {
			maxX = ox + (columns - col) * tileWidth;
		}
		if (maxY - oy > (rows - row) * tileHeight) {
			maxY = oy + (rows - row) * tileHeight;
		}
		for (y = oy; y < maxY; y += tileHeight, row++) {
			n = row * columns + col;
			for (x = ox; x < maxX; x += tileWidth, n++) {
				/* 255 marks an empty cell */
				if ((tileType = tileIds[n] & 255) != 255) {
					g.drawRegion(image, srcX[tileType], srcY[tileType],
							tileWidth, tileHeight, Sprite.TRANS_NONE, this.x
									+ x, this.y + y, Graphics.TOP
									| Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Reads the tile width and height as unsigned bytes and the column and row counts as unsigned
	 * shorts, then derives the map's pixel size from them.
	 */
	private static TileMap readHeader(final DataInputStream reader)
			throws IOException {
		TileMap map = new TileMap();
		map.tileWidth = reader.readUnsignedByte();
		map.tileHeight = reader.readUnsignedByte();
		map.columns = reader.readUnsignedShort();
		map.rows = reader.readUnsignedShort();
		map.width = map.tileWidth * map.columns;
		map.height = map.tileHeight * map.rows;
		return map;
	}

	public static TileMap load(final String resource,
			final SplashScreen splashScreen) throws IOException {
		DataInputStream reader = GameStorage.openResource(resource);
		TileMap map = null;
		int i, count;
		int imgX, imgY;
		try {
			map = readHeader(reader);
			/* skip a stored string */
			reader.readUTF();
			/* tiles */
			count = map.columns * map.rows;
			// When the flag is set, each cell gets an IntHolder built from the next byte. Source
			// positions advance one tile at a time across the map's pixel width and wrap to the
			// next tile row; with 16-pixel tiles and a 48-pixel width, entry 3 sits at 0, 16.
			if (reader.readBoolean()) {
				map.tiles = new IntHolder[count];
				map.srcX = new int[count];
				map.srcY = new int[count];
				for (i = 0, imgX = 0, imgY = 0; i < count; i++) {
					map.tiles[i] = new IntHolder();
					map.tiles[i].value = reader.readUnsignedByte();
					map.srcX[i] = imgX;
					map.srcY[i] = imgY;
					if ((imgX += map.tileWidth) >= map.width) {
						imgX = 0;
						imgY += map.tileHeight;
					}
				}
			}
		} finally {
			reader.close();
		}
		// The image has the same name as the map resource, so a name without a dot loads the
		// matching PNG.
		map.image = GameStorage.loadImage(resource);
		if (splashScreen != null) {
			splashScreen.advance();
		}
		return map;
	}

	/**
	 * baseMap must come from the first load, since its tile table, source positions and image are
	 * shared by reference. This map adds only its own size and columns*rows cell bytes.
	 */
	public static TileMap load(final TileMap baseMap,
			final String resource, final SplashScreen splashScreen)
			throws IOException {
		DataInputStream reader = GameStorage.openResource(resource);
		TileMap map = null;
		try {
			map = readHeader(reader);
			map.tiles = baseMap.tiles;
			map.image = baseMap.image;
			map.srcX = baseMap.srcX;
			map.srcY = baseMap.srcY;
			map.tileIds = new byte[map.columns * map.rows];
			reader.readFully(map.tileIds);
		} finally {
			reader.close();
		}
		if (splashScreen != null) {
			splashScreen.advance();
		}
		return map;
	}
}
