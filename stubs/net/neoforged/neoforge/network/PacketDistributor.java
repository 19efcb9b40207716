// Stand-in for the host: the registered payload channels, and sending a payload to a player's client,
// which is the one client of this JVM.
package net.neoforged.neoforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final Map<CustomPacketPayload.Type<?>, Channel<?>> CHANNELS = new HashMap<>();

    public record Channel<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, Context> handler) {
    }

    /** What a payload handler gets besides the payload. */
    public interface Context {
        void enqueueWork(Runnable task);
    }

    /** The payload crosses as bytes: encoded, decoded again and handed to the client's handler. */
    @SuppressWarnings("unchecked")
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Channel<CustomPacketPayload> channel = (Channel<CustomPacketPayload>) CHANNELS.get(payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        channel.codec().encode(buf, payload);
        CustomPacketPayload received = channel.codec().decode(buf);
        player.connection.received.add(received);
        channel.handler().accept(received, Runnable::run);
    }
}
