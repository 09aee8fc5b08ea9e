/*
 * Shows a text file as a paged book on a 132x176 canvas, drawing every character from a bitmap
 * font sheet. loadTextFile reads a 20480-byte window starting at mme.settings.textBlock * 10240,
 * cleans it and splits it into words, and records the word indices found at filtered characters
 * 5120, 10240 and 15360. nextPageStart and prevPageStart group words into rows of a given column
 * count. The paging and scrolling methods move mme.settings.pageStart and slide the window by one
 * block when it nears an edge. updatePageOffsets then turns that start into per-row word indices,
 * which paint draws; buildFont must run before it because buildFont allocates those row arrays,
 * and all this state sits in static fields shared by every instance.
 */
package com.mh.mediabrowser;

import com.cyvotor.FileUtil;
import com.cyvotor.PlaylistStore;
import com.siemens.mp.io.File;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class BookReader extends GameCanvas implements Runnable {

    /**
     * One platform File object serves every open, seek, read and close in this class; the int
     * descriptors it returns are what the methods pass between those calls.
     */
    public static File fileIo = new File();
    public static Image pageImage;
    public static Image altPageImage;
    public static Image fontSheet;
    public static byte[] fontBytes;
    /**
     * Indexed directly by character code, so every char drawn must be below 256; loadTextFile
     * keeps that by mapping each byte into 0–255, and buildFont fills all 256 slots from a 16 by
     * 16 sheet.
     */
    public static Image[] glyphs = new Image[256];
    /**
     * Same cells as glyphs, cut with a rotation for the rotated layout.
     */
    public static Image[] inverseGlyphs = new Image[256];
    /**
     * Pixel x of each character column in the upright layout; buildFont replaces this array with
     * one of gridCols entries.
     */
    public static int[] glyphX = new int[21];
    /**
     * Pixel y of each upright row, gridRows entries after buildFont.
     */
    public static int[] rowY = new int[20];
    /**
     * In the rotated layout a row runs down the screen, so this holds the y of each character in
     * it, altGridCols entries after buildFont.
     */
    public static int[] altGlyphY = new int[27];
    /**
     * x of each rotated row, stepping leftward from the right edge, altGridRows entries after
     * buildFont.
     */
    public static int[] altRowX = new int[16];
    /**
     * RGB of the page background and of the even stripes; 255,255,255 with the built-in font.
     */
    public static int[] bgColor = new int[3];
    /**
     * RGB of the odd stripes; 229,229,229 with the built-in font.
     */
    public static int[] lineColor = new int[3];
    
    /**
     * Glyph cell size in pixels as cut from the sheet; on screen each row or column step is one
     * pixel more than the cell.
     */
    public static int cellHeight;
    public static int cellWidth;
    /**
     * Characters per upright row, also passed as the range to the row-breaking methods in that
     * layout.
     */
    public static int gridCols;
    /**
     * Rows per upright page, which sets how many row starts lineOffsetsA holds and how many rows
     * nextPage and prevPage step.
     */
    public static int gridRows;
    public static int altGridCols;
    public static int altGridRows;

    /**
     * Byte count of fontBytes, passed to Image.createImage when buildFont decodes the sheet.
     */
    public static int fontBytesLength;
    public static int reserved;
    public static int spareCount;

    /**
     * Words of the loaded window, each ending in its separator; the array may end in null slots,
     * which the row methods treat as the end of the text.
     */
    private static String[] lines = new String[0];
    /**
     * Word index reached at filtered character 10240, where the following block begins; it is only
     * updated when a loaded window reaches that far.
     */
    public static int lineAt10240 = 0;
    /**
     * Word index at character 5120; paging backward loads the previous block once the page start
     * falls below it.
     */
    public static int lineAt5120 = 0;
    /**
     * Word index at character 15360; paging forward loads the next block once the page start
     * passes it.
     */
    public static int lineAt15360 = 0;
    /**
     * Length of the whole open file, set by each loadTextFile; block limits and both progress
     * markers are measured against it.
     */
    public static int fileLength = 0;
    public static Font primaryFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Follows the backlight state after key -4; paint adds a short line at the bottom right while
     * it is true.
     */
    public static boolean showProgress = false;
    public static boolean unusedFlag = false;

    String tag = "[213]";
    public static Font defaultFont;
    public static Font textFont;
    /**
     * Word index where each upright row starts, gridRows entries allocated by buildFont;
     * updatePageOffsets sets entry 0 to pageStart.
     */
    public static int[] lineOffsetsA = null;
    /**
     * Row starts for the rotated layout, altGridRows entries.
     */
    public static int[] altLineOffsets = null;

    /**
     * Builds the font and the row starts; any exception from that is printed and swallowed, so the
     * screen object exists even when loading fails.
     */
    public BookReader() {
        super(true);
        try {
            initLayout();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void initLayout() throws Exception {
        // Loads whatever font was cached last; buildFont also allocates lineOffsetsA and
        // altLineOffsets, which updatePageOffsets below writes into, so this call has to come
        // first.
        buildFont("font.cashe.mhf");
        setFullScreenMode(true);
        defaultFont = Font.getDefaultFont();
        textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);


        // The rotated layout uses the alternate column count.
        if (mme.settings.rotated) {
            updatePageOffsets(altGridCols);
        } else {
            updatePageOffsets(gridCols);
        }
    }

    /**
     * Directional pairs page only in their own layout, while -14 and -13 page in both; NUM2 and
     * NUM8 scroll the upright layout and NUM4 and NUM6 the rotated one, so those keys follow the
     * turned screen.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -62:
                if (mme.settings.rotated) {
                    prevPage();
                }
                break;
            case -61:
                if (mme.settings.rotated) {
                    nextPage();
                }
                break;
            case -60:
                if (!mme.settings.rotated) {
                    nextPage();
                }
                break;
            case -59:
                if (!mme.settings.rotated) {
                    prevPage();
                }
                break;
            case -26:
                mme.showScreen(new StorageRootList());
                break;
            case -14:
                nextPage();
                break;
            case -13:
                prevPage();
                break;
            case -4:
                // The backlight is toggled first so showProgress takes its new state before the
                // repaint.
                mme.backlight.setOn(!mme.backlight.on);
                showProgress = mme.backlight.on;
                repaint();
                break;
            case -1:
                // Opens a file list for 6601 unless that is already the current port, in which
                // case the player screen is shown.
                if (mme.settings.port != PlaylistStore.TYPE_APL) {
                    mme.showScreen(new FileListScreen(mme.settings.playlistIndex, PlaylistStore.TYPE_APL, FileUtil.FILTER_AUDIO, 3));
                } else {
                    mme.showScreen(mme.playerScreen);
                }
                break;
            case KEY_NUM0:
                mme.showScreen(new MainMenu(3));
                break;
            case KEY_NUM1:
                // Flipping rotation changes the column count, so every row start is recomputed
                // from the same pageStart.
                mme.settings.rotated = !mme.settings.rotated;
                updatePageOffsets(mme.settings.rotated ? altGridCols : gridCols);
                repaint();
                break;
            case KEY_NUM2:
                if (!mme.settings.rotated) {
                    scrollUp();
                }
                break;
            case KEY_NUM3:
                mme.exitApp();
                break;
            case KEY_NUM4:
                if (mme.settings.rotated) {
                    scrollDown();
                }
                break;
            case KEY_NUM5:
                mme.showScreen(new StorageRootList());
                break;
            case KEY_NUM6:
                if (mme.settings.rotated) {
                    scrollUp();
                }
                break;
            case KEY_NUM7:
                repaint();
                break;
            case KEY_NUM8:
                if (!mme.settings.rotated) {
                    scrollDown();
                }
                break;
            case KEY_NUM9:
                mme.showScreen(new SectionInputForm());
                break;
            default:
                break;
        }
    }

    /**
     * True once a load has produced at least one word slot.
     */
    public static boolean hasText() {
        if (lines == null || lines.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads without a search position; the word index loadTextFile returns is dropped.
     */
    public static void loadText(String fn, int bts, int maxLen) {
        loadTextFile(fn, bts, maxLen, 0);
    }

    /**
     * Reads up to maxLen bytes from offset bts, cleans and splits them into words, and returns the
     * word index at filtered character searchCacheLevel, or 0 when that is 0 or never reached. A
     * missing or empty file returns 0 and leaves lines as it was.
     */
    public static int loadTextFile(String fn, int bts, int maxLen, int searchCacheLevel) {
        System.out.println("mtr fn=" + fn);
        byte[] bk = new byte[0];
        int fd = 0;
        int fLen = 0;
        int searchResult = 0;
        if (File.exists(fn) < 0) {
            System.out.println("mtr no ex");
            return 0;
        }

        try {
            fd = fileIo.open(fn);
            if (fd < 0) {
                throw new IOException("Failed to open file");
            }
            fLen = fileIo.length(fd);
            // Kept for canLoadNextBlock, openBlock and the progress markers in paint.
            fileLength = fLen;
        } catch (IOException ex) {
            System.out.println("File Open Kirdyk");
        }
        System.out.println(fLen);
        // A block at or past the end of the file, such as a bookmark of a file that has since
        // shrunk, starts the text over at its beginning.
        if (bts >= fLen) {
            bts = 0;
            mme.settings.textBlock = 0;
            mme.settings.pageStart = 0;
        }
        if (fLen > 0) {

            // Clamps the read to the file end: with fLen 30000, bts 20480 and maxLen 20480, only
            // 9520 bytes are read.
            if ((bts + maxLen) > fLen) {
                maxLen = fLen - bts;
            }
            bk = new byte[maxLen];
            try {
                fileIo.seek(fd, bts);
                fileIo.read(fd, bk, 0, maxLen);

            } catch (IOException ex) {
            }
            try {
                fileIo.close(fd);
            } catch (IOException ex) {
            }
        } else {
            try {
                fileIo.close(fd);
            } catch (IOException ex) {
            }
            return 0;
        }
        char[] charArray;
        int hq = 0;
        int hr = 0;
        // nbk1 is sized for the case where nothing is dropped; hr counts bytes kept and hq bytes
        // dropped.
        byte[] nbk1 = new byte[bk.length];

        // Drop control characters (except CR) and doubled spaces
        for (int i = 0; i < bk.length - 1; i++) {
            if (bk[i] >= 0 && bk[i] < 32 && bk[i] != 13) {
                hq += 1;
            } else if (bk[i] == 32 && bk[i + 1] == 32) {
                hq += 1;
            } else {
                nbk1[hr] = bk[i];
                hr = hr + 1;
            }
        }
        // The last byte has no successor, so only the control-byte test applies to it.
        if (bk[bk.length - 1] >= 0 && bk[bk.length - 1] < 32 && bk[bk.length - 1] != 13) {
            hq += 1;
        } else {
            nbk1[hr] = bk[bk.length - 1];
        }
        // The kept bytes are the first bk.length - hq entries of nbk1.
        byte[] nbk = new byte[nbk1.length - hq];

        for (int i = 0; i < nbk1.length - hq; i++) {
            nbk[i] = nbk1[i];

        }
        // One char per byte kept, so no NUL chars are left at the end of the last word.
        charArray = new char[nbk.length];

        // Map bytes to single-byte chars, turning CR into a line break
        for (int k = 0; k < nbk.length; k++) {

            // Negative bytes become 128–255 (byte -1 gives 255), so each char equals the byte's
            // unsigned value and indexes one of the 256 glyph images.
            if (nbk[k] <= -1 && nbk[k] >= -128) {
                charArray[k] = (char) (256 + nbk[k]);
            } else {

                if (nbk[k] == 13) {
                    charArray[k] = '\n';
                } else {
                    charArray[k] = (char) nbk[k];
                }

            }
        }

        nbk = null;

        int linesCount = 0;
        lines = new String[linesCount];
        // k starts at 1 and gains one per separator below; for "a b\n" it reaches 3 and the array
        // gets 4 slots, the last two staying null.
        int k = 1;

        // Count separators to size the word array
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == ' ' || charArray[i] == '\n') {
                k++;
            }
        }

        lines = new String[k + 1];

        // k > 1 means at least one separator was found.
        if (k > 1) {
            int next = -1;
            int cb = 0;
            // Starts at 1 and stops before the last char, so a separator in either spot does not
            // end a word and stays joined to its neighbour. For "a b\n" only index 1 splits,
            // giving "a " and the remainder "b\n".
            for (int i = 1; i < charArray.length - 1; i++) {
                // Each marker stores cb, the index of the word being built at that filtered
                // position.
                if (i == 5120) {
                    lineAt5120 = cb;
                }
                if (i == 10240) {
                    lineAt10240 = cb;
                }
                if (i == 15360) {
                    lineAt15360 = cb;
                }
                // searchCacheLevel is a character position inside the window; openBlock uses the
                // word index found here as its page start.
                if (i == searchCacheLevel) {
                    searchResult = cb;
                }
                if (charArray[i] == ' ' || charArray[i] == '\n') {
                    // Each word keeps its trailing separator
                    lines[cb] = new String(charArray, next + 1, i - next);

                    next = i;
                    cb++;
                }


            }

            // The remainder after the last separator
            lines[cb] = new String(charArray, next + 1, charArray.length - (next + 1));
            System.out.println("v = " + lineAt5120 + " m = " + lineAt10240 + " j = " + lineAt15360);

        } else {
            // Without any separator the whole text is kept as one word.
            lines[0] = new String(charArray);

        }

        return searchResult;

    }

    /**
     * Restores textBlock and pageStart from the bookmark of mme.settings.lastFile, falling back to
     * the start of the text when none is found.
     */
    public static void loadBookmark() {
        String pth = mme.settings.lastFile;
        System.out.println("pth=" + pth);
        // The path keeps its first character and everything from index 2, dropping the second, so
        // "0:/b/x.txt" maps to "bmk/0/b/x.txt/book.conf"; entries 0 and 1 are the block and the
        // word index.
        String[] ss = FileUtil.readStringArray("bmk/" + pth.substring(0, 1) + pth.substring(2, pth.length()) + "/book.conf");
        if (ss != null) {
            mme.settings.textBlock = Integer.parseInt(ss[0]);
            mme.settings.pageStart = Integer.parseInt(ss[1]);
        } else {
            mme.settings.textBlock = 0;
            mme.settings.pageStart = 0;

        }
    }

    /**
     * Writes the same two values loadBookmark reads, and only while a text is loaded.
     */
    public static void saveBookmark() {
        if (hasText()) {
            String[] ss = new String[2];
            ss[0] = String.valueOf(mme.settings.textBlock);
            ss[1] = String.valueOf(mme.settings.pageStart);
            String pth = mme.settings.lastFile;
            System.out.println("pth=" + pth);
            FileUtil.saveStringArray("bmk/" + pth.substring(0, 1) + pth.substring(2, pth.length()) + "/book.conf", ss);
        }
    }

    /**
     * Reads font settings from an .mhf text file and the glyph sheet bytes from the .png of the
     * same base name. Returns true only when both were read and parsed; otherwise it installs the
     * built-in sheet and defaults, deletes font.cashe.mhf and returns false, which tells buildFont
     * not to decode fontBytes.
     */
    public static boolean loadFontSheet(String fontPath) {
        String[] uniLines = new String[31];
        String[] restLines = new String[62];
        String str = "";
        
        int fd = 0;
        int fLen = 0;
       
        // A missing settings file gives the built-in 5x7 font with a 21 by 20 upright grid and a
        // 27 by 16 rotated grid.
        if (File.exists(fontPath) < 0) {
            try {
                System.out.println("Not Exist");
                fontSheet = Image.createImage("/com/mh/mme/font.png");
                bgColor[0] = 255;
                bgColor[1] = 255;
                bgColor[2] = 255;
                lineColor[0] = 229;
                lineColor[1] = 229;
                lineColor[2] = 229;
                cellWidth = 5;
                cellHeight = 7;
                gridCols = 21;
                gridRows = 20;
                altGridCols = 27;
                altGridRows = 16;
            } catch (IOException ex) {
            }
            try {               
                // With the cached settings gone, the next start, which loads font.cashe.mhf, takes
                // this branch too.
                File.delete("font.cashe.mhf");

            } catch (IOException ex) {
            }
            return false;
        }


       
        try {
            
            fd = fileIo.open(fontPath);
            if (fd < 0) {
                throw new IOException("Failed to open file");
            }
            fLen = fileIo.length(fd);
        } catch (IOException ex) {
        }
        

        byte bk[] = new byte[0];
        if (fLen > 0) {
            bk = new byte[fLen];


            try {

                fileIo.read(fd, bk, 0, fLen);

            } catch (IOException ex) {
            }
            try {
                fileIo.close(fd);
            } catch (IOException ex) {
            }
        } else {
            try {
                fileIo.close(fd);
            } catch (IOException ex) {
            }
           
            try {
                System.out.println("Not Exist");
                fontSheet = Image.createImage("/com/mh/mme/font.png");
                bgColor[0] = 255;
                bgColor[1] = 255;
                bgColor[2] = 255;
                lineColor[0] = 229;
                lineColor[1] = 229;
                lineColor[2] = 229;
                cellWidth = 5;
                cellHeight = 7;
                gridCols = 21;
                gridRows = 20;
                altGridCols = 27;
                altGridRows = 16;
            } catch (IOException ex) {
            }
            try {                
                File.delete("font.cashe.mhf");
            } catch (IOException ex) {
            }
            return false;
        }

        // The line count is the number of CR bytes plus one.
        int k = 1;

        for (int i = 0; i < bk.length; i++) {
            if (13 == bk[i]) {
                k += 1;
            }
        }
        str = new String(bk);
        bk = null;
        if (k > 1) {
            uniLines = new String[k];
            restLines = new String[k];

            int cb = 0;
            int next = 0;
            // Split on CR, skipping the CR LF pair before each following line
            for (int i = 0; i < str.getBytes().length; i++) {
                if (str.getBytes()[i] == 13) {
                    if (cb > 0) {
                        uniLines[cb] = str.substring(next + 2, i);
                    } else {
                        uniLines[cb] = str.substring(next, i);
                    }

                    cb++;
                    next = i;

                }


            }
            // The text after the final CR is the last line.
            uniLines[k - 1] = str.substring(next + 2, str.length());
        }

        // Keep non-empty lines without comments
        int p = 0;
        // Backslashes become slashes, and a line with '#' anywhere or with no text is dropped, so
        // only the order of the remaining lines gives each field its meaning.
        for (int i = 0; i < uniLines.length; i++) {

            uniLines[i] = uniLines[i].replace('\\', '/');

            if (uniLines[i].indexOf("#") < 0 && uniLines[i].length() > 0) {

                restLines[p] = uniLines[i];

                p++;
            }

        }

        String[] cleanResult = new String[p];
        for (int i1 = 0; i1 < p; i1++) {
            cleanResult[i1] = restLines[i1];
        }

        try {
            // The sheet path is the settings path with ".mhf" replaced by ".png"; if opening
            // fails, fLen becomes 0.
            fd = fileIo.open(fontPath.substring(0, fontPath.indexOf(".mhf")) + ".png");
            if (fd < 0) {
                throw new IOException("Failed to open file");
            }
            fLen = fileIo.length(fd);
            System.out.println(fLen);
        } catch (IOException ex) {
            System.out.println(ex);
            fLen = 0;
        }

        fontBytes = new byte[fLen];
        fontBytesLength = fLen;
        try {
            fileIo.read(fd, fontBytes, 0, fLen);

        } catch (IOException ex) {
        }
        try {
            fileIo.close(fd);

        } catch (IOException ex) {
        }
        // No image beside the settings file: the built-in font, as for a missing file.
        if (fLen <= 0) {
            return loadFontSheet("null.null");
        }

        // Entry 0 of the cleaned lines is not read; entries 1 to 12 are background RGB, stripe
        // RGB, cell width, cell height, upright columns and rows, rotated columns and rows, and
        // fewer than 13 entries throws here.
        bgColor[0] = Integer.parseInt(cleanResult[1]);
        bgColor[1] = Integer.parseInt(cleanResult[2]);
        bgColor[2] = Integer.parseInt(cleanResult[3]);
        lineColor[0] = Integer.parseInt(cleanResult[4]);
        lineColor[1] = Integer.parseInt(cleanResult[5]);
        lineColor[2] = Integer.parseInt(cleanResult[6]);
        cellWidth = Integer.parseInt(cleanResult[7]);
        System.out.println(cellWidth);
        cellHeight = Integer.parseInt(cleanResult[8]);
        System.out.println(cellHeight);

        gridCols = Integer.parseInt(cleanResult[9]);
        gridRows = Integer.parseInt(cleanResult[10]);
        altGridCols = Integer.parseInt(cleanResult[11]);
        altGridRows = Integer.parseInt(cleanResult[12]);

        // Cache the chosen font as the default for the next start
        if (!fontPath.endsWith(".cashe.mhf")) {
            try {                
                
                // initLayout loads font.cashe.mhf, whose image the ".png" substitution above
                // resolves to font.cashe.png, so both copies are needed for the cached font to
                // load.
                File.copy(fontPath.substring(0, fontPath.indexOf(".mhf")) + ".png", "font.cashe.png");
                
                File.copy(fontPath, "font.cashe.mhf");

            } catch (IOException ex) {
            }
        }

        return true;
    }

    /**
     * Sets row 0 of both layouts to pageStart and each later row to nextPageStart of the row
     * before, using cols for both. A failing step stores lineCount() for rotated rows or
     * lineCount() + 1 for upright rows, a start past every word that joinLines draws blank; the
     * repaint goes to the reader screen held by mme.
     */
    public static void updatePageOffsets(int cols) {
        lineOffsetsA[0] = mme.settings.pageStart;
        altLineOffsets[0] = mme.settings.pageStart;
        for (int i = 1; i < altLineOffsets.length; i++) {
            try {
                altLineOffsets[i] = nextPageStart(altLineOffsets[i - 1], cols);
            } catch (Exception ex) {
                altLineOffsets[i] = lineCount();
            }
        }
        for (int i = 1; i < lineOffsetsA.length; i++) {
            try {
                lineOffsetsA[i] = nextPageStart(lineOffsetsA[i - 1], cols);
            } catch (Exception ex) {
                lineOffsetsA[i] = lineCount() + 1;
            }
        }
        mme.readerScreen.repaint();
    }

    /**
     * Moves the page start back one row. When it is before the 5120-character marker and an
     * earlier block exists, the window first slides one block back.
     */
    public static void scrollUp() {
        int cols;
        if (mme.settings.rotated) {
            cols = altGridCols;
        } else {
            cols = gridCols;
        }
        if ((mme.settings.pageStart + 1 < lineAt5120) && (mme.settings.textBlock != 0)) {
            // Walks words from the page start to the first one of at least five chars; q is its
            // offset, used to find the same place after the reload.
            String slvt = "";
            int q = 0;
            while (slvt.length() < 5) {
                slvt = lineAt(mme.settings.pageStart + q);
                q++;
            }
            q--;
            System.out.println("cur_block=" + mme.settings.textBlock + " q=" + q + " slvt=" + slvt);
            mme.settings.textBlock -= 1;

            // Loading two blocks from the earlier block puts the start of the old window at the
            // new window's character 10240.
            loadText(mme.settings.lastFile, mme.settings.textBlock * 10240, 10240 * 2);
            // Old indices shift by the new lineAt10240, so page start 300 with lineAt10240 1800
            // gives 2100. Filtering makes that an estimate, so the loop below searches 20 words
            // either side for the remembered word and sets the start q words before it; if no
            // match is found, the estimate stays.
            int npos = mme.settings.pageStart + lineAt10240;
            System.out.println("cur_block=" + mme.settings.textBlock + " opos=" + mme.settings.pageStart + " npos=" + npos);
            mme.settings.pageStart = npos;

            // Find the remembered word again in the reloaded block
            for (int i = npos - 20 + q; i <= npos + q + 20; i++) {

                if (lineAt(i).equals(slvt)) {
                    mme.settings.pageStart = i - q;
                    break;
                }
            }
            // After realigning, the start steps back one row, as in the branch without a reload.
            mme.settings.pageStart = prevPageStart(mme.settings.pageStart, cols);
            System.out.println("npos=" + mme.settings.pageStart);
            updatePageOffsets(cols);
        } else {
            try {
                // prevPageStart returns 0 at the start of the text; an exception also resets the
                // start to 0.
                mme.settings.pageStart = prevPageStart(mme.settings.pageStart, cols);
            } catch (Exception ex) {
                System.out.println(ex);
                mme.settings.pageStart = 0;
            }
            updatePageOffsets(cols);
        }
    }

    /**
     * Pages back by applying prevPageStart once per row of the current layout, sliding the window
     * one block back first under the same rule as scrollUp.
     */
    public static void prevPage() {
        int cols;
        if (mme.settings.rotated) {
            cols = altGridCols;
        } else {
            cols = gridCols;
        }
        // The test uses pageStart - 1 here, while scrollUp uses pageStart + 1.
        if ((mme.settings.pageStart - 1 < lineAt5120) && (mme.settings.textBlock != 0)) {
            String slvt = "";
            int q = 0;
            while (slvt.length() < 5) {
                slvt = lineAt(mme.settings.pageStart + q);
                q++;
            }
            q--;
            mme.settings.textBlock -= 1;

            loadText(mme.settings.lastFile, mme.settings.textBlock * 10240, 10240 * 2);
            int npos = mme.settings.pageStart + lineAt10240;
            mme.settings.pageStart = npos;
            for (int i = npos - 20 + q; i <= npos + q + 20; i++) {
                if (lineAt(i).equals(slvt)) {
                    mme.settings.pageStart = i - q;
                    break;
                }
            }
            // The window slides only once, however many rows are then stepped back.
            for (int t = 0; t < (mme.settings.rotated ? altLineOffsets : lineOffsetsA).length; t++) {
                mme.settings.pageStart = prevPageStart(mme.settings.pageStart, cols);
            }
        } else {
            if (mme.settings.rotated) {
                for (int i = 0; i < altLineOffsets.length; i++) {
                    try {
                        mme.settings.pageStart = prevPageStart(mme.settings.pageStart, cols);
                    } catch (Exception ex) {
                        System.out.println(ex);
                        mme.settings.pageStart = 0;
                    }
                }
            } else {
                for (int i = 0; i < lineOffsetsA.length; i++) {
                    try {
                        mme.settings.pageStart = prevPageStart(mme.settings.pageStart, cols);
                    } catch (Exception ex) {
                        System.out.println(ex);
                        mme.settings.pageStart = 0;
                    }
                }
            }
        }
        updatePageOffsets(cols);
    }

    /**
     * Pages forward by applying nextPageStart once per row of the current layout. When the page
     * start is past lineAt15360 and canLoadNextBlock allows, the window first slides one block
     * forward.
     */
    public static void nextPage() {
        int sb = 0;
        int cols;
        if (mme.settings.rotated) {
            cols = altGridCols;
        } else {
            cols = gridCols;
        }
        if (mme.settings.pageStart + 1 > lineAt15360 && canLoadNextBlock()) {
            // sb is read before the reload: it is the old index where the next block begins, so
            // subtracting it gives the index in the new window. Page start 2900 with sb 1950 gives
            // 950, then refined by the search 20 words either side.
            sb = lineAt10240;
            String slvt = "";
            int q = 0;
            while (slvt.length() < 5) {
                slvt = lineAt(mme.settings.pageStart + q);
                q++;
            }
            q--;
            mme.settings.textBlock += 1;

            loadText(mme.settings.lastFile, mme.settings.textBlock * 10240, 10240 * 2);
            int npos = mme.settings.pageStart - sb;
            mme.settings.pageStart = npos;

            for (int i = npos - 20 + q; i <= npos + q + 20; i++) {
                if (lineAt(i).equals(slvt)) {
                    mme.settings.pageStart = i - q;
                    break;
                }
            }
            for (int i = 0; i < (mme.settings.rotated ? altLineOffsets : lineOffsetsA).length; i++) {
                mme.settings.pageStart = nextPageStart(mme.settings.pageStart, cols);
            }
        } else {
            if (mme.settings.rotated) {
                for (int i = 0; i < altLineOffsets.length; i++) {
                    try {
                        mme.settings.pageStart = nextPageStart(mme.settings.pageStart, cols);
                    } catch (Exception ex) {
                        System.out.println(ex);
                        // lineCount() + 1 on failure is past every word, so the rows draw blank.
                        mme.settings.pageStart = lineCount() + 1;
                    }
                }
            } else {
                for (int i = 0; i < lineOffsetsA.length; i++) {
                    try {
                        mme.settings.pageStart = nextPageStart(mme.settings.pageStart, cols);
                    } catch (Exception ex) {
                        System.out.println(ex);
                        mme.settings.pageStart = lineCount() + 1;
                    }
                }
            }
        }
        updatePageOffsets(cols);
    }

    /**
     * Moves one row forward, sliding the window forward first under the same rule as nextPage.
     */
    public static void scrollDown() {
        int sb = 0;
        int cols;
        if (mme.settings.rotated) {
            cols = altGridCols;
        } else {
            cols = gridCols;
        }
        if (mme.settings.pageStart + 1 > lineAt15360 && canLoadNextBlock()) {
            sb = lineAt10240;
            String slvt = "";
            int q = 0;
            while (slvt.length() < 5) {
                slvt = lineAt(mme.settings.pageStart + q);
                q++;
            }
            q--;
            System.out.println("cur_block=" + mme.settings.textBlock + " q=" + q + " slvt=" + slvt);
            mme.settings.textBlock += 1;

            loadText(mme.settings.lastFile, mme.settings.textBlock * 10240, 10240 * 2);
            int npos = mme.settings.pageStart - sb;
            System.out.println("cur_block=" + mme.settings.textBlock + " opos=" + mme.settings.pageStart + " npos=" + npos);
            mme.settings.pageStart = npos;

            for (int i = npos - 20 + q; i <= npos + q + 20; i++) {

                if (lineAt(i).equals(slvt)) {
                    mme.settings.pageStart = i - q;
                    break;
                }
            }
            mme.settings.pageStart = nextPageStart(mme.settings.pageStart, cols);
            System.out.println("npos=" + mme.settings.pageStart);
        } else {

            try {
                mme.settings.pageStart = nextPageStart(mme.settings.pageStart, cols);
            } catch (Exception ex) {
                System.out.println(ex);
                mme.settings.pageStart = lineCount() + 1;
            }
        }
        updatePageOffsets(cols);
    }

    /**
     * Section index in 2560-byte units, four per block, so block 3 gives 12; openBlock takes
     * sections in the same units.
     */
    public static int currentSection() {
        return (mme.settings.textBlock * 10240) / 2560;
    }

    //Glue text lines together until the screen is full
    public static String joinLines(int from, int range) {
        String screen = "";
        int i = from;
        //Only join when the first line is not empty; past the last word there is no text
        if (i < lines.length && lines[i] != null && lines[i].length() > 0) {
            screen = lines[i];
            i++;
            //Add lines until the range is filled or a line break is reached
            while (i < lines.length && lines[i] != null && screen.length() < range && screen.length() + lines[i].length() < range && screen.indexOf("\n") < 0) {
                // A row takes words while the total stays below range: with range 21, "The ",
                // "quick ", "brown " and "fox " reach 20 chars and all fit. The first word is
                // always taken even when longer than range; drawLineText cuts off what does not
                // fit.
                screen = screen + lines[i];
                i++;
            }

        }
        return screen;
    }

    /**
     * Returns null for an empty slot and throws ArrayIndexOutOfBoundsException outside the array.
     */
    public static String lineAt(int i) {
        return lines[i];
    }

    //Find the start of the next screen
    public static int nextPageStart(int from, int range) {
        // Uses the same row rule as joinLines and returns the index of the first word not taken,
        // so the example there starting at word 0 returns 4. When the inner test is false, from
        // comes back unchanged.
        int i = from;
        if (i < lines.length - 1 && lines[i] != null) {
            if (lines[i].length() > 1 || lines[i].indexOf((char) 0) < 0) {
                String screen = lines[i];

                i++;
                while (i < lines.length && lines[i] != null && screen.length() < range && screen.length() + lines[i].length() < range && screen.indexOf("\n") < 0) {
                    screen = screen + lines[i];
                    i++;
                }


            }
        } else {
            // Past the last word the result becomes lines.length, which marks the end of the
            // text.
            i = lines.length;
        }
        return i;
    }

    //Find the start of the previous screen
    public static int prevPageStart(int from, int range) {
        // Walks back from the word before from, adding words while the row stays under range and
        // at most one line break is included; returns 0 at the start of the text. A start past the
        // last word walks back from the last word.
        int i = from - 1;
        while (i > 0 && (i >= lines.length || lines[i] == null)) {
            i--;
        }
        if (i > 0) {
            String screen = lines[i];
            i--;

            // With range 21 and a start just after "fox ", the row grows to "The quick brown fox "
            // at 20 chars and the method returns the index of "The ".
            while (i >= 0 && screen.length() < range && screen.length() + lines[i].length() < range && (lines[i].indexOf("\n") < 0 || screen.indexOf("\n") < 0)) {

                screen = lines[i] + screen;
                i--;

            }
        } else {
            i = -1;
        }
        // i + 1 is the first word kept; the -1 branch makes the result 0.
        return i + 1;
    }

    /**
     * True only when the next block starts inside the file and more than one block remains from
     * there. With fileLength 35000, block 1 gives 20480 with 14520 bytes left, so true; block 2
     * gives 30720 with 4280 left, so false.
     */
    public static boolean canLoadNextBlock() {
        boolean can = false;
        if (((mme.settings.textBlock + 1) * 10240) < fileLength) {
            if (fileLength - ((mme.settings.textBlock + 1) * 10240) > 10240) {
                can = true;
            }

        }
        return can;
    }

    /**
     * Counts every slot, including trailing nulls.
     */
    public static int lineCount() {
        return lines.length;
    }

    /**
     * Opens section cr, in 2560-byte units, with the window starting about two sections earlier so
     * the target lies inside it.
     */
    public static void openBlock(int cr) {
        // A section past the end of the text opens its last section.
        if (cr * 2560 >= fileLength) {
            cr = (fileLength - 1) / 2560;
        }
        // Example: cr 10 gives (8 * 2560) / 10240 = 2, a window from byte 20480, and a search
        // position of 25600 - 20480 = 5120 in it. Java division truncates toward zero, so cr 0 or
        // 1 already gives 0 and only cr of -2 or less goes negative.
        int cb = ((cr - 2) * 2560) / 10240;
        System.out.println("cb=" + cb);
        if (cb < 0) {
            cb = 0;
            System.out.println("cb=" + cb);
        }

        mme.settings.textBlock = cb;
        System.out.println(mme.settings.textBlock + " " + mme.settings.pageStart + " " + cb + "//");
        mme.settings.pageStart = loadTextFile(mme.settings.lastFile, cb * 10240, 20480, (cr * 2560) - (cb * 10240));
        // loadTextFile may reset textBlock to 0 when the offset is past the end, so cb is stored
        // again after the load.
        mme.settings.textBlock = cb;
        // A new instance rebuilds the font and the row starts from the new pageStart.
        mme.readerScreen = new BookReader();
        mme.showScreen(mme.readerScreen);
    }

    /**
     * Draws row p, taking the layout from mme.settings.rotated; characters past the layout's
     * column count are not drawn.
     */
    public void drawLineText(Graphics g, String j, boolean altMode, int p) {
        char[] cs = j.toCharArray();
        if (!mme.settings.rotated) {
            for (int c = 0; c < cs.length && c < glyphX.length; c++) {
                // Upright rows leave a 1-pixel left margin and a 4-pixel top margin.
                g.drawImage(glyphs[cs[c]], 1 + glyphX[c], 4 + rowY[p], 0);
            }
        } else {
            // Rotated layout: lines run as columns from right to left
            for (int c = 0; c < cs.length && c < altGlyphY.length; c++) {
                // Rotated rows place each character below the last, at the row's x minus 6.
                g.drawImage(inverseGlyphs[cs[c]], altRowX[p] - 6, 4 + altGlyphY[c], 0);
            }
        }

    }

    /**
     * Loads the font and builds everything behind and in the text: the pixel position tables, the
     * two background images and the 256 glyph pairs. It must run before updatePageOffsets, which
     * writes the offset arrays allocated here.
     */
    public static void buildFont(String filename) {

        Graphics pg;
        System.out.println("recalcFont");
        boolean lf = loadFontSheet(filename);
        System.out.println("ofc");

        glyphX = new int[gridCols];
        rowY =  new int[gridRows];
        altGlyphY =  new int[altGridCols];
        altRowX =  new int[altGridRows];
        lineOffsetsA = new int[gridRows];
        altLineOffsets = new int[altGridRows];
        int currentX = 0;
        int j = 0;
        int currentY = 0;
        int i = 0;

        // SkinLoader.divider is drawn at y 169 on both backgrounds.
        Image statusImage = SkinLoader.divider;

        pageImage = Image.createImage(132, 176);
        pg = pageImage.getGraphics();

        pg.setColor(bgColor[0], bgColor[1], bgColor[2]);
        pg.fillRect(0, 0, 132, 176);
        pg.setColor(SkinLoader.shadowColor[0], SkinLoader.shadowColor[1], SkinLoader.shadowColor[2]);
        pg.fillRect(0, 0, 132, 3);
        pg.drawImage(statusImage, 0, 169, 0);
        // Alternate row stripes
        for (int y = 0; y < 20; y++) {
            if (y == 0 || y == 2 || y == 4 || y == 6 || y == 8 || y == 10 || y == 12 || y == 14 || y == 16 || y == 18 || y == 20) {
                pg.setColor(bgColor[0], bgColor[1], bgColor[2]);
            } else {
                pg.setColor(lineColor[0], lineColor[1], lineColor[2]);
            }
            pg.fillRect(0, 4 + (cellHeight + 1) * y, 132, cellHeight + 1);
        }
        pg.setColor(SkinLoader.shadowColor[0], SkinLoader.shadowColor[1], SkinLoader.shadowColor[2]);
        pg.drawLine(131, 3, 131, 168);

        altPageImage = Image.createImage(132, 176);
        pg = altPageImage.getGraphics();
        pg.setColor(bgColor[0], bgColor[1], bgColor[2]);
        pg.fillRect(0, 0, 132, 176);
        pg.drawImage(statusImage, 0, 169, 0);
        pg.setColor(27, 129, 0);
        pg.fillRect(0, 0, 132, 3);

        pg.setColor(bgColor[0], bgColor[1], bgColor[2]);
        // Alternate column stripes for the rotated layout
        for (int x = 0; x < 16; x++) {
            if (x == 0 || x == 2 || x == 4 || x == 6 || x == 8 || x == 10 || x == 12 || x == 14 || x == 16 || x == 18 || x == 20) {
                pg.setColor(bgColor[0], bgColor[1], bgColor[2]);
            } else {
                pg.setColor(lineColor[0], lineColor[1], lineColor[2]);
            }
            // Rotated stripes run leftward from the right edge: with cellHeight 7, stripe 0 covers
            // x 124 to 131 and stripe 15 covers x 4 to 11.
            pg.fillRect(132 - (cellHeight + 1) - ((cellHeight + 1) * x), 3, cellHeight + 1, 166);

        }

        // Column x steps by cellWidth + 1 while x stays within 130 and slots remain; cellWidth 5
        // gives 0, 6, …, 120 for 21 columns.
        for (;
                currentX <= 130 && i < glyphX.length; i++, currentX = currentX + cellWidth + 1) {

            glyphX[i] = currentX;

        }
        // cellHeight 7 gives row y of 0, 8, …, 152 for 20 rows.
        for (;
                currentY <= 165 && j < rowY.length; j++, currentY = currentY + cellHeight + 1) {

            rowY[j] = currentY;

        }
        int f = 0;
        int g = 0;
        // cellWidth 5 gives 27 character positions, 0 to 156.
        for (;
                f <= 165 && g < altGlyphY.length; g++, f += cellWidth + 1) {

            altGlyphY[g] = f;

        }
        int h = 0;
        int y = 130;
        // cellHeight 7 gives rotated row x of 130, 122, …, 10 for 16 rows.
        for (;
                y >= 0 && h < altRowX.length; h++, y -= cellHeight + 1) {

            altRowX[h] = y;

        }

        // A true result means fontBytes holds the .png sheet; otherwise fontSheet keeps the
        // built-in image that loadFontSheet set.
        if (lf) {
            fontSheet = Image.createImage(fontBytes, 0, fontBytesLength);
        }
        int k = 0;
        if (fontSheet != null) {

            System.out.println("!null");
            // Cut the 16x16 glyph sheet, plain and rotated
            for (int l = 0; l < 16; l++) {
                for (int m = 0; m < 16; m++) {
                    glyphs[k] = Image.createImage(fontSheet, m * cellWidth, l * cellHeight, cellWidth, cellHeight, 0);
                    inverseGlyphs[k] = Image.createImage(fontSheet, m * cellWidth, l * cellHeight, cellWidth, cellHeight, 5);
                    k++;
                }
            }
        } else {
            System.out.println("null");
        }

        System.out.println("fr compleet");
    }

    /**
     * Draws the background image of the current layout and the rows from its offsets, then two red
     * markers: the window's span within the file and the page's place within the window.
     */
    public void paint(Graphics g) {
        int v = 0;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 132, 176);
        int pg;
        if (mme.settings.rotated) {
            g.drawImage(altPageImage, 0, 0, 0);
            g.setColor(0, 0, 0);
            g.setFont(textFont);
            //Draw lines of text
            for (int i = 0; i < altLineOffsets.length; i++) {

                drawLineText(g, joinLines(altLineOffsets[i], altGridCols), true, i);
            }
            v = 1;
            g.setColor(255, 0, 0);
            // Position of the loaded block within the file
            // A text under 132 bytes, or under 165 words, divides by at least 1.
            int dp = -1 * (-132 + ((mme.settings.textBlock * 10240) / Math.max(1, fileLength / 132)));
            // Example: fileLength 132000 gives a scale of 1000, and block 2 spans bytes 20480 to
            // 40960, so the line runs from x 112 to x 92.
            int r = -1 * (-132 + ((mme.settings.textBlock * 10240 + 20480) / Math.max(1, fileLength / 132)));

            g.drawLine(dp, v, r, v);

            // Position of the page within the loaded block
            r = -1 * (-165 + (3 + (mme.settings.pageStart / Math.max(1, lineCount() / 165))));

            // The marker x is 165 - (3 + pageStart / (lineCount / 165)); lineCount 1650 and
            // pageStart 500 give 112.
            g.drawLine(r, 1, r, 2);
            if (showProgress) {
                // Shown while showProgress is true, which follows the backlight.
                g.drawLine(104, 175, 132, 175);
            }
        } else {
            g.drawImage(pageImage, 0, 0, 0);
            g.setColor(0, 0, 0);
            g.setFont(textFont);
           
            for (int i = 0; i < lineOffsetsA.length; i++) {
                drawLineText(g, joinLines(lineOffsetsA[i], gridCols), false, i);
            }
            v = 131;
            g.setColor(255, 0, 0);

            // Position of the loaded block within the file
            pg = 3 + (mme.settings.textBlock * 10240) / Math.max(1, fileLength / 165);
            // Example: fileLength 165000 gives a scale of 1000, so block 2 spans y 23 to 43 on the
            // line at x 131.
            int r = 3 + ((mme.settings.textBlock * 10240) + 20480) / Math.max(1, fileLength / 165);

            g.drawLine(v, pg, v, r);

            // Position of the page within the loaded block
            int ft = 3 + mme.settings.pageStart / Math.max(1, lineCount() / 165);
            // The page tick sits at y 3 + pageStart / (lineCount / 165) and is 2 pixels wide, at x
            // 130 to 131.
            g.drawLine(v - 1, ft, v, ft);
            if (showProgress) {
                g.drawLine(104, 175, 132, 175);
            }
        }
    }

    public void run() {
    }
}
