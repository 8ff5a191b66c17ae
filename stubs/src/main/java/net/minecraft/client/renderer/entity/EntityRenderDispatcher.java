// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: one player renderer per skin model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;

public class EntityRenderDispatcher {
    private final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> playerRenderers =
            new EnumMap<>(PlayerSkin.Model.class);

    public EntityRenderDispatcher(EntityModelSet models) {
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(models, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(models, true));
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> getSkinMap() {
        return playerRenderers;
    }

    public PlayerRenderer getRenderer(AbstractClientPlayer player) {
        return (PlayerRenderer) playerRenderers.get(player.getSkin().model());
    }

    /**
     * Only players are drawn here, at the pose stack's origin with no shadow or fire; Minecraft's
     * dispatcher takes a position and handles every entity type.
     */
    public void render(AbstractClientPlayer player, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        getRenderer(player).render(player, player.yBodyRot, partialTick, poseStack, bufferSource, packedLight);
    }
}
