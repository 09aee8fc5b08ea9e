/*
 * Draws the main player screen from skin images and maps key presses to player actions. keyPressed
 * checks the static locked flag, and while it is set only the # key changes anything; it toggles
 * the lock. The other keys do one of these: play the previous or next playlist entry, step the
 * volume by 25, flip shuffle, or open other screens through mme. paint reads Settings and the
 * playlist's current file on every call, so the track name, lock and volume indicators, play order
 * and clock match the state at the last repaint.
 */
package com.mh.mediabrowser;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import com.cyvotor.FileUtil;
import com.cyvotor.PlaylistStore;

public class MainCanvas extends GameCanvas implements Runnable{
	/**
	 * Simple canvas to show some minimal track information and process key events.
	 */

	public static boolean locked=false;
	/**
	 * Fonts are static and are reassigned each time a canvas is constructed.
	 */
	public static Font defaultFont;
	public static Font smallFont;
	/**
	 * Overwritten from the playlist's current file on every paint, so a value set through
	 * setCurrentPath lasts only until the next repaint.
	 */
	public static String currentPath="";
	String statusText;

	public MainCanvas()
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
			case 53:// 5
			case -26:
				if (!locked){
					mme.showScreen(new FileListScreen(Settings.playlistIndex,PlaylistStore.TYPE_APL,FileUtil.FILTER_AUDIO,1));}
				repaint();
				break;				
			case -39: //Play
				if (!locked){
					// Play and forward both advance using the shuffle setting and hand the
					// returned path straight to mme.playFile.
					n=PlaylistStore.nextFile(Settings.shuffle);
					System.out.println("n="+n);
					mme.playFile(n);
					repaint();}
				break;
			case 49://1
				if (!locked){
					mme.togglePlayback();
					repaint();}
				break;
			case 52://4
			case -61: //Rewind
				if (!locked){
					n=PlaylistStore.previousFile();
					System.out.println("n="+n);
					mme.playFile(n);
					repaint();}
					break;
			case 54://6
			case -62:// Forward
				if (!locked){
					n=PlaylistStore.nextFile(Settings.shuffle);
					System.out.println("n="+n);
					mme.playFile(n);
					repaint();}
					break;
			case 50://2
			case -59:
			case -13:
				if (!locked){
					int v = Settings.volume;					
					// Raises the volume by 25 only while it is below 100, so 75 becomes 100 and
					// 100 stays at 100.
					v += (v < 100) ? 25 : 0;
					System.out.println("v = "+v);
					mme.setVolume(v);
					repaint();}
					break;
			case 56://8
			case -60: //Volume Down
			case -14:
				if (!locked){
					int v = Settings.volume;					
					// Lowers the volume by 25 only while it is above 0, so 25 becomes 0 and 0
					// stays at 0.
					v -= (v > 0) ? 25 : 0;
					System.out.println("v = "+v);
					mme.setVolume(v);
					repaint();}
					break;
			case 55://7
				if (!locked){
					// Shuffle affects later nextFile calls and the play-order text drawn by paint.
					Settings.shuffle = !Settings.shuffle;
					repaint();}
					break;
			case -4:
				if (!locked)
					mme.showScreen(new PlaylistView(PlaylistStore.TYPE_VPL, FileUtil.FILTER_VIDEO, 1));
				break;
			case 48://0
				if (!locked){
					mme.showScreen(new MainMenu(1));}
				repaint();
				break; 
			case 51:// 3
				if (!locked)
				mme.exitApp();
				break;
			case -1:
				// open the text reader
				if (!locked){
					// A new reader screen is made on each press, but the bookmark and text are
					// loaded only when BookReader holds no text, so reopening keeps the block
					// already loaded.
					mme.readerScreen = new BookReader();
					if (!BookReader.hasText() ){
						BookReader.loadBookmark();
						// The start offset is the text block times 10240, with 20480 as
						// the second size argument; for example block 3 gives 30720.
						BookReader.loadText(Settings.lastFile, Settings.textBlock * 10240, 20480);
					}
					// Page offsets follow the column count of the current orientation: altGridCols
					// when rotated, gridCols otherwise.
					int pageOffset = 0;
					if (Settings.rotated) 
						pageOffset = BookReader.altGridCols;
					else 
						pageOffset = BookReader.gridCols;
					BookReader.updatePageOffsets(pageOffset);
					mme.showScreen(mme.readerScreen);}
					break;
			case 42://*
			case 57://9
				break;
			case 35://#
				// The toggle sits outside any locked check, so this is the only key that can clear
				// the lock.
				locked = !locked;
				repaint();
				break;
		}
	}
	public static void setCurrentPath(String path)
	{
		currentPath=path;
	}
	
	public static void reset()
	{
	}

	public void run()
	{
		
	}
	
	public void paint(Graphics g)
	{
		g.setColor(255,255,255);
		// Clears a fixed 132 by 176 area to white before the skin images are drawn over it.
		g.fillRect(0,0,132,176);
		g.drawImage(mme.skinLoader.leftPanel,  0, 0, 0);
		g.setColor(0,0,0);
		g.setFont(MainCanvas.smallFont);
		g.drawImage(mme.skinLoader.logo, mme.skinLoader.labelPos[0],mme.skinLoader.labelPos[1], 0);
		g.drawImage(mme.skinLoader.stripTop, 0, mme.skinLoader.bgColor[0], 0);
		// The skin's scrollBar image is drawn only while locked, so it serves as the lock
		// indicator.
		if (locked) g.drawImage(mme.skinLoader.scrollBar, mme.skinLoader.barPos[0], mme.skinLoader.barPos[1], 0);
		// Volume images build up by threshold: at 75 the images for 75, 50 and 25 are drawn, and
		// at 0 none are drawn.
		if (Settings.volume >= 100)g.drawImage(mme.skinLoader.titleBar, mme.skinLoader.listOffset[0], mme.skinLoader.listOffset[1] , 0); 
		if (Settings.volume >= 75) g.drawImage(mme.skinLoader.iconSmall, mme.skinLoader.listSize[0], mme.skinLoader.listSize[1], 0);
		if (Settings.volume >= 50)g.drawImage(mme.skinLoader.arrowLeft, mme.skinLoader.textOffset[0], mme.skinLoader.textOffset[1], 0); 
		if (Settings.volume >= 25)g.drawImage(mme.skinLoader.arrowRight, mme.skinLoader.textSize[0], mme.skinLoader.textSize[1], 0);
		g.setColor(mme.skinLoader.highlightColor[0],mme.skinLoader.highlightColor[1],mme.skinLoader.highlightColor[2]);
		g.setFont(MainCanvas.smallFont);
		currentPath=PlaylistStore.getCurrentFile();
		try{int i=currentPath.lastIndexOf('/');
		// Strips folder and extension, so 0:/Music/song.mp3 shows as song. A name without a dot
		// makes lastIndexOf return -1 and substring throw, and the catch then draws the whole path
		// at a fixed spot.
		String track=currentPath.substring(i+1,currentPath.lastIndexOf('.'));
		g.drawString(track, mme.skinLoader.cursorPos[0], mme.skinLoader.cursorPos[1], Graphics.TOP|Graphics.LEFT);
		}
		catch(Exception e){
		g.drawString(currentPath, 2, 37, Graphics.TOP|Graphics.LEFT);}
		
		g.setColor(mme.skinLoader.textColor[0],mme.skinLoader.textColor[1],mme.skinLoader.textColor[2]);

		// [213] marks shuffled order and [123] sequential order.
		if (Settings.shuffle) statusText="[213]"; else statusText="[123]";
		g.drawString(statusText, mme.skinLoader.cursorSize[0], mme.skinLoader.cursorSize[1], Graphics.TOP|Graphics.LEFT);		
		java.util.Calendar time=java.util.Calendar.getInstance();
		// Hour and minute are zero padded to two digits, so 9:05 is drawn as 09:05.
		String h=time.get(time.HOUR_OF_DAY)<10 ?"0"+String.valueOf(time.get(time.HOUR_OF_DAY)) : String.valueOf(time.get(time.HOUR_OF_DAY));
		String m=time.get(time.MINUTE)<10 ?"0"+String.valueOf(time.get(time.MINUTE)) : String.valueOf(time.get(time.MINUTE));
		h+=":"+m;
		g.drawString(h, mme.skinLoader.buttonSize[0], mme.skinLoader.buttonSize[1], Graphics.TOP|Graphics.LEFT);		 
	}
}
