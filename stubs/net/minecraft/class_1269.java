// Stand-in for Minecraft's ActionResult (class_1269): PASS lets the game go on with the action.
package net.minecraft;

public enum class_1269 { field_5811 }
