/*
 * Keeps one mouth design as pretty-printed JSON in the config directory, holding the design's
 * packed pixel array in a single pixels field. load returns EMPTY when the file is absent, parses
 * to null or lacks pixels, or when reading or building the design throws, logging a warning in the
 * last case. save creates the parent directories, then overwrites the file; a write failure is
 * only logged.
 */
package com.telvovo.client.mouth;

import com.telvovo.mouth.MouthDesign;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class MouthDesignStorage {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("telvovo-mouth.json");

    private MouthDesignStorage() {}

    public static MouthDesign load() {
        if (!Files.exists(FILE)) {
            return MouthDesign.EMPTY;
        }
        try {
            Data data = GSON.fromJson(Files.readString(FILE), Data.class);
            if (data == null || data.pixels == null) {
                return MouthDesign.EMPTY;
            }
            return new MouthDesign(data.pixels);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load TelvoVo mouth design, using empty", e);
            return MouthDesign.EMPTY;
        }
    }

    public static void save(MouthDesign design) {
        Data data = new Data();
        data.pixels = design.packed();
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(data));
        } catch (IOException e) {
            LOGGER.warn("Failed to save TelvoVo mouth design", e);
        }
    }

    /**
     * Mirrors the file's shape; Gson fills pixels by field name, so renaming it breaks reading
     * files already saved.
     */
    private static final class Data {
        int[] pixels;
    }
}
