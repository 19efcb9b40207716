package standin;

import com.brirolix.sleeptimesimulation.SleepTimeSimulation;
import com.brirolix.sleeptimesimulation.client.SleepProgressOverlay;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Stand-in host's example: loads the mod as the loader would, then two players sleep through one
 * night on a small server, and the first one's client draws a GUI frame each tick.
 */
public final class Example {
    /** Loads the mod as the loader would: its constructor, the client's subscribers, then its payloads. */
    public static void loadMod() {
        IEventBus modBus = BusBuilder.builder().build();
        new SleepTimeSimulation(modBus, new ModContainer(SleepTimeSimulation.MOD_ID));
        // The loader registers classes marked with EventBusSubscriber by itself; here the
        // overlay's listeners are put on the game bus by hand, after the mod's constructor has
        // run.
        NeoForge.EVENT_BUS.register(SleepProgressOverlay.class);
        // The loader posts this event on the mod bus itself; here it is posted by hand, on the
        // same bus the constructor was given.
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        loadMod();
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = new ServerLevel(server);
        overworld.setDayTime(13000);
        ServerPlayer alex = new ServerPlayer("Alex", true);
        ServerPlayer sam = new ServerPlayer("Sam", true);
        AgeableMob baby = new AgeableMob();
        baby.setAge(-24000);
        Mob mob = new Mob();
        Entity other = new Entity();
        for (Entity entity : List.of(alex, sam, baby, mob, other)) {
            overworld.addFreshEntity(entity);
        }
        Minecraft client = Minecraft.getInstance();
        client.player = alex;
        client.level = overworld;
        alex.startSleepInBed(new BlockPos(0, 64, 0));
        sam.startSleepInBed(new BlockPos(2, 64, 0));
        File picture = new File("target/night-overlay.png");
        do {
            // A server runs twenty ticks a second.
            Thread.sleep(50);
            server.tickServer();
            System.out.println("day time " + overworld.getDayTime());
            BufferedImage frame = client.renderGui();
            if (overworld.getDayTime() >= 18500 && !picture.exists()) {
                ImageIO.write(frame, "png", picture);
                System.out.println("wrote a GUI frame at about half the night to " + picture);
            }
        } while (alex.isSleeping() || sam.isSleeping());

        for (ServerPlayer player : List.of(alex, sam)) {
            System.out.println(player.name + "'s chat: " + player.chat.stream().map(Component::getString).toList());
        }
        System.out.println("progress packets the client received: " + alex.connection.received);
        System.out.println("baby's age: " + baby.getAge());
        System.out.println("ticks: Alex " + alex.tickCount + ", Sam " + sam.tickCount
            + ", mob " + mob.tickCount + ", other entity " + other.tickCount);
    }
}
