package com.fs.dev.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecureImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** saving must not need a display */
	@BeforeClass
	public static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	/** -s saves a JPEG of -w by -h, whatever the extension */
	@Test
	public void savesCaptchaJpeg() throws Exception {
		File file = new File(tmp.getRoot(), "captcha.png");
		SecureImage.main(new String[] { "-s", file.getPath(), "-w", "120", "-h", "40", "-ef", "3", "-be", "3", "-len", "6" });
		assertTrue(ImageIO.getImageReaders(ImageIO.createImageInputStream(file)).next().getFormatName().equalsIgnoreCase("jpeg"));
		BufferedImage image = ImageIO.read(file);
		assertEquals(120, image.getWidth());
		assertEquals(40, image.getHeight());
	}

	/** render writes the drawn image at the set quality and keeps the title the caller checks against */
	@Test
	public void renderKeepsTitleAndQuality() throws Exception {
		SecureImage si = new SecureImage(100, 30, 6);
		String title = si.getImageTitle();
		assertEquals(6, title.length());
		ByteArrayOutputStream best = new ByteArrayOutputStream();
		si.render(best);
		assertEquals(title, si.getImageTitle());
		assertEquals(100, ImageIO.read(new ByteArrayInputStream(best.toByteArray())).getWidth());
		si.setQuality(0.1f);
		ByteArrayOutputStream low = new ByteArrayOutputStream();
		si.render(low);
		assertTrue(low.size() < best.size());
	}

	/** a grid ends whatever its line counts: -min above -max, or more lines than pixels */
	@Test(timeout = 20000)
	public void gridEndsWhateverTheCounts() throws Exception {
		File file = new File(tmp.getRoot(), "grid.jpg");
		SecureImage.main(new String[] { "-s", file.getPath(), "-be", "2", "-min", "15", "-max", "5" });
		assertEquals(150, ImageIO.read(file).getWidth());
		SecureImage.main(new String[] { "-s", file.getPath(), "-be", "3", "-w", "4", "-h", "4" });
		assertEquals(4, ImageIO.read(file).getWidth());
	}

	/** an image file that cannot be read gives the background fill at -w by -h */
	@Test
	public void unreadableImageFileFallsBackToFill() throws Exception {
		File file = new File(tmp.getRoot(), "fill.jpg");
		SecureImage.main(new String[] { "-s", file.getPath(), "-f", new File(tmp.getRoot(), "none.png").getPath(), "-w", "90", "-h", "30" });
		assertEquals(90, ImageIO.read(file).getWidth());
	}

	/** a word longer than one random number's hex digits keeps its length */
	@Test
	public void longWordKeepsItsLength() {
		assertEquals(24, new SecureImage(200, 40, 24).getImageTitle().length());
	}
}
