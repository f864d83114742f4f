// Stand-in for Mojang's brigadier CommandExceptionType (small working replacement): the kind of a syntax error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
