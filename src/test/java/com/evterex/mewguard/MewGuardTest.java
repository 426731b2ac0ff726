/*
 * Drives the mod end to end through a scripted server. Each line passed to run is an action such
 * as "join Alice", "Alice /g add home" or "Bob break 5 65 5", and handle returns a short result
 * string, while each player collects the messages it is sent in its received list. A new server
 * starts on a temporary world directory before each test and is stopped after it. restart replaces
 * the server on the same directory, so saved regions and any written config carry into the next
 * one. The tests cover selecting with the golden hoe, the region and member commands, protection,
 * explosions, the login hint, the selection frame and config values.
 */
package com.evterex.mewguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs typed lines through the stand-in dedicated server with the mod loaded, on a fresh world. */
class MewGuardTest {
    /**
     * JUnit gives each test a new empty directory, so each test starts with no saved world data.
     */
    @TempDir
    Path world;
    Main server;

    @BeforeEach
    void start() throws Exception {
        server = new Main(world);
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    /**
     * The old server is stopped before the config is written, and the new one is started on the
     * same world. A null argument keeps any existing config. Otherwise the text is placed under a
     * [general] header and replaces the whole file.
     */
    private void restart(String config) throws Exception {
        server.stop();
        if (config != null) {
            Files.createDirectories(world.resolve("serverconfig"));
            Files.writeString(world.resolve("serverconfig/mewguard-server.toml"), "[general]\n" + config);
        }
        server = new Main(world);
    }

    /** Runs the lines and returns the outcome of the last one. */
    private String run(String... lines) throws Exception {
        String outcome = null;
        // Lines run in order and only the last outcome is kept, so a call with no lines returns
        // null.
        for (String line : lines) outcome = server.handle(line);
        return outcome;
    }

    private ServerPlayer player(String name) {
        return server.getServer().getPlayerList().getPlayerByName(name);
    }

    /**
     * Throws if the player has received nothing yet, because get(-1) is out of range.
     */
    private String last(String name) {
        List<String> received = player(name).received;
        return received.get(received.size() - 1);
    }

    /** Runs a player's line and returns the last thing that player received. */
    private String lastAfter(String line) throws Exception {
        run(line);
        // The first word of the line must be the player's name, so "Alice /g up 5" reads Alice's
        // messages.
        return last(line.split(" ")[0]);
    }

    private void select(String name, String corner1, String corner2) throws Exception {
        // With the hoe held, a left click sets point 1 and a right click sets point 2.
        run(name + " hold golden_hoe", name + " left " + corner1, name + " right " + corner2);
    }

    /** Alice owns "home", the box (0,60,0)..(10,70,10); Bob is online and not a member. */
    private void home() throws Exception {
        run("join Alice", "join Bob");
        select("Alice", "0 60 0", "10 70 10");
        run("Alice /g add home");
    }

    private static UUID uuid(String name) {
        // Builds the name-based UUID of "OfflinePlayer:" plus the name, the offline-mode scheme
        // the tests expect players to get.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void regionsAndMembersSurviveRestart() throws Exception {
        home();
        run("Alice /g addmember home Bob");
        restart(null);
        // The regions are stored in a file under the world's data folder, and the file exists by
        // the time the second server is running.
        assertTrue(Files.exists(world.resolve("data/mewguard_regions.dat")));
        assertEquals(1, MewGuard.getRegionManager().getAllRegions().size());
        assertEquals("Bob", MewGuard.getRegionManager().getRegion("home").getMemberNames().get(uuid("Bob")));
        run("join Bob", "join Carol");
        assertEquals("Bob break 5 65 5: allowed", run("Bob break 5 65 5"));
        // (0,60,10) is a corner of home, and the inclusive bounds keep it protected from Carol,
        // who is not a member.
        assertEquals("Carol break 0 60 10: cancelled", run("Carol break 0 60 10"));
    }

    @Test
    void giveToolDropsWhenInventoryFull() throws Exception {
        run("join Alice", "Alice /g");
        assertTrue(player("Alice").getInventory().items[0].is(Items.GOLDEN_HOE));
        assertEquals("[Alice] You received the selection tool: a golden hoe.", last("Alice"));
        // Slot 0 already holds a hoe, and these 35 calls fill the rest of the 36 main slots
        // without any drop. The next call finds no room.
        for (int i = 1; i < 36; i++) run("Alice /g");
        assertFalse(player("Alice").received.stream().anyMatch(line -> line.contains("drop")));
        run("Alice /g");
        assertTrue(player("Alice").received.contains("[Alice drop] golden_hoe at BlockPos[x=0, y=64, z=0]"));
    }

    @Test
    void helpSendsHeaderAndFourteenLines() throws Exception {
        run("join Alice");
        int before = player("Alice").received.size();
        run("Alice /g help");
        List<String> help = player("Alice").received.subList(before, player("Alice").received.size());
        // One header line plus fourteen "/g" lines, counted only among the messages sent after the
        // command.
        assertEquals(15, help.size());
        assertEquals("[Alice] MewGuard commands:", help.get(0));
        help.subList(1, 15).forEach(line -> assertTrue(line.startsWith("[Alice] /g"), line));
    }

    @Test
    void hoeClicksSetNormalisedCorners() throws Exception {
        run("join Alice", "Alice hold golden_hoe");
        assertTrue(last("Alice").startsWith("[Alice] Golden hoe: left-click"));
        // The hoe click itself is cancelled, so marking a corner does not break the block.
        assertEquals("Alice left 10 70 10: cancelled", run("Alice left 10 70 10"));
        assertEquals("[Alice] Point 1 set at (10, 70, 10).", last("Alice"));
        run("Alice right 0 60 0");
        // Both ends are counted: 11 * 11 * 11 = 1331.
        assertEquals("[Alice] Point 2 set at (0, 60, 0). Selection volume: 1331 blocks.", last("Alice"));
        // The corners were clicked max-first, and the getters still return the minimum as pos1 and
        // the maximum as pos2.
        SelectionManager.Selection selection = SelectionManager.getSelection(uuid("Alice"));
        assertEquals(new BlockPos(0, 60, 0), selection.getPos1());
        assertEquals(new BlockPos(10, 70, 10), selection.getPos2());
        run("Alice left 2 62 2");
        // In this test, a left click made after the swap lands in pos2. (2,62,2) is above (0,60,0)
        // on every axis, so it stays the maximum corner.
        assertEquals(new BlockPos(2, 62, 2), selection.getPos2());
    }

    @Test
    void cornerInAnotherDimensionResetsTheOther() throws Exception {
        run("join Alice");
        select("Alice", "0 60 0", "10 70 10");
        // Point 1 lies in the overworld, so a corner set in the nether clears it. The incomplete
        // selection that remains is one /g up refuses.
        run("Alice tp 0 64 0 the_nether", "Alice right 5 5 5");
        assertNull(SelectionManager.getSelection(uuid("Alice")).getPos1());
        assertEquals("[Alice] You have no selection. Mark two corners with the golden hoe first.", lastAfter("Alice /g up 1"));
    }

    @Test
    void upDownAndVertGrowTheYRange() throws Exception {
        run("join Alice");
        select("Alice", "0 60 0", "10 70 10");
        assertEquals("[Alice] Selection expanded up by 5 blocks; it now spans Y 60 to 75.", lastAfter("Alice /g up 5"));
        assertEquals("[Alice] Selection expanded down by 5 blocks; it now spans Y 55 to 75.", lastAfter("Alice /g down 5"));
        // -64 to 319 is the overworld's build range.
        assertEquals("[Alice] Selection expanded to the full height, Y -64 to 319.", lastAfter("Alice /g vert"));
    }

    @Test
    void upAndDownClampToTheDimensionsBuildLimits() throws Exception {
        run("join Alice");
        select("Alice", "0 60 0", "10 70 10");
        // Going up is clamped at 319, yet the message still reports the requested 300. Going down
        // 200 from 60 stops at -64.
        assertEquals("[Alice] Selection expanded up by 300 blocks; it now spans Y 60 to 319.", lastAfter("Alice /g up 300"));
        assertEquals("[Alice] Selection expanded down by 200 blocks; it now spans Y -64 to 319.", lastAfter("Alice /g down 200"));
        run("Alice tp 0 64 0 the_nether");
        select("Alice", "0 60 0", "10 70 10");
        // The nether's range is 0 to 255, so going down 100 from 60 stops at 0, and vert gives
        // 0..255.
        assertEquals("[Alice] Selection expanded down by 100 blocks; it now spans Y 0 to 70.", lastAfter("Alice /g down 100"));
        assertEquals("[Alice] Selection expanded to the full height, Y 0 to 255.", lastAfter("Alice /g vert"));
    }

    @Test
    void exitClearsTheSelection() throws Exception {
        // A single corner is enough for exit to find a selection. The second exit then finds none.
        run("join Alice", "Alice hold golden_hoe", "Alice left 0 0 0");
        assertEquals("[Alice] Selection cleared.", lastAfter("Alice /g exit"));
        assertEquals("[Alice] You have no selection. Mark two corners with the golden hoe first.", lastAfter("Alice /g exit"));
    }

    @Test
    void addCreatesRegionAndClearsSelection() throws Exception {
        home();
        assertEquals("[Alice] Region home created, 1331 blocks.", last("Alice"));
        assertFalse(SelectionManager.hasCompleteSelection(uuid("Alice")));
        // (10,70,0) lies on home's maximum x and y faces, which are still inside the region.
        assertEquals("home", MewGuard.getRegionManager().getRegionAtPos(new BlockPos(10, 70, 0), Level.OVERWORLD).getName());
    }

    @Test
    void addRefusals() throws Exception {
        home();
        assertEquals("[Alice] You have no selection. Mark two corners with the golden hoe first.", lastAfter("Alice /g add second"));
        select("Alice", "20 60 0", "30 70 10");
        // The name clash is reported even though the new box does not overlap home.
        assertEquals("[Alice] A region named home already exists.", lastAfter("Alice /g add home"));
        select("Bob", "10 70 10", "15 75 15");
        // Bob's box shares only the block (10,70,10) with home, and that is enough to count as an
        // overlap.
        assertEquals("[Bob] The selection overlaps region home.", lastAfter("Bob /g add shed"));
        select("Bob", "11 60 0", "15 70 10");
        // x 11..15 touches home's face at x = 10 without sharing a block: 5 * 11 * 11 = 605.
        assertEquals("[Bob] Region shed created, 605 blocks.", lastAfter("Bob /g add shed"));

        // With a limit of one region and 1000 blocks, Alice still owns home, so the count limit
        // fires first. After home is deleted, her 1331-block box breaks the volume limit. Root,
        // who joined as op, makes two 1331-block regions, so neither limit stops an op.
        restart("maxRegionsPerPlayer = 1\nmaxRegionVolume = 1000\n");
        run("join Alice", "join Root op");
        select("Alice", "50 60 0", "52 62 2");
        // The box is only 3 * 3 * 3 = 27 blocks, so the count limit is the only one that can
        // refuse it.
        assertEquals("[Alice] You already own the most regions allowed: 1.", lastAfter("Alice /g add small"));
        run("Alice /g del home");
        select("Alice", "50 60 0", "60 70 10");
        assertEquals("[Alice] The selection is too large: at most 1000 blocks are allowed, it has 1331.", lastAfter("Alice /g add big"));
        select("Root", "100 60 0", "110 70 10");
        run("Root /g add one");
        select("Root", "200 60 0", "210 70 10");
        assertEquals("[Root] Region two created, 1331 blocks.", lastAfter("Root /g add two"));
    }

    @Test
    void delByOwnerOrOp() throws Exception {
        home();
        run("join Root op");
        assertEquals("[Alice] There is no region named nowhere.", lastAfter("Alice /g del nowhere"));
        // A non-owner is refused, while Root, who joined as op, may delete Alice's region.
        assertEquals("[Bob] You are not the owner of region home.", lastAfter("Bob /g del home"));
        assertEquals("[Alice] Region home deleted.", lastAfter("Alice /g del home"));
        // With home gone, the block is no longer protected.
        assertEquals("Bob break 5 65 5: allowed", run("Bob break 5 65 5"));
        select("Alice", "0 60 0", "10 70 10");
        run("Alice /g add home");
        assertEquals("[Root] Region home deleted.", lastAfter("Root /g del home"));
    }

    @Test
    void listShowsOwnedRegions() throws Exception {
        home();
        run("Alice /g addmember home Bob", "Alice /g list");
        List<String> received = player("Alice").received;
        assertEquals("[Alice] Your regions:", received.get(received.size() - 2));
        // The count leaves out the owner: Bob alone gives 1.
        assertEquals("[Alice] - home: 1331 blocks, 1 members", last("Alice"));
        assertEquals("[Bob] There are no regions to list.", lastAfter("Bob /g list"));
    }

    @Test
    void addAndRemoveMember() throws Exception {
        home();
        assertEquals("[Alice] Bob is now a member of region home.", lastAfter("Alice /g addmember home Bob"));
        assertEquals("Bob place 5 65 5: allowed", run("Bob place 5 65 5"));
        assertEquals("[Alice] Bob is no longer a member of region home.", lastAfter("Alice /g delmember home Bob"));
        assertEquals("Bob place 5 65 5: cancelled", run("Bob place 5 65 5"));
    }

    @Test
    void memberCommandRefusals() throws Exception {
        home();
        run("join Root op", "Alice /g addmember home Bob");
        assertEquals("[Alice] Bob is already a member of region home.", lastAfter("Alice /g addmember home Bob"));
        // The owner is reported as already a member, yet delmember says she is not one. The two
        // commands therefore treat the owner differently.
        assertEquals("[Alice] Alice is already a member of region home.", lastAfter("Alice /g addmember home Alice"));
        assertEquals("[Alice] Alice is not a member of region home.", lastAfter("Alice /g delmember home Alice"));
        assertEquals("[Alice] There is no region named shed.", lastAfter("Alice /g addmember shed Bob"));
        assertEquals("[Alice] No player was found", lastAfter("Alice /g addmember home Nobody"));
        assertEquals("[Bob] You are not the owner of region home.", lastAfter("Bob /g addmember home Bob"));
        assertEquals("[Bob] You are not the owner of region home.", lastAfter("Bob /g delmember home Bob"));
        // Even viewing the member list is limited to the owner.
        assertEquals("[Bob] You are not the owner of region home.", lastAfter("Bob /g member home"));
        // An op may remove members from a region it does not own.
        assertEquals("[Root] Bob is no longer a member of region home.", lastAfter("Root /g delmember home Bob"));
    }

    @Test
    void listMemberShowsRegionsAndOwners() throws Exception {
        home();
        assertEquals("[Bob] You are a member of no region.", lastAfter("Bob /g listmember"));
        // Owning a region does not put Alice in her own listmember output.
        assertEquals("[Alice] You are a member of no region.", lastAfter("Alice /g listmember"));
        run("Alice /g addmember home Bob");
        assertEquals("[Bob] - home, owned by Alice", lastAfter("Bob /g listmember"));
    }

    @Test
    void memberShowsOwnerAndMembers() throws Exception {
        home();
        run("Alice /g addmember home Bob", "Alice /g member home");
        List<String> received = player("Alice").received;
        assertEquals(List.of("[Alice] Members of region home:", "[Alice] Owner: Alice", "[Alice] - Bob"),
                received.subList(received.size() - 3, received.size()));
    }

    @Test
    void adminCommandsForOpsOnly() throws Exception {
        home();
        run("join Root op");
        // For a player who is not an op, the admin node fails its requirement and is skipped, so
        // the word itself is reported as unknown.
        assertEquals("[Bob] Unknown or incomplete command at 'admin'", lastAfter("Bob /g admin list"));
        assertEquals("[Root] - home: owner Alice, 1331 blocks, 0 members", lastAfter("Root /g admin list"));
        assertEquals("[Root] Region home of Alice deleted.", lastAfter("Root /g admin del home"));
        assertNull(MewGuard.getRegionManager().getRegion("home"));
    }

    @Test
    void stickTellsTheRegion() throws Exception {
        home();
        run("Bob hold stick");
        // The stick's click is cancelled too. (10,70,10) is home's top corner, and (11,70,10) lies
        // one block outside it.
        assertEquals("Bob right 10 70 10: cancelled", run("Bob right 10 70 10"));
        assertEquals("[Bob] This block is in region home, owned by Alice, with 0 members.", last("Bob"));
        assertEquals("[Bob] This block is in no region.", lastAfter("Bob right 11 70 10"));
    }

    @Test
    void blocksProtectedFromNonMembers() throws Exception {
        home();
        run("join Root op");
        assertEquals("Bob break 5 65 5: cancelled", run("Bob break 5 65 5"));
        assertEquals("[Bob actionbar] This area is protected.", last("Bob"));
        assertEquals("Bob place 0 60 0: cancelled", run("Bob place 0 60 0"));
        assertEquals("Bob right 10 70 10: cancelled", run("Bob right 10 70 10"));
        // y = 59 is one block below home.
        assertEquals("Bob break 5 59 5: allowed", run("Bob break 5 59 5"));
        assertEquals("Alice break 5 65 5: allowed", run("Alice break 5 65 5"));
        assertEquals("Root place 5 65 5: allowed", run("Root place 5 65 5"));
        assertEquals("Bob tp 5 65 5 the_nether", run("Bob tp 5 65 5 the_nether"));
        // The same coordinates in the nether are not protected, because home lies in the
        // overworld.
        assertEquals("Bob break 5 65 5: allowed", run("Bob break 5 65 5"));
    }

    @Test
    void playersAndAnimalsInRegionsProtected() throws Exception {
        home();
        run("Alice tp 5 65 5");
        assertEquals("Bob attack Alice: cancelled", run("Bob attack Alice"));
        assertEquals("[Bob actionbar] This area is protected.", last("Bob"));
        // Inside home, animals are protected, while zombies are not, and neither are animals
        // outside the box.
        assertEquals("Bob attack animal 5 65 5: cancelled", run("Bob attack animal 5 65 5"));
        assertEquals("Bob attack zombie 5 65 5: allowed", run("Bob attack zombie 5 65 5"));
        assertEquals("Bob attack animal 20 65 5: allowed", run("Bob attack animal 20 65 5"));
        assertEquals("Bob use animal 5 65 5: cancelled", run("Bob use animal 5 65 5"));
        // Alice, the owner, may attack Bob.
        assertEquals("Alice attack Bob: allowed", run("Alice attack Bob"));
    }

    @Test
    void explosionsSpareRegions() throws Exception {
        home();
        // Alice stands inside home and Bob outside it. Only Bob remains in the explosion's entity
        // list, so Alice was taken out of it.
        run("Alice tp 1 65 5", "Bob tp -3 65 5");
        // The explosion's 7x7x7 cube reaches x = 0 and 1 of the region: 2 x 7 x 7 blocks are spared.
        assertEquals("explosion at BlockPos[x=-2, y=65, z=5]: 245 of 343 blocks left; entities left: [Bob]",
                run("explode -2 65 5"));
    }

    @Test
    void farmlandTrampling() throws Exception {
        home();
        // (5,60,5) is on home's bottom layer. Trampling there by animals is stopped as well, but
        // not outside the box.
        assertEquals("Bob trample 5 60 5: cancelled", run("Bob trample 5 60 5"));
        assertEquals("Alice trample 5 60 5: allowed", run("Alice trample 5 60 5"));
        assertEquals("animal trample 5 60 5: cancelled", run("animal trample 5 60 5"));
        assertEquals("animal trample 20 60 5: allowed", run("animal trample 20 60 5"));
    }

    @Test
    void loginHintAndLogout() throws Exception {
        home();
        run("Alice /g addmember home Bob", "leave Bob", "join Bob", "join Carol");
        // Carol owns nothing and belongs nowhere, so she gets the hint. Bob is a member and gets
        // none.
        assertEquals("[Carol] You own no region and are a member of none. Type /g for the selection tool, or /g help.", last("Carol"));
        assertFalse(player("Bob").received.stream().anyMatch(line -> line.contains("You own no region")));
        run("Carol hold golden_hoe", "Carol left 0 0 0", "leave Carol");
        // Leaving removes the player's selection.
        assertNull(SelectionManager.getSelection(uuid("Carol")));
    }

    @Test
    void selectionFrameEveryFourthTick() throws Exception {
        run("join Alice", "join Bob");
        select("Alice", "0 60 0", "10 70 10");
        int ticksWithParticles = 0;
        // Four ticks make one full cycle, and exactly one of them sends particles.
        for (int i = 0; i < 4; i++) {
            int before = player("Alice").received.size();
            run("tick");
            if (player("Alice").received.size() > before) ticksWithParticles++;
        }
        assertEquals(1, ticksWithParticles);
        assertFalse(player("Bob").received.stream().anyMatch(line -> line.contains("particle")));
        List<String> particles = player("Alice").received.stream().filter(line -> line.contains("particle")).toList();
        // There is at least one particle for each of the box's twelve edges.
        assertTrue(particles.size() >= 12);
        for (String particle : particles) {
            String[] w = particle.split(" ");
            assertEquals("happy_villager", w[2]);
            int onBounds = 0;
            for (int axis = 0; axis < 3; axis++) {
                double value = Double.parseDouble(w[3 + axis]);
                // Each block spans [n, n+1), so corners 0..10 and 60..70 put the outer faces at 0
                // and 11, and at 60 and 71. A point on two of these faces lies on an edge of the
                // box.
                double min = axis == 1 ? 60 : 0, max = axis == 1 ? 71 : 11;
                if (value == min || value == max) onBounds++;
            }
            assertTrue(onBounds >= 2, particle);
        }
    }

    @Test
    void configLimitsAndLanguage() throws Exception {
        restart("defaultLanguage = \"ru\"\n");
        home();
        // After the restart, home() rejoins Alice and Bob, and the text comes from the Russian
        // file.
        assertEquals("[Alice] Регион home создан, 1331 блоков.", last("Alice"));
        assertEquals("[Bob actionbar] Эта территория защищена.", lastAfter("Bob break 5 65 5"));
        // An unknown language gives English; a volume out of range gives the default of one million.
        restart("defaultLanguage = \"de\"\nmaxRegionVolume = 5\n");
        run("join Bob");
        select("Bob", "20 60 0", "30 70 10");
        assertEquals("[Bob] Region shed created, 1331 blocks.", lastAfter("Bob /g add shed"));
    }
}
