// Stand-in for NeoForge 21.1's EntityRenderersEvent.AddLayers: the player renderer of each skin
// model, for mods to add layers to.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {

    /**
     * Gives only the player renderers by skin model; NeoForge's AddLayers also gives renderers by
     * entity type, the entity models and the context.
     */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> skinMap;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> skinMap) {
            this.skinMap = skinMap;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return skinMap.keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skinModel) {
            return (R) skinMap.get(skinModel);
        }
    }
}
