// Stand-in for Minecraft's Formatting (class_124): the colours the mod uses (GRAY, GREEN, WHITE).
package net.minecraft;

public enum class_124 { field_1080, field_1060, field_1068 }
