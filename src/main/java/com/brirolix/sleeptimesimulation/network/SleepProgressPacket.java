/*
 * Carries completed ticks, total ticks and a completion flag from server to client under the
 * sleeptimesimulation:progress payload id.
 */
package com.brirolix.sleeptimesimulation.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SleepProgressPacket(int completedTicks, int totalTicks, boolean complete)
        implements CustomPacketPayload {
    public static final Type<SleepProgressPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sleeptimesimulation", "progress")
    );
    /**
     * Writes two VarInts and then a boolean, and reads them back in the same order; changing the
     * order on only one side would break decoding. VarInts keep small counts short, but a negative
     * value takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SleepProgressPacket> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.completedTicks);
                        buf.writeVarInt(p.totalTicks);
                        buf.writeBoolean(p.complete);
                    },
                    buf -> new SleepProgressPacket(buf.readVarInt(), buf.readVarInt(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
