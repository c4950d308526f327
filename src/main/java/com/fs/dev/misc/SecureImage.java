/*
 * Generates a random code string and draws it as a distorted image on an AWT canvas, which is
 * either shown in a window or encoded to JPEG. refresh builds the code from the low hex digits of
 * the clock followed by SecureRandom hex digits, and stores it as the title. drawImage paints a
 * base layer, which is a loaded picture or a flat color, then an optional grid or ovals, then the
 * title. Bit flags in the effect value set each character's color, offset, style or font. The last
 * drawn buffer is kept in rendImage, which render and saveAs encode, so a draw must happen before
 * saveAs or nothing is written. main turns command-line flags into one instance and then shows it,
 * saves it, or both.
 */
package com.fs.dev.misc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Class SecureImage is a JAVA program used to draw a secure image.
 *
 * Usage:
 * 	usage: SecureImage
 *	        -s      save-image-file
 *	        -f      image-file
 *	        -w      width
 *	        -h      height
 *	        -fz     font size
 *	        -fs     font style (PLAIN=0,BOLD=1,ITALIC=2)
 *	        -ef     effect (NORMAL=0, RANDOM_COLOR=1, RANDOM_LINE=2, RANDOM_FONT=4, RANDOM_STYLE=8)
 * 		-be	back ground effect (NORMAL=0, BE_SQUARE=2, BE_OVAL=4)
 *		-len	word length (at least 4 characters)
 *		-max	maximum number of effects
 *		-min	minimum number of effects
 *		-demo	demo
 */
public class SecureImage extends java.awt.Canvas {
	// effects
	public static final int NORMAL = 0;
	/**
	 * Effect flags are distinct bits that drawImage tests as sums in switch cases, so a value such
	 * as 1 + 2 = 3 selects both a random color and a random vertical offset for each character.
	 */
	public static final int RANDOM_COLOR = 1;
	public static final int RANDOM_LINE = 2;
	public static final int RANDOM_FONT = 4;
	public static final int RANDOM_STYLE = 8;

	// back ground effect
	public static final int BE_SQUARE = 2;
	/**
	 * Background effects reuse RANDOM_COLOR as a modifier: 3 and 5 draw the grid or ovals with a
	 * new color for each line or oval, while 2 and 4 use a single color.
	 */
	public static final int BE_OVAL = 4;

	/**
	 * SecureRandom supplies the hex digits of the code in refresh, while the plain Random below
	 * drives only the drawing effects: colors, offsets, styles and font picks.
	 */
	private static final Random random = new SecureRandom();
	private static final Random rnd = new Random();

	private Color backgroundColor = java.awt.SystemColor.info;
	private Color textColor = java.awt.Color.black;
	/**
	 * Used as the starting text color whenever getEffectColor does not pick a random one.
	 */
	private Color titleColor = java.awt.Color.black;

	/**
	 * Holds the buffer from the most recent drawImage(int, int, String); each redraw replaces it,
	 * and render and saveAs encode whatever it holds.
	 */
	private java.awt.image.BufferedImage rendImage;

	/**
	 * Size used by the no-argument drawImage and returned by the overridden getWidth and
	 * getHeight; the setters also resize the canvas.
	 */
	private int fWidth = 150;
	private int fHeight = 150;

	/**
	 * JPEG compression quality handed to the writer in render.
	 */
	private float quality = 1.0f;

	private String fTitle = null;
	private String imageFile = null;
	/**
	 * Loaded from imageFile on the first draw and then reused; while it is set, its own dimensions
	 * replace the width and height asked for.
	 */
	private java.awt.Image image = null;
	private String fileName = null;
	private String fontFamily = null;

	/**
	 * -1 means unset: drawImage then keeps the default font of the Graphics, or uses size 12 when
	 * a family is set.
	 */
	private int fontSize = -1;
	private int fontStyle = java.awt.Font.PLAIN;

	private int effect = NORMAL;
	/**
	 * Number of characters in the code; setLength ignores values below 4.
	 */
	private int length = 8;

