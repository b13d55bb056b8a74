// Stand-in for Mojang Brigadier (com.mojang.brigadier), which no registry here serves; the cloud library names it.
package com.mojang.brigadier.builder;

/**
 * A Brigadier node builder; only named by the cloud library's signatures.
 * @param <S> the source type
 * @param <T> the builder's own type
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
}
