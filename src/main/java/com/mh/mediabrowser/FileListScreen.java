/*
 * Shows one playlist's files as a list, each row given an icon by file extension, and acts on the
 * selected row. Commands are told apart only by their type: SCREEN plays from that row, STOP
 * deletes it, HELP opens the storage browser, and BACK returns to the screen named by menuType.
 * Rows are appended in the order of the store's file array, so getSelectedIndex is also the file's
 * index in the playlist.
 */
package com.mh.mediabrowser;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import com.cyvotor.PlaylistStore;

class FileListScreen extends List implements CommandListener
{
	public Image image3gp;
	public Image imageAmr;
	public Image imageImy;
	public Image imageMfi;
	public Image imageMid;
	public Image imageWma;
	public Image imageMp3;
	public Image imageMp4;
	public Image imageSrt;
	public Image imageUnknown;
	public Image imageWav;
	public Image imageTxt;	
	/**
	 * Chooses where Back goes: 0 a new playlist view, 1 the player screen, 2 the video screen
	 * after togglePlayback, 3 the reader screen; any other value makes Back do nothing.
	 */
	int menuType = 0;
			
	private String[] fileNames;
	private int playlistIndex;
	private int playlistType;
	private int filterMode;

	
	public FileListScreen(int index, int type, int filter, int mt)
	{
		super(Localization.playlistLabel, Choice.IMPLICIT);
				
		try
		{
			menuType = mt;
			playlistIndex = index;
			playlistType = type;
			filterMode = filter;
			// An exception from loadFiles is only printed; commands are added last, so a failure
			// before then leaves the list without commands.
			loadFiles();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void loadFiles() throws Exception
	{
		fileNames = mme.playlistStore.getFiles(playlistIndex, playlistType);
		Image image = null;
		
		try
		{
			// All icons load in one try block: if one fails, it and every icon after it stay null,
			// and List.append takes a null image as a text-only row.
			image3gp = Image.createImage("/com/mh/mme/3gp.png");
			imageAmr = Image.createImage("/com/mh/mme/amr.png");
			imageImy = Image.createImage("/com/mh/mme/imy.png");
			imageMfi = Image.createImage("/com/mh/mme/mfi.png");
			imageMid = Image.createImage("/com/mh/mme/mid.png");
			imageMp4 = Image.createImage("/com/mh/mme/mp4.png");
			imageSrt = Image.createImage("/com/mh/mme/srt.png");
			imageUnknown = Image.createImage("/com/mh/mme/unk.png");
			imageTxt = Image.createImage("/com/mh/mme/txt.png");
			imageWav = Image.createImage("/com/mh/mme/wav.png");
		}
		catch(Exception e )
		{
			System.out.println(e);
		}
		
		System.out.println(fileNames.length);
		if(fileNames.length > 0) 
		{
			for(int i = 0; i < fileNames.length; i++)
			{
				// The extension tests are case-sensitive and the last match wins, so '.MID' or any
				// unlisted extension keeps the unknown icon.
				image = imageUnknown;
				
				if(fileNames[i].endsWith(".3gp")){
					image = image3gp;
				}
				if(fileNames[i].endsWith(".amr")){
					image = imageAmr;
				}
				if(fileNames[i].endsWith(".imy")){
					image = imageImy;
				}
				if(fileNames[i].endsWith(".mfi")){
					image = imageMfi;
				}
				if(fileNames[i].endsWith(".mid")){
					image = imageMid;
				}
				if(fileNames[i].endsWith(".mp4")){
					image = imageMp4;
				}
				if(fileNames[i].endsWith(".srt")){
					image = imageSrt;
				}
				if(fileNames[i].endsWith(".wav")){
					image = imageWav;
				}
				if(fileNames[i].endsWith(".txt")){
					image = imageTxt;
				}

				// show the bare file name without folder and extension; a name without a dot is
				// shown whole
				String name = fileNames[i].substring(fileNames[i].lastIndexOf('/') + 1);
				// For example '0:/Music/song.mid' shows as ' song' with a leading space; '.txt'
				// has its only dot at index 0, so it is shown whole.
				append(" "+(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name), image);
			}

		}

		setCommandListener(this);
		addCommand(new Command(Localization.playReadLabel, Command.SCREEN, 0));
		addCommand(new Command(Localization.deleteLabel, Command.STOP, 2));
		addCommand(new Command(Localization.addLabel, Command.HELP, 3));
		addCommand(new Command(Localization.backLabel, Command.BACK, 1));
	}	
	
	public void commandAction(Command c, Displayable d)
	{
		if(c.getCommandType() == Command.HELP)
		{
			mme.showScreen(new StorageRootList(playlistIndex, playlistType, filterMode));
		}
		else if(c.getCommandType() == Command.BACK)
		{
			switch(menuType){
				case 0 :	
					mme.showScreen(new PlaylistView(playlistType, filterMode, 0));
					break;

				case 1 :
					mme.showScreen(mme.playerScreen);
					break;
				
				case 2 :
					mme.togglePlayback();
					mme.showScreen(mme.videoScreen);
					break;
					
				case 3 :
					mme.showScreen(mme.readerScreen);
					break;

			}					
		}
		else if(c.getCommandType() == Command.CANCEL)
		{
			
		}
		else if(c.getCommandType() == Command.SCREEN)
		{			
									
			// Settings keep the playlist, its type as port and the chosen row, which startApp
			// reads to resume this playlist on a later launch.
			if(playlistType == PlaylistStore.TYPE_APL){
				mme.setVideoMode(false);
				mme.settings.playlistIndex = playlistIndex;
				mme.settings.port = playlistType;
				mme.settings.trackIndex = getSelectedIndex();			
				// setCurrentIndex follows loadPlaylist so the chosen row indexes the freshly
				// loaded playlist before getCurrentFile reads it.
				mme.playlistStore.loadPlaylist(playlistIndex, playlistType);
				mme.playlistStore.setCurrentIndex(getSelectedIndex());
				
				if (mme.player != null) {
					mme.player.deallocate();
					mme.player.close();
					mme.player = null;
				}
	  			
				// Errors are unsilenced so that, if the chosen file fails, playFile may skip on to
				// later files.
				mme.setErrorsSilenced(false);

				mme.playFile(mme.playlistStore.getCurrentFile());
				
				mme.showScreen(mme.playerScreen);
				
			}else if(playlistType == PlaylistStore.TYPE_VPL){
				// setDisplayArea takes height before width, so the video area below is 144 pixels
				// wide and 132 high.
				mme.setVideoMode(true);
				// Video mode must be set, along with its display area, before playFile so the new
				// player is bound to the video screen.
				mme.setDisplayArea(0, 0, 132, 144, true, mme.videoScreen);
				mme.settings.playlistIndex = playlistIndex;
				mme.settings.port = playlistType;
				mme.settings.trackIndex = getSelectedIndex();			
				mme.playlistStore.loadPlaylist(playlistIndex, playlistType);
				mme.playlistStore.setCurrentIndex(getSelectedIndex());
				
				if (mme.player != null) {
					mme.player.deallocate();
					mme.player.close();
					mme.player = null;
				}
	  			
				mme.setErrorsSilenced(false);

				mme.playFile(mme.playlistStore.getCurrentFile());
				
				mme.showScreen(mme.videoScreen);				
			}

		}
		else if(c.getCommandType() == Command.STOP)
		{
			// Deletion goes ahead only while getVariantCount returns at least 4: with 4 the row is
			// removed and 3 remain, with 3 the alert is shown.
			int c2dl = mme.playlistStore.getVariantCount(playlistIndex, playlistType);
			
			if(c2dl - 1 >= 3){
				mme.playlistStore.removeFile(getSelectedIndex(), playlistIndex, playlistType);		
				// A new screen is built instead of removing the row, so names, icons and indices
				// reload from the store; menuType is passed on so Back keeps its target.
				mme.showScreen(new FileListScreen(playlistIndex, playlistType, filterMode, menuType));	
			}else{
				Alert alert = new Alert(
						Localization.errorLabel,
						Localization.playlistMinSizeMessage,
						null, 
						AlertType.ALARM
					);				
				// An Alert made current returns to this list when dismissed; showScreen turns the
				// backlight off for it.
				mme.showScreen(alert);
			}

		}		
	}	
}
