/*
 * Shows one image centred on a white screen, clearing the whole canvas first so nothing of a
 * previous screen remains around it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCanvas extends Canvas
{
	private Image image;
	
	public ImageCanvas(Image img)
	{
		this.image = img;
	}
	
	public void paint(Graphics g)
	{
		final int ANCHOR = Graphics.VCENTER | Graphics.HCENTER;
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		int y = getHeight()/2;
		int x = getWidth()/2;
		g.drawImage(image, x, y, ANCHOR);
	}
}
