/*
 * Cancels ServerLevel.wakeUpAllPlayers before it runs whenever SleepTimeSimulation.shouldDelayWake
 * returns true for that level. Sleeping players then stay in bed.
 */
package com.brirolix.sleeptimesimulation.mixin;

import com.brirolix.sleeptimesimulation.SleepTimeSimulation;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class SleepWakeMixin {
    @Inject(method = "wakeUpAllPlayers", at = @At("HEAD"), cancellable = true)
    private void sleeptimesimulation$waitForSimulation(CallbackInfo ci) {
        if (SleepTimeSimulation.shouldDelayWake((ServerLevel) (Object) this)) {
            ci.cancel();
        }
    }
}
