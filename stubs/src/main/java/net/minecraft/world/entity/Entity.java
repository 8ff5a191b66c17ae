// Stand-in for Minecraft 1.21.1's Entity: identity, invisibility and head angles.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Entity {
    protected final UUID uuid;
    private boolean invisible;
    /** Head yaw and pitch in degrees. */
    public float yHeadRot;
    public float xRot;
    public int tickCount;

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
