/*
 * Exposes an EntityFlags object through getFlags to callers that only know this interface.
 */
package com.solsanor.mixin.mixinhelper;

import com.solsanor.utils.EntityFlags;

public interface IEntityData {
    EntityFlags getFlags();
}
