// Stand-in for Mojang's authlib MinecraftProfileTexture (small working replacement): only the members this project calls.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    public enum Type { SKIN, CAPE, ELYTRA }

    private final String url;

    public MinecraftProfileTexture(String url) { this.url = url; }

}
