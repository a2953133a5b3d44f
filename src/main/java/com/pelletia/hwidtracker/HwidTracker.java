/*
 * Entry point of the mod, created by the loader. It registers the config and the client-to-server
 * hash payload on the mod event bus, and a nested subscriber registers the five server commands
 * whenever the command dispatcher is built.
 */
package com.pelletia.hwidtracker;

import com.pelletia.hwidtracker.commands.HbanCommand;
import com.pelletia.hwidtracker.commands.HbanlistCommand;
import com.pelletia.hwidtracker.commands.HbypassCommand;
import com.pelletia.hwidtracker.commands.HunbanCommand;
import com.pelletia.hwidtracker.commands.HwidCommand;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(HwidTracker.MODID)
public class HwidTracker {

    public static final String MODID = "hwidtracker";
    public static final Logger LOGGER = LogUtils.getLogger();

    public HwidTracker(IEventBus modEventBus, ModContainer modContainer) {
        HwidConfig.register(modContainer);
        modEventBus.addListener(this::registerPayloads);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the version string of this payload channel.
        final PayloadRegistrar registrar = event.registrar("1");
        // Only clients send this payload, and the server decodes it with STREAM_CODEC and runs
        // HwidPacket.handle.
        registrar.playToServer(
                HwidPacket.TYPE,
                HwidPacket.STREAM_CODEC,
                HwidPacket::handle
        );
    }

    /**
     * Registered automatically through the annotation rather than through the constructor.
     */
    @EventBusSubscriber(modid = MODID)
    public static class GameEvents {

        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            // RegisterCommandsEvent can fire again when commands are rebuilt, so each register
            // call must tolerate repeated use on a fresh dispatcher.
            HbanCommand.register(event.getDispatcher());
            HunbanCommand.register(event.getDispatcher());
            HbanlistCommand.register(event.getDispatcher());
            HbypassCommand.register(event.getDispatcher());
            HwidCommand.register(event.getDispatcher());
        }
    }
}
