/*
 * Saves UserDefaults holding quoted text, non-Latin characters and two doubles to a text file, and
 * checks that reading the file back returns each value unchanged.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The settings store's text file: what is saved is read back the same. */
public class SettingsStoreTest {

    @Test
    public void textFileKeepsQuotesWideCharactersAndDoubles() throws Exception {
        // A fresh temporary folder, so no earlier file is read.
        String file = new File(Files.createTempDirectory("fdlstore").toFile(), "defaults").getPath();
        UserDefaults saved = new UserDefaults();
        saved.add("say \"hi\"", "a \"quoted\" name");
        saved.add("wide", "\u0100 \u4e2d \u00e9");
        // A tiny value tests exponent notation, and 3.0 must come back as the Double 3.0.
        saved.add("small", Double.valueOf(1.5e-10));
        saved.add("whole", Double.valueOf(3.0));
        saved.saveToTextFile(file, false);
        UserDefaults read = UserDefaults.readFromTextFile(file);
        assertEquals("a \"quoted\" name", read.stringForKey("say \"hi\""));
        assertEquals("\u0100 \u4e2d \u00e9", read.stringForKey("wide"));
        assertEquals(Double.valueOf(1.5e-10), read.doubleForKey("small"));
        assertEquals(Double.valueOf(3.0), read.doubleForKey("whole"));
    }
}
