// Stand-in for NeoForge's loader and a dedicated Minecraft server: the example server that starts
// HwidTracker, since neither can be had here. This one process is both the server and its clients.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pelletia.hwidtracker.HwidPacket;
import com.pelletia.hwidtracker.HwidTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.BanListEntry;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Loads the mod, starts the server, ticks it 20 times a second and runs console lines:
 * {@code join <name> [ip] [hwid]}, {@code leave <name>}, {@code op <name>},
 * {@code as <name> <line>}, {@code tab <partial command>}, {@code stop}, or a command.
 */
public class ExampleServer extends MinecraftServer {

    private final ModContainer container = new ModContainer();
    private final List<Class<?>> subscribers = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final BlockingQueue<String> console = new LinkedBlockingQueue<>();
    private boolean running;

    /** Sets the game directory and loads the mod, as NeoForge's loader does. */
    public ExampleServer(Path gameDir, PrintStream out) throws Exception {
        super(out);
        FMLPaths.setGameDir(gameDir);
        IEventBus modBus = BusBuilder.builder().build();
        new HwidTracker(modBus, container);
        Path classes = Path.of(HwidTracker.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(classes.resolve(HwidTracker.class.getPackageName().replace('.', '/')))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = classes.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, HwidTracker.class.getClassLoader());
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // The annotation's side list is ignored, so client-only subscribers are registered
                // too. NeoForge's loader skips those on a dedicated server.
                if (subscriber != null && subscriber.modid().equals(HwidTracker.MODID)) {
                    NeoForge.EVENT_BUS.register(type);
                    subscribers.add(type);
                }
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    /** Loads the SERVER configs, registers the commands and posts {@code ServerStartedEvent}. */
    public void start() throws IOException {
        for (ModConfig config : container.getConfigs()) {
            config.spec().load(FMLPaths.GAMEDIR.get().resolve("world/serverconfig").resolve(config.fileName()));
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        running = true;
    }

    /** One tick: runs the console lines typed since the last one, then posts the tick event. */
    public void tick() {
        for (String line; running && (line = console.poll()) != null; ) run(line);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 ? words[2] : "127.0.0.1", words.length > 3 ? words[3] : null);
                case "leave" -> {
                    sendSystemMessage(Component.literal(words[1] + " left the game"));
                    getPlayerList().remove(online(words[1]));
                }
                case "op" -> getPlayerList().op(words[1]);
                case "as" -> handle(line.split(" ", 3)[2], new CommandSourceStack(this, online(words[1])));
                case "stop" -> stop();
                default -> handle(line, new CommandSourceStack(this, null));
            }
        } catch (Exception e) {
            sendSystemMessage(Component.literal("Error: " + e));
        }
    }

    /** Posts {@code ServerStoppingEvent}, lets the players leave and unloads the mod's subscribers. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(getPlayerList().getPlayers())) getPlayerList().remove(player);
        subscribers.forEach(NeoForge.EVENT_BUS::unregister);
        running = false;
    }

    private void handle(String input, CommandSourceStack source) {
        if (input.startsWith("tab ")) {
            List<String> texts = dispatcher.getCompletionSuggestions(input.substring(4), source).join().getList();
            source.sendSuccess(() -> Component.literal("Suggestions: " + String.join(" ", texts)), false);
        } else {
            try {
                dispatcher.execute(input, source);
            } catch (CommandSyntaxException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
        }
    }

    /** A client connects: refused by the ban lists, or placed and sends its HWID packet. */
    private void join(String name, String ip, String hwid) throws IOException {
        ServerPlayer player = new ServerPlayer(this, name, new InetSocketAddress(InetAddress.getByName(ip), 25565));
        BanListEntry<?> ban = getPlayerList().getBans().get(new GameProfile(player.getUUID(), name));
        BanListEntry<?> entry = ban != null ? ban : getPlayerList().getIpBans().get(ip);
        if (entry != null) {
            sendSystemMessage(Component.literal(name + " was refused: "
                    + (ban != null ? "You are banned from this server." : "Your IP address is banned from this server.")
                    + "\nReason: " + entry.getReason()
                    + (entry.getExpires() != null ? "\nYour ban will be removed on " + entry.getExpires() : "")));
            return;
        }
        ServerPlayer old = getPlayerList().getPlayer(player.getUUID());
        if (old != null) old.connection.disconnect(Component.literal("You logged in from another location"));
        sendSystemMessage(Component.literal(name + " joined the game"));
        getPlayerList().placeNewPlayer(player);
        PacketDistributor.setClient(player);
        if (hwid == null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        else PacketDistributor.sendToServer(new HwidPacket(hwid));
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    /** Starts the server in {@code run/} (or the folder given) and reads console lines until {@code stop}. */
    public static void main(String[] args) throws Exception {
        ExampleServer server = new ExampleServer(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        server.start();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                for (String line; (line = in.readLine()) != null; ) server.console.add(line);
            } catch (IOException ignored) {
                // the console is gone: stop as at its end
            }
            server.console.add("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            server.tick();
            // This sleeps a full 50 ms after each tick, so the rate falls below 20 a second.
            // Minecraft instead schedules each tick 50 ms after the last one began.
            Thread.sleep(50);
        }
    }
}
