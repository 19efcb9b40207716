// Stand-in for the host: a server player that no client stands behind.
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(String name) {
        super(name, true);
    }
}
