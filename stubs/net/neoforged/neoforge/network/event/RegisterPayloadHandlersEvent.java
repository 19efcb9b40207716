// Stand-in for the host: posted on the mod bus so that mods register their payload channels.
package net.neoforged.neoforge.network.event;

import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.PacketDistributor;

public class RegisterPayloadHandlersEvent extends Event {
    public Registrar registrar(String version) {
        // The version is ignored here, while NeoForge keeps it to match each channel's version
        // between the two sides.
        return new Registrar();
    }

    public static final class Registrar {
        public Registrar optional() {
            return this;
        }

        public <T extends CustomPacketPayload> Registrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, PacketDistributor.Context> handler) {
            PacketDistributor.CHANNELS.put(type, new PacketDistributor.Channel<>(codec, handler));
            return this;
        }
    }
}
