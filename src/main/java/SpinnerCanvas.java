/*
 * Animated busy indicator. A timer thread advances a frame counter every frame_delay milliseconds
 * and requests a repaint. paint turns that counter into the rotation of a four-quarter disc, and
 * draws any status text given through setText at the bottom of the screen. The owning screen ends
 * the timer thread with stopAnimation when it closes.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SpinnerCanvas extends Canvas
{
	private int width, height;
	private int left, top, arclen;
	int frame = 0;
	int frame_count = 36;
	private int frame_delay = 200;
	private String s;
	private Timer timer;
	public SpinnerCanvas()
	{
		width = getWidth();
		height = getHeight();

		/* set-up arc dimensions */
		int cx = width/2;
		int cy = height/2;
		// The diameter is half the smaller screen dimension. For example, 176x208 gives cx 88, cy
		// 104, arclen 88, left 44 and top 60, which centres the disc.
		arclen = (cx < cy) ? cx : cy;
		left = cx - arclen/2;
		top = cy - arclen/2;

		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				frame = (frame + 1) % frame_count;
				repaint();
			}
		}, 0, frame_delay);

	}
	
	protected void stopAnimation()
	{
		timer.cancel();
	}

	protected void setText(String s)
	{
		this.s = s;
		repaint();
	}
	
	public void paint(Graphics g)
	{
		// Each of the 36 frames turns the disc by 10 degrees, and the negative sign makes it
		// rotate clockwise; frame 3 gives an offset of -30.
		int offset = -(frame*360/frame_count);
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,width,height);

		g.setColor(0x999900);
		g.fillArc( left, top, arclen,arclen, offset+90, 90 );
		g.setColor(0xFF9900);
		g.fillArc( left, top, arclen,arclen, offset+180, 90 );
		g.setColor(0x999900);
		g.fillArc( left, top, arclen,arclen, offset+270, 90 );
		g.setColor(0xFF9900);
		g.fillArc( left, top, arclen,arclen, offset+360, 90 );

		g.setColor(0x000000);
		if( s != null )
			g.drawString(s, width/2, height, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
