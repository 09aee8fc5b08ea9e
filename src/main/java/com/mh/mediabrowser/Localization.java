/*
 * Holds the interface strings as public static fields that the screens read directly, filled
 * either from built-in defaults or from a text file with one string per line. The constructor
 * prefers the cache file lng.cashe.mhl. loadStrings parses any language file and copies a
 * non-cache source over that cache, so the next start loads the same language; on failure it
 * resets the defaults and deletes the cache. Screens such as PlaylistView read these fields when
 * they are built, so the strings must be set before a screen is constructed, and a later load only
 * affects screens created afterwards.
 */
package com.mh.mediabrowser;

import com.siemens.mp.io.File;

import com.cyvotor.FileUtil;

import java.io.IOException;

class Localization {

    /**
     * All fields are static, so one Localization construction or loadStrings call changes the text
     * for the whole program; each is null until one of those runs.
     */
    static public String okText;
    static public String settingsLabel;
    static public String quickJumpLabel;
    static public String standardLabel;
    static public String noChangesLabel;
    static public String addLabel;
    static public String addRecLabel;
    static public String saveLabel;
    static public String deleteLabel;
    static public String newBadge;
    static public String playReadLabel;
    static public String errorLabel;
    static public String loadVariantLabel;
    static public String skinLabel;
    static public String fontLabel;
    static public String sectionNumberPrompt;
    static public String playlistNamePrompt;
    static public String playlistMinSizeMessage;
    static public String lastStateLabel;
    static public String createPlaylistLabel;
    static public String cancelLabel;
    static public String backLabel;
    static public String playlistLabel;
    static public String playlistsLabel;
    static public String spareLabel;
    static public String mainMenuLabel;
    static public String filesLabel;
    static public String musicLabel;
    static public String videoLabel;
    static public String exitLabel;
    static public String riderLabel;
    static public String urlLabel;
    static public String urlPrompt;
    static public String chooseTypePrompt;
    static public String connectionErrorMessage;
    static public String phonePrompt;
    static public String smsQuoteLabel;
    static public String sendLabel;
    static public String languageLabel;

    public Localization() {
        // Only the existence of the cache is checked here; if its content is unreadable or too
        // short, loadStrings restores the same defaults itself and deletes the cache, so the
        // following start takes the else branch.
        if (FileUtil.fileExists("lng.cashe.mhl")) {
            loadStrings("lng.cashe.mhl");
        } else {
            // defaults
            okText = "OK";
            languageLabel = "Язык";
            settingsLabel = "Настройки";
            quickJumpLabel = "Быстрый переход";
            standardLabel = "Стандарт";
            noChangesLabel = "Без Изменений";
            addLabel = "Добавить";
            addRecLabel = "Доб.(Рекр.)";
            saveLabel = "Сохранить";
            deleteLabel = "Удалить";
            newBadge = "НОВЫЙ";
            playReadLabel = "Играть/Читать";
            errorLabel = "Ошибка";
            loadVariantLabel = "Вариант загрузки";
            skinLabel = "Скин";
            fontLabel = "Шрифт";
            sectionNumberPrompt = "Введите номер раздела(1 раздел = 2.5кб)";
            playlistNamePrompt = "Введите имя плэйлиста";
            playlistMinSizeMessage = "Минимальный размер плэйлиста - 3 пункта";
            lastStateLabel = "Последнее состояние";
            createPlaylistLabel = "Создать новый плэйлист";
            cancelLabel = "Отмена";
            backLabel = "Назад";
            playlistLabel = "Плэйлист";
            playlistsLabel = "Плэйлисты";
            mainMenuLabel = "Главное меню";
            filesLabel = "Файлы";
            musicLabel = "Музыка";
            videoLabel = "Видео";
            exitLabel = "Выход";
            riderLabel = "Ридер";
            urlLabel = "URL";
            urlPrompt = "Введите URL объекта";
            chooseTypePrompt = "Выберите тип";
            connectionErrorMessage = "Ошибка соединения";
            phonePrompt = "Введите номер телефона";
            smsQuoteLabel = "Отправка цитаты по SMS";
            sendLabel = "Отправить";
        }
    }

