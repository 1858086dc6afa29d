/*
 * A screen that registers itself with the manager under its key when built and can make itself, or
 * another registered screen, current. Its paint, key and pointer handlers do nothing unless a
 * subclass overrides them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget implements InputListener {
	private ScreenManager engine = null;
	private String label="";
	public Widget(String key,ScreenManager manager)
	{
		
		engine = manager;
		label = key;
		try
		{
			manager.registerScreen(key, this);
		}
		catch(Exception e)
		{
			// registration failures are ignored
		}
	}
	public void show()
	{
		engine.setScreen(this);
	}
	
	/**
	 * Switches to whatever screen the manager has registered under id.
	 */
	public void dispatch(String id)
	{
		engine.setScreen(engine.getScreen(id));
	}
	
	public void onKeyPressed(int keyEvent)
	{
		
	}
	public void onKeyReleased(int keyEvent)
	{
		
	}
	public void paint(Graphics g)
	{
		
	}
	public void onKey(int key,boolean held)
	{
	
	}
	
	public void onPointerPressed(int x,int y)
	{
		
	}
	public void onPointerReleased(int x,int y)
	{
		
	}
	
	public void onKeyRepeat(int key,int repeatCount)
	{
		
	}
}
