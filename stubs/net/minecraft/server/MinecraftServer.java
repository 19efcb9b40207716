// Stand-in for the host: a server whose tick posts the tick events around ticking each level.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        for (ServerLevel level : levels) {
            level.tick(() -> true);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    public List<ServerLevel> getAllLevels() {
        return levels;
    }

    /**
     * Built fresh each call from every level's players, unlike the game's single list of connected
     * players.
     */
    public PlayerList getPlayerList() {
        return new PlayerList(this);
    }

    public record PlayerList(MinecraftServer server) {
        public List<ServerPlayer> getPlayers() {
            return server.levels.stream().flatMap(level -> level.players().stream()).toList();
        }
    }
}
