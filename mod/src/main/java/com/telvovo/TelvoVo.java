package com.telvovo;

import com.telvovo.network.TelvoVoNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/**
 * Mod entry point; the constructor hooks up the payload registration and stores the container
 * for later client setup.
 */
@Mod(TelvoVo.MODID)
public class TelvoVo {

    public static final String MODID = "telvovo";

    /**
     * Set once in the constructor and read during client setup to register the config screen.
     */
    public static ModContainer container;

    public TelvoVo(IEventBus modEventBus, ModContainer modContainer) {
        container = modContainer;
        // Registered at construction, before any login handler sends updates.
        modEventBus.addListener(TelvoVoNetwork::register);
    }
}
