// Stand-in for Minecraft's User (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

public class User {
    private final String name;
    private final GameProfile profile;

    public User(String name, GameProfile profile) {
        this.name = name;
        this.profile = profile;
    }

    public String m_92546_() { return name; }

    public GameProfile m_92548_() { return profile; }
}
