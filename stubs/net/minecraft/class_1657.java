// Stand-in for Minecraft's PlayerEntity (class_1657): a player with a profile who reads chat and the action bar.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;

    public class_1657(GameProfile profile) {
        super(new class_2338(0, 64, 0), 20f, 20f);
        this.profile = profile;
    }

    public GameProfile method_7334() { return profile; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "actionbar " : "chat ") + message.getString());
    }
}
