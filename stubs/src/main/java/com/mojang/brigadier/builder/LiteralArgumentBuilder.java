// Stand-in for Mojang's brigadier LiteralArgumentBuilder (small working replacement): only the members this project calls.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
