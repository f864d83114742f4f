/*
 * cleanup has an empty body, so calling it at any time changes nothing.
 */
package com.solsanor.utils.tools;

/**
 * Client textures loaded at runtime and released when the client leaves a world. Nothing in this
 * tree loads one through it, so logging out has nothing to release.
 */
public class TextureLoader {
    public static void cleanup() {
    }
}
