/*
 * Static helpers for pixel work and drawing: HSV recolouring, tinted disc masks, nearest-neighbour
 * scaling and alpha blending into 187-pixel-wide buffers, framed panels, scroll bars and anchored
 * icons, little-endian number reads and writes over byte-array streams, string checks and asset
 * image loading. Several image helpers read an Image into an int array, edit the pixels and build
 * a new Image with Image.fromPixels. readLong shares a static 8-byte buffer across calls.
 */
package pl.calmetix.zwierzaki;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class ImageUtils {
	/**
	 * Scratch space for readLong, shared by every call; its eight bytes cap numLen at 8.
	 */
	private static final byte BUFFER[] = new byte[8];

	public static Random random = new Random();
	
	static {
		final String[] monthNames = {"Stycze\ufffd", "Luty", "Marzec", "Kwiecie\ufffd", "Maj", "Czerwiec", "Lipiec",
				"Sierpie\ufffd", "Wrzesie\ufffd", "Pa\ufffddziernik", "Listopad", "Grudzie\ufffd"};
		final int[] palette = {0, 4210752, 16711680, 16738816, 16766976, 11992832, 5046016, 65313, 65424, 65535,
				38143, 9983, 4718847, 11665663, 16711900, 16711790, 16777215, 8421504, 8323072, 8336128, 8350208,
				5996288, 2522880, 32526, 32582, 32639, 19071, 4991, 2162815, 5701759, 8323182, 8323127, 10526880,
				3158064, 16744319, 16757375, 16771455, 14352255, 10878847, 8388494, 8388549, 8388607, 8374783,
				8360703, 10584063, 14057471, 16744429, 16744374, 12632256, 6316128, 8339263, 8345919, 8352831,
				7175999, 5406527, 4161351, 4161378, 4161407, 4154495, 4147583, 5259135, 7028607, 8339318, 8339291};
	}

	/**
	 * Hue is in degrees, saturation and value in percent, clamped to 0..100; alpha is not clamped.
	 * max is scaled by 100 and min, med1 and med2 by 10000, hence the two divisors. Example: hue
	 * 90, sat 100, val 100 gives i = 1, f = 50, med1 = 5000, so r = 127, g = 255, b = 0. Hue 360
	 * to 419 gives i = 6, handled like sector 0.
	 */
	private static int hsvToArgb(int hue, int sat, int val, int alpha) {
		if (sat > 100) {
			sat = 100;
		} else if (sat < 0) {
			sat = 0;
		}
		
		if (val > 100) {
			val = 100;
		} else if (val < 0) {
			val = 0;
		}
		
		if (val == 0) {
			return alpha << 24;
		}
		
		if (sat == 0) {
			int ret = val * 255 / 100;
			return (alpha << 24) | (ret << 16) | (ret << 8) | ret;
		} 
		
		int r;
		int g;
		int b;

        int max = val;                      
        
        int min = val * (100 - sat);           
        
        int i = hue / 60;
        
        int f = ((hue * 100) / 60) - (i * 100);     // fractional part of hue
        int med1 = val * (100 - ((sat * f) / 100));    // intermediate value 1   
        int med2 = val * (100 - ((sat * (100 - f)) / 100));	// intermediate value 2   

        switch (i) {
            case 0: 
                r = max * 255 / 100;
                g = med2 * 255 / 10000;
                b = min * 255 / 10000;
                break;
            case 1: 
                r = med1 * 255 / 10000;
                g = max * 255 / 100;
                b = min * 255 / 10000;
                break;
            case 2: 
                r = min * 255 / 10000;
                g = max * 255 / 100;
                b = med2 * 255 / 10000;
                break;
            case 3: 
                r = min * 255 / 10000;
                g = med1 * 255 / 10000;
                b = max * 255 / 100;
                break;
            case 4: 
                r = med2 * 255 / 10000;
                g = min * 255 / 10000;
                b = max * 255 / 100;
                break;
            case 5: 
                r = max * 255 / 100;
                g = min * 255 / 10000;
                b = med1 * 255 / 10000;
                break;
            case 6: 
                r = max * 255 / 100;
                g = med2 * 255 / 10000;
                b = min * 255 / 10000;
                break;
       		default: 
                r = max * 255 / 100;
                g = min * 255 / 10000;
                b = med1 * 255 / 10000;
                break;
        }
        
        return (alpha << 24) | (r << 16) | (g << 8) | b;
	}

	public static final long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Loops because a read may return fewer bytes, then combines them little-endian: 0x34, 0x12
	 * with numLen 2 give 0x1234. If the stream ends early only the bytes read are combined; an
	 * empty stream gives 0.
	 */
	public static final long readLong(final ByteArrayInputStream is, final int numLen) {
		int size = 0;
		while (true) {
			final int value = is.read(BUFFER, size, numLen - size);
			if (value > 0) {
				size += value;
			}
			if (size >= numLen || value == -1) {
				break;
			}
		}
		long ret = 0;
		for (int i = 0; i < size; i++) {
			ret = ret + (((long) (BUFFER[i] & 0xFF)) << (i << 3));
		}
		return ret;
	}

	/**
	 * Falls back to the platform default charset only if UTF-8 is reported unsupported; both paths
	 * trim the result.
	 */
	public static final String decodeUtf8(final byte[] bytes) {
		try {
			return new String(bytes, "UTF-8").trim();
		} catch (UnsupportedEncodingException ex) {
		}
		return new String(bytes).trim();
	}
	
	/**
	 * Draws a disc in 0xff00ffff on black, reads the pixels back and turns those whose signed
	 * value lies between 0xFF00F0F0 and 0xFF00FFFF into color; every other pixel becomes 0, fully
	 * transparent.
	 */
	public static Image createTintedMask(int size, int color) {
		int[] pixels = new int[size * size];
		Image img = Image.create(size, size);
		Graphics g = img.getGraphics();
		
		g.setColor(0);
		g.fillRect(0, 0, size, size);

		g.setColor(0xff00ffff);
		g.fillArc(0, 0, size, size, 0, 360);
		
		img.getPixels(pixels, size, size, size);
		
		for (int i = 0; i < pixels.length; ++i) {
			 if ((pixels[i] >= -16715536) && (pixels[i] <= -16711681)) {
				 pixels[i] = color;
			 } else {
				 pixels[i] = 0;
			 }
		 }
		
		return Image.fromPixels(pixels, size, size);
	}
	
	/**
	 * The strip holds at least four tiles and one more whole tile than the text width needs: tiles
	 * 32 wide and text 150 wide give (150 / 32 + 1) * 32 = 160, over 128, so five tiles. The text
	 * goes at x = stripWidth / 2, vertically centred on the tile height.
	 */
	public static final Image renderTextStrip(String text, Image srcImg, BitmapFont font) {
		int textWidth = font.getTextWidth(text);
		int imageHeight = srcImg.bitmap.getHeight();
		int imageWidth = srcImg.bitmap.getWidth();
		int stripWidth = Math.max(imageWidth * 4, (((textWidth / imageWidth) + 0 + 1) * imageWidth));
		int tileCount = stripWidth / imageWidth;
		
		Image cacheImage = Image.create(stripWidth, imageHeight);
		Graphics g = cacheImage.getGraphics();
		
		g.setColor(0);
		g.fillRect(0, 0, stripWidth, imageHeight);

		g.translate(0, 0);
		
		for (int i = 0; i < tileCount; ++i) {
			g.drawImage(srcImg, (i * imageWidth), 0, 0);
		}

		g.translate(0, 0);
		
		font.drawTextAligned(g, text, stripWidth >> 1, ((imageHeight - font.height) >> 1), 2);
		
		return cacheImage;
	}

	/**
	 * satMult 0 with valMult 100 greys every pixel at its own value; satMult 0 with valMult 0
	 * rewrites only saturated pixels with hue above 350 or below 10 degrees, as grey at value 100
	 * - s; any other pair sets each hue to hueShift itself and scales saturation and value by
	 * satMult and valMult percent. Alpha is kept.
	 */
	public static Image adjustHsv(final Image source, int hueShift, int satMult, int valMult) {
		final boolean greyReds = ((satMult == 0) && (valMult == 0));
		
		final boolean greyscale = ((satMult == 0) && (valMult == 100));
		
    	final int width = source.bitmap.getWidth();
    	final int height = source.bitmap.getHeight();
    	
    	int[] sourceRGB = new int[width * height];

    	source.getPixels(sourceRGB, width, width, height);
    	
    	for (int i = 0; i < sourceRGB.length; ++i) {
    		final int rgbVal = sourceRGB[i];  		
    		
    		int b = 0xff & rgbVal;
    		int g = 0xff & (rgbVal >>> 8);
    		int r = 0xff & (rgbVal >>> 16);
    		
    		int alpha = rgbVal >>> 24;
    		
    		final int max = r > g ? (r > b ? r : b) : (g > b ? g : b);   
    		
    		final int min = r < g ? (r < b ? r : b) : (g < b ? g : b);
    		
    		final int delta = max - min;
    		
    		// s keeps an extra factor of 255 until later; h is in hundredths of a 60-degree
    		// sector, then hundredths of a degree after the multiply by 60.
    		int s = max != 0 ? delta * 255 * 100 / max : 0;   
    		
    		int h;
    		
    		if (s != 0) {   
    			if (max == r) {
    				h = 100 * (g - b) / delta;
    			} else if (max == g) {   
    				h = 200 + 100 * (b - r) / delta;   
    			} else if (max == b) {   
    				h = 400 + 100 * (r - g) / delta;   
    			} else {
    				h = 0;
    			}
    		} else {   
    			// -1 wraps to 359 degrees below; such pixels have saturation 0 anyway.
    			h = -1;   
    		}   
    		  
    		h *= 60;
    		
    		if (h < 0) {   
    			h += 100 * 360;   
    		} else {
    			if (h > 100 * 360) {
    				h -= 100 * 360;   
    			}
    		}
    		
    		h /= 100;
    		
    		s /= 255;
    		
    		// Example: pure red gives s = 100, h = 0, v = 100, so in the greyReds mode it becomes
    		// black; pure green gives h = 120.
    		int v = max * 100 / 255;

    		if (greyscale) {
    			sourceRGB[i] = hsvToArgb(hueShift, 0, v, alpha);
    		} else if (greyReds) {
    			if ((s > 0) && ((h > 350) || (h < 10))) {
    				sourceRGB[i] = hsvToArgb(h, 0, 100 - s, alpha);
    			}
    		} else {
    			sourceRGB[i] = hsvToArgb(hueShift, (s * satMult) / 100, (v * valMult) / 100, alpha);
    		}
    	}
    	
    	return Image.fromPixels(sourceRGB, width, height);
    }
	
	/**
	 * Nearest-neighbour resize: each target pixel copies source pixel (x * oldSizeX / newSizeX, y
	 * * oldSizeY / newSizeY), so shrinking 4 wide to 2 takes columns 0 and 2.
	 */
	public static final Image scaleImage(final Image image, final int oldSizeX, final int oldSizeY, final int newSizeX,
			final int newSizeY) {
		final int oldRGB[] = new int[oldSizeX * oldSizeY];

		image.getPixels(oldRGB, oldSizeX, oldSizeX, oldSizeY);

		final int newRGB[] = new int[newSizeX * newSizeY];

		for (int y = 0; y < newSizeY; y++) {
			final int y1 = y * oldSizeY / newSizeY;

			for (int x = 0; x < newSizeX; x++) {
				newRGB[newSizeX * y + x] = oldRGB[oldSizeX * y1 + x * oldSizeX / newSizeX];
			}
		}

		return Image.fromPixels(newRGB, newSizeX, newSizeY);
	}

	/**
	 * Inverse of readLong, least significant byte first: 0x1234 with numLen 2 writes 0x34, then
	 * 0x12; higher bytes are dropped.
	 */
	public static final void writeLong(final ByteArrayOutputStream os, long value, final int numLen) {
		for (int i = 0; i < numLen; i++) {
			os.write((byte) (0x00000000000000FFL & value));
			value >>= 8;
		}
	}

	/**
	 * Corners are 19 pixels square from cornerImage's top-left; between them each side gets an
	 * 8-pixel band of 0x702D00 with a 4-pixel band of 0xB06E34 inset 2. The translation is undone
	 * at the end, leaving the caller's origin unchanged.
	 */
	public static void drawFrame(final Graphics g, final int x, final int y, final int width, final int height,
			final Image cornerImage) {
		g.translate(x, y);
		final int r = 19;
		// corner pieces drawn from one region with different transforms
		g.drawRegion(cornerImage, 0, 0, r, r, 0, 0, (height - r), 0);
		g.drawRegion(cornerImage, 0, 0, r, r, 5, 0, 0, 0);
		g.drawRegion(cornerImage, 0, 0, r, r, 3, (width - r), 0, 0);
		g.drawRegion(cornerImage, 0, 0, r, r, 6, (width - r), (height - r), 0);
		g.setColor(0x702D00);
		g.fillRect(0, r, 8, (height - 2 * r));
		g.fillRect((width - 8), r, 8, (height - 2 * r));
		g.fillRect(r, 0, (width - 2 * r), 8);
		g.fillRect(r, (height - 8), (width - 2 * r), 8);
		g.setColor(0xB06E34);
		g.fillRect(2, r, 4, (height - 2 * r));
		g.fillRect(((width - 8) + 2), r, 4, (height - 2 * r));
		g.fillRect(r, 2, (width - 2 * r), 4);
		g.fillRect(r, ((height - 8) + 2), (width - 2 * r), 4);
		g.translate(-x, -y);
	}

	/**
	 * The anchor is passed on to drawImage, with the point at the matching corner or edge middle
	 * of GameLoop's screen size; other anchors draw nothing.
	 */
	public static final void drawIcon(final Graphics g, final Image icon, final int anchor) {
		switch (anchor) {
		case 20: { // top, left
			g.drawImage(icon, 0 + 0, 0, 20);
			break;
		}
		case 36: { // bottom, left
			g.drawImage(icon, 0 + 0, GameLoop.screenHeight, 36);
			break;
		}
		case 24: { // top, right
			g.drawImage(icon, 0 + GameLoop.screenWidth, 0, 24);
			break;
		}
		case 40: { // bottom, right
			g.drawImage(icon, 0 + GameLoop.screenWidth, GameLoop.screenHeight, 40);
			break;
		}
		case 17: { // top, horizontal center
			g.drawImage(icon, 0 + GameLoop.screenWidth / 2, 0, 17);
			break;
		}
		case 33: { // bottom, horizontal center
			g.drawImage(icon, 0 + GameLoop.screenWidth / 2, GameLoop.screenHeight, 33);
			break;
		}
		default: {
			return;
		}
		}
	}

	/**
	 * The thumb is height * height / max long at |value| * height / max; value == height - max
	 * snaps it to the bottom despite rounding. Example: height 100, max 400, value -150 give size
	 * 25, pos 37. max 0 gives a full-height thumb; wide shifts the bar 1 pixel right and makes it
	 * 6 wide instead of 4.
	 */
	public static final void drawScrollBar(final Graphics g, final boolean wide,final int x, final int y, final int height, final int max,
			int value) {
		int size;
		int pos;
		if (max == 0) {
			pos = 0;
			size = height;
		} else {
			size = (height * height) / max;
			pos = (Math.abs(value) * height) / max;
		}
		if (size > height) {
			size = height;
		}
		if (value == (-max + height)) {
			pos = height - size;
		}
		g.setColor(0x666666);
		g.fillRect(x + (wide ? 1 : 0), y, 4 + (wide ? 2 : 0), height);
		g.setColor(0x999999);
		g.fillRect(x + (wide ? 1 : 0), y + pos, 4 + (wide ? 2 : 0), size);
	}

	/**
	 * Fills the interior, inset 8 pixels per side, with translucent grey, then draws the frame;
	 * the image must be at least 16 pixels in each dimension.
	 */
	public static void drawBackground(final Image image, final Image cornerImage) {
		final int[] pix;
		final int w = image.bitmap.getWidth();
		final int h = image.bitmap.getHeight();
		final Graphics g = image.getGraphics();
		pix = new int[(w - 16) * (h - 16)];
		int index = 0;
		final int light = 0x99555555;
		for (int i = 0; i < pix.length; ++i) {
			pix[index++] = light;
		}
		g.drawRGB(pix, w - 16, 8, 8, w - 16, h - 16);
		drawFrame(g, 0, 0, w, h, cornerImage);
	}

	/**
	 * dst rows are 187 apart and src rows 117; 6580 = 35 * 187 + 35, so the block's top-left lands
	 * at column 35, row 35, and dst needs at least 28389 entries.
	 */
	public static void copyBlock(int[] dst, int[] src) {
		int offsetDst;
		int offsetSrc;
		int i;
		int j;

		for (i = 0; i < 117; ++i) {
			offsetSrc = i * 117;
			offsetDst = (i * 187) + 6580;
			
			for (j = 0; j < 117; ++j) {
				dst[offsetDst + j] = src[offsetSrc + j];
			}
		}
	}

	/**
	 * Source-over composite of a blockWidth-wide, blockHeight-tall src block into dst, whose rows
	 * are 187 pixels apart, starting at offsetDst. src rows are blockWidth apart.
	 */
	public static void blendPixels(int[] dst, int[] src, int offsetDst, int blockWidth, int blockHeight) {
		for (int i = 0; i < blockHeight; i++) {
			final int offsetSrc = i * blockWidth;
			final int offset0 = offsetDst + (i * 187);
			
			for (int j = 0; j < blockWidth; j++) {
				final int index = offset0 + j;
				
				final int srcVal = src[offsetSrc + j];
				
				final int dstVal = dst[index];
				
				int alphaDst = dstVal >>> 24;
				
				int alphaSrc = srcVal >>> 24;
				
				int finalAlpha;
				
				int finalSrc;
				
				int finalDst;
				
				int rDst;
				int gDst;
				int bDst;
				int rSrc;
				int gSrc;
				int bSrc;
				int rFinal;
				int gFinal;
				int bFinal;
				
				// This case also keeps finalAlpha from being zero in the divisions below.
				if ((alphaDst == 0) && (alphaSrc == 0)) {
					dst[index] = 0;
				} else {
					rDst = (dstVal >> 16) & 0x000000FF;
					gDst = (dstVal >> 8) & 0x000000FF;
					bDst = dstVal & 0x000000FF;
					rSrc = (srcVal >> 16) & 0x000000FF;
					gSrc = (srcVal >> 8) & 0x000000FF;
					bSrc = srcVal & 0x000000FF;
					
					// weights in 10-bit fixed point
					finalSrc = alphaSrc << 10;
					// Example: source alpha 128 over opaque destination gives finalSrc 131072,
					// finalDst 130048, alpha 255, and red 255 over red 0 comes out 128.
					finalDst = (alphaDst << 10) * (255 - alphaSrc) / 255;
					
					finalAlpha = (finalSrc + finalDst) >> 10;
					
					rFinal = (rDst * finalDst + rSrc * finalSrc) / finalAlpha;
					gFinal = (gDst * finalDst + gSrc * finalSrc) / finalAlpha;
					bFinal = (bDst * finalDst + bSrc * finalSrc) / finalAlpha;

					rFinal >>= 10;
					gFinal >>= 10;
					bFinal >>= 10;
					
					dst[index] = (finalAlpha << 24) + (rFinal << 16) + (gFinal << 8) + bFinal;
				}
			}
		}
	}

	/**
	 * Accepts exactly 12 characters of '+' then digits, or exactly 9 digits; null or any other
	 * length gives false.
	 */
	public static final boolean isPhoneNumber(final String number) {
		if (number != null) {
			int length = number.length();
			if ((length == 12) && (number.charAt(0) == '+')) {
				return isDigits(number, 1);
			} else if (length == 9) {
				return isDigits(number, 0);
			}
		}
		return false;
	}

	/**
	 * Only ASCII 0 to 9 count; an empty range passes.
	 */
	private static boolean isDigits(final String str, int startFrom) {
		while (startFrom < str.length()) {
			final char c = str.charAt(startFrom);
			if (c < '0' || c > '9') {
				return false;
			}
			++startFrom;
		}
		return true;
	}

	/**
	 * Changes bytes in place with the mask repeated cyclically and returns the same array; a
	 * second call with the same mask restores it.
	 */
	public static byte[] xorBytes(final byte[] mask, final byte[] bytes) {
		for (int i = 0; i < bytes.length; ++i) {
			bytes[i] ^= mask[i % mask.length];
		}
		return bytes;
	}

	/**
	 * Returns 21 heights from 0 to n, deltaHeight with its odd remainder dropped: the first ten
	 * follow c * i * i in 10-bit fixed point, the middle is n / 2 and the last ten mirror them as
	 * n - results[20 - i].
	 */
	public static final int[] buildCurve(final int deltaHeight) {
		final int resolution = 11;
		final int n = deltaHeight - deltaHeight % 2;
		final int results[] = new int[2 * (resolution - 1) + 1];
		final int c = ((((n * 2) << 10) / MathUtil.square(2 * (resolution - 1))));
		for (int i = 0; i < (resolution - 1); i++) {
			results[i] = c * i * i >> 10;
		}
		results[(resolution - 1)] = n / 2;
		for (int i = (resolution - 1) + 1; i <= 2 * (resolution - 1); i++) {
			results[i] = n - results[2 * (resolution - 1) - i];
		}
		return results;
	}

	/**
	 * Random.nextInt throws IllegalArgumentException unless x is positive.
	 */
	public static int randomInt(int x)
    {
    	return random.nextInt(x);
    }

	/**
	 * The slash added and then stripped leaves name plus .png as the asset path. A missing file,
	 * read error or undecodable data is printed and yields null, so callers must handle null.
	 */
	public static final Image loadImage(final String name) {
		Image img = null;
		try {
			String path = "/" + name + ".png";   
			if (path.startsWith("/")) 
				path = path.substring(1); 
			InputStream in = GameApp.assets.open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap ==  null) {
				throw new IOException();
			}
			img = new Image(bitmap);
		} catch (final Exception ex) {
			System.out.println("Image " + name + " not found. " + ex.getMessage());
		}
		return img;
	}

	/**
	 * Interior rows alternate in pairs between 0xAA444466 and the more transparent 0x99444466, and
	 * an odd last row takes 0xAA. Example: height 23 leaves 7 rows, evenRows 6, so rows 2 and 3
	 * get 0x99 and the rest 0xAA.
	 */
	public static void drawTiledBackground(Image image, Image cornerImage) {
		int[] pix;
		int i;
		int j;
		int w = image.bitmap.getWidth();
		int h = image.bitmap.getHeight();
		Graphics g = image.getGraphics();
		pix = new int[(w - 16) * (h - 16)];
		int evenRows = h - 16 - ((h - 16) % 2);

		for (i = 0; i < evenRows; i += 4) {
			for (j = 0; j < (w - 16); ++j) {
				pix[((i * (w - 16)) + j)] = 0xAA444466;
			}
			for (j = 0; j < (w - 16); ++j) {
				pix[(((i + 1) * (w - 16)) + j)] = 0xAA444466;
			}
		}

		for (i = 2; i < evenRows; i += 4) {
			for (j = 0; j < (w - 16); ++j) {
				pix[((i * (w - 16)) + j)] = 0x99444466;
			}
			for (j = 0; j < (w - 16); ++j) {
				pix[(((i + 1) * (w - 16)) + j)] = 0x99444466;
			}
		}

		for (i = evenRows; i < (h - 16); ++i) {
			for (j = 0; j < (w - 16); ++j) {
				pix[((i * (w - 16)) + j)] = 0xAA444466;
			}
		}

		g.drawRGB(pix, w - 16, 8, 8, (w - 16), h - 16);
		drawFrame(g, 0, 0, w, h, cornerImage);
	}
}
