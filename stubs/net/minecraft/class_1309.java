// Stand-in for Minecraft's LivingEntity (class_1309): an entity with health.
package net.minecraft;

public class class_1309 extends class_1297 {
    private final float health;
    private final float maxHealth;

    public class_1309(class_2338 blockPos, float health, float maxHealth) {
        super(blockPos);
        this.health = health;
        this.maxHealth = maxHealth;
    }

    public float method_6032() { return health; }

    public float method_6063() { return maxHealth; }
}
