/*
 * A plain screen that clears the fixed 240×320 area to white and draws one fixed message in black
 * at (10, 10), while each of its input callbacks just passes the event on to Widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HelloScreen extends Widget implements InputListener {
	
	public HelloScreen(String title, ScreenManager manager) {
		super(title, manager);
	}
	
	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,240,320);
		
		g.setColor(0x000000);
		g.drawString("hello,我挂了...", 10, 10, 0);
	}
	public void onKeyPressed(int keycode) {
		super.onKeyPressed(keycode);
	}

	public void onKeyRepeat(int key, int repeatCount) {
		super.onKeyRepeat(key, repeatCount);
	}
	
	public void onKey(int key, boolean held) {
		super.onKey(key, held);
		
	}

	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
	}

	public void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
	}
}
