package com.mh.mediabrowser;

import com.cyvotor.FileUtil;

/** Persistent application settings. Accessible as static public fields */
class Settings {
	public static int volume = 50;
	public static boolean autoPlay = false;
	public static int port = 0;
	public static int volumeLevel = 0;
	public static int bufferSize = 0;
	public static int bufferKb = 0;
	public static int cacheLevel = 0;
	public static boolean showHidden = false;
	/** Current connection mode */
	public static int connectionMode = 0;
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
		        autoPlay  =	sa[1].equals("true");
		        port      = Integer.parseInt(sa[2]);
		        bufferSize= Integer.parseInt(sa[3]);
		        volumeLevel=Integer.parseInt(sa[4]);
		        lastFile=sa[5];
		        bufferKb=Integer.parseInt(sa[6]);
		        cacheLevel = Integer.parseInt(sa[7]);
		        showHidden = sa[8].equals("true");
		        connectionMode=Integer.parseInt(sa[9]);
        	} catch (Exception ex) {
        		System.out.println("ex="+ex);
        		FileUtil.deleteFile("mme.conf");
        	}
        }
    }
    /**
     * Saves settings to file system
     * Switches port number according to the connection mode
     * @param restart when false, the saved port is chosen by the connection mode
     */
    public static void save(boolean restart) {
    	String[] sa = new String [10];
        sa[0] = String.valueOf(volume);
        sa[1] = String.valueOf(autoPlay);
        // Without restart, modes 1, 2 and 3 store port 0, 6601 and 6602; any other mode, or a
        // restart, stores the current port unchanged.
        if ((!restart) && (connectionMode==1)) {
        	sa[2] = String.valueOf(0);
        } else
        if ((!restart) && (connectionMode==2)) {
        	sa[2] = String.valueOf(6601);
        } else
        if ((!restart) && (connectionMode==3)) {
        	sa[2] = String.valueOf(6602);
        } else {
        	sa[2] = String.valueOf(port);
        }
        sa[3] = String.valueOf(bufferSize);
        sa[4] = String.valueOf(volumeLevel);
        sa[5] = lastFile;
        sa[6] = String.valueOf(bufferKb);
        sa[7] = String.valueOf(cacheLevel);
        sa[8] = String.valueOf(showHidden);
        sa[9] = String.valueOf(connectionMode);
        // Ten lines are written in the same order load() reads them.
        FileUtil.saveStringArray("mme.conf", sa);
    }
}
