/*
 * After Player.startSleepInBed returns, on the server only, the sleep delay is skipped if the
 * player actually fell asleep and SleepTimeSimulation allows it.
 */
package com.brirolix.sleeptimesimulation.mixin;

import com.brirolix.sleeptimesimulation.SleepTimeSimulation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class SkipSleepDelayMixin {
    @Shadow
    private int sleepCounter;

    @Inject(method = "startSleepInBed", at = @At("RETURN"))
    private void sleeptimesimulation$startImmediately(BlockPos pos,
                                                      CallbackInfoReturnable<?> cir)
    {
        Player player = (Player) (Object) this;
        if (!player.level().isClientSide()
                && player.isSleeping()
                && SleepTimeSimulation.shouldSkipSleepDelay())
        {
            // Writes the shadowed counter in one step instead of letting it build up tick by tick.
            // The level's day time is then handed to SleepTimeSimulation.
            sleepCounter = 100;
            SleepTimeSimulation.onSleepDelaySkipped(player.level().getDayTime());
        }
    }
}
