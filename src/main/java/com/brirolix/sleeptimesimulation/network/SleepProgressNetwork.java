/*
 * Registers the optional progress payload under version "1" and sends it from the server. On the
 * client the handler queues the receive call with enqueueWork, so the overlay's static state
 * changes on the thread that runs the render handlers.
 */
package com.brirolix.sleeptimesimulation.network;

import com.brirolix.sleeptimesimulation.client.SleepProgressOverlay;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class SleepProgressNetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .optional()
                .playToClient(
                        SleepProgressPacket.TYPE,
                        SleepProgressPacket.CODEC,
                        (packet, ctx) -> ctx.enqueueWork(() -> SleepProgressOverlay.receive(
                                packet.completedTicks(),
                                packet.totalTicks(),
                                packet.complete()
                        ))
                );
    }

    public static void send(ServerPlayer player, int completed, int total, boolean complete) {
        // Fake players have no real client connection, so they get nothing.
        if (player instanceof FakePlayer)
            return;

        // Only clients that negotiated this channel get the packet. The optional registration lets
        // clients without it connect and simply miss the overlay.
        if (player.connection.hasChannel(SleepProgressPacket.TYPE))
            PacketDistributor.sendToPlayer(player, new SleepProgressPacket(completed, total, complete));
    }
}
