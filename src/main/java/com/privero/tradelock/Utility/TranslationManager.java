/*
 * Eager singleton holding one Properties table. selectLanguage loads words_<id>.properties from
 * beside this class, falling back to words_3, and getWord looks keys up in that table.
 */
package com.privero.tradelock.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

// words of the selected language, read from words_<id>.properties (Russian until one is selected)
public class TranslationManager {
    private static final TranslationManager instance = new TranslationManager();
    private Properties Words;

    private TranslationManager() {
        selectLanguage(3);
    }

    public static TranslationManager getInstance() {
        return instance;
    }

    public void selectLanguage(int id) {
        // The name has no leading slash, so it is resolved inside this class's package.
        InputStream stream = TranslationManager.class.getResourceAsStream("words_" + id + ".properties");
        if (stream == null)
            stream = TranslationManager.class.getResourceAsStream("words_3.properties");
        Properties words = new Properties();
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            words.load(reader);
        } catch (IOException e) {
            // Words is replaced only after a complete load, so a failed load leaves the previous
            // language in place.
            throw new UncheckedIOException(e);
        }
        Words = words;
    }

    public String getWord(String key) {
        // Returns the key itself when it is missing, e.g. "actOk".
        return Words.getProperty(key, key);
    }
}
