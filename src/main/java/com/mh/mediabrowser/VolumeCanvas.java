/*
 * Draws a reduced playback screen with track name, clock and volume percent, and maps keys to
 * playback actions. Unlike MainCanvas, keys that leave for another screen first call
 * mme.togglePlayback, and next track ignores shuffle. paint refreshes currentPath from the
 * playlist each time.
 */
package com.mh.mediabrowser;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import com.cyvotor.FileUtil;
import com.cyvotor.PlaylistStore;

public class VolumeCanvas extends GameCanvas implements Runnable{
	/**
	 * Simple canvas to show some minimal track information and process key events.
	 */

	public static boolean locked=false;
	public static Font defaultFont;
	public static Font smallFont;
	public static String currentPath="";
	String statusText;
	public VolumeCanvas()
	{
		super(true);
		try {
			initFonts();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	private void initFonts() throws Exception
	{
		setFullScreenMode(true);
		defaultFont=Font.getDefaultFont();
		smallFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	}

	
	public void keyPressed(int key)
	{
		String n=null;
		switch(key)
		{			
			// This key toggles playback in place, while -39 only repaints.
			case -26:
                mme.togglePlayback();
				repaint();
				break;				
			case -39:
				repaint();
				break;
			case 51://3
				mme.exitApp();
				break;
			case 52://4
			case -61:
				n=PlaylistStore.previousFile();
				System.out.println("n="+n);
				mme.playFile(n);
				repaint();
					break;
			case 54://6
			case -62:
				// Next track is always taken with false here, whatever the shuffle setting is.
				n=PlaylistStore.nextFile(false);
				System.out.println("n="+n);
				mme.playFile(n);
				repaint();
					break;
			// Playback is toggled before switching screens, and views opened from here get mode 2.
			case -4:
				mme.togglePlayback();
				mme.showScreen(new PlaylistView(PlaylistStore.TYPE_APL, FileUtil.FILTER_AUDIO, 2));
				break;
			case 50://2
			case -59:
			case -13:
				// v is declared in this case but stays in scope for the later cases of the switch,
				// which is why the volume-down case assigns it without a declaration.
				int v=Settings.volume;
				// Same 25 step as MainCanvas: 50 becomes 75, and 100 stays at 100.
				v+=(v<100) ? 25 : 0;
				System.out.println("v = "+v);
				mme.setVolume(v);
				repaint();
					break;
			case 56://8
			case -60: //Volume Down
			case -14:
				v=Settings.volume;
				v-=(v>0) ? 25 : 0;
				System.out.println("v = "+v);
				mme.setVolume(v);
				repaint();
					break;
			case -1:
				// open the text reader
				mme.togglePlayback();
				// Playback is toggled before the reader opens, and the reader screen is recreated
				// on each press.
				mme.readerScreen = new BookReader();				
				if (!BookReader.hasText() ){
					BookReader.loadBookmark();
					// Text is loaded only when the reader holds none yet; the start offset is the
					// text block times 10240.
					BookReader.loadText(Settings.lastFile, Settings.textBlock * 10240, 20480);
				}
				int pageOffset = 0;
				if (Settings.rotated) 
					pageOffset = BookReader.altGridCols;
				else 
					pageOffset = BookReader.gridCols;
				BookReader.updatePageOffsets(pageOffset);
				mme.showScreen(mme.readerScreen);
				break;
			case 53:// 5
				mme.togglePlayback();
				mme.showScreen(new FileListScreen(Settings.playlistIndex,PlaylistStore.TYPE_VPL,FileUtil.FILTER_VIDEO,2));
				repaint();
				break;
			case 48://0
				mme.togglePlayback();
				mme.showScreen(new MainMenu(2));
				repaint();
					break; 

		}
	}
	public static void setCurrentPath(String path)
	{
		currentPath=path;
	}
	

	public void run()
	{
		
	}
	
	public void paint(Graphics g)
	{
		g.setColor(255,255,255);
		g.fillRect(0,0,132,176);
		g.drawImage(mme.skinLoader.leftPanel,  0, 0, 0);
		g.setColor(0,0,0);
		g.setFont(VolumeCanvas.smallFont);
		// Only the background, middle strip, track name and a combined clock-and-volume line are
		// drawn. The track name uses a fixed y of 126 rather than the skin cursor's y.
		g.drawImage(mme.skinLoader.stripMiddle, 0, mme.skinLoader.bgColor[0], 0);
		g.setColor(mme.skinLoader.highlightColor[0],mme.skinLoader.highlightColor[1],mme.skinLoader.highlightColor[2]);
		g.setFont(VolumeCanvas.smallFont);
		currentPath=PlaylistStore.getCurrentFile();
		try{int i=currentPath.lastIndexOf('/');
		// A name without a dot makes substring throw, and the whole path is drawn at 2,37 instead.
		String track=currentPath.substring(i+1,currentPath.lastIndexOf('.'));
		g.drawString(track, mme.skinLoader.cursorPos[0], 126, Graphics.TOP|Graphics.LEFT);
		}
		catch(Exception e){
		g.drawString(currentPath, 2, 37, Graphics.TOP|Graphics.LEFT);}
		
		g.setColor(mme.skinLoader.textColor[0],mme.skinLoader.textColor[1],mme.skinLoader.textColor[2]);

		java.util.Calendar time=java.util.Calendar.getInstance();
		String h=time.get(time.HOUR_OF_DAY)<10 ?"0"+String.valueOf(time.get(time.HOUR_OF_DAY)) : String.valueOf(time.get(time.HOUR_OF_DAY));
		String m=time.get(time.MINUTE)<10 ?"0"+String.valueOf(time.get(time.MINUTE)) : String.valueOf(time.get(time.MINUTE));
		h+=":"+m;
		// Appends the volume after the zero-padded time, giving for example 08:30 Volume: 75%.
		h+=" Volume: "+Settings.volume+"%";
		g.drawString(h, 1, 138, Graphics.TOP|Graphics.LEFT);
	}
}
