package com.telvovo;

import com.telvovo.network.TelvoVoNetwork;

import net.minecraftforge.fml.common.Mod;

/**
 * Common entry point of TelvoVo. Registers the network channel.
 */
@Mod(TelvoVo.MODID)
public class TelvoVo {

    public static final String MODID = "telvovo";

    public TelvoVo() {
        // Registered at construction, before any login handler sends updates.
        TelvoVoNetwork.register();
    }
}
