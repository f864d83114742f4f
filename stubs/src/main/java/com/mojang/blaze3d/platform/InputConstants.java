// Stand-in for Minecraft's InputConstants (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.platform;

import java.util.Objects;

/**
 * getOrCreate returns a new Key every call, whereas Minecraft caches one per value; equals still
 * matches them.
 */
public class InputConstants {
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int m_84873_() { return value; }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() { return Objects.hash(type, value); }
    }
}
