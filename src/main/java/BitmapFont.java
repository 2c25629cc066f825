import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text. No glyph art exists, so it draws with the phone's small font; a font here
 * is the colour of the text. An align of 20 centres the text on x, 0 starts it at x.
 */
final class BitmapFont
{
	/** The font of menu rows and titles. */
	static final int normalFont = 0x3c2814;

	/** The font of the selected menu row. */
	static final int selectedFont = 0xffffff;

	/**
	 * Draws text in a colour (one of the fonts above), with a style of Font (0 is plain).
	 */
	static void drawText(Graphics g, String text, int x, int y, int align, int style, int colour) {
		g.setColor(colour);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL));
		g.drawString(text, x, y, align == 20 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws text in the colour already set on g.
	 */
	static void drawText(Graphics g, String text, int x, int y, int align) {
		drawText(g, text, x, y, align, Font.STYLE_PLAIN, g.getColor());
	}

	/**
	 * Draws text in black.
	 */
	static void drawLabel(Graphics g, String text, int x, int y, int align) {
		drawText(g, text, x, y, align, Font.STYLE_PLAIN, 0);
	}
}
