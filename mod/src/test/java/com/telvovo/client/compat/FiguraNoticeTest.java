/*
 * Checks the login notice with Figura installed: joining a world puts exactly one yellow chat line
 * in English naming Figura, and CombatModCompat reports itself disabled.
 */
package com.telvovo.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.TestGame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class FiguraNoticeTest {

    @Test
    void loginWithFiguraShowsOneYellowEnglishLineNamingIt() throws Exception {
        StandIn game = TestGame.launch("figura");
        game.joinWorld();
        List<Component> chat = game.client().gui.getChat().getMessages();
        // After joining, the chat holds this notice and nothing else.
        assertEquals(1, chat.size());
        assertEquals("[TelvoVo] Hi! Unfortunately, TelvoVo isn't compatible with: Figura."
                + " Eyes won't be shown while these mods are installed. Enjoy the game!", chat.get(0).getString());
        assertEquals(ChatFormatting.YELLOW, ((MutableComponent) chat.get(0)).getStyle());
        // Figura alone is enough to turn on the disabled flag that CombatModCompat reports.
        assertTrue(CombatModCompat.isDisabled());
    }
}
