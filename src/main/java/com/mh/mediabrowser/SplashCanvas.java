/*
 * Full-screen splash canvas that clears a 132 by 176 area to black and draws the skin's right
 * panel image at the top-left; its key, command and run methods do nothing.
 */
package com.mh.mediabrowser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class SplashCanvas extends GameCanvas implements Runnable
{
	public Image splashImage;
	
	public SplashCanvas()
	{
		// true suppresses key events for the game keys.
		super(true);
		
		try
		{
			enterFullScreen();
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}
		
	}
	
	private void enterFullScreen() throws Exception
	{
		setFullScreenMode(true);
	}
	
	public void onCommand(Command c, Displayable d)
	{

	}	
	
	public void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0,0,132,176);
		g.drawImage(mme.skinLoader.rightPanel, 0, 0, 0);
	}

	public void run() 
	{
	}
	public void keyPressed(int p){
	}
}
