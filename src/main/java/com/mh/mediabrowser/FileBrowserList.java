/*
 * Shows one folder as an implicit list: row 0 is "..", and each later row stands for one entry of
 * the folder listing, with an icon chosen from its name. The same screen serves plain browsing and
 * playlist editing, and the constructor picks the mode, which sets the commands that appear.
 * commandAction maps a row back to its entry by subtracting one from the row index. It then uses
 * the row's icon to open a folder, play a file, open a text in the reader, or climb to the parent
 * folder or the storage root list. Playlist position, type and filter live in static fields that
 * each new editing screen is handed.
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
 * Allows user to browse files on filesystem
 */
@SuppressWarnings("unused")
class FileBrowserList extends List implements CommandListener {
    /**
     * True for plain browsing, false when files are being added to a playlist; it selects which
     * commands buildEntries adds and which screens the handlers open.
     */
    boolean readOnly;
    /**
     * Folder being listed; the go-up branch finds its parent by cutting this at the last '/'.
     */
    String currentPath;
    /**
     * Icons are loaded per instance in buildEntries, and commandAction tells rows apart by
     * comparing getImage with these fields by reference, so the icon a row gets decides what
     * selecting it does.
     */
    public Image imgThreegp;
    public Image imgAmr;
    public Image imgImy;
    public Image imgMfi;
    public Image imgMid;
    public Image imgMp4;
    public Image imgSpareA;
    public Image imgSpareB;
    public Image imgSrt;
    public Image imgUnknown;
    public Image imgTxt;
    public Image imgWav;
    public Image imgDir;        
    /**
     * Listing of currentPath; list row r, for r of 1 or more, shows entries[r-1] because row 0 is
     * "..".
     */
    String[] entries;
	/**
	 * Shared by every instance: only the editing constructor writes them, and the editing screens
	 * opened from here receive them again as arguments.
	 */
	private static int playlistIndex=0;
	private static int playlistType;
	private static int filterMode;    
    