    /**
     * Loads one string per line from the given file. Lines are CR LF separated, lines containing
     * '#' and empty lines are dropped, and the remaining lines map by position to the fields
     * below. On any failure the defaults are restored and the cache file is deleted.
     */
    static public void loadStrings(String language) {

        System.out.println("LNG Loading: " + language);

        // set is replaced by the file's lines below: one line when the file has no CR.
        String[] set = new String[99];
        // result receives the kept lines compacted to its front; this initial size only survives
        // when the file has no CR, and then at most one line can be kept.
        String[] result = new String[198];

        File f = new File();

        // fd stays -1 until open succeeds; a negative handle from open is treated as failure and
        // goes to the handler below without a close.
        int fd = -1, flength = 0;
        try {
            // A missing file, an unopenable file and an empty file each end in an IOException
            // caught below, so these cases all restore the defaults and drop the cache.
            if (FileUtil.fileExists(language)) {

                fd = f.open(language);
                if (fd < 0) {
                    throw new IOException("Failed to open file");
                }

                flength = f.length(fd);
                if (flength > 0) {
                    // The whole file is read into one buffer of its full length; an exception from
                    // read or close is swallowed, and parsing continues on the buffer as it
                    // stands.
                    byte[] buf = new byte[flength];
                    try {
                        f.read(fd, buf, 0, flength);
                    } catch (IOException e) {
                    }
                    try {
                        f.close(fd);
                    } catch (IOException e) {
                    }

                    // count lines by their CR characters
                    int stringsRequired = 1, stringCount = 0;

                    for (int i = 0; i < buf.length; i++) {
                        // 13 is CR; n CRs mean n+1 lines, the last being the text after the final
                        // CR LF.
                        if (13 == buf[i]) {
                            stringsRequired ++;
                        }
                    }

                    String t = new String(buf);
                    // With no CR the whole text is a single line, which can never reach 38 kept
                    // lines, so such a file always ends in the defaults.
                    if (stringsRequired == 1) {
                        set = new String[] { t };
                    }
                    if (stringsRequired > 1) {
                        set = new String[stringsRequired];
                        result = new String[stringsRequired];
                        int lastChar = 0;
                        // lines end with CR LF, so every line after the first starts 2 chars past the previous CR
                        for (int i = 0; i < t.getBytes().length; i++) {
                            if (t.getBytes()[i] == 13) {
                                if (stringCount > 0) {
                                    // Example: "A\r\nB\r\nC" has CRs at 1 and 4, so the first line
                                    // is substring(0,1) "A", the second is substring(3,4) "B", and
                                    // the tail step below takes substring(6,7) "C".
                                    set[stringCount] = t.substring(lastChar + 2, i);
                                } else {
                                    set[stringCount] = t.substring(lastChar, i);
                                }
                                stringCount ++;
                                lastChar = i;
                            }
                        }
                        // A file ending in CR LF gives an empty last line here, substring(length,
                        // length), which the filter below drops.
                        set[stringsRequired - 1] = t.substring(lastChar + 2, t.length());
                    }

                    // keep non-empty lines without '#', with backslashes turned into slashes
                    stringsRequired = 0;
                    for (int i = 0; i < set.length; i++) {
                        // Backslashes become slashes in every line, including those dropped next;
                        // a '#' anywhere in a line drops the whole line, not only the text after
                        // it.
                        set[i] = set[i].replace('\\', '/');
                        if (-1 == set[i].indexOf("#") && set[i].length() > 0) {
                            result[stringsRequired] = set[i];
                            stringsRequired ++;
                        }
                    }

                    // array6 holds exactly the kept lines in file order, so its length decides how
                    // many of the assignments below succeed.
                    String[] array6 = new String[stringsRequired];
                    for (int i = 0; i < array6.length; i++) {
                        array6[i] = result[i];
                    }
                    // The cache is written before any string is assigned; if the file then proves
                    // too short, the handler deletes this fresh copy again, so a short file never
                    // stays cached.
                    if (!language.endsWith(".cashe.mhl")) {
                        try {
                            File.copy(language, "lng.cashe.mhl");
                        } catch (IOException e) {
                        }
                    }

                    // At least 38 kept lines are required. The order here is fixed: languageLabel
                    // comes 8th, which differs from the default block. A shorter file throws
                    // ArrayIndexOutOfBoundsException, and the handler below restores the defaults.
                    okText = array6[0];
                    // Example: with 10 kept lines, okText through deleteLabel get file values,
                    // then array6[10] throws and the handler overwrites all 38 fields, so none
                    // keeps a value from that file.
                    settingsLabel = array6[1];
                    quickJumpLabel = array6[2];
                    standardLabel = array6[3];
                    noChangesLabel = array6[4];
                    addLabel = array6[5];
                    addRecLabel = array6[6];
                    languageLabel = array6[7];
                    saveLabel = array6[8];
                    deleteLabel = array6[9];
                    newBadge = array6[10];
                    playReadLabel = array6[11];
                    errorLabel = array6[12];
                    loadVariantLabel = array6[13];
                    skinLabel = array6[14];
                    fontLabel = array6[15];
                    sectionNumberPrompt = array6[16];
                    playlistNamePrompt = array6[17];
                    playlistMinSizeMessage = array6[18];
                    lastStateLabel = array6[19];
                    createPlaylistLabel = array6[20];
                    cancelLabel = array6[21];
                    backLabel = array6[22];
                    playlistLabel = array6[23];
                    playlistsLabel = array6[24];
                    mainMenuLabel = array6[25];
                    filesLabel = array6[26];
                    musicLabel = array6[27];
                    videoLabel = array6[28];
                    exitLabel = array6[29];
                    riderLabel = array6[30];
                    urlLabel = array6[31];
                    urlPrompt = array6[32];
                    chooseTypePrompt = array6[33];
                    connectionErrorMessage = array6[34];
                    phonePrompt = array6[35];
                    smsQuoteLabel = array6[36];
                    sendLabel = array6[37];

                    System.out.println("ok");
                } else {
                    try {
                        f.close(fd);
                    } catch (IOException e) {
                    }
                    // An empty file is closed here, and the thrown IOException then takes the same
                    // default path as a missing one.
                    throw new IOException("Null File");
                }
            } else {
                // file not exist
                throw new IOException("File not exist!");
            }
        } catch (Exception ex) {
            // Catching Exception covers the IOExceptions thrown above and the index error from a
            // short file; the exception is only printed.
            System.out.println(ex);
            // defaults
            okText = "OK";
            settingsLabel = "Настройки";
            quickJumpLabel = "Быстрый переход";
            standardLabel = "Стандарт";
            noChangesLabel = "Без Изменений";
            addLabel = "Добавить";
            addRecLabel = "Доб.(Рекр.)";
            languageLabel = "Язык";
            saveLabel = "Сохранить";
            deleteLabel = "Удалить";
            newBadge = "НОВЫЙ";
            playReadLabel = "Играть/Читать";
            errorLabel = "Ошибка";
            loadVariantLabel = "Вариант загрузки";
            skinLabel = "Скин";
            fontLabel = "Шрифт";
            sectionNumberPrompt = "Введите номер раздела(1 раздел = 2.5кб)";
            playlistNamePrompt = "Введите имя плэйлиста";
            playlistMinSizeMessage = "Минимальный размер плэйлиста - 3 пункта";
            lastStateLabel = "Последнее состояние";
            createPlaylistLabel = "Создать новый плэйлист";
            cancelLabel = "Отмена";
            backLabel = "Назад";
            playlistLabel = "Плэйлист";
            playlistsLabel = "Плэйлисты";
            mainMenuLabel = "Главное меню";
            filesLabel = "Файлы";
            musicLabel = "Музыка";
            videoLabel = "Видео";
            exitLabel = "Выход";
            riderLabel = "Ридер";
            urlLabel = "URL";
            urlPrompt = "Введите URL объекта";
            chooseTypePrompt = "Выберите тип";
            connectionErrorMessage = "Ошибка соединения";
            phonePrompt = "Введите номер телефона";
            smsQuoteLabel = "Отправка цитаты по SMS";
            sendLabel = "Отправить";

            // Removing the cache makes the next constructor use its built-in defaults instead of
            // retrying the broken file; this also runs when the failing file was the cache itself.
            FileUtil.deleteFile("lng.cashe.mhl");

        }
    }
}
