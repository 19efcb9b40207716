// Stand-in for the host: a mob whose age (baby below 0, breeding cooldown above) moves toward 0 each tick.
package net.minecraft.world.entity;

public class AgeableMob extends Mob {
    private int age;

    @Override
    public void tick() {
        super.tick();
        if (age != 0) {
            age += age < 0 ? 1 : -1;
        }
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
