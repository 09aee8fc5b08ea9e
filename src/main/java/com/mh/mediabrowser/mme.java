/*
 * MIDlet entry point keeping the app's shared state in static fields: one media Player with its
 * controls, the video output target, the playlist store, settings and the main screens. startApp
 * builds these, then resumes the playlist type saved in settings or shows the main menu. playFile
 * replaces the player and skips to further files when one fails, and playerUpdate chains to the
 * next file at end of media. setVideoMode and setDisplayArea must be called before playFile for
 * video output to be wired.
 */
package com.mh.mediabrowser;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import com.cyvotor.FileUtil;
import com.cyvotor.PlaylistStore;

public class mme extends MIDlet implements PlayerListener
{
	/**
	 * Set by the constructor and used by the static methods for Display lookups, as the player
	 * listener and for notifyDestroyed; exitApp clears it.
	 */
	static mme instance;
	
	SplashCanvas splashCanvas = null;
	public static MainCanvas playerScreen = null;
	public static VolumeCanvas videoScreen = null;
	public static BookReader readerScreen = null;
	public static TimeBase timeBase = null;
	MainMenu mainMenu = null;
	
	public static Player player;
	private static VideoControl videoControl;
	private static VolumeControl volumeControl;
	
	/**
	 * Target handed to initDisplayMode for direct video; while null, playFile wires no video
	 * output.
	 */
	private static Object videoDisplay = null;
	
	/**
	 * Also picks the next-file rule: video never shuffles, audio follows settings.shuffle.
	 */
	private static boolean videoMode = false;
	private static boolean keepScreen = true;
	private static boolean errorsSilenced = false;
	/** Files skipped so far by the current chain of failed files. */
	private static int skippedFiles = 0;
	
	private static int defaultVolume = 50;
	
	private static int displayX = 0;
	private static int displayY = 0;
	private static int displayHeight = 132;
	private static int displayWidth = 176;
	
	public static Settings settings = null;
	public static Localization localization = null;
	public static SkinLoader skinLoader = null;
	public static Backlight backlight = null;
	public static PlaylistStore playlistStore = null;
	
	
	public mme()
	{
		instance = this;
	}
		
	public void startApp() 
	{
		skinLoader = new SkinLoader();
		// The splash is made current before the rest of the setup, so it shows while the store,
		// strings, settings and screens are created.
		splashCanvas = new SplashCanvas();
		Display.getDisplay(this).setCurrent(splashCanvas);
		playlistStore = new PlaylistStore();
		localization = new Localization();
		
		if(!FileUtil.fileExists("mme.conf")){
			localization.loadStrings("0:/Misc/MME/LangPacks/English.mhl");
		}
		
		settings = new Settings();
		
		backlight = new Backlight();
		playerScreen = new MainCanvas();
				
		videoScreen = new VolumeCanvas();
		mainMenu = new MainMenu(0);
				
		// settings.port holds the playlist type last played, so a saved audio or video playlist
		// resumes at once and any other value opens the main menu.
		if(settings.port == PlaylistStore.TYPE_APL){
			playlistStore.loadPlaylist(settings.playlistIndex, settings.port);		
			playFile(playlistStore.nextFile(settings.shuffle));
			Display.getDisplay(this).setCurrent(playerScreen);
		} else {
			if(settings.port == PlaylistStore.TYPE_VPL){
				setVideoMode(true);
				// Video is drawn onto the video screen; the area must be set before playFile so
				// initDisplayMode gets a target.
				setDisplayArea(0, 0, 132, 144, true, videoScreen);
				playlistStore.loadPlaylist(settings.playlistIndex, settings.port);		
				playFile(playlistStore.nextFile(false));
				Display.getDisplay(this).setCurrent(videoScreen);
			}else{
				Display.getDisplay(this).setCurrent(mainMenu);			}
		}
	}

