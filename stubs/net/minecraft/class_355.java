// Stand-in for Minecraft's PlayerListHud (class_355): the tab list's header and footer.
package net.minecraft;

public class class_355 {
    private class_2561 header;
    private class_2561 footer;

    public void setFooter(class_2561 footer) { this.footer = footer; }
}
