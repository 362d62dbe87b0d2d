package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

	private static int pixel(Image image, int x, int y) {
		return image.bitmap.getPixel(x, y);
	}

	@Test
	public void anchorsPlaceAnImageByItsCorners() {
		Image dot = Image.create(4, 2);
		Graphics d = dot.getGraphics();
		d.setColor(0xff0000);
		d.fillRect(0, 0, 4, 2);
		Image target = Image.create(20, 20);
		Graphics g = target.getGraphics();
		g.translate(2, 3);
		g.drawImage(dot, 10, 10, 40); // BOTTOM|RIGHT: covers x 6..9, y 8..9 before the translation
		assertEquals(RED, pixel(target, 8, 11));
		assertEquals(RED, pixel(target, 11, 12));
		assertEquals(0, pixel(target, 7, 11));
		assertEquals(0, pixel(target, 12, 12));
		assertEquals(0, pixel(target, 11, 13));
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
		g.drawRegion(strip, 0, 0, 2, 1, 2, 0, 0, 20); // mirror
		assertEquals(BLUE, pixel(target, 0, 0));
		assertEquals(RED, pixel(target, 1, 0));
		g.drawRegion(strip, 0, 0, 2, 1, 5, 3, 0, 20); // rot90: one column, red at the top
		assertEquals(RED, pixel(target, 3, 0));
		assertEquals(BLUE, pixel(target, 3, 1));
		g.drawRegion(strip, 0, 0, 2, 1, 6, 2, 3, 36); // rot270 anchored at its bottom left
		assertEquals(BLUE, pixel(target, 2, 1));
		assertEquals(RED, pixel(target, 2, 2));
	}

	@Test
	public void setClipWidensWhatClipToNarrowed() {
		Image target = Image.create(10, 10);
		Graphics g = target.getGraphics();
		g.translate(1, 1);
		g.setClip(0, 0, 8, 8);
		g.clipTo(2, 2, 2, 2);
		assertEquals(1 + 2, g.getClipY() + 1);
		g.setColor(0xff);
		g.fillRect(0, 0, 10, 10);
		assertEquals(0, pixel(target, 1, 1));
		assertEquals(BLUE, pixel(target, 3, 3));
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
		g.drawRGB(new int[] { 0x80000000, 0 }, 2, 0, 0, 2, 1);
		int grey = pixel(target, 0, 0) & 0xff;
		assertEquals(true, grey > 0x70 && grey < 0x90);
		assertEquals(0xffffffff, pixel(target, 1, 0));
	}
}
