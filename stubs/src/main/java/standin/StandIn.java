// The stand-in game's entry point (not a Minecraft or NeoForge class): loads mods the way NeoForge
// does, runs the client with its integrated server, and offers what a run needs to play the
// game's part: clicks, ticks, players joining and leaving, frames, screenshots and voice.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class StandIn {
    private final Minecraft client;
    private final MinecraftServer server = new MinecraftServer();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final SimpleVoiceChat voicechat;
    private final PlasmoVoice plasmoVoice;
    private ServerPlayer localServerPlayer;

    private StandIn(List<Class<?>> classes, ClassLoader loader, Collection<String> otherMods) throws Exception {
        client = new Minecraft(profile("Dev"));
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) {
                ModContainer container = new ModContainer(BusBuilder.builder().build());
                mods.put(mod.value(), container);
                Language.getInstance().load(loader, mod.value());
                construct(c, container);
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && Arrays.asList(sub.value()).contains(Dist.CLIENT)) {
                ModContainer owner = mods.get(sub.modid());
                if (owner == null) owner = mods.values().iterator().next();
                (sub.bus() == EventBusSubscriber.Bus.MOD ? owner.getEventBus() : NeoForge.EVENT_BUS).register(c);
            }
        }
        voicechat = otherMods.contains("voicechat") ? new SimpleVoiceChat(classes) : null;
        plasmoVoice = otherMods.contains("plasmovoice") ? new PlasmoVoice() : null;
        for (ModContainer container : mods.values()) {
            IEventBus bus = container.getEventBus();
            bus.post(new RegisterPayloadHandlersEvent());
            bus.post(new EntityRenderersEvent.AddLayers(client.getEntityRenderDispatcher().getSkinMap()));
            bus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        }
        client.setScreen(null);
    }

    /**
     * Starts the game with the mod at modLocation (a jar or a classes folder) loaded through
     * loader, gameDir as the game folder, and otherMods counted as installed.
     */
    public static StandIn launch(Path modLocation, ClassLoader loader, Path gameDir, Collection<String> otherMods)
            throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames(modLocation)) {
            classes.add(Class.forName(name, false, loader));
        }
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        ids.addAll(otherMods);
        classes.stream().map(c -> c.getAnnotation(Mod.class)).filter(m -> m != null).forEach(m -> ids.add(m.value()));
        ModList.of(ids);
        return new StandIn(classes, loader, otherMods);
    }

    private static List<String> classNames(Path location) throws IOException {
        if (Files.isDirectory(location)) return classNames(location, location);
        try (FileSystem jar = FileSystems.newFileSystem(URI.create("jar:" + location.toUri()), Map.of())) {
            return classNames(jar.getPath("/"), jar.getPath("/"));
        }
    }

    private static List<String> classNames(Path root, Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.map(p -> root.relativize(p).toString())
                    .filter(p -> p.endsWith(".class") && !p.endsWith("module-info.class"))
                    .map(p -> p.substring(0, p.length() - ".class".length()).replace('/', '.'))
                    .sorted().toList();
        }
    }

    private static void construct(Class<?> modClass, ModContainer container) throws ReflectiveOperationException {
        // As NeoForge does, the constructor's parameters are filled by type.
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = Arrays.stream(ctor.getParameterTypes())
                .map(t -> t == IEventBus.class ? container.getEventBus() : t == ModContainer.class ? container : Dist.CLIENT)
                .toArray();
        ctor.newInstance(args);
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public Minecraft client() {
        return client;
    }

    public MinecraftServer server() {
        return server;
    }

    public ModContainer mod(String modId) {
        return mods.get(modId);
    }

    /** The Simple Voice Chat stand-in, or null when voicechat is not installed. */
    public SimpleVoiceChat voicechat() {
        return voicechat;
    }

    /** The Plasmo Voice stand-in, or null when plasmovoice is not installed. */
    public PlasmoVoice plasmoVoice() {
        return plasmoVoice;
    }

    /** A left or right click at a GUI point on the open screen: press, then release. */
    public boolean click(double x, double y, int button) {
        boolean handled = client.screen.mouseClicked(x, y, button);
        client.screen.mouseReleased(x, y, button);
        return handled;
    }

    /** Press at one point, drag to the other, release there. */
    public void drag(double fromX, double fromY, double toX, double toY, int button) {
        client.screen.mouseClicked(fromX, fromY, button);
        client.screen.mouseDragged(toX, toY, button, toX - fromX, toY - fromY);
        client.screen.mouseReleased(toX, toY, button);
    }

    public void tick() {
        client.tick();
    }

    /** Draws the open screen and saves it as PNG; the graphics keep the texts drawn. */
    public GuiGraphics screenshot(Path png) throws IOException {
        GuiGraphics graphics = new GuiGraphics(client.screen.width, client.screen.height, (int) client.getWindow().getGuiScale());
        client.screen.render(graphics, -1, -1, 0);
        graphics.save(png);
        return graphics;
    }

    /** Opens the integrated server with the local player in it, as "Singleplayer" does. */
    public LocalPlayer joinWorld() {
        localServerPlayer = new ServerPlayer(server, client.getGameProfile());
        localServerPlayer.connection.setClient(payload -> NetworkRegistry.handle(payload, client.player));
        server.getPlayerList().getPlayers().add(localServerPlayer);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.getGameProfile());
        client.level.players().add(client.player);
        client.setConnection(new ClientPacketListener(localServerPlayer));
        client.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client.player));
        trackEachOther(localServerPlayer);
        return client.player;
    }

    /** The local player as the server sees it, or null before joinWorld. */
    public ServerPlayer localServerPlayer() {
        return localServerPlayer;
    }

    /**
     * Another player joins; their client is simulated: what the server sends them is kept in
     * their connection's sent(), and they send with connection.handleCustomPayload. Players start
     * tracking each other on joining, as players standing together do.
     */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(server, profile(name));
        server.getPlayerList().getPlayers().add(player);
        if (client.level != null) client.level.players().add(new RemotePlayer(player.getGameProfile()));
        trackEachOther(player);
        return player;
    }

    private void trackEachOther(ServerPlayer joined) {
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != joined) {
                startTracking(joined, other);
                startTracking(other, joined);
            }
        }
    }

    public void startTracking(ServerPlayer tracker, ServerPlayer target) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(tracker, target));
    }

    /** A player leaves the server; their client-side entity leaves the local level. */
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        if (client.level != null) client.level.players().removeIf(p -> p.getUUID().equals(player.getUUID()));
    }

    /** The local player leaves the world: the client logs out and the integrated server stops. */
    public void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player));
        server.getPlayerList().getPlayers().forEach(this::logout);
        client.level = null;
        client.player = null;
        client.setConnection(null);
        localServerPlayer = null;
        client.setScreen(null);
    }

    /** The client-side entity of a player in the local level. */
    public AbstractClientPlayer clientPlayer(UUID id) {
        return client.level.players().stream().filter(p -> p.getUUID().equals(id)).findFirst().orElseThrow();
    }

    /** Renders one player through its renderer and the layers added to it; returns the quads. */
    public List<MultiBufferSource.Quad> render(AbstractClientPlayer player) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        client.getEntityRenderDispatcher().render(player, 0, new PoseStack(), buffers, 0xF000F0);
        return List.copyOf(buffers.quads());
    }
}
