/*
 * Main menu with rows for playlists, files and settings, an Exit command, and a Back command only
 * when startIndex is non-zero. startIndex names the context it was opened from: 1 player, 2 video,
 * 3 reader, and 0 as created at startup. Back returns to that context, while row selection opens
 * the matching screen.
 */
package com.mh.mediabrowser;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
{
	int startIndex;
	
	public MainMenu(int index)
	{
		super(Localization.mainMenuLabel, Choice.IMPLICIT);
				
		try
		{
			startIndex = index;
			buildMenu();
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}
		
	}
	
	private void buildMenu() throws Exception
	{
		setCommandListener(this);
		append(Localization.playlistsLabel, null);
		append(Localization.filesLabel, null);
		append(Localization.settingsLabel, null);
		addCommand(new Command(Localization.exitLabel, Command.EXIT, 0));
		if(startIndex != 0){
			addCommand(new Command(Localization.backLabel, Command.CANCEL, 1));
		}
	}	
	
	public void commandAction(Command c, Displayable d)
	{
		if(c.getCommandType() == Command.EXIT)
		{
			mme.exitApp();
		}
		else if(c.getCommandType() == Command.CANCEL)
		{
			switch(startIndex){
				case 0:
					mme.exitApp();
					break;
					
				case 1:
					mme.showScreen(mme.playerScreen);
					break;
					
				case 2:
					mme.togglePlayback();
					mme.showScreen(mme.videoScreen);
					break;
					
				case 3:
					mme.showScreen(mme.readerScreen);
					break;
			}
		}
		else
		{
			// Selecting a row in an IMPLICIT list fires List.SELECT_COMMAND, a SCREEN-type
			// command, which reaches this branch and is routed by row position.
			switch(getSelectedIndex())
			{
				case 0:
					mme.showScreen(new MainMenuList());
					break;

				case 1:
					mme.showScreen(new StorageRootList());
					break;
					
				case 2:
					mme.showScreen(new SettingsForm(startIndex));
					break;	
					
			}
		}
	}
}
