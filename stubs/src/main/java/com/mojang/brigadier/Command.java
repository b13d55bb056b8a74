// Stand-in for Mojang Brigadier (com.mojang.brigadier), which no registry here serves; the cloud library names it.
package com.mojang.brigadier;

/**
 * A Brigadier command; only named by the cloud library's signatures.
 * @param <S> the source type
 */
public interface Command<S> {
}
