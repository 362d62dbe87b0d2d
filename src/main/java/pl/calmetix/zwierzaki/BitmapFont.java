/*
 * Renders text from bitmap fonts: each font is one image strip holding its glyphs side by side,
 * and a per-glyph width table plus running offsets locate every glyph in the strip. Three shared
 * instances are built at class load, and each uses its own character-to-slot mapping, chosen by
 * comparing the instance with the static fields. Width queries and drawing use the same mapping,
 * so alignment offsets match the drawn advance. Drawing clips the canvas to one glyph cell at a
 * time and restores the saved clip after each glyph.
 */
package pl.calmetix.zwierzaki;

import android.graphics.Color;

public final class BitmapFont
{
	/**
	 * Not final, but the static block assigns it before copying it into fontDefault, so that order
	 * must stay.
	 */
	private static BitmapFont fontMain;
	public static final BitmapFont fontNumbers;
	public static final BitmapFont fontSmall;
	public static final BitmapFont fontDefault;
	public static final BitmapFont fontSecondary;
	public static final BitmapFont fontTertiary;
	public int height;
	private int[] charWidths;
	/**
	 * Left x of each glyph inside the strip, built as running sums of the widths.
	 */
	private int[] charOffsets;
	private int spaceWidth;
	/**
	 * Gap between glyphs in the strip: 1 for marker-separated fonts, 0 for width-table fonts;
	 * drawing does not add it to the advance.
	 */
	private final int spacing;
	private Image image;
	/**
	 * Scratch copy of the caller's clip (x, y, width, height), shared by every draw call on this
	 * instance, which is why drawing is synchronized.
	 */
	private int[] clipBounds;
	
	static
	{
		// The first two fonts are marker-separated strips with space advances 7 and 5; fontSmall
		// takes the fixed width table, whose entries are in slot order.
		fontMain = new BitmapFont(ImageUtils.loadImage("FONT"), 7);
		fontNumbers = new BitmapFont(ImageUtils.loadImage("fontNum"), 5);
		fontSmall = new BitmapFont(ImageUtils.loadImage("fS"), new int[] {5, 9, 14, 13, 16, 16, 4, 8, 7, 10, 12, 5, 8, 5, 9, 11, 6, 11, 11, 12, 11, 11, 12, 11, 10, 6, 5, 13, 12, 12, 11, 18, 16, 11, 17, 15, 11, 10, 16, 14, 5, 9, 13, 9, 18, 14, 18, 12, 17, 12, 10, 10, 11, 16, 19, 13, 13, 10, 7, 12, 6, 14, 12, 6, 12, 13, 12, 12, 12, 6, 11, 11, 4, 5, 9, 3, 17, 11, 12, 12, 12, 7, 7, 6, 11, 11, 15, 10, 11, 10, 6, 8, 7, 11, 13, 11, 12, 6, 10, 12, 7, 10, 10, 14, 15, 9, 10, 12, 16, 9, 9, 9});
		fontDefault = fontMain;
		fontSecondary = fontSmall;
		fontTertiary = fontSmall;
	}
	
