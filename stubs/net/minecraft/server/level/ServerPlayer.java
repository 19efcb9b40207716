// Stand-in for the host: a player on the server, with the chat it was sent and its connection.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final String name;
    public final Connection connection;
    public final List<Component> chat = new ArrayList<>();

    public ServerPlayer(String name, boolean clientHasMod) {
        this.name = name;
        this.connection = new Connection(clientHasMod);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    /** The connection to the player's client; only a client with the mod has the mod's channels. */
    public static final class Connection {
        private final boolean clientHasMod;
        public final List<CustomPacketPayload> received = new ArrayList<>();

        Connection(boolean clientHasMod) {
            this.clientHasMod = clientHasMod;
        }

        public boolean hasChannel(CustomPacketPayload.Type<?> type) {
            return clientHasMod;
        }
    }
}
