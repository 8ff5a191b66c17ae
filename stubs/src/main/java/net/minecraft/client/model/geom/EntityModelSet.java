// Stand-in for Minecraft 1.21.1's EntityModelSet: bakes the model layers from their definitions.
package net.minecraft.client.model.geom;

import net.minecraft.client.model.PlayerModel;

public class EntityModelSet {

    public ModelPart bakeLayer(ModelLayerLocation location) {
        if (location.equals(ModelLayers.PLAYER)) return PlayerModel.createMesh(false).bakeRoot();
        if (location.equals(ModelLayers.PLAYER_SLIM)) return PlayerModel.createMesh(true).bakeRoot();
        throw new IllegalArgumentException("No model for layer " + location);
    }
}