	/**
	 * Number-font mapping: codes 48 to 58 give slots 0 to 10, 32 gives -1 (space advance), and all
	 * else gives Integer.MIN_VALUE, which callers skip.
	 */
	private static int digitGlyphIndex(final int c)
	{
		if (c > 47 && c < 59)
		{
			return c - 48;
		}
		if (c == 32)
		{
			return -1;
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Codes 32 to 126 map to c - 33, so 32 gives -1 and 33 gives slot 0; the listed codes above
	 * 126 take slots 94 to 111; anything else yields Integer.MIN_VALUE.
	 */
	private static int glyphIndex(final int c)
	{
		int ret;
		if (c > 126)
		{
			switch (c)
			{
				case 261:
				{
					ret = 94;
					break;
				}
				case 260:
				{
					ret = 103;
					break;
				}
				case 263:
				{
					ret = 95;
					break;
				}
				case 262:
				{
					ret = 104;
					break;
				}
				case 281:
				{
					ret = 96;
					break;
				}
				case 280:
				{
					ret = 105;
					break;
				}
				case 322:
				{
					ret = 97;
					break;
				}
				case 321:
				{
					ret = 106;
					break;
				}
				case 324:
				{
					ret = 98;
					break;
				}
				case 323:
				{
					ret = 107;
					break;
				}
				case 243:
				{
					ret = 99;
					break;
				}
				case 211:
				{
					ret = 108;
					break;
				}
				case 347:
				{
					ret = 100;
					break;
				}
				case 346:
				{
					ret = 109;
					break;
				}
				case 378:
				{
					ret = 101;
					break;
				}
				case 377:
				{
					ret = 110;
					break;
				}
				case 380:
				{
					ret = 102;
					break;
				}
				case 379:
				{
					ret = 111;
					break;
				}
				default:
				{
					ret = Integer.MIN_VALUE;
					break;
				}
			}
		}
		else
		{
			final int i = c - 33;
			ret = ((i < -1 || i > 111) ? Integer.MIN_VALUE : i);
		}
		return ret;
	}
	
	/**
	 * Mapping for fontMain: 33 gives slot 0, 44 to 59 give 1 to 16, 65 to 90 give 17 to 42 (65
	 * gives 17), and the listed codes above 126 give 43 to 51; remaining codes fall back to c - 33
	 * with the same bounds as glyphIndex.
	 */
	private static int capsGlyphIndex(final int c)
	{
		int ret;
		if (c > 126)
		{
			switch (c)
			{
				case 260:
				{
					ret = 43;
					break;
				}
				case 262:
				{
					ret = 44;
					break;
				}
				case 280:
				{
					ret = 45;
					break;
				}
				case 321:
				{
					ret = 46;
					break;
				}
				case 323:
				{
					ret = 47;
					break;
				}
				case 211:
				{
					ret = 48;
					break;
				}
				case 346:
				{
					ret = 49;
					break;
				}
				case 377:
				{
					ret = 50;
					break;
				}
				case 379:
				{
					ret = 51;
					break;
				}
				default:
				{
					ret = Integer.MIN_VALUE;
					break;
				}
			}
		}
		else if (c == 33)
		{
			ret = 0;
		}
		else if (c > 43 && c < 48)
		{
			ret = c - 43;
		}
		else if (c > 47 && c < 60)
		{
			ret = c - 43;
		}
		else if (c > 64 && c < 91)
		{
			ret = c - 48;
		}
		else
		{
			final int i = c - 33;
			ret = ((i < -1 || i > 111) ? Integer.MIN_VALUE : i);
		}
		return ret;
	}
	
	/**
	 * Derives widths from black marker pixels in a pixel row as wide as the image. Example: width
	 * 10, markers at 3 and 7, none at 0, gives three glyphs with widths 3, 3, 2 and offsets 0, 4,
	 * 8, covering x 0 to 2, 4 to 6 and 8 to 9.
	 */
	private BitmapFont(final Image image, final int spaceW)
	{
		this.clipBounds = new int[4];
		int p = 0;
		this.spacing = 1;
		this.image = image;
		this.spaceWidth = spaceW;
		this.height = this.image.bitmap.getHeight();
		int charsNum = 0;
		// black pixels mark the borders between glyphs
		final int[] buffer = new int[this.image.bitmap.getWidth()];
		this.image.getPixels(buffer, buffer.length, buffer.length, 1);
		for (int i = 0; i < buffer.length; ++i)
		{
			if (buffer[i] == Color.BLACK)
			{
				++charsNum;
			}
		}
		boolean startsWithMarker = false;
		if (buffer[0] == Color.BLACK)
		{
			startsWithMarker = true;
		}
		// Without a marker at 0, the first glyph starts at x 0 and has no marker of its own, so
		// one slot is added.
		charsNum += (startsWithMarker ? 0 : 1);
		this.charWidths = new int[charsNum];
		int lastCharEnd = 0;
		// Skips a leading marker so it does not close a zero-width glyph.
		int cur = startsWithMarker ? this.spacing : 0;
		int n = 0;
		while (cur < buffer.length)
		{
			if (buffer[cur] == Color.BLACK)
			{
				this.charWidths[n++] = cur - lastCharEnd - this.spacing;
				lastCharEnd = cur;
			}
			++cur;
		}
		// The loop subtracted spacing from the first glyph as if a marker preceded it; without a
		// leading marker that pixel belongs to the glyph, so it is added back.
		this.charWidths[0] += this.spacing - (startsWithMarker ? this.spacing : 0);
		// The last glyph has no closing marker and runs to the strip's right edge.
		this.charWidths[this.charWidths.length - 1] = buffer.length - lastCharEnd - this.spacing;
		this.charOffsets = new int[this.charWidths.length];
		this.charOffsets[0] = (startsWithMarker ? this.spacing : 0);
		while (++p < this.charWidths.length)
		{
			this.charOffsets[p] += this.charOffsets[p - 1] + this.charWidths[p - 1] + this.spacing;
		}
	}
	
	/**
	 * Widths come from the caller and offsets are plain running sums, so 5, 9, 14 give 0, 5, 14.
	 * Space advance is fixed at 7.
	 */
	private BitmapFont(final Image image, final int[] charWidths)
	{
		this.clipBounds = new int[4];
		int p = 0;
		this.spacing = 0;
		this.image = image;
		this.charWidths = charWidths;
		this.spaceWidth = 7;
		this.height = this.image.bitmap.getHeight();
		this.charOffsets = new int[this.charWidths.length];
		this.charOffsets[0] = 0;
		while (++p < this.charWidths.length)
		{
			this.charOffsets[p] += this.charOffsets[p - 1] + this.charWidths[p - 1];
		}
	}
	
	/**
	 * -1 returns the space advance, a real slot returns its width, and unmapped codes count as 0,
	 * matching drawTextAligned, which skips them.
	 */
	public final int getCharWidth(final int character)
	{
		final int idx = glyphIndex(character);
		return (idx == -1) ? this.spaceWidth : ((idx >= 0 && idx <= 111) ? this.charWidths[idx] : 0);
	}
	
	/**
	 * Picks the same mapping that drawTextAligned uses for this instance; any other instance
	 * measures 0.
	 */
	public final int getTextWidth(final String string)
	{
		int width = 0;
		final int maxLen = string.length();
		if (this == BitmapFont.fontSmall)
		{
			for (int i = 0; i < maxLen; ++i)
			{
				width += this.getCharWidth(string.charAt(i));
			}
		}
		else if (this == BitmapFont.fontNumbers)
		{
			for (int i = 0; i < maxLen; ++i)
			{
				width += this.getDigitWidth(string.charAt(i));
			}
		}
		else if (this == BitmapFont.fontMain)
		{
			for (int i = 0; i < maxLen; ++i)
			{
				width += this.getCapsWidth(string.charAt(i));
			}
		}
		return width;
	}
	
	public final synchronized void drawText(final Graphics g, final String string, int x, final int y)
	{
		drawTextAligned(g, string, x, y, 0);
	}
	
	/**
	 * align 2 shifts left by half the measured width (45 gives -22), and 1 shifts by the full
	 * width; a null string draws nothing.
	 */
	public final synchronized void drawTextAligned(final Graphics g, final String string, int x, final int y, final int align)
	{
		if (string != null)
		{
			// Saves the caller's clip so it can be restored after each glyph is clipped.
			g.canvas.getClipBounds(g.clipRect);
			this.clipBounds[0] = g.clipRect.left;
			this.clipBounds[1] = g.getClipY();
			g.canvas.getClipBounds(g.clipRect);
			this.clipBounds[2] = g.clipRect.right - g.clipRect.left;
			this.clipBounds[3] = g.getClipHeight();
			int xOffset = 0;
			// 2: centred, 1: right-aligned, anything else: left-aligned
			if (align == 2)
			{
				xOffset = -(this.getTextWidth(string) >> 1);
			}
			else if (align == 1)
			{
				xOffset = -this.getTextWidth(string);
			}
			final int maxLen = string.length();
			if (this == BitmapFont.fontSmall)
			{
				for (int i = 0; i < maxLen; ++i)
				{
					final int idx = glyphIndex(string.charAt(i));
					if (idx >= -1)
					{
						if (idx == -1)
						{
							x += this.spaceWidth;
						}
						else
						{
							// Clipping to the glyph cell and shifting the whole strip left by the
							// glyph's offset shows only that glyph at the pen position.
							g.clipTo(x + xOffset, y, this.charWidths[idx], this.height);
							g.drawImage(this.image, x + xOffset - this.charOffsets[idx], y, 20);
							x += this.charWidths[idx];
							// Restore before the next glyph; otherwise later glyphs and the
							// caller's drawing stay clipped to this cell.
							g.setClip(this.clipBounds[0], this.clipBounds[1], this.clipBounds[2], this.clipBounds[3]);
						}
					}
				}
			}
			else if (this == BitmapFont.fontNumbers)
			{
				for (int i = 0; i < maxLen; ++i)
				{
					final int idx = digitGlyphIndex(string.charAt(i));
					// Unmapped codes (Integer.MIN_VALUE) draw nothing and do not advance.
					if (idx >= -1)
					{
						if (idx == -1)
						{
							x += this.spaceWidth;
						}
						else
						{
							g.clipTo(x + xOffset, y, this.charWidths[idx], this.height);
							g.drawImage(this.image, x + xOffset - this.charOffsets[idx], y, 20);
							x += this.charWidths[idx];
							g.setClip(this.clipBounds[0], this.clipBounds[1], this.clipBounds[2], this.clipBounds[3]);
						}
					}
				}
			}
			else if (this == BitmapFont.fontMain)
			{
				for (int i = 0; i < maxLen; ++i)
				{
					final int idx = capsGlyphIndex(string.charAt(i));
					if (idx >= -1)
					{
						if (idx == -1)
						{
							x += this.spaceWidth;
						}
						else
						{
							g.clipTo(x + xOffset, y, this.charWidths[idx], this.height);
							g.drawImage(this.image, x + xOffset - this.charOffsets[idx], y, 20);
							x += this.charWidths[idx];
							g.setClip(this.clipBounds[0], this.clipBounds[1], this.clipBounds[2], this.clipBounds[3]);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Width under the number-font mapping, following the same rules as getCharWidth.
	 */
	public final int getDigitWidth(final int character)
	{
		final int idx = digitGlyphIndex(character);
		return (idx == -1) ? this.spaceWidth : ((idx >= 0 && idx <= 111) ? this.charWidths[idx] : 0);
	}
	
	/**
	 * Width under the fontMain mapping, following the same rules as getCharWidth.
	 */
	public final int getCapsWidth(final int character)
	{
		final int idx = capsGlyphIndex(character);
		return (idx == -1) ? this.spaceWidth : ((idx >= 0 && idx <= 111) ? this.charWidths[idx] : 0);
	}
}