	private String[] fontlist = { "Dialog", "Arial", "Courier", "Courier New", "Serif", "SansSerif", "Tahoma",
			"Times New Roman" };

	private int backgroundEffect = NORMAL;
	/**
	 * Bounds on the grid line count in drawBackground; max also sets the number of ovals.
	 */
	private int min = 5;
	private int max = 15;

	/**
	 * SecureImage constructor.
	 */
	public SecureImage() {
		super();
		// init sets the canvas name, size and background, and generates the first code, so a new
		// instance is ready to draw.
		init();
	}

	/**
	 * SecureImage constructor. Create a secure image with specified width and height.
	 */
	public SecureImage(int width, int height) {
		super();

		// The size setters run before init; init sets 150 by 150 and then resets the size from
		// getWidth and getHeight, so these values survive.
		setWidth(width);
		setHeight(height);

		init();
	}

	/**
	 * SecureImage constructor. Create a secure image with specified width, height and word length.
	 */
	public SecureImage(int width, int height, int length) {
		super();
		setWidth(width);
		setHeight(height);
		// setLength already calls refresh, and init refreshes again, so the code ends up with the
		// requested length.
		setLength(length);

		init();
	}

	/**
	 * Paints the optional pattern over the base layer; any other backgroundEffect value draws
	 * nothing. Each call uses its own unseeded Random.
	 */
	protected void drawBackground(java.awt.Graphics2D g2d, int width, int height) {
		switch (getBackgroundEffect()) {
		case BE_SQUARE:
		case BE_SQUARE + RANDOM_COLOR: {
			int min = getMinimum();
			int max = getMaximum();

			if (min < 2)
				min = 2;

			if (max < 2)
				max = 2;

			if (max <= min)
				max = min + 1;

			Random r = new Random();
			// Redraws until the count is at least min, so the line count falls in min to max - 1.
			// For example min 5 and max 15 give 5 to 14, and a max not above min gives min alone.
			// Clamping both to 2 keeps the divisor below nonzero.
			int xLine = r.nextInt(max);
			while (xLine < min) {
				xLine = r.nextInt(max);
			}

			int yLine = r.nextInt(max);
			while (yLine < min) {
				yLine = r.nextInt(max);
			}

			// Spacing between grid lines, at least 1; for example width 150 with 5 lines gives dx 30
			// and lines at 30, 60, 90 and 120.
			int dx = Math.max(1, width / xLine);
			int dy = Math.max(1, height / yLine);

			// One color serves the whole grid unless the effect is BE_SQUARE + RANDOM_COLOR, in
			// which case each line picks its own.
			g2d.setColor(getRandomColor());

			// Starting at dx rather than 0 leaves no line on the left or top edge.
			for (int i = dx; i < width; i += dx) {
				if (getBackgroundEffect() == (BE_SQUARE + RANDOM_COLOR)) {
					g2d.setColor(getRandomColor());
				}

				g2d.drawLine(i, 0, i, height);
			}

			for (int i = dy; i < height; i += dy) {
				if (getBackgroundEffect() == (BE_SQUARE + RANDOM_COLOR)) {
					g2d.setColor(getRandomColor());
				}

				g2d.drawLine(0, i, width, i);
			}
			break;
		}
		case BE_OVAL:
		case BE_OVAL + RANDOM_COLOR: {
			int min = getMaximum();
			int max = getMaximum();

			if (min < 2)
				min = 2;

			if (max < 2)
				max = 2;

			// Each oval is half the image in each dimension, with its top-left corner picked
			// inside the top-left quarter, so every oval stays within the image; nextInt needs
			// width and height of at least 2.
			int dx = width / 2;
			int dy = height / 2;

			Random r = new Random();

			g2d.setColor(getRandomColor());

			for (int i = 0; i < max; i++) {
				if (getBackgroundEffect() == (BE_OVAL + RANDOM_COLOR)) {
					g2d.setColor(getRandomColor());
				}
				g2d.drawOval(r.nextInt(dx), r.nextInt(dy), dx, dy);
			}
			break;
		}
		}
	}

