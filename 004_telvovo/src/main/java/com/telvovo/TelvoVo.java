/*
 * Marks the mod's entry class, registered with Forge under MODID.
 */
package com.telvovo;

import net.minecraftforge.fml.common.Mod;

@Mod(TelvoVo.MODID)
public class TelvoVo {
    public static final String MODID = "telvovo";
}
