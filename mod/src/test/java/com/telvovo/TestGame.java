package com.telvovo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.StandIn;

/**
 * Starts the stand-in game with this module's compiled mod loaded as NeoForge loads it. The mod
 * keeps its state in statics, so each test class runs in its own JVM (see the pom) and launches
 * once, with the other mods it needs installed.
 */
public final class TestGame {

    private TestGame() {}

    public static StandIn launch(String... otherMods) throws Exception {
        Path gameDir = Files.createTempDirectory("telvovo-game");
        return StandIn.launch(Path.of("target/classes"), TestGame.class.getClassLoader(), gameDir, List.of(otherMods));
    }
}