	/**
	 * drawImage
	 */
	public java.awt.image.RenderedImage drawImage() {
		// Draws at the stored size with the current code and also stores the result in rendImage.
		return drawImage(getWidth(), getHeight(), getImageTitle());
	}

	/**
	 * drawImage
	 */
	public java.awt.image.RenderedImage drawImage(int width, int height) {
		return drawImage(width, height, getImageTitle());
	}

	/**
	 * drawImage
	 */
	protected java.awt.image.RenderedImage drawImage(int width, int height, String fTitle) {
		// A load failure is swallowed and leaves image null, so the flat background color is used
		// and the load is tried again on the next draw.
		if (image == null) {
			try {
				image = loadImage(getImageFile());
			} catch (Exception e) {
			}
		}

		if (image != null) {
			width = image.getWidth(null);
			height = image.getHeight(null);
		}

		// TYPE_INT_RGB has no alpha, and any pixel left unpainted stays black; the fill or the
		// picture below covers the whole area.
		java.awt.image.BufferedImage bufferedImage = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g2d = bufferedImage.createGraphics();

		// A set family uses fontSize, or 12 when unset, with fontStyle, and an exception while
		// building it leaves the default font. Without a family, a positive size keeps the default
		// family.
		if (getFontFamily() != null) {
			try {
				int size = getFontSize() > 0 ? getFontSize() : 12;
				java.awt.Font afont = new java.awt.Font(getFontFamily(), getFontStyle(), size);
				g2d.setFont(afont);
			} catch (Exception e) {
			}
		} else if (getFontSize() > 0) {
			java.awt.Font f = g2d.getFont();
			g2d.setFont(new java.awt.Font(f.getFamily(), getFontStyle(), getFontSize()));
		}

		// Kept as the base for the per-character style and font changes, before any of them is
		// applied.
		java.awt.Font font = g2d.getFont();

		if (image != null) {
			g2d.drawImage(image, 0, 0, null);
		} else {
			g2d.setColor(getBackgroundColor());
			g2d.fillRect(0, 0, width, height);
			g2d.setColor(java.awt.Color.black);
		}

		drawBackground(g2d, width, height);

		// Sets the starting text color, which per-character RANDOM_COLOR may then replace.
		g2d.setColor(getEffectColor());

		java.awt.FontMetrics fontmetrics = g2d.getFontMetrics();
		// The text is centered: x2 = width/2 - sw/2 and the baseline y2 = height/2 + ascent/2; for
		// example, width 150 with a string width of 60 gives x2 = 45.
		int cw = fontmetrics.charWidth('A');
		int sh = fontmetrics.getAscent();
		int ch = fontmetrics.getHeight();
		int sw = fontmetrics.stringWidth(fTitle);

		java.awt.Rectangle r = new java.awt.Rectangle(0, 0, width, height);
		int x2 = r.x + r.width / 2 - sw / 2;
		int y2 = r.y + ch;
		y2 = r.y + r.height / 2 + sh / 2;

		switch (getEffect()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15: {
			// Characters are placed at fixed steps of cw, the width of 'A', starting 5 pixels left
			// of x2. With RANDOM_LINE, sy = nextInt(seed) - ch lies between -ch and sh/2 - 1; for
			// example, ch 15 and ascent 12 give seed 21 and offsets from -15 to 5.
			int seed = ch + sh / 2;
			for (int i = 0; i < fTitle.length(); i++) {
				int sy = 0;

				switch (getEffect()) {
				// Each character in a RANDOM_COLOR combination gets a fresh color.
				case RANDOM_COLOR:
				case RANDOM_COLOR + RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_FONT:
				case RANDOM_COLOR + RANDOM_FONT + RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_STYLE:
				case RANDOM_COLOR + RANDOM_STYLE + RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_FONT + RANDOM_STYLE:
				case RANDOM_COLOR + RANDOM_FONT + RANDOM_STYLE + RANDOM_LINE: {
					g2d.setColor(getRandomColor());
					break;
				}
				}

				switch (getEffect()) {
				case RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_LINE:
				case RANDOM_FONT + RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_FONT + RANDOM_LINE:
				case RANDOM_STYLE + RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_STYLE + RANDOM_LINE:
				case RANDOM_FONT + RANDOM_STYLE + RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_FONT + RANDOM_STYLE + RANDOM_LINE: {
					sy = rnd.nextInt(seed) - ch;
					break;
				}
				}

				java.awt.Font f = null;

				// For the listed style combinations, each character gets a random style while
				// keeping the base family and size.
				switch (getEffect()) {
				case RANDOM_STYLE + RANDOM_COLOR:
				case RANDOM_STYLE + RANDOM_LINE:
				case RANDOM_STYLE + RANDOM_COLOR + RANDOM_LINE:
				case RANDOM_STYLE + RANDOM_COLOR + RANDOM_FONT:
				case RANDOM_STYLE + RANDOM_LINE + RANDOM_FONT:
				case RANDOM_STYLE + RANDOM_COLOR + RANDOM_LINE + RANDOM_FONT: {
					f = new java.awt.Font(font.getFontName(), getRandomFontStyle(), font.getSize());
					break;
				}
				}

				// RANDOM_FONT picks a family from the list and keeps the random style from the
				// step above if one was made, or the base style otherwise.
				switch (getEffect()) {
				case RANDOM_COLOR + RANDOM_FONT:
				case RANDOM_FONT + RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_FONT + RANDOM_LINE:
				case RANDOM_COLOR + RANDOM_FONT + RANDOM_STYLE:
				case RANDOM_FONT + RANDOM_LINE + RANDOM_STYLE:
				case RANDOM_COLOR + RANDOM_FONT + RANDOM_LINE + RANDOM_STYLE: {
					if (f == null) {
						f = new java.awt.Font(getRandomFontName(), font.getStyle(), font.getSize());
					} else {
						f = new java.awt.Font(getRandomFontName(), f.getStyle(), f.getSize());
					}
					break;
				}
				}

				if (f != null) {
					g2d.setFont(f);
				}

				g2d.drawString(fTitle.charAt(i) + "", x2 + i * cw - 5, y2 + sy);
			}
			break;
		}
		default: {
			// Any effect value not listed above, NORMAL included, draws the whole code at once at
			// the centered position.
			g2d.drawString(fTitle, x2, y2);
			break;
		}
		}

		// Only the graphics context is released; the buffer stays usable and is kept for render
		// and saveAs.
		g2d.dispose();

		this.rendImage = bufferedImage;

		return bufferedImage;
	}

