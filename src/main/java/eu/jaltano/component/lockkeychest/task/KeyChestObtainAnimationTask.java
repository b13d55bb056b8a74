/*
 * Keeps this class name usable as an empty subclass of ComponentObtainAnimationTask; all animation
 * behavior comes from the parent, which receives the player.
 */
package eu.jaltano.component.lockkeychest.task;

import eu.jaltano.component.common.task.ComponentObtainAnimationTask;

import org.bukkit.entity.Player;

/**
 * @deprecated Use {@link ComponentObtainAnimationTask} from {@code eu.jaltano.component.common.task.ComponentObtainAnimationTask}.
 */
@Deprecated
public class KeyChestObtainAnimationTask extends ComponentObtainAnimationTask {

    public KeyChestObtainAnimationTask(Player player) {
        super(player);
    }
}
