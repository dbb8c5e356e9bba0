/*
 * Home screen: it paints a white background with the logo and version text centered, and carries
 * the menu commands that lead to the MIDlet's open methods. Menu handling depends on store.appId.
 * At 5 or below, each command opens its screen; above 5, any command instead shows a
 * locked-message text view. The About and locked views use this canvas as their listener, so their
 * Back command arrives here and restores the canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements CommandListener {
	private Motra app;
	private Image logo;
	/**
	 * Priorities 1 to 7 set the menu order. Exit uses the BACK type, so the device may place it on
	 * its back key.
	 */
	private Command translateCmd = new Command("Translate", Command.SCREEN, 1);
	private Command setLanguageCmd = new Command("Set Language", Command.SCREEN,
			2);
	private Command savedDataCmd = new Command("Saved Data", Command.SCREEN, 3);
	private Command configureCmd = new Command("Configure", Command.SCREEN, 4);
	private Command helpCmd = new Command("Help", Command.SCREEN, 5);
	private Command aboutCmd = new Command("About Us", Command.SCREEN, 6);
	private Command exitCmd = new Command("Exit", Command.BACK, 7);
	/**
	 * Added only to the text views built here, never to the canvas itself.
	 */
	private Command backCmd = new Command("Back", Command.BACK, 1);

	private TextViewCanvas textView = null;

	public MainCanvas(Motra app) {
		this.app = app;
		try {
			// Loaded from the JAR root; if loading fails, the logo is left null.
			logo = Image.createImage("/logo.png");
		} catch (IOException ex) {
			logo = null;
		}
		addCommand(translateCmd);
		addCommand(setLanguageCmd);
		addCommand(savedDataCmd);
		addCommand(configureCmd);
		addCommand(helpCmd);
		addCommand(aboutCmd);
		addCommand(exitCmd);
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable disp) {
		if(app.store.appId<=5){
			if (cmd == translateCmd) {
				app.openTranslate();
			} else if (cmd == setLanguageCmd) {
				app.openLanguage();
			} else if (cmd == savedDataCmd) {
				app.openSavedData();
			} else if (cmd == configureCmd) {
				app.openConfigure();
			} else if (cmd == helpCmd) {
				app.openHelp();
			} else if (cmd == aboutCmd) {
				String aboutText = "Circle Translator " + app.version + " free version, copyright ExampleSoft, 2005. "
						+ "All rights reserved. "
						+ "ExampleSoft is company who specialzing in development various J2ME "
						+ "application for mobile devices. If you have any comments, suggestions, or bug reports "
						+ "concerning Circle Translator, please send us feedback to feedback@examplesoft.example. "
						+ "For more information about ExampleSoft and its product, please see our company "
						+ "web site http://www.examplesoft.example";
				textView = new TextViewCanvas(app, "About Us", aboutText);
				textView.addCommand(backCmd);
				textView.setCommandListener(this);
				app.display.setCurrent(textView);
			}
		}else{
			textView = new TextViewCanvas(app, "System Locked", "Software has been locked. You already entry wrong registration key for five times. Please download again.");
			textView.addCommand(backCmd);
			textView.setCommandListener(this);
			app.display.setCurrent(textView);
		}
		// Checked after the gated block, so Back and Exit are handled in both the normal and the
		// locked state.
		if (cmd == backCmd) {
			textView = null;
			app.display.setCurrent(this);
		} else if (cmd == exitCmd) {
			app.exit();
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		int anchor = Graphics.HCENTER | Graphics.TOP;
		// Centers the logo vertically: with a 160-pixel canvas and a 40-pixel logo, y is 60, and
		// the title text then starts at 60+40+5 = 105.
		int y = (getHeight() - logo.getHeight()) / 2;
		int x = getWidth() / 2;
		g.drawImage(logo, x, y, anchor);
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(f);
		g.setColor(0x000000);
		y += logo.getHeight() + 5;
		g.drawString("Circle Translator " + app.version, x, y, anchor);
		g.drawString("Free version", x, y + f.getHeight() + 3, anchor);
	}
}