	/**
	 * drawImage
	 */
	protected void drawImage(java.awt.Graphics g) {
		// Draws a fresh image at the component's current size on every paint, so the random
		// effects change with each repaint and rendImage is replaced each time.
		if (g == null)
			return;

		java.awt.Dimension dimension = getSize();
		RenderedImage render = drawImage(dimension.width, dimension.height);

		if (render == null)
			return;

		java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
		g2d.drawRenderedImage(render, g2d.getTransform());
	}

	/**
	 * getBackgroundColor
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * getBackgroundEffect
	 */
	public int getBackgroundEffect() {
		return backgroundEffect;
	}

	/**
	 * getEffect
	 */
	public int getEffect() {
		return effect;
	}

	/**
	 * getEffectColor
	 */
	protected java.awt.Color getEffectColor() {
		// Random for the listed RANDOM_COLOR combinations and titleColor for every other value.
		java.awt.Color c = null;

		switch (getEffect()) {
		case RANDOM_COLOR:
		case RANDOM_COLOR + RANDOM_LINE:
		case RANDOM_COLOR + RANDOM_FONT:
		case RANDOM_COLOR + RANDOM_FONT + RANDOM_LINE:
		case RANDOM_COLOR + RANDOM_STYLE:
		case RANDOM_COLOR + RANDOM_STYLE + RANDOM_LINE:
		case RANDOM_COLOR + RANDOM_FONT + RANDOM_STYLE: {
			c = getRandomColor();
			break;
		}
		default: {
			c = getTitleColor();
			break;
		}
		}

		return c;
	}

