/*
 * Tracks one bound message by reference so it can later be swapped in place inside a list; a
 * failed lookup unbinds it.
 */
package com.solsanor.client.render.font;

import java.util.List;
import java.util.function.UnaryOperator;

public final class IdentityMessageAnchor<T> {

    private T current;

    public void bind(T message) {
        current = message;
    }

    public void clear() {
        current = null;
    }

    public boolean replace(List<T> messages, UnaryOperator<T> replacement) {
        if (current == null) return false;

        for (int index = 0; index < messages.size(); index++) {
            // Uses != rather than equals, so only the exact bound instance matches, not an equal
            // copy.
            if (messages.get(index) != current) continue;

            T updated = replacement.apply(current);
            messages.set(index, updated);
            current = updated;

            return true;
        }

        clear();
        return false;
    }
}
