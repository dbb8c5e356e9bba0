/*
 * Scrollable, word-wrapped text viewer with a shaded title bar. The constructor wraps the whole
 * text once into the lines vector, using the store's font. paint draws lines starting at
 * scrollOffset and adds a scroll bar when the text is longer than one screen. keyPressed moves
 * scrollOffset by one line, by a page, or to either end.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextViewCanvas extends Canvas {
	private Motra app;
	private int titleHeight;
	private int wrapWidth;
	private int viewHeight;
	private Font font;
	private String title;
	private Vector lines;
	private int scrollOffset = 0;
	private int totalLines = 0;
	/**
	 * Upper limit on stored lines. addLine drops the oldest line once the limit is reached, so
	 * very long text keeps only its last 200 lines.
	 */
	private int maxLines = 200;

	public TextViewCanvas(Motra app, String viewTitle, String text) {
		this.app = app;
		font = app.store.getFont();
		title = viewTitle;
		titleHeight = 15;
		viewHeight = getHeight() - 3;
		// Leaves a 12-pixel right margin, clear of the 2-pixel scroll bar drawn 3 pixels from the
		// edge.
		wrapWidth = getWidth() - 12;
		lines = new Vector();
		wrapText(text);
		scrollOffset = 0;
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(200,200,255);
		g.fillRect(0,0,getWidth(),titleHeight);
		g.setColor(0x000000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
		g.drawString(title,0,0,Graphics.TOP|Graphics.LEFT);
		g.setFont(font);
		int y = 1;
		for (int i=scrollOffset;i < lines.size();i++) {
			// Line y (counting from 1) is drawn at titleHeight + (y-1)*fontHeight, so the first
			// visible line sits just below the title bar.
			g.drawString((String) lines.elementAt(i),0,titleHeight+y*font.getHeight()-font.getHeight(),Graphics.TOP|Graphics.LEFT);
			y++;
		}
		//scroll bar
		int visibleLines = visibleLineCount();
		if (lines.size() > visibleLines) {
			int height = getHeight() - titleHeight - 3;
			// Maps the offset onto the bar: with 30 lines, 10 visible and a 142-pixel track,
			// offset 10 puts the thumb 10*142/20 = 71 pixels below the title bar.
			int heightOffset = (scrollOffset*height)/(lines.size()-visibleLines);
			heightOffset += titleHeight;

			g.setColor(200,200,200);
			g.fillRect(getWidth()-3,titleHeight,2,getHeight()-titleHeight);

			g.setColor(0,0,0);
			g.fillRect(getWidth()-3,heightOffset,2,10);
		}

	}

	/*
	 * Takes a string of text, and fills up the lines vector with
	 * lines of text that fit the screen.
	 */
	private void wrapText(String text) {
		if (text.trim().equals("")) {
			addLine("");
			return;
		}
		String[] words = app.store.split(text," ");
		String currentLine = "";
		int width = 0;
		for (int i=0;i<words.length;i++) {
			// A space is appended to each word, so measured widths include the gap and lines keep
			// their trailing spaces.
			String word = words[i]+" ";
			int wordWidth = font.stringWidth(word);
			// A word wider than a whole line is broken character by character, adding to the
			// current line's running width.
			if (wordWidth > wrapWidth) {
				for (int j=0;j < word.length();j++) {
					StringBuffer sb = new StringBuffer();
					sb.append(word.charAt(j));
					int letterWidth = font.stringWidth(sb.toString());
					width += letterWidth;
					if (width > wrapWidth) {
						addLine(currentLine);
						currentLine = sb.toString();
						width = letterWidth;
					} else currentLine += sb.toString();
				}
			} else {
				width += wordWidth;
				if (width > wrapWidth) {
					addLine(currentLine);
					currentLine = word;
					width = wordWidth;
				} else currentLine += word;
			}
		}
		addLine(currentLine);
	}

	private void addLine(String line) {
		if (lines.size() >= maxLines) lines.removeElementAt(0);
		lines.addElement(line);
	}

	private int visibleLineCount() {
		// One line is held back from the fitted count: a 157-pixel view with a 14-pixel font fits
		// 11 lines, minus 1 gives 10.
		return (viewHeight/font.getHeight())-1;
	}

	public void keyPressed(int keyCode) {
		totalLines = lines.size();
		if (keyCode == getKeyCode( UP ) || keyCode == -1) {
			if(scrollOffset > 0) {
				scrollOffset--;
				repaint();
			}
		} else if (keyCode == getKeyCode( DOWN ) || keyCode == -2) {
			if(scrollOffset+visibleLineCount() < totalLines){
				scrollOffset++;
				repaint();
			}
		} else if (keyCode == KEY_NUM3) { // pageup
			if(scrollOffset>0){
				int visibleLines = visibleLineCount();
				if((scrollOffset - visibleLines) < 0){
					scrollOffset = 0;
				}else{
					scrollOffset = scrollOffset - visibleLines;
				}
				repaint();
			}
		} else if (keyCode == KEY_NUM9) { // pagedown
			if(scrollOffset+visibleLineCount() < totalLines){
				int visibleLines = visibleLineCount();
				if((scrollOffset + visibleLines) > (totalLines-visibleLines)) {
					scrollOffset = totalLines - visibleLines;
				}else{
					scrollOffset = scrollOffset + visibleLines;
				}
				repaint();
			}
		} else if (keyCode == KEY_NUM1) { //top page
			scrollOffset = 0;
			repaint();
		} else if (keyCode == KEY_NUM7) { //bottom page
			scrollOffset = Math.max(0, totalLines-visibleLineCount());
			repaint();
		} else if (keyCode == getKeyCode( LEFT ) || keyCode == -3) {
			if (scrollOffset == totalLines-visibleLineCount()) {
				scrollOffset = lines.size() - visibleLineCount();
				repaint();
			}
		}
	}
}