	/**
	 * getFileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * getFontFamily
	 */
	public String getFontFamily() {
		return fontFamily;
	}

	/**
	 * getFontList
	 */
	public String[] getFontList() {
		return fontlist;
	}

	/**
	 * getFontSize
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * getFontStyle
	 */
	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * getHeight
	 */
	@Override
	public int getHeight() {
		return fHeight;
	}

	/**
	 * getImageFile
	 */
	public String getImageFile() {
		return imageFile;
	}

	/**
	 * getImageTitle
	 */
	public String getImageTitle() {
		return fTitle;
	}

	/**
	 * getLength
	 */
	public int getLength() {
		return length;
	}

	/**
	 * getMaximum
	 */
	public int getMaximum() {
		return max;
	}

	/**
	 * getMinimum
	 */
	public int getMinimum() {
		return min;
	}

	/**
	 * getQuality
	 */
	public float getQuality() {
		return quality;
	}

	/**
	 * getRandomColor
	 */
	public java.awt.Color getRandomColor() {
		return new java.awt.Color(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
	}

	/**
	 * getRandomFontName
	 */
	protected String getRandomFontName() {
		// With a null list, or a list of fewer than two names, the configured family is returned
		// instead.
		if ((getFontList() == null) || (getFontList().length <= 1))
			return fontFamily;

		int idx = rnd.nextInt(getFontList().length - 1);
		return getFontList()[idx];
	}

	/**
	 * getRandomFontStyle
	 */
	protected int getRandomFontStyle() {
		// The values 0 to 2 match Font.PLAIN, BOLD and ITALIC.
		return rnd.nextInt(3);
	}

	/**
	 * getTextColor
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * getTitleColor
	 */
	public java.awt.Color getTitleColor() {
		return titleColor;
	}

	/**
	 * getWidth
	 */
	@Override
	public int getWidth() {
		// Returns the configured size rather than the laid-out width, and the no-argument
		// drawImage reads it.
		return fWidth;
	}

	/**
	 * handleException
	 */
	private void handleException(Throwable exception) {
	}

	/**
	 * init
	 */
	private void init() {
		// refresh runs last, so a code exists before the first paint.
		try {
			setName("SecureImage");
			setSize(150, 150);
			setBackground(java.awt.SystemColor.info);
			setSize(getWidth(), getHeight());
			refresh();
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * loadImage
	 */
	public java.awt.Image loadImage(String imagefile) throws Exception {
		// A null file returns null and leaves imageFile unchanged. MediaTracker blocks until
		// loading finishes, so the image size is known on return; a file it fails to load throws.
		if (imagefile == null)
			return null;

		// Records the file name so that later lazy loads in drawImage use it.
		setImageFile(imagefile);
		java.awt.Image image = java.awt.Toolkit.getDefaultToolkit().getImage(imagefile);
		java.awt.MediaTracker tracker = new java.awt.MediaTracker(this);
		tracker.addImage(image, 0);
		tracker.waitForAll();
		if (tracker.isErrorAny())
			throw new IOException("cannot load image " + imagefile);
		return image;
	}

	/**
	 * Starts the application.
	 * 
	 * @param args
	 *            an array of command-line arguments
	 */
	public static void main(java.lang.String[] args) {
		// An option with no value after it is ignored; a non-numeric value makes parseInt throw,
		// and the outer catch prints the trace.
		try {
			String asfile = null;
			boolean showing = false;
			boolean demo = false;

			if (args.length > 0) {
				SecureImage aform = new SecureImage();
				int isz = args.length;

				for (int i = 0; i < isz; i++) {
					String para = args[i];

					if (para.equalsIgnoreCase("-s")) {
						if (args.length > i + 1) {
							asfile = args[i + 1];
						}
					} else if (para.equalsIgnoreCase("-f")) {
						if (args.length > i + 1) {
							aform.setImageFile(args[i + 1]);
						}
					} else if (para.equalsIgnoreCase("-w")) {
						if (args.length > i + 1) {
							aform.setWidth(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-h")) {
						if (args.length > i + 1) {
							aform.setHeight(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-fz")) {
						if (args.length > i + 1) {
							aform.setFontSize(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-fs")) {
						if (args.length > i + 1) {
							aform.setFontStyle(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-ef")) {
						if (args.length > i + 1) {
							aform.setEffect(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-be")) {
						if (args.length > i + 1) {
							aform.setBackgroundEffect(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-len")) {
						if (args.length > i + 1) {
							aform.setLength(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-max")) {
						if (args.length > i + 1) {
							aform.setMaximum(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-min")) {
						if (args.length > i + 1) {
							aform.setMinimum(Integer.parseInt(args[i + 1]));
						}
					} else if (para.equals("-demo")) {
						demo = true;
					} else if (para.equals("-?") || para.equals("-h")) {
						usage();
						System.exit(0);
					}
				}

				// Without -s the window is shown. With -s the image is only saved, and no window
				// is built, so saving needs no display.
				if (asfile == null) {
					showing = true;
				}

				if (showing) {
					java.awt.Frame frame = new java.awt.Frame("SecureImage");
					frame.add("Center", aform);
					frame.setSize(aform.getSize());

					frame.addWindowListener(new java.awt.event.WindowAdapter() {
						@Override
						public void windowClosing(java.awt.event.WindowEvent e) {
							System.exit(0);
						}
					});

					frame.show();
					// Once the frame is shown its insets are known, and growing the frame by them
					// leaves the full image area for the canvas.
					java.awt.Insets insets = frame.getInsets();
					frame.setSize(frame.getWidth() + insets.left + insets.right,
							frame.getHeight() + insets.top + insets.bottom);
					frame.setVisible(true);
					frame.pack();
				}

				// Demo mode draws here, so a save that follows uses this image; without demo,
				// saving draws first because saveAs writes nothing while rendImage is null.
				if (demo == true) {
					aform.drawImage();
				}

				if (asfile != null) {
					if (demo == false)
						aform.drawImage();
					aform.saveAs(asfile);
				}
			} else {
				usage();
			}
		} catch (Throwable exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * paint
	 */
	@Override
	public void paint(java.awt.Graphics g) {
		drawImage(g);
	}

	/**
	 * refresh - generate a new image title: the last four hex digits of the
	 * current time followed by random hex digits up to the word length
	 */
	public void refresh() {
		// Keeps the last four hex digits of the clock; for example, a time ending in 1A2B with
		// length 8 gives 1A2B followed by four SecureRandom hex digits, and length 4 gives only
		// the clock digits.
		String time = java.lang.Long.toHexString(System.currentTimeMillis()).toUpperCase();
		time = time.substring(time.length() - 4);

		String code = "";

		if (getLength() > 4) {
			// Appends whole hex strings until enough digits exist, then cuts the result to exactly
			// length - 4 characters.
			while (code.length() < getLength() - 4) {
				code += java.lang.Long.toHexString(java.lang.Math.abs(random.nextLong())).toUpperCase();
			}
			code = code.substring(0, getLength() - 4);
		}

		setImageTitle(time + code);
	}

	/**
	 * render - render image
	 */
	public void render(OutputStream output) throws Exception {
		// Draws first if nothing has been drawn yet, then encodes rendImage with the first JPEG
		// writer that ImageIO returns.
		if (output == null)
			return;

		if (rendImage == null) {
			drawImage();
		}

		ImageWriter encoder = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = encoder.getDefaultWriteParam();
		// Quality runs from 0 to 1.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(getQuality());
		// Closing the image stream flushes it and leaves output open.
		ImageOutputStream ios = ImageIO.createImageOutputStream(output);
		encoder.setOutput(ios);
		encoder.write(null, new IIOImage(rendImage, null, null), param);
		ios.close();
		encoder.dispose();
	}

	/**
	 * saveAs - save image to a file
	 */
	public void saveAs(String filename) throws IOException {
		if (rendImage == null)
			return;

		if (filename == null)
			return;

		String extension = "jpg";
		File file = new File(filename);
		int idx = filename.lastIndexOf(".");

		if (idx > 0) {
			extension = filename.substring(idx + 1);
		}

		// render always writes JPEG, whatever the extension. A write error is printed and the
		// confirmation line below is still printed.
		try {
			FileOutputStream fout = new FileOutputStream(filename);
			render(fout);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("saving file as : " + filename);
	}

	/**
	 * setBackgroundColor
	 */
	public void setBackgroundColor(java.awt.Color color) {
		backgroundColor = color;
	}

	/**
	 * setBackgroundEffect
	 */
	public void setBackgroundEffect(int effect) {
		backgroundEffect = effect;
	}

	/**
	 * setEffect
	 */
	public void setEffect(int effect) {
		this.effect = effect;
	}

	/**
	 * setFileName
	 */
	protected void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * setFontFamily
	 */
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	/**
	 * setFontList
	 */
	public void setFontList(String[] fontList) {
		this.fontlist = fontList;
	}

	/**
	 * setFontSize
	 */
	public void setFontSize(int size) {
		fontSize = size;
	}

	/**
	 * setFontStyle
	 */
	public void setFontStyle(int style) {
		fontStyle = style;
	}

	/**
	 * setHeight
	 */
	public void setHeight(int height) {
		fHeight = height;
		// Also resizes the canvas so that its component size follows the stored height.
		setSize(getWidth(), fHeight);
	}

	/**
	 * setImageFile - image in
	 */
	public void setImageFile(String filename) {
		imageFile = filename;
	}

	/**
	 * setImageTitle
	 */
	public void setImageTitle(String title) {
		this.fTitle = title;
	}

	/**
	 * setLength
	 */
	public void setLength(int length) {
		// Lengths below 4 are ignored because refresh always uses four clock digits; an accepted
		// length regenerates the code at once.
		if (length < 4)
			return;

		this.length = length;
		refresh();
	}

	/**
	 * setMaximum
	 */
	public void setMaximum(int max) {
		this.max = max;
	}

	/**
	 * setMinimum
	 */
	public void setMinimum(int min) {
		this.min = min;
	}

	/**
	 * setQuality
	 */
	public void setQuality(float quality) {
		this.quality = quality;
	}

	/**
	 * setTextColor
	 */
	public void setTextColor(Color color) {
		textColor = color;
	}

	/**
	 * setTitleColor
	 */
	public void setTitleColor(java.awt.Color color) {
		titleColor = color;
	}

	/**
	 * setWidth
	 */
	public void setWidth(int width) {
		fWidth = width;
		// Also resizes the canvas so that its component size follows the stored width.
		setSize(fWidth, getHeight());
	}

	/**
	 * update
	 */
	@Override
	public void update(Graphics g) {
		// Skips the default clear and paints directly, since drawImage fills the area itself.
		paint(g);
	}

	/**
	 * usage
	 */
	public static void usage() {
		// Prints the options that main parses; the first line shows the class through
		// Class.toString.
		System.out.println("usage: " + SecureImage.class);
		System.out.println("\t-s \tsave-image-file ");
		System.out.println("\t-f\timage-file");
		System.out.println("\t-w\twidth");
		System.out.println("\t-h\theight");
		System.out.println("\t-fz\tfont size");
		System.out.println("\t-fs\tfont style (PLAIN=0,BOLD=1,ITALIC=2)");
		System.out.println("\t-ef\teffect (NORMAL=0, RANDOM_COLOR=1, RANDOM_LINE=2, RANDOM_FONT=4, RANDOM_STYLE=8)");
		System.out.println("\t-be\tback ground effect (NORMAL=0, BE_SQUARE=2, BE_OVAL=4)");
		System.out.println("\t-len\tword length (not less than 4)");
		System.out.println("\t-max\tmaximum number of effect");
		System.out.println("\t-min\tminimum number of effect");
		System.out.println("\t-demo\tdemo");
	}
}
