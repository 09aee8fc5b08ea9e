/*
 * Loads the interface skin into static fields: eleven image regions plus number pairs and color
 * triples for layout. A new SkinLoader uses the cached skin when FileUtil reports skin.cashe.mhs
 * present. Otherwise it cuts the regions from the built-in sheet /com/mh/mme/meinskin.png at fixed
 * coordinates and sets fixed values. loadSkin reads a text file of numbers, one per line, and a
 * png with the same base name, then cuts the regions from that png. On success it copies both
 * files to the cache names; failures opening the text file or building the skin restore the
 * built-in values.
 */
package com.mh.mediabrowser;

import com.cyvotor.FileUtil;
import com.siemens.mp.io.File;

import java.io.IOException;

import javax.microedition.lcdui.Image;

class SkinLoader {
    /**
     * Images cut from the skin sheet. All fields here are static, so each constructor run or
     * loadSkin call replaces the one skin the program shares.
     */
    public static Image rightPanel;
    public static Image leftPanel;
    public static Image scrollBar;
    public static Image logo;
    public static Image stripTop;
    public static Image stripMiddle;
    public static Image divider;
    public static Image arrowRight;
    public static Image arrowLeft;
    public static Image iconSmall;
    public static Image titleBar;
    /**
     * Whole sheet of the built-in skin. A skin loaded from files cuts its regions from a local png
     * and leaves this field as it was.
     */
    public static Image skinSheet;

    /**
     * Two-element arrays hold number pairs and three-element arrays hold color components. Loaded
     * values are not range-checked, while the built-in colors lie in 0 to 255.
     */
    public static int[] buttonSize = new int[2];
    public static int[] listOffset = new int[2];
    public static int[] listSize = new int[2];
    public static int[] textOffset = new int[2];
    public static int[] textSize = new int[2];
    public static int[] cursorSize = new int[2];
    public static int[] cursorPos = new int[2];
    public static int[] bgColor = new int[3];
    public static int[] labelPos = new int[2];
    public static int[] barPos = new int[2];
    public static int[] textColor = new int[3];
    public static int[] highlightColor = new int[3];
    public static int[] shadowColor = new int[3];

    /**
     * Uses the cache if present, else the built-in skin. The built-in coordinates and values below
     * also appear twice in loadSkin's fallbacks, so a change to the default skin must be made in
     * each of the three copies.
     */
    public SkinLoader() {
        if (FileUtil.fileExists("skin.cashe.mhs")) {
            loadSkin("skin.cashe.mhs");
        } else {
            try {
                skinSheet = Image.createImage("/com/mh/mme/meinskin.png");
            } catch (IOException ioe) {
            }
            // Each region is x, y, width, height in sheet pixels with no transform. The two 132 by
            // 176 panels sit side by side at the top, the strips and divider stack below them at y
            // 176, 192 and 208, and the small pieces start at x 90.
            rightPanel = Image.createImage(skinSheet, 132, 0, 132, 176, 0);
            leftPanel = Image.createImage(skinSheet, 0, 0, 132, 176, 0);
            scrollBar = Image.createImage(skinSheet, 134, 221, 15, 38, 0);
            logo = Image.createImage(skinSheet, 4, 219, 83, 65, 0);
            stripTop = Image.createImage(skinSheet, 0, 176, 132, 16, 0);
            stripMiddle = Image.createImage(skinSheet, 0, 192, 132, 16, 0);
            divider = Image.createImage(skinSheet, 0, 208, 132, 7, 0);
            arrowRight = Image.createImage(skinSheet, 90, 244, 6, 7, 0);
            arrowLeft = Image.createImage(skinSheet, 90, 236, 11, 7, 0);
            iconSmall = Image.createImage(skinSheet, 90, 228, 20, 7, 0);
            titleBar = Image.createImage(skinSheet, 90, 220, 38, 8, 0);
            buttonSize[0] = 4;
            buttonSize[1] = 4;
            cursorSize[0] = 44;
            cursorSize[1] = 4;
            cursorPos[0] = 1;
            cursorPos[1] = 20;
            labelPos[0] = 46;
            labelPos[1] = 60;
            listOffset[1] = 60;
            listOffset[0] = 6;
            textSize[1] = 82;
            textSize[0] = 6;
            textOffset[1] = 75;
            textOffset[0] = 6;
            listSize[1] = 68;
            listSize[0] = 6;
            bgColor[0] = 160;
            bgColor[1] = 160;
            bgColor[2] = 169;
            barPos[0] = 10;
            barPos[1] = 90;
            textColor[0] = 255;
            textColor[1] = 255;
            textColor[2] = 255;
            highlightColor[0] = 255;
            highlightColor[1] = 255;
            highlightColor[2] = 255;
            shadowColor[0] = 27;
            shadowColor[1] = 129;
            shadowColor[2] = 0;
        }
    }

