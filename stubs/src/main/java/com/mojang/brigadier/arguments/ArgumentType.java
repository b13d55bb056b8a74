// Stand-in for Mojang Brigadier (com.mojang.brigadier), which no registry here serves; the cloud library names it.
package com.mojang.brigadier.arguments;

/**
 * A Brigadier argument type; only named by the cloud library's signatures.
 * @param <T> the parsed type
 */
public interface ArgumentType<T> {
}
