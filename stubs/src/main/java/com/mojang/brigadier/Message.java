// Stand-in for Mojang's brigadier Message (small working replacement): text of a feedback or error message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
