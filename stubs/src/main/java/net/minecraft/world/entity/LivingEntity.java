// Stand-in for Minecraft 1.21.1's LivingEntity: body yaw and sleeping.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    private boolean sleeping;

    protected LivingEntity(UUID uuid) {
        super(uuid);
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }
}
