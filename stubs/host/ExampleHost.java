// The start: a short example that plays the host's part (what NeoForge and a Minecraft server
// would do) for the mod, on the plain stand-in in stubs/. It is not part of the mod.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.elvorix.ElvoRix;
import com.elvorix.client.ElvoRixClient;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ExampleHost {

    public final IEventBus modBus = BusBuilder.builder().build();
    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final List<Item> combatTab;
    public final List<KeyMapping> keyMappings;
    public final Map<Identifier, GuiLayer> guiLayers;

    private static ExampleHost booted;

    /**
     * Loads the mod as NeoForge would: both @Mod classes constructed on the mod bus, then the
     * registration events, then a server whose commands the mod adds to. The mod's registries are
     * static, so this happens once a process and later calls get the same host.
     */
    public static synchronized ExampleHost boot() {
        if (booted == null) booted = new ExampleHost();
        return booted;
    }

    private ExampleHost() {
        new ElvoRix(modBus);
        new ElvoRixClient(modBus);
        modBus.post(new RegisterEvent());
        combatTab = modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.COMBAT)).entries;
        modBus.post(new RegisterPayloadHandlersEvent());
        keyMappings = modBus.post(new RegisterKeyMappingsEvent()).mappings;
        guiLayers = modBus.post(new RegisterGuiLayersEvent()).layers;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    /** A player joins the server, and the client logs in as that player. */
    public ServerPlayer login(String name) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        ServerPlayer player = new ServerPlayer(overworld, name);
        server.getPlayerList().getPlayers().add(player);
        Minecraft.getInstance().player = new LocalPlayer(overworld, player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs a typed chat command, such as "/stats add luck 5", as the player. */
    public int runCommand(ServerPlayer player, String line) throws CommandSyntaxException {
        return commands.execute(line.startsWith("/") ? line.substring(1) : line, new CommandSourceStack(player));
    }

    /** Boots, logs in Steve, and runs each line of standard input as Steve's command. */
    public static void main(String[] args) throws IOException {
        ExampleHost host = boot();
        ServerPlayer player = host.login("Steve");
        int printed = print(player, 0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                host.runCommand(player, line);
            } catch (CommandSyntaxException e) {
                System.out.println("[error] " + e.getMessage());
            }
            host.server.tick();
            printed = print(player, printed);
        }
    }

    /** Prints what the player was shown since {@code from}; returns how many lines that makes. */
    private static int print(ServerPlayer player, int from) {
        for (ServerPlayer.Message message : player.shown.subList(from, player.shown.size())) {
            System.out.println((message.actionBar() ? "[action bar] " : "") + message.text().getString());
        }
        return player.shown.size();
    }
}
