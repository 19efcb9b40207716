// Stand-in for the host: a mob.
package net.minecraft.world.entity;

public class Mob extends Entity {
}
