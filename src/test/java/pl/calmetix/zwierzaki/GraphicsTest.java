/*
 * Draws into Images under Robolectric's native graphics and reads the bitmap pixels back. This
 * checks anchors, translation, Sprite-style region transforms, clipping, alpha blending in drawRGB
 * and the bitmap fonts. A fresh Image starts with every pixel at 0, so 0 means nothing was drawn
 * there. Another test scans the main source files for literal loadImage names, adds the names the
 * code builds at run time, and requires each of them to load. The last test checks that the rope's
 * tail mask is a tinted disc.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * Opaque ARGB values, as read back by getPixel.
	 */
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

	private static int pixel(Image image, int x, int y) {
		return image.bitmap.getPixel(x, y);
	}

	@Test
	public void anchorsPlaceAnImageByItsCorners() {
		Image dot = Image.create(4, 2);
		Graphics d = dot.getGraphics();
		// An RGB colour with no alpha byte; the assertions below read it back as fully opaque red.
		d.setColor(0xff0000);
		d.fillRect(0, 0, 4, 2);
		Image target = Image.create(20, 20);
		Graphics g = target.getGraphics();
		g.translate(2, 3);
		g.drawImage(dot, 10, 10, 40); // BOTTOM|RIGHT: covers x 6..9, y 8..9 before the translation
		// After translate(2, 3) the dot covers x 8..11 and y 11..12. The three zero pixels sit
		// just left of, right of and below that area.
		assertEquals(RED, pixel(target, 8, 11));
		assertEquals(RED, pixel(target, 11, 12));
		assertEquals(0, pixel(target, 7, 11));
		assertEquals(0, pixel(target, 12, 12));
		assertEquals(0, pixel(target, 11, 13));
		// Anchor 3 centres the 4x2 dot on (10, 10), giving x 8..11 and y 9..10. Translated, that
		// is x 10..13 and y 12..13.
		g.drawImage(dot, 10, 10, 3); // centred
		assertEquals(RED, pixel(target, 10, 12));
		assertEquals(RED, pixel(target, 13, 13));
	}

	@Test
	public void drawRegionTurnsTheRegionBySpriteTransform() {
		// a 2x1 region: red on the left, blue on the right
		Image strip = Image.fromPixels(new int[] { RED, BLUE }, 2, 1);
		Image target = Image.create(4, 4);
		Graphics g = target.getGraphics();
		// Anchor 20 places the region's top left at (0, 0), and transform 2 swaps its two pixels.
		g.drawRegion(strip, 0, 0, 2, 1, 2, 0, 0, 20); // mirror
		assertEquals(BLUE, pixel(target, 0, 0));
		assertEquals(RED, pixel(target, 1, 0));
		g.drawRegion(strip, 0, 0, 2, 1, 5, 3, 0, 20); // rot90: one column, red at the top
		assertEquals(RED, pixel(target, 3, 0));
		assertEquals(BLUE, pixel(target, 3, 1));
		// Turned, the region becomes a 1x2 column. Anchor 36 puts its bottom left at (2, 3), so it
		// covers y 1..2 with blue on top.
		g.drawRegion(strip, 0, 0, 2, 1, 6, 2, 3, 36); // rot270 anchored at its bottom left
		assertEquals(BLUE, pixel(target, 2, 1));
		assertEquals(RED, pixel(target, 2, 2));
	}

	@Test
	public void setClipWidensWhatClipToNarrowed() {
		Image target = Image.create(10, 10);
		Graphics g = target.getGraphics();
		g.translate(1, 1);
		// setClip is given in translated coordinates, so the clip covers absolute 1..8. clipTo
		// then narrows it to translated 2..3, which is absolute 3..4.
		g.setClip(0, 0, 8, 8);
		g.clipTo(2, 2, 2, 2);
		// getClipY returns the translated value 2, not the absolute 3.
		assertEquals(1 + 2, g.getClipY() + 1);
		g.setColor(0xff);
		g.fillRect(0, 0, 10, 10);
		assertEquals(0, pixel(target, 1, 1));
		assertEquals(BLUE, pixel(target, 3, 3));
		// A second setClip replaces the narrowed clip instead of intersecting with it, so (1, 1)
		// is painted. (9, 9) stays outside absolute 1..8.
		g.setClip(0, 0, 8, 8);
		g.fillRect(0, 0, 10, 10);
		assertEquals(BLUE, pixel(target, 1, 1));
		assertEquals(0, pixel(target, 9, 9));
	}

	@Test
	public void drawRGBBlendsTranslucentPixels() {
		Image target = Image.create(2, 1);
		Graphics g = target.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 2, 1);
		// Half-alpha black over white should give a mid grey, and the window 0x70..0x90 allows for
		// rounding. The fully transparent second pixel must leave the white as it is.
		g.drawRGB(new int[] { 0x80000000, 0 }, 2, 0, 0, 2, 1);
		int grey = pixel(target, 0, 0) & 0xff;
		assertEquals(true, grey > 0x70 && grey < 0x90);
		assertEquals(0xffffffff, pixel(target, 1, 0));
	}

	/** Counts the drawn pixels, none of them left of x. */
	private static int inked(Image image, int x) {
		int count = 0;
		for (int y = 0; y < image.bitmap.getHeight(); y++) {
			for (int i = 0; i < image.bitmap.getWidth(); i++) {
				if (image.bitmap.getPixel(i, y) != 0) {
					// Fails on any ink left of x, so the check covers placement as well as
					// presence.
					assertTrue(i >= x);
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void textDrawnThroughTheFontsChangesThePixelsWhereItIsDrawn() {
		// Gives the game the test application's assets before any font or image is loaded.
		GameApp.assets = RuntimeEnvironment.getApplication().getAssets();
		Image[] images = { Image.create(200, 30), Image.create(200, 30), Image.create(200, 30) };
		// The text includes Polish letters outside ASCII.
		BitmapFont.fontSmall.drawText(images[0].getGraphics(), "\u017b\u00f3\u0142w", 10, 0);
		BitmapFont.fontDefault.drawText(images[1].getGraphics(), "START", 10, 0);
		BitmapFont.fontNumbers.drawTextAligned(images[2].getGraphics(), "12:30", 190, 0, 1);
		assertTrue(inked(images[0], 10) > 50);
		assertTrue(inked(images[1], 10) > 50);
		// Pixels are accepted only from 190 minus the text's width onward, which is where text
		// ending at x 190 would start.
		assertTrue(inked(images[2], 190 - BitmapFont.fontNumbers.getTextWidth("12:30")) > 50);
	}

	@Test
	public void everyImageTheCodeLoadsIsThere() throws Exception {
		GameApp.assets = RuntimeEnvironment.getApplication().getAssets();
		List<String> names = new ArrayList<String>();
		// Only loadImage calls with a literal word argument match. Names put together at run time
		// are added by hand below.
		Pattern literal = Pattern.compile("loadImage\\(\"(\\w+)\"\\)");
		// The path is relative to the working directory, so the test has to run from the module
		// root. Otherwise listFiles returns null and the loop throws a NullPointerException.
		for (File source : new File("src/main/java/pl/calmetix/zwierzaki").listFiles()) {
			Matcher m = literal.matcher(new String(Files.readAllBytes(source.toPath()), "UTF-8"));
			while (m.find()) {
				names.add(m.group(1));
			}
		}
		// Guards the scan itself, so that finding no files or no matches cannot pass silently.
		assertTrue(names.size() > 50);
		String[] animals = { "char_squirrel", "char_skunk", "char_turtle", "char_hedgehog", "char_rabbit" };
		// For i = 0 this adds island1, tree_1a, tree_1b, bg_1a to bg_1d and char_squirrel1 to
		// char_squirrel3.
		for (int i = 0; i < 5; i++) {
			names.add("island" + (i + 1));
			names.add("tree_" + (i + 1) + "a");
			names.add("tree_" + (i + 1) + "b");
			for (String part : new String[] { "a", "b", "c", "d" }) {
				names.add("bg_" + (i + 1) + part);
			}
			for (int n = 1; n <= 3; n++) {
				names.add(animals[i] + n);
			}
		}
		names.add("char_squirrel_cone");
		names.add("char_hedgehog4");
		// Three damage stages for each of the two target sizes, each with an _eyes variant, give
		// twelve names.
		for (int i = 0; i < 3; i++) {
			for (String target : new String[] { "BIG", "SMALL" }) {
				names.add("target" + target + "_dmg" + i);
				names.add("target" + target + "_dmg" + i + "_eyes");
			}
		}
		for (String name : names) {
			// The name serves as the failure message, so a failure shows which image is missing.
			assertNotNull(name, ImageUtils.loadImage(name));
		}
	}

	@Test
	public void theRopesTintedMaskIsADisc() {
		// Cleared before the constructor, so the mask checked is the one built by this Rope.
		Rope.sharedImages = null;
		Image mask = new Rope(null).tailImage;
		// The centre and a point five pixels left of it carry the tint, while two opposite corners
		// stay empty, as a disc would leave them.
		assertEquals(0xff7a4a2a, pixel(mask, 7, 7));
		assertEquals(0xff7a4a2a, pixel(mask, 2, 7));
		assertEquals(0, pixel(mask, 0, 0));
		assertEquals(0, pixel(mask, 13, 13));
	}
}
