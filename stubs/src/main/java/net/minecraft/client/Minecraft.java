// Stand-in for Minecraft 1.21.1's Minecraft (the client): screens at the window's GUI size, ticks,
// the local player and level, the connection, skins, models, renderers and language.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private ClientPacketListener connection;
    private final GameProfile profile;
    private final Window window = new Window(854, 480, 2.0);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final SkinManager skinManager = new SkinManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    private final LanguageManager languageManager = new LanguageManager();

    public Minecraft(GameProfile profile) {
        this.profile = profile;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Opens a screen at the window's GUI size; null closes it, or shows the title with no level. */
    public void setScreen(Screen newScreen) {
        // The game also opens a death screen when null is passed while the local player is dying;
        // this stub does not, and it never calls removed() on the screen being replaced.
        if (newScreen == null && level == null) newScreen = new TitleScreen();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Posts only ClientTickEvent.Post, never the Pre that NeoForge fires at the start of a client
     * tick, and only raises each client player's tickCount where the game ticks the whole level.
     */
    public void tick() {
        if (level != null) {
            for (AbstractClientPlayer p : level.players()) p.tickCount++;
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }
}
