// Stand-in for Minecraft's ClientWorld (class_638): the world the player is in; the mod only checks it is there.
package net.minecraft;

public class class_638 {}
