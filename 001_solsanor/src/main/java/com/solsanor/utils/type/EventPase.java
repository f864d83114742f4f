/*
 * Two-value stage marker, Pre or Post, with no data attached.
 */
package com.solsanor.utils.type;

public enum EventPase {
    //----预处理和后处理------
    Pre,
    Post;
}
