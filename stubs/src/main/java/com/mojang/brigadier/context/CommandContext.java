// Stand-in for Mojang's brigadier CommandContext (small working replacement): only the members this project calls.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
