/*
 * Mod entry point. It registers the server config and holds the one RegionManager for the running
 * server, loading it from overworld saved data at startup and dropping it at shutdown, so
 * getRegionManager returns null in between.
 */
package com.evterex.mewguard;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(MewGuard.MODID)
public class MewGuard {
    public static final String MODID = "mewguard";
    public static final Logger LOGGER = LogUtils.getLogger();

    private static RegionManager regionManager;

    public MewGuard(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, MewGuardConfig.SPEC);
        // Registering this instance lets the instance methods below receive server events.
        NeoForge.EVENT_BUS.register(this);
        LOGGER.info("MewGuard initialized");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // computeIfAbsent loads the stored mewguard_regions data or creates it through the
        // factory. It is kept in the overworld's storage, so one store holds regions of every
        // dimension.
        regionManager = event.getServer().overworld().getDataStorage()
                .computeIfAbsent(RegionManager.factory(), "mewguard_regions");
        LOGGER.info("MewGuard regions loaded: {} regions", regionManager.getAllRegions().size());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        regionManager = null;
        LOGGER.info("MewGuard server stopping");
    }

    public static RegionManager getRegionManager() {
        return regionManager;
    }
}
