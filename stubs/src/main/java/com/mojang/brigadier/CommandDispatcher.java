// Stand-in for Mojang's brigadier CommandDispatcher (small working replacement): only the members this project calls.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
