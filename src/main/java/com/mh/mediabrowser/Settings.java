package com.mh.mediabrowser;

import com.cyvotor.FileUtil;
import com.cyvotor.PlaylistStore;

/** Persistent application settings. Accessible as static public fields */
class Settings {
	public static int volume = 50;
	public static boolean shuffle = false;
	public static int port = 0;
	public static int trackIndex = 0;
	public static int playlistIndex = 0;
	public static int textBlock = 0;
	public static int pageStart = 0;
	public static boolean rotated = false;
	/** Start mode chosen in Settings */
	public static int startMode = 0;
	/** Path of the last opened text file */
	public static String lastFile = "0:/Misc/Text/readme.txt";
    /**
     * Creates instance and loads settings
     */
    public Settings() {
		super();
		load();
	}
    /**
     * Loads settings into static fields
     */
    public static void load() {
        if (FileUtil.fileExists("mme.conf")) {
        	try {
		        String[] sa = FileUtil.readStringArray("mme.conf");
		        // Values are read by position: index 0 to 9 must match the order written by
		        // save(), so adding a field means appending it at the same index in both methods.
		        volume    = Integer.parseInt(sa[0]);
		        shuffle   =	sa[1].equals("true");
		        port      = Integer.parseInt(sa[2]);
		        playlistIndex= Integer.parseInt(sa[3]);
		        trackIndex=Integer.parseInt(sa[4]);
		        lastFile=sa[5];
		        textBlock=Integer.parseInt(sa[6]);
		        pageStart = Integer.parseInt(sa[7]);
		        rotated = sa[8].equals("true");
		        startMode=Integer.parseInt(sa[9]);
        	} catch (Exception ex) {
        		System.out.println("ex="+ex);
        		FileUtil.deleteFile("mme.conf");
        	}
        }
    }
    /**
     * Saves settings to file system
     * Switches port number according to the start mode
     * @param restart when false, the saved port is chosen by the start mode
     */
    public static void save(boolean restart) {
    	String[] sa = new String [10];
        sa[0] = String.valueOf(volume);
        sa[1] = String.valueOf(shuffle);
        // Without restart, modes 1, 2 and 3 store port 0, 6601 and 6602; any other mode, or a
        // restart, stores the current port unchanged.
        if ((!restart) && (startMode==1)) {
        	sa[2] = String.valueOf(0);
        } else
        if ((!restart) && (startMode==2)) {
        	sa[2] = String.valueOf(PlaylistStore.TYPE_APL);
        } else
        if ((!restart) && (startMode==3)) {
        	sa[2] = String.valueOf(PlaylistStore.TYPE_VPL);
        } else {
        	sa[2] = String.valueOf(port);
        }
        sa[3] = String.valueOf(playlistIndex);
        sa[4] = String.valueOf(trackIndex);
        sa[5] = lastFile;
        sa[6] = String.valueOf(textBlock);
        sa[7] = String.valueOf(pageStart);
        sa[8] = String.valueOf(rotated);
        sa[9] = String.valueOf(startMode);
        // Ten lines are written in the same order load() reads them.
        FileUtil.saveStringArray("mme.conf", sa);
    }
}
