// Stand-in for Minecraft's EntityHitResult (class_3966): where the crosshair met the entity; the mod reads none of it.
package net.minecraft;

public class class_3966 {}