	public void pauseApp() 
	{
		// Settings are saved and the player is released while paused; MIDP calls startApp again on
		// resume.
		settings.save(true);
		
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
		}
	}

	public void destroyApp(boolean unconditional)
	{	
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
		}
		settings.save(false);
		// Any exception from saving the bookmark is ignored, so shutdown continues.
		try{
			if(readerScreen != null){
				if(readerScreen.hasText()){
					readerScreen.saveBookmark();
				}
			}
		}catch (Exception e){}
	}
	
	public static void exitApp()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}	
	
	public static void showScreen(Displayable d)
	{
		// Backlight is on for video, follows the reader's showProgress flag for the reader, and is
		// off for every other screen.
		if(d == videoScreen)
			backlight.setOn(true);
		else if(d == mme.readerScreen)
			backlight.setOn(mme.readerScreen.showProgress);
		else
			backlight.setOn(false);
				
		Display.getDisplay(instance).setCurrent(d);
	}
	
	public static void playFile(String file)
	{
		try
		{
			if (player != null) {
				player.deallocate();
				player.close();
				player = null;
			}
			
			file = file.replace('\\', '/');
			
			System.out.println("file = "+file);

			player = Manager.createPlayer("file://"+file);
			// Realizing then prefetching lets the controls be fetched and the volume set before
			// start.
			player.realize();
			player.prefetch();
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			volumeControl.setLevel(settings.volume);		
			
			// Video output is wired only when video mode is on, a display target has been set and the
			// player has video (an audio player has no VideoControl).
			if(videoMode && videoDisplay != null && player.getControl("VideoControl") != null)
			{
					videoControl = (VideoControl)player.getControl("VideoControl");
					videoControl.initDisplayMode(videoControl.USE_DIRECT_VIDEO,videoDisplay);
					videoControl.setDisplaySize(displayWidth, displayHeight);
					
					System.out.println(
						videoControl.getDisplayWidth()
						+" "+
						videoControl.getDisplayHeight()
						+" "+
						videoControl.getDisplayX()
						+" "+
						videoControl.getDisplayY()
						+" "+
						videoControl.getSourceWidth()
						+" "+
						videoControl.getSourceHeight()
						);
			}
			
			// The listener is added before start so END_OF_MEDIA reaches playerUpdate.
			player.addPlayerListener(instance);			
			player.start();
			
		}
		catch (MediaException ex)
		{
			// On failure the next file is tried recursively; the silence flag stops that chain, and
			// so does having tried as many files as the playlist holds.
			if(!errorsSilenced && skippedFiles < playlistStore.getVariantCount(settings.playlistIndex, settings.port))
			{
				// skip to the next file of the playlist
				skippedFiles++;
				// skippedFiles is the recursion depth and is decremented on return, so it is 0
				// again once the chain ends. With a count of 3 and every file failing, attempts
				// run at depths 0 to 3, four in all, until 3 < 3 stops it.
				playFile(playlistStore.nextFile(!videoMode ? settings.shuffle : false));
				skippedFiles--;
				System.out.println(ex);
			}
		}
		catch(IOException e)
		{
			// Same skip rule for I/O failures while creating the player.
			if(!errorsSilenced && skippedFiles < playlistStore.getVariantCount(settings.playlistIndex, settings.port))
			{
				skippedFiles++;
				playFile(playlistStore.nextFile(!videoMode ? settings.shuffle : false));
				skippedFiles--;
				System.out.println(e);
			}
		}
	}
	public static void setVideoMode(boolean v){
		videoMode = v;
	}

	public static void togglePlayback(){
		
		if(player != null){
			// stop() leaves a started player PREFETCHED, so repeated calls alternate pause and
			// resume; other states are left alone and MediaException is ignored.
			if(player.getState() == Player.STARTED){
				try{
					player.stop();
				}catch(MediaException x){}
			}else if(player.getState() == Player.PREFETCHED){
				try{
					player.start();
				}catch(MediaException x){}				
			}
		}
	}	
	
	// true while the player is prefetched, i.e. stopped but ready to start
	public static boolean isPaused(){
		if(player.getState() == Player.PREFETCHED){
			return true;
		}
		return false;		
	}
		

	public static void setVolume(int vol){
		System.out.println("volume = "+vol);
		settings.volume = vol;
		// The level is also kept in settings, so playFile reapplies it to each new player.
		volumeControl.setLevel(settings.volume);
	}	
	public static int getVolume(){
		return settings.volume;
	}
	
	public static void setErrorsSilenced(boolean b){
		errorsSilenced = b;
	}
	
	/**
	 * Arguments come as height then width, and playFile calls setDisplaySize(width, height);
	 * keepScreen and the x, y values are stored but not read by playFile.
	 */
	public static void setDisplayArea(int x, int y, int h, int w, boolean p, Object d){
		displayX = x;
		displayY = y;
		displayHeight = h;
		displayWidth = w;
		keepScreen = p;
		videoDisplay = d;			
	}	
	
	public void playerUpdate(Player ply, String event, Object data)
	{
		System.out.println(event+" "+ply.getState());
		
		// At the end of a track the player is released and the next file is chosen: video always
		// gets false, audio follows the shuffle setting.
		if (event.equals(PlayerListener.END_OF_MEDIA))
		{
			player.deallocate();
			player.close();
			player = null;
			String n = "";
			
			if(videoMode){
				n = playlistStore.nextFile(false);
			}else{
				n = playlistStore.nextFile(settings.shuffle);
			}
			
			System.out.println("n="+n);

			playFile(n);
			// Both screens are repainted so whichever is showing reflects the new track.
			playerScreen.repaint();
			videoScreen.repaint();
		}
	}

}
