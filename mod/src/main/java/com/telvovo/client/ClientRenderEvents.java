package com.telvovo.client;

import com.telvovo.TelvoVo;
import com.telvovo.client.render.layer.EyeLayerRenderer;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side mod event bus: attach eye layer when player renders are created.
 */
@Mod.EventBusSubscriber(modid = TelvoVo.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientRenderEvents {

    /**
     * Holds only static handlers and is never instantiated.
     */
    private ClientRenderEvents() {}

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin type has its own renderer. A null renderer is skipped, so only existing types
        // get the eye layer.
        for (String skinType : event.getSkins()) {
            PlayerRenderer playerRenderer = event.getSkin(skinType);
            if (playerRenderer != null) {
                playerRenderer.m_115326_(new EyeLayerRenderer((RenderLayerParent) playerRenderer));
            }
        }
    }
}
