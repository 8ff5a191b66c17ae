/*
 * Adds an eye layer to every player renderer variant when the client builds its entity renderers.
 * A static handler on the mod event bus, limited to the client side, does this. It creates a fresh
 * EyeLayerRenderer bound to each renderer.
 */
package com.telvovo.client;

import com.telvovo.TelvoVo;
import com.telvovo.client.render.layer.EyeLayerRenderer;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-side mod event bus: attach eye layer when player renders are created.
 */
@EventBusSubscriber(modid = TelvoVo.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientRenderEvents {

    /**
     * Not meant to be instantiated; the handler is static.
     */
    private ClientRenderEvents() {}

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skinType : event.getSkins()) {
            PlayerRenderer playerRenderer = event.getSkin(skinType);
            // A null renderer is skipped, so only existing renderers receive a layer.
            if (playerRenderer != null) {
                playerRenderer.addLayer(new EyeLayerRenderer(playerRenderer));
            }
        }
    }
}
