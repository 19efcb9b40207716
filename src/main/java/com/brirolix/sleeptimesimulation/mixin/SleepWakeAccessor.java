/*
 * Exposes ServerLevel's wakeUpAllPlayers so it can be called through this interface.
 */
package com.brirolix.sleeptimesimulation.mixin;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ServerLevel.class)
public interface SleepWakeAccessor {
    @Invoker("wakeUpAllPlayers")
    void sleeptimesimulation$wakeUpAllPlayers();
}
