package com.telvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.client.render.layer.EyeLayerRenderer;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class LoadTest {

    @Test
    void loadingAddsTheEyeLayerToEveryPlayerRenderer() throws Exception {
        StandIn game = TestGame.launch();
        game.client().getEntityRenderDispatcher().getSkinMap().values().forEach(renderer -> {
            var layers = ((LivingEntityRenderer<?, ?>) renderer).getLayers();
            assertEquals(1, layers.size());
            assertTrue(layers.get(0) instanceof EyeLayerRenderer);
        });
    }
}
