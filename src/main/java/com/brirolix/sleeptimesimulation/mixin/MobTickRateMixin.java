/*
 * Runs at the start of ServerLevel's per-entity tick methods, for both ridden and free entities,
 * and cancels the tick in two cases. Players are skipped whenever SleepTimeSimulation reports an
 * extra world tick. Mobs are skipped when shouldSkipExtraMobTick is true. Any other entity ticks
 * as usual.
 */
package com.brirolix.sleeptimesimulation.mixin;

import com.brirolix.sleeptimesimulation.SleepTimeSimulation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class MobTickRateMixin {
    @Inject(
            method = "tickNonPassenger",
            at = @At("HEAD"),
            cancellable = true
    )
    private void sleeptimesimulation$normalMobTickRate(Entity entity, CallbackInfo ci) {
        // The ternary picks the test by type, so a Player is never also checked as a Mob.
        if (entity instanceof Player
                ? SleepTimeSimulation.isExtraWorldTick()
                : entity instanceof Mob
                        && SleepTimeSimulation.shouldSkipExtraMobTick()) {
            ci.cancel();
        }
    }

    @Inject(
            method = "tickPassenger",
            at = @At("HEAD"),
            cancellable = true
    )
    private void sleeptimesimulation$normalPassengerMobTickRate(Entity vehicle,
                                                               Entity passenger,
                                                               CallbackInfo ci)
    {
        // Only the passenger is tested; the vehicle's own tick is not affected here.
        if (passenger instanceof Player
                ? SleepTimeSimulation.isExtraWorldTick()
                : passenger instanceof Mob
                        && SleepTimeSimulation.shouldSkipExtraMobTick()) {
            ci.cancel();
        }
    }
}
