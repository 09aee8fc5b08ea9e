/*
 * Offers the fixed storage folders that exist on the device as the top of the browser, either for
 * plain browsing or for adding files to a playlist. populateRoots checks nine candidate paths in
 * order and fills rootPaths alongside the list rows, so a selected index reads its path directly
 * with no offset. Commands follow the same mode rules as the folder list. Selecting a root opens a
 * FileBrowserList in the same mode, and the save and back commands test the playlist's variant
 * count before saving or removing it.
 */
package com.mh.mediabrowser;

import com.cyvotor.FileUtil;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/* 
 * Lists the storage roots that can be browsed
 */
@SuppressWarnings("unused")
class StorageRootList extends List implements CommandListener {
	/**
	 * True for browsing, false for playlist editing; decides the commands added and the screens
	 * opened.
	 */
	boolean readOnly;
	/**
	 * Holds up to nine paths, filled in the same order as the list entries, so a list index maps
	 * directly to a path.
	 */
	String[] rootPaths=new String[9];
	/**
	 * These are static, so every instance shares the last playlist, type and filter given to the
	 * editing constructor.
	 */
	private static int playlistIndex=0;
	private static int[] history=new int[100];
	private static int playlistType;
	private static int filterMode;
	/**
	 * Given to every row; handlers compare a row's image with it by reference.
	 */
	public Image folderIcon;
	public StorageRootList() {
		super("Файлы", List.IMPLICIT);
		try {
			readOnly = true;
			populateRoots();
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	/**
	 * Editing mode: overwrites the shared static playlist fields before building the rows.
	 */
	public StorageRootList(int playlistIndex, int type, int filter) {
		super(Localization.filesLabel, List.IMPLICIT);
		try {
			readOnly = false;
			playlistType = type;
			filterMode = filter;
			StorageRootList.playlistIndex = playlistIndex;
			populateRoots();
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	/**
	 * i counts filled slots, so the k-th appended row has its path in rootPaths[k], and only
	 * listable paths get a row. If the icon fails to load, the exception leaves before any row or
	 * command is added and the constructor only prints it.
	 */
	private void populateRoots() throws Exception {
	    folderIcon = Image.createImage("/com/mh/mme/dir.png");
	    int i = 0;
	    if (FileUtil.isListable("0:/Misc"))   {
	    	rootPaths[i]="0:/Misc";
	    	i++;
	    	append("Misc", folderIcon);
	    }
	    if (FileUtil.isListable("0:/Music"))  {
	    	rootPaths[i]="0:/Music";
	    	i++;
	    	append("Music", folderIcon);
	    }
	    if (FileUtil.isListable("0:/Sounds")) {
	    	rootPaths[i]="0:/Sounds";
	    	i++;
	    	append("Sounds", folderIcon);
	    }
	    if (FileUtil.isListable("0:/Text"))   {
	    	rootPaths[i]="0:/Text";
	    	i++;
	    	append("Text", folderIcon);
	    }
	    if (FileUtil.isListable("0:/Videos")) {
	    	rootPaths[i]="0:/Videos";
	    	i++;
	    	append("Videos", folderIcon);
	    }		    		
	    if (FileUtil.isListable("4:/Music"))  {
	    	rootPaths[i]="4:/Music";
	    	i++;
	    	append("Music(MMC)", folderIcon);
	    }
	    if (FileUtil.isListable("4:/Sounds")) {
	    	rootPaths[i]="4:/Sounds";
	    	i++;
	    	append("Sounds(MMC)", folderIcon);
	    }
	    if (FileUtil.isListable("4:/Text"))   {
	    	rootPaths[i]="4:/Text";
	    	i++;
	    	append("Text(MMC)", folderIcon);
	    }
	    if (FileUtil.isListable("4:/Videos")) {
	    	rootPaths[i]="4:/Videos";
	    	i++;		    	
	    	append("Videos(MMC)", folderIcon);
	    }
		// Same command set as the folder list: four typed commands when editing, one EXIT labelled
		// back when browsing.
		setCommandListener(this);
		if (!readOnly) {
			addCommand(new Command(Localization.addRecLabel, Command.HELP, 2));
			addCommand(new Command(Localization.addLabel, Command.ITEM, 3));
			addCommand(new Command(Localization.saveLabel, Command.EXIT, 4));
			addCommand(new Command(Localization.backLabel, Command.BACK, 5));
		} else {
			addCommand(new Command(Localization.backLabel, Command.EXIT, 4));
		}
	}
	public void commandAction(Command c, Displayable parent) {
		if (c.getCommandType() == Command.EXIT) {
			System.out.println("exit");
			if (!readOnly) {
				// Saves only with at least 3 variants; otherwise EXIT alerts and keeps the
				// playlist, while BACK below removes it and returns to the main menu.
				if (mme.playlistStore.getVariantCount(playlistIndex, playlistType) >= 3) {
					mme.playlistStore.saveVariants(playlistIndex, playlistType);
					mme.showScreen(new PlaylistView(playlistType, filterMode, 0));
				} else {
		   			Alert alert = new Alert(Localization.errorLabel, Localization.playlistMinSizeMessage, null, AlertType.ALARM);
		   			mme.showScreen(alert);		    			
				}
			} else {
				mme.showScreen(new MainMenu(0));			
			}
		} else if (c.getCommandType() == Command.BACK) {
			if (!readOnly) {
				if (mme.playlistStore.getVariantCount(playlistIndex, playlistType) >= 3) {
					mme.playlistStore.saveVariants(playlistIndex, playlistType);
					mme.showScreen(new PlaylistView(playlistType, filterMode, 0));
				} else {
					mme.playlistStore.removePlaylist(playlistIndex, playlistType);
					mme.showScreen(new MainMenu(0));					
				}
			} else {
				mme.showScreen(new MainMenu(0));
			}
		} else if (c.getCommandType() == Command.HELP) {
			if (!readOnly) {
				// There is no ".." row here, so every index from 0 up names a root.
				if ((getImage(getSelectedIndex()) == folderIcon) && getSelectedIndex() >= 0) {
		    		// A root's listing is added with true as the second argument here and false
		    		// under ITEM.
		    		mme.playlistStore.addFiles(FileUtil.listFilesFiltered(rootPaths[getSelectedIndex()], true, filterMode), playlistIndex, playlistType);
		    	} else if (getSelectedIndex() >= 0) {
		    		mme.playlistStore.addFile(rootPaths[getSelectedIndex()], playlistIndex, playlistType);
		    	}
			}
		} else if (c.getCommandType() == Command.ITEM) {
			if (!readOnly) {
				if ((getImage(getSelectedIndex()) == folderIcon) && getSelectedIndex() >= 0) {
		    		mme.playlistStore.addFiles(FileUtil.listFilesFiltered(rootPaths[getSelectedIndex()], false, filterMode), playlistIndex, playlistType);
		    	} else if (getSelectedIndex() >= 0) {
		    		mme.playlistStore.addFile(rootPaths[getSelectedIndex()], playlistIndex, playlistType);
		    	}
			}
		} else {
			if ((getImage(getSelectedIndex()) == folderIcon) && getSelectedIndex() >= 0) {
				if (!readOnly) {
					// The static playlist state is passed explicitly, so the folder list starts
					// with the same target playlist.
					mme.showScreen(new FileBrowserList(rootPaths[getSelectedIndex()], playlistIndex, playlistType, filterMode));
				} else {
					mme.showScreen(new FileBrowserList(rootPaths[getSelectedIndex()]));
				}
			} else if (getSelectedIndex() >= 0) {
		        mme.playFile(rootPaths[getSelectedIndex()]);
		    }
		}

	}

}
