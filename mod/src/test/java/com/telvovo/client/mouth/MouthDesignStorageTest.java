/*
 * Checks that MouthDesignStorage writes a design to a JSON file in the launched game's config
 * folder and reads it back, and that a missing file or any listed unreadable content loads as the
 * shared MouthDesign.EMPTY.
 */
package com.telvovo.client.mouth;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.TestGame;
import com.telvovo.mouth.MouthDesign;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Loading and saving config/telvovo-mouth.json, in the game folder of a launched stand-in. */
class MouthDesignStorageTest {

    private static Path file;

    @BeforeAll
    static void launch() throws Exception {
        // Launching first makes FMLPaths.CONFIGDIR resolve inside the launched game's folder.
        TestGame.launch();
        file = FMLPaths.CONFIGDIR.get().resolve("telvovo-mouth.json");
        // Creates the config folder so the test can write its own file contents below.
        Files.createDirectories(file.getParent());
    }

    @Test
    void saveWritesWhatLoadReadsBack() {
        MouthDesign saved = MouthDesign.EMPTY.withCell(3, 1, 0xFFFF4B4B).withCell(4, 1, 0xFF4BC4FF).withCell(0, 4, 0xFF000000);
        MouthDesignStorage.save(saved);
        assertTrue(saved.equalsDesign(MouthDesignStorage.load()));
        // Saving the empty design also loads back as empty.
        MouthDesignStorage.save(MouthDesign.EMPTY);
        assertTrue(MouthDesignStorage.load().isEmpty());
    }

    @Test
    void missingEmptyPartialOrCorruptFileGivesTheEmptyDesign() throws Exception {
        Files.deleteIfExists(file);
        // assertSame: a missing file gives the EMPTY constant itself, not merely an equal design.
        assertSame(MouthDesign.EMPTY, MouthDesignStorage.load());
        // Empty text, an empty object, JSON null and a cut-off array each fall back to EMPTY.
        for (String content : new String[] {"", "{}", "null", "{\"pixels\": [1, "}) {
            Files.writeString(file, content);
            // The file content is passed as the message, so a failure names the case.
            assertSame(MouthDesign.EMPTY, MouthDesignStorage.load(), content);
        }
    }
}
