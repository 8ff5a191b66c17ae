/*
 * Checks the login notice in Russian. With Epic Fight and both MCA Reborn mod ids installed,
 * joining shows one yellow chat line of translated text listing each detected mod by name once,
 * and CombatModCompat is disabled.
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

class RussianNoticeTest {

    @Test
    void loginInRussianNamesEachDetectedModOnce() throws Exception {
        // Both MCA Reborn ids are installed; the notice names MCA Reborn once.
        StandIn game = TestGame.launch("epicfight", "mca_reborn", "mcareborn");
        // The language is selected before joining, so the notice shown at login uses the Russian
        // text.
        game.client().getLanguageManager().setSelected("ru_ru");
        game.joinWorld();
        List<Component> chat = game.client().gui.getChat().getMessages();
        assertEquals(1, chat.size());
        // The two MCA Reborn ids give one name in the list, and the mod names stay in English
        // inside the translated sentence.
        assertEquals("[TelvoVo] Привет! К сожалению, TelvoVo несовместим с: Epic Fight, MCA Reborn."
                + " Пока эти моды установлены, глаза отображаться не будут. Приятной игры!", chat.get(0).getString());
        assertEquals(ChatFormatting.YELLOW, ((MutableComponent) chat.get(0)).getStyle());
        assertTrue(CombatModCompat.isDisabled());
    }
}
