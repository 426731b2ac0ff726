// Stand-in for Minecraft's dedicated server: loads the mod as NeoForge does, runs a world and plays typed player actions.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
    private static final Map<String, Item> HELD_ITEMS = Map.of("golden_hoe", Items.GOLDEN_HOE, "stick", Items.STICK, "air", Items.AIR);
    /** Mods are loaded once per process, as NeoForge does; each server started after that reuses them. */
    private static List<ModContainer> mods;

    private final MinecraftServer server;

    public static void main(String[] args) throws Exception {
        Main main = new Main(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                main.handle(line);
            } catch (Exception e) {
                System.out.println("Could not run '" + line + "': " + e.getMessage());
            }
        }
        main.stop();
    }

    /** Starts a server on the world folder: configs, then ServerStartingEvent, then the command tree. */
    public Main(Path world) throws Exception {
        if (mods == null) mods = loadMods();
        server = new MinecraftServer(world);
        for (ModContainer mod : mods) {
            ModConfigSpec spec = mod.getConfig(ModConfig.Type.SERVER);
            Path file = world.resolve("serverconfig").resolve(mod.getModId() + "-server.toml");
            if (spec == null) continue;
            // A missing file gives the defaults without writing anything, whereas NeoForge creates
            // the file with its default values.
            spec.acceptConfig(Files.exists(file) ? new TomlParser().parse(Files.readString(file)) : Config.inMemory());
            LOGGER.info("SERVER config of {} read from {}", mod.getModId(), Files.exists(file) ? file : "its defaults");
        }
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        LOGGER.info("Server started on world {}", world);
    }

    /** Constructs the @Mod class of each classpath root holding META-INF/neoforge.mods.toml and registers its @EventBusSubscriber classes. */
    private static List<ModContainer> loadMods() throws Exception {
        List<ModContainer> loaded = new ArrayList<>();
        ClassLoader loader = Main.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
            for (Class<?> cls : classes) {
                Mod mod = cls.getAnnotation(Mod.class);
                if (mod == null) continue;
                ModContainer container = new ModContainer(mod.value());
                // No events are ever posted on this mod bus, whereas NeoForge posts lifecycle
                // events such as FMLCommonSetupEvent on it.
                IEventBus modEventBus = BusBuilder.builder().build();
                // Only a constructor taking (IEventBus, ModContainer) is looked up; NeoForge also
                // accepts other parameter lists, such as ones that take Dist.
                cls.getConstructor(IEventBus.class, ModContainer.class).newInstance(modEventBus, container);
                loaded.add(container);
                LOGGER.info("Loaded mod {} from {}", mod.value(), root);
            }
            for (Class<?> cls : classes) {
                // Every annotated class joins the game bus whatever Dist it names, whereas
                // NeoForge skips client-only subscribers on a dedicated server.
                if (cls.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(cls);
            }
        }
        return loaded;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Runs one typed line, prints its outcome and returns it (null when only players were told something). */
    public String handle(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        String outcome = switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "leave" -> leave(player(w[1]));
            case "explode" -> explode(pos(w, 1));
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "animal" -> {
                if (!w[1].equals("trample")) throw new IllegalArgumentException("unknown action " + w[1]);
                yield post(line, new BlockEvent.FarmlandTrampleEvent(server.overworld(), pos(w, 2), new Animal(server.overworld(), pos(w, 2))));
            }
            default -> act(player(w[0]), w, line);
        };
        if (outcome != null) System.out.println(outcome);
        return outcome;
    }

    private String act(ServerPlayer player, String[] w, String line) throws Exception {
        switch (w[1]) {
            case "hold" -> {
                Item item = HELD_ITEMS.get(w[2]);
                if (item == null) throw new IllegalArgumentException("unknown item " + w[2]);
                ItemStack stack = new ItemStack(item);
                player.getInventory().items[player.getInventory().selected] = stack;
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(player, EquipmentSlot.MAINHAND, stack));
                return line;
            }
            case "tp" -> {
                ResourceLocation dimension = ResourceLocation.withDefaultNamespace(w.length > 5 ? w[5] : "overworld");
                ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
                if (level == null) throw new IllegalArgumentException("unknown dimension " + dimension);
                player.teleportTo(level, pos(w, 2));
                return line;
            }
            case "left" -> { return post(line, new PlayerInteractEvent.LeftClickBlock(player, pos(w, 2))); }
            case "right" -> { return post(line, new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos(w, 2))); }
            case "break" -> { return post(line, new BlockEvent.BreakEvent(player.level(), pos(w, 2), player)); }
            case "place" -> { return post(line, new BlockEvent.EntityPlaceEvent(player.level(), pos(w, 2), player)); }
            case "trample" -> { return post(line, new BlockEvent.FarmlandTrampleEvent(player.level(), pos(w, 2), player)); }
            case "attack" -> { return post(line, new LivingIncomingDamageEvent(target(player, w), new DamageSource(player))); }
            case "use" -> { return post(line, new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target(player, w))); }
            default -> {
                if (!w[1].startsWith("/")) throw new IllegalArgumentException("unknown action " + w[1]);
                String command = String.join(" ", Arrays.copyOfRange(w, 1, w.length)).substring(1);
                try {
                    server.getCommands().execute(command, new CommandSourceStack(server, player));
                } catch (CommandSyntaxException e) {
                    player.sendSystemMessage(Component.literal(e.getMessage()));
                }
                return null;
            }
        }
    }

    private String join(String name, boolean op) {
        // Offline-mode id: the same name gets the same UUID on every start.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // op gives permission level 2 here, while a dedicated server's default op level is 4;
        // every player also starts at 0,64,0 in the overworld rather than at the world spawn.
        ServerPlayer player = new ServerPlayer(server.overworld(), new BlockPos(0, 64, 0), new GameProfile(id, name), op ? 2 : 0);
        server.getPlayerList().getPlayers().add(player);
        System.out.println(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return null;
    }

    private String leave(ServerPlayer player) {
        server.getPlayerList().getPlayers().remove(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        return player.getGameProfile().getName() + " left the game";
    }

    /** An explosion in the overworld that hits the blocks, and the players, within 3 blocks on each axis. */
    private String explode(BlockPos center) {
        List<BlockPos> blocks = new ArrayList<>();
        for (int x = -3; x <= 3; x++)
            for (int y = -3; y <= 3; y++)
                for (int z = -3; z <= 3; z++) blocks.add(new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z));
        List<Entity> entities = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == server.overworld() && blocks.contains(player.blockPosition())) entities.add(player);
        }
        int total = blocks.size();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(server.overworld(), blocks, entities));
        return "explosion at " + center + ": " + blocks.size() + " of " + total + " blocks left; entities left: "
                + entities.stream().map(e -> ((ServerPlayer) e).getGameProfile().getName()).toList();
    }

    private String tick(int count) {
        for (int i = 0; i < count; i++) NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        return null;
    }

    /** Stops the server: ServerStoppingEvent, every player logged out, then the dirty saved data written. */
    public void stop() throws IOException {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) leave(player);
        for (ServerLevel level : server.getAllLevels()) level.getDataStorage().save();
        ServerLifecycleHooks.setCurrentServer(null);
        LOGGER.info("Server stopped");
    }

    private String post(String action, Event event) {
        NeoForge.EVENT_BUS.post(event);
        return action + ": " + (((ICancellableEvent) event).isCanceled() ? "cancelled" : "allowed");
    }

    private LivingEntity target(ServerPlayer by, String[] w) {
        return switch (w[2]) {
            case "animal" -> new Animal(by.level(), pos(w, 3));
            case "zombie" -> new LivingEntity(by.level(), pos(w, 3), UUID.randomUUID());
            default -> player(w[2]);
        };
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
