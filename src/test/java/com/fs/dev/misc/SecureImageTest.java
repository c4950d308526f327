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
}