    /**
     * Loads a skin from the text file skinpath and from the png named by cutting skinpath at its
     * first ".mhs" and adding ".png"; for example skin.cashe.mhs pairs with skin.cashe.png.
     * skinpath must contain ".mhs" to get past the png name step.
     */
    public static void loadSkin(String skinpath) {
        // str is replaced by the file's lines below; strrl is resized only when there is more
        // than one line.
        String[] str = new String[74];
        String[] strrl = new String[222];
        File file = new File();
        int fd = 0;
        int length = 0;
        try {
            // File.exists returns a number, and zero or less counts as absent. A negative
            // descriptor from open counts as failure, and both cases join the IOException path.
            int exists = File.exists(skinpath);
            if (exists <= 0) {
                throw new IOException("Failed to open file");
            }
            fd = file.open(skinpath);
            if (fd < 0) {
                throw new IOException("Failed to open file");
            }
            length = file.length(fd);
            System.out.println(length);
        } catch (IOException ioe) {
            // A skin text file that cannot be opened restores the built-in skin and deletes both
            // cache files, so the constructor will not pick up a broken cache again.
            try {
                skinSheet = Image.createImage("/com/mh/mme/meinskin.png");
            } catch (IOException ioe2) {
            }
            rightPanel = Image.createImage(skinSheet, 132, 0, 132, 176, 0);
            leftPanel = Image.createImage(skinSheet, 0, 0, 132, 176, 0);
            scrollBar = Image.createImage(skinSheet, 134, 221, 15, 38, 0);
            logo = Image.createImage(skinSheet, 4, 219, 83, 65, 0);
            stripTop = Image.createImage(skinSheet, 0, 176, 132, 16, 0);
            stripMiddle = Image.createImage(skinSheet, 0, 192, 132, 16, 0);
            divider = Image.createImage(skinSheet, 0, 208, 132, 7, 0);
            arrowRight = Image.createImage(skinSheet, 90, 244, 6, 7, 0);
            arrowLeft = Image.createImage(skinSheet, 90, 236, 11, 7, 0);
            iconSmall = Image.createImage(skinSheet, 90, 228, 20, 7, 0);
            titleBar = Image.createImage(skinSheet, 90, 220, 38, 8, 0);
            buttonSize[0] = 4;
            buttonSize[1] = 4;
            cursorSize[0] = 44;
            cursorSize[1] = 4;
            cursorPos[0] = 1;
            cursorPos[1] = 20;
            labelPos[0] = 46;
            labelPos[1] = 60;
            listOffset[1] = 60;
            listOffset[0] = 6;
            textSize[1] = 82;
            textSize[0] = 6;
            textOffset[1] = 75;
            textOffset[0] = 6;
            listSize[1] = 68;
            listSize[0] = 6;
            bgColor[0] = 160;
            bgColor[1] = 160;
            bgColor[2] = 169;
            barPos[0] = 10;
            barPos[1] = 90;
            textColor[0] = 255;
            textColor[1] = 255;
            textColor[2] = 255;
            highlightColor[0] = 255;
            highlightColor[1] = 255;
            highlightColor[2] = 255;
            shadowColor[0] = 27;
            shadowColor[1] = 129;
            shadowColor[2] = 0;
            try {
                File.delete("skin.cashe.mhs");
                File.delete("skin.cashe.png");
            } catch (IOException iO) {
                System.out.println(iO);
            }
        }
        // An empty file, or one that failed to open, ends the load here. If close succeeds the
        // method returns without touching the skin fields, so an existing empty skin file leaves
        // the current skin in place; the open-failure path has already set the defaults.
        if (length <= 0) {
            try {
                file.close(fd);
            } catch (IOException iO) {
                // A failing close repeats the built-in defaults and the cache deletion.
                try {
                    skinSheet = Image.createImage("/com/mh/mme/meinskin.png");
                } catch (IOException ioe2) {
                }
                rightPanel = Image.createImage(skinSheet, 132, 0, 132, 176, 0);
                leftPanel = Image.createImage(skinSheet, 0, 0, 132, 176, 0);
                scrollBar = Image.createImage(skinSheet, 134, 221, 15, 38, 0);
                logo = Image.createImage(skinSheet, 4, 219, 83, 65, 0);
                stripTop = Image.createImage(skinSheet, 0, 176, 132, 16, 0);
                stripMiddle = Image.createImage(skinSheet, 0, 192, 132, 16, 0);
                divider = Image.createImage(skinSheet, 0, 208, 132, 7, 0);
                arrowRight = Image.createImage(skinSheet, 90, 244, 6, 7, 0);
                arrowLeft = Image.createImage(skinSheet, 90, 236, 11, 7, 0);
                iconSmall = Image.createImage(skinSheet, 90, 228, 20, 7, 0);
                titleBar = Image.createImage(skinSheet, 90, 220, 38, 8, 0);
                buttonSize[0] = 4;
                buttonSize[1] = 4;
                cursorSize[0] = 44;
                cursorSize[1] = 4;
                cursorPos[0] = 1;
                cursorPos[1] = 20;
                labelPos[0] = 46;
                labelPos[1] = 60;
                listOffset[1] = 60;
                listOffset[0] = 6;
                textSize[1] = 82;
                textSize[0] = 6;
                textOffset[1] = 75;
                textOffset[0] = 6;
                listSize[1] = 68;
                listSize[0] = 6;
                bgColor[0] = 160;
                bgColor[1] = 160;
                bgColor[2] = 169;
                barPos[0] = 10;
                barPos[1] = 90;
                textColor[0] = 255;
                textColor[1] = 255;
                textColor[2] = 255;
                highlightColor[0] = 255;
                highlightColor[1] = 255;
                highlightColor[2] = 255;
                shadowColor[0] = 27;
                shadowColor[1] = 129;
                shadowColor[2] = 0;
                try {
                    File.delete("skin.cashe.mhs");
                    File.delete("skin.cashe.png");
                } catch (IOException iO2) {
                    System.out.println(iO2);
                }
            }
            return;
        }
        // The whole file is read in one call, and read or close errors are ignored. Bytes not
        // filled by a short read stay zero.
        byte[] content = new byte[length];
        try {
            file.read(fd, content, 0, length);
        } catch (IOException ioe) {
        }
        try {
            file.close(fd);
        } catch (IOException ioe) {
        }
        // cField starts at 1 so it ends up as the line count: n carriage returns give n + 1 lines.
        // For example, "1\r\n2\r\n3" gives 3.
        int cField = 1;
        int cChar = 0;
        // count lines separated by carriage returns
        for (int i = 0; i < content.length; i++) {
            if (13 == content[i]) {
                cField++;
            }
        }
        String enc = new String(content);
        // A file without a CR is a single line.
        if (cField == 1) {
            str = new String[] { enc };
        }
        if (cField > 1) {
            str = new String[cField];
            strrl = new String[cField];
            int startpos = 0;
            // split into lines, skipping the CR LF pair before each following line
            for (int i = 0; i < enc.getBytes().length; i++) {
                if (enc.getBytes()[i] == 13) {
                    if (cChar > 0) {
                        str[cChar] = enc.substring(startpos + 2, i);
                    } else {
                        str[cChar] = enc.substring(startpos, i);
                    }
                    cChar++;
                    startpos = i;
                }
            }
            // The text after the last CR becomes the last line. A trailing CR LF therefore yields
            // an empty last line, which the filter below drops.
            str[cField - 1] = enc.substring(startpos + 2, enc.length());
        }
        int orig = 0;
        // keep only non-empty lines without a '#'
        for (int i = 0; i < str.length; i++) {
            // Backslashes become slashes before filtering. Because a '#' drops its whole line, a
            // number cannot share a line with a note. Lines are not trimmed, so spaces around a
            // number make parseInt fail and trigger the fallback.
            str[i] = str[i].replace('\\', '/');
            if (str[i].indexOf("#") >= 0) {

            } else if (str[i].length() > 0) {
                strrl[orig] = str[i];
                orig++;
            }
        }
        // strrday packs the kept lines to their exact count, so its length is the number of values
        // the file supplied. When the file has a single line, strrl keeps its size of 222.
        String[] strrday = new String[orig];
        for (int i = 0; i < orig; i++) {
            strrday[i] = strrl[i];
        }
        try {
            // The png name comes from skinpath up to its first ".mhs", and fd is reused for this
            // second file.
            fd = file.open(skinpath.substring(0, skinpath.indexOf(".mhs")) + ".png");
            if (fd < 0) {
                throw new IOException("Failed to open file");
            }
            length = file.length(fd);
            System.out.println(length);
        } catch (IOException ioe) {

            System.out.println("OpenFile " + ioe);
            length = 0;
        }
        // If opening the png failed, length is 0, so no image can be made below and the defaults
        // are restored.
        byte[] data = new byte[length];
        int size = length;
        try {
            // Read and close errors here are only logged or ignored. A bad or empty png shows up
            // instead as an exception from createImage below.
            file.read(fd, data, 0, size);
        } catch (IOException ioe) {
            System.out.println("Reading error " + ioe);
        }
        try {
            file.close(fd);
        } catch (IOException ioe) {
        }
        try {
            System.out.println("strrl=" + strrday.length);
            Image source = Image.createImage(data, 0, size);

            // Each image region takes four consecutive values in the order x, y, width, height.
            // The 11 regions use indices 0 to 43, and the 30 layout and color numbers follow at 44
            // to 73, so a skin file needs at least 74 usable lines. Any parse or region error
            // restores the built-in skin, as a missing file does, and the skin is not cached.
            rightPanel = Image.createImage(source, Integer.parseInt(strrday[0]), Integer.parseInt(strrday[1]), Integer.parseInt(strrday[2]), Integer.parseInt(strrday[3]), 0);
            leftPanel = Image.createImage(source, Integer.parseInt(strrday[4]), Integer.parseInt(strrday[5]), Integer.parseInt(strrday[6]), Integer.parseInt(strrday[7]), 0);
            scrollBar = Image.createImage(source, Integer.parseInt(strrday[8]), Integer.parseInt(strrday[9]), Integer.parseInt(strrday[10]), Integer.parseInt(strrday[11]), 0);
            logo = Image.createImage(source, Integer.parseInt(strrday[12]), Integer.parseInt(strrday[13]), Integer.parseInt(strrday[14]), Integer.parseInt(strrday[15]), 0);
            stripTop = Image.createImage(source, Integer.parseInt(strrday[16]), Integer.parseInt(strrday[17]), Integer.parseInt(strrday[18]), Integer.parseInt(strrday[19]), 0);
            stripMiddle = Image.createImage(source, Integer.parseInt(strrday[20]), Integer.parseInt(strrday[21]), Integer.parseInt(strrday[22]), Integer.parseInt(strrday[23]), 0);
            divider = Image.createImage(source, Integer.parseInt(strrday[24]), Integer.parseInt(strrday[25]), Integer.parseInt(strrday[26]), Integer.parseInt(strrday[27]), 0);
            arrowRight = Image.createImage(source, Integer.parseInt(strrday[28]), Integer.parseInt(strrday[29]), Integer.parseInt(strrday[30]), Integer.parseInt(strrday[31]), 0);
            arrowLeft = Image.createImage(source, Integer.parseInt(strrday[32]), Integer.parseInt(strrday[33]), Integer.parseInt(strrday[34]), Integer.parseInt(strrday[35]), 0);
            iconSmall = Image.createImage(source, Integer.parseInt(strrday[36]), Integer.parseInt(strrday[37]), Integer.parseInt(strrday[38]), Integer.parseInt(strrday[39]), 0);
            titleBar = Image.createImage(source, Integer.parseInt(strrday[40]), Integer.parseInt(strrday[41]), Integer.parseInt(strrday[42]), Integer.parseInt(strrday[43]), 0);
            buttonSize[0] = Integer.parseInt(strrday[44]);
            buttonSize[1] = Integer.parseInt(strrday[45]);
            cursorSize[0] = Integer.parseInt(strrday[46]);
            cursorSize[1] = Integer.parseInt(strrday[47]);
            cursorPos[0] = Integer.parseInt(strrday[48]);
            cursorPos[1] = Integer.parseInt(strrday[49]);
            labelPos[0] = Integer.parseInt(strrday[50]);
            labelPos[1] = Integer.parseInt(strrday[51]);
            // For listOffset, textSize, textOffset and listSize the file gives the second element
            // first: value 52 is listOffset[1] and value 53 is listOffset[0], the same order as
            // the built-in assignments.
            listOffset[1] = Integer.parseInt(strrday[52]);
            listOffset[0] = Integer.parseInt(strrday[53]);
            textSize[1] = Integer.parseInt(strrday[54]);
            textSize[0] = Integer.parseInt(strrday[55]);
            textOffset[1] = Integer.parseInt(strrday[56]);
            textOffset[0] = Integer.parseInt(strrday[57]);
            listSize[1] = Integer.parseInt(strrday[58]);
            listSize[0] = Integer.parseInt(strrday[59]);
            bgColor[0] = Integer.parseInt(strrday[60]);
            bgColor[1] = Integer.parseInt(strrday[61]);
            bgColor[2] = Integer.parseInt(strrday[62]);
            barPos[0] = Integer.parseInt(strrday[63]);
            barPos[1] = Integer.parseInt(strrday[64]);
            textColor[0] = Integer.parseInt(strrday[65]);
            textColor[1] = Integer.parseInt(strrday[66]);
            textColor[2] = Integer.parseInt(strrday[67]);
            highlightColor[0] = Integer.parseInt(strrday[68]);
            highlightColor[1] = Integer.parseInt(strrday[69]);
            highlightColor[2] = Integer.parseInt(strrday[70]);
            shadowColor[0] = Integer.parseInt(strrday[71]);
            shadowColor[1] = Integer.parseInt(strrday[72]);
            shadowColor[2] = Integer.parseInt(strrday[73]);
        } catch (Exception e) {
            System.out.println(e);
            loadSkin("null.null");
            return;
        }
        // Only a skin loaded from outside the cache is copied: first the png, then the text file,
        // to the names the constructor checks at start-up. A copy error skips the rest of the
        // copying, but the skin already loaded into memory stays in use.
        if (!skinpath.endsWith(".cashe.mhs")) {
            try {
                File.copy(skinpath.substring(0, skinpath.indexOf(".mhs")) + ".png", "skin.cashe.png");
                File.copy(skinpath, "skin.cashe.mhs");
            } catch (IOException ioe) {
            }
        }
    }
}
