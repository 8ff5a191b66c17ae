/*
 * Checks that after a client tick SkinResolver maps each present player's skin texture to that
 * player's UUID, and that a player's entry is gone after they log out and another tick runs. One
 * launched game with the local player and two added players drives it, and lookups go through the
 * skin texture each client-side player reports.
 */
package com.telvovo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvovo.TestGame;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** Each client tick maps the present players' skins to their UUIDs. */
class SkinResolverTest {

    @Test
    void eachTickMapsThePresentPlayersSkins() throws Exception {
        StandIn game = TestGame.launch();
        game.joinWorld();
        ServerPlayer alex = game.addPlayer("Alex");
        ServerPlayer bob = game.addPlayer("Bob");
        ResourceLocation selfSkin = game.client().player.getSkin().texture();
        ResourceLocation alexSkin = skin(game, alex);
        ResourceLocation bobSkin = skin(game, bob);

        // Before any tick Alex's skin resolves to nothing, so the mapping comes from the tick and
        // not from the join.
        assertNull(SkinResolver.uuidForSkin(alexSkin));
        game.tick();
        assertEquals(game.client().player.getUUID(), SkinResolver.uuidForSkin(selfSkin));
        assertEquals(alex.getUUID(), SkinResolver.uuidForSkin(alexSkin));
        assertEquals(bob.getUUID(), SkinResolver.uuidForSkin(bobSkin));

        // Bob's entry disappears only on the tick after logout, while Alex, still present, keeps
        // his.
        game.logout(bob);
        game.tick();
        assertNull(SkinResolver.uuidForSkin(bobSkin));
        assertEquals(alex.getUUID(), SkinResolver.uuidForSkin(alexSkin));
        // A null skin looks up to null rather than throwing.
        assertNull(SkinResolver.uuidForSkin(null));
    }

    private static ResourceLocation skin(StandIn game, ServerPlayer player) {
        // Reads the skin from the client's copy of the server player, found by UUID.
        return game.clientPlayer(player.getUUID()).getSkin().texture();
    }
}