    public FileBrowserList(String rootPath) {
        super(Localization.filesLabel, List.IMPLICIT);
        try {
            currentPath = rootPath;
            readOnly = true;
            buildEntries();
        } catch (Exception ex) {
            ex.printStackTrace();
        }        
    }
    public FileBrowserList(String rootPath, int index, int type, int filter) {
        super(Localization.filesLabel, List.IMPLICIT);
        try {
            currentPath = rootPath;
            readOnly = false;
            playlistType = type;
            filterMode = filter;
            FileBrowserList.playlistIndex = index;
            buildEntries();
        } catch (Exception ex) {
            ex.printStackTrace();
        }        
    }
    private void buildEntries() throws Exception {
        // Row 0 is always ".."; every add and select branch checks for an index above 0 before
        // reading entries, so the add commands do nothing on it and a select takes the go-up
        // branch.
        append("..", imgDir);
        // A failed load is only printed, leaving that icon and the ones after it null; the listing
        // still goes on.
        try	{
            imgThreegp = Image.createImage("/com/mh/mme/3gp.png");
            imgAmr     = Image.createImage("/com/mh/mme/amr.png");
            imgImy     = Image.createImage("/com/mh/mme/imy.png");
            imgMfi     = Image.createImage("/com/mh/mme/mfi.png");
            imgMid     = Image.createImage("/com/mh/mme/mid.png");
            imgMp4     = Image.createImage("/com/mh/mme/mp4.png");
            imgSrt     = Image.createImage("/com/mh/mme/srt.png");
            imgUnknown = Image.createImage("/com/mh/mme/unk.png");
            imgTxt     = Image.createImage("/com/mh/mme/txt.png");
            imgWav     = Image.createImage("/com/mh/mme/wav.png");
            imgDir     = Image.createImage("/com/mh/mme/dir.png");
        } catch (Exception ex) {
           System.out.println(ex);
        }
        // The listing uses FILTER_ALL, so every entry is shown; filterMode applies only when files
        // are added to the playlist.
        entries = FileUtil.listFilesFiltered(currentPath, false, FileUtil.FILTER_ALL);
        // null means nothing matched: the folder shows ".." and the commands alone.
        if (entries == null) entries = new String[0];
        System.out.println("l="+entries.length);
        if (entries.length > 0) {
            for (int i = 0; i < entries.length; i++) {
                Image img;
                img = imgUnknown;
                // A listable entry shows its full last name; files with known extensions show the
                // name without extension. An entry matching none of these tests gets its row with
                // the unknown icon, and a folder gets its one row whatever its name ends in, so
                // positions keep lining up with entries[i-1].
                if (FileUtil.isListable(entries[i])) {
                	img = imgDir;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].length() ), img);
                	continue;
                }
                if (entries[i].endsWith(".3gp")) {
                	img = imgThreegp;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                if (entries[i].endsWith(".amr")) {
                	img = imgAmr;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                if (entries[i].endsWith(".imy")) {
                	img = imgImy;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                if (entries[i].endsWith(".mfi")) {
                	img = imgMfi;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                if (entries[i].endsWith(".mid")) {
                	img = imgMid;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                if (entries[i].endsWith(".mp4")) {
                	img = imgMp4;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                if (entries[i].endsWith(".srt")) {
                	img = imgSrt;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                if (entries[i].endsWith(".wav")) {
                	img = imgWav;
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                if (entries[i].endsWith(".txt")) {
                    img = imgTxt;    
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
                // The row count should now be i + 2 ("..", then entries 0 to i). For entries[0] =
                // "0:/Music/a.mp4" the .mp4 test made size 2 and nothing is added; for
                // "0:/Music/b.ogg" size is still 1, so " b" is appended with imgUnknown.
                if (size() < i + 2) {
                	append(" " + entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.') ), img);
                }
            }
        }
        // Editing mode gets four commands told apart by type: HELP and ITEM add to the playlist,
        // EXIT saves, BACK leaves; browsing gets one EXIT command labelled back.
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
    /**
     * Dispatches on the command type, not the command object; an implicit select, whose type is
     * none of the four tested here, falls to the last branch.
     */
    public void commandAction(Command c, Displayable parent) {
		if (c.getCommandType() == Command.EXIT) {
			System.out.println("exit");
			if (!readOnly) {
				// A playlist is saved only with at least 3 variants; with fewer, EXIT shows an
				// error alert and keeps the playlist, whereas BACK below removes it.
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
		} else if (c.getCommandType() == Command.HELP) {
		    System.out.println("addrecr");
			if (!readOnly) {
				// Row index minus one gives the entry. A folder row is added through its listing
				// with true as the second argument, where ITEM passes false; any other row adds
				// its single path.
				if ((getImage(getSelectedIndex()) == imgDir) && getSelectedIndex() > 0) {
		    		mme.playlistStore.addFiles(FileUtil.listFilesFiltered(entries[getSelectedIndex()-1], true, filterMode), playlistIndex, playlistType);
		    	} else if (getSelectedIndex() > 0) {
		    		mme.playlistStore.addFile(entries[getSelectedIndex()-1], playlistIndex, playlistType);
		    	}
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
		} else if (c.getCommandType() == Command.ITEM) {
		    System.out.println("add");
			if (!readOnly) {
		    	if ((getImage(getSelectedIndex()) == imgDir) && getSelectedIndex() > 0) {
		    		mme.playlistStore.addFiles(FileUtil.listFilesFiltered(entries[getSelectedIndex()-1], false, filterMode), playlistIndex, playlistType);
		    	} else if (getSelectedIndex() > 0) {
		    		mme.playlistStore.addFile(entries[getSelectedIndex()-1], playlistIndex, playlistType);
		    	}
			}
		} else {
		    System.out.println("else");
		    // A folder opens a new list in the same mode; the static playlist fields are passed
		    // along so the editing list keeps its target.
		    if ((getImage(getSelectedIndex()) == imgDir) && getSelectedIndex() > 0) {
		        System.out.println("dir");
				if (!readOnly) {
					mme.showScreen(new FileBrowserList(entries[getSelectedIndex()-1], playlistIndex, playlistType, filterMode));
				} else {
					mme.showScreen(new FileBrowserList(entries[getSelectedIndex()-1]));
				}
		    } else if ((getImage(getSelectedIndex()) != imgTxt) && (getSelectedIndex() > 0)) {
		        System.out.println("play");
		        mme.setErrorsSilenced(true);
		        mme.playFile(entries[getSelectedIndex()-1]);
            } else if ((getImage(getSelectedIndex()) == imgTxt) && (getSelectedIndex() > 0)){
                // An open reader saves its bookmark before being replaced; in both cases lastFile
                // is set to the chosen path before the new BookReader is built and its bookmark
                // loaded.
                if (mme.readerScreen!=null) {
                	mme.readerScreen.saveBookmark();
                	mme.settings.lastFile=entries[getSelectedIndex()-1];
                	mme.readerScreen = new BookReader();
                } else {
                	mme.settings.lastFile=entries[getSelectedIndex()-1];
                	mme.readerScreen = new BookReader();
                }
            	mme.readerScreen.loadBookmark();
		        // The text starts at textBlock times 10240 bytes, so block 2 starts at 20480; 20480
		        // is passed as the second size.
		        mme.readerScreen.loadText(mme.settings.lastFile, mme.settings.textBlock*10240, 20480);
				int lh;
				// Rows are cut by the column count the reader draws with: the font's rotated
				// count when the layout is rotated, otherwise its plain count.
				if (mme.settings.rotated) {
					lh=BookReader.altGridCols;
				} else {
					lh=BookReader.gridCols;
				}
				mme.readerScreen.updatePageOffsets(lh);		            
		        mme.showScreen(mme.readerScreen);
            } else { 
		        System.out.println("up "+currentPath);
		        // Cuts at the last '/': "0:/Music/Rock" gives "0:/Music" (length 8) and a new
		        // folder list, while "0:/Music" gives "0:" (length 2, not over 4) and the storage
		        // root list.
		        String upPath = currentPath.substring(0, currentPath.lastIndexOf('/') );
                System.out.println(upPath);
		        if (upPath.length() <= 4) {
		        	StorageRootList f;
		        	if (!readOnly) {
		        		f =new StorageRootList(playlistIndex, playlistType, filterMode);
		        	} else {
		        		f =new StorageRootList();			        		
					}
		        	mme.showScreen(f);
		        } else {
		        	FileBrowserList f;
		        	if (!readOnly) {
		        		f =new FileBrowserList(upPath, playlistIndex, playlistType, filterMode);
		        	} else {
		        		f =new FileBrowserList(upPath);			        		
					}
		        	mme.showScreen(f);			        	
            	}
            }
        }
    }
}
