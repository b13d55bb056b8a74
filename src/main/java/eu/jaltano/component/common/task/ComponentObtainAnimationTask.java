/*
 * Shows a short particle effect around a player: three randomly coloured dust points, 120 degrees
 * apart, circle the player while rising and closing in, then sink and widen again. The constructor
 * schedules the task itself, so creating the object starts it. Each run draws the current frame,
 * then moves the height and radius one step and turns the circle by 5 degrees. After 40 drawn
 * frames the next run cancels the task.
 */
package eu.jaltano.component.common.task;

import eu.jaltano.JaltaNoPlugin;

import java.util.HashSet;
import java.util.Random;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * BukkitRunnable used to display a particle effect showing that a component has been added to a player's inventory.
 */
public class ComponentObtainAnimationTask extends BukkitRunnable {

    private static final int HALF_TICK_DURATION = 20;

    private static final double RADIUS_INITIAL = 1.5;
    private static final double RADIUS_END = 0.00;
    /**
     * (0.00 - 1.5) / 20 = -0.075, so adding it pulls the points 0.075 blocks inward.
     */
    private static final double RADIUS_DIFF = (RADIUS_END - RADIUS_INITIAL) / HALF_TICK_DURATION;

    private static final double LOC_Y_INITIAL = 0.00;
    private static final double LOC_Y_END = 2.00;
    /**
     * (2.00 - 0.00) / 20 = 0.1 block of height per step.
     */
    private static final double LOC_Y_DIFF = (LOC_Y_END - LOC_Y_INITIAL) / HALF_TICK_DURATION;

    private final Player player;
    private int nbTimesRemaining = HALF_TICK_DURATION * 2;
    private int degree = 0;
    private double radius = RADIUS_INITIAL;
    private double locY = LOC_Y_INITIAL;

    public ComponentObtainAnimationTask(final Player player) {
        this.player = player;
        this.runTaskTimer(JaltaNoPlugin.getInstance(), 0L, 0L);
    }

    @Override
    public void run() {
        if (nbTimesRemaining < 1) {
            this.cancel();
            return;
        }
        Location base = player.getLocation().clone().add(0, locY, 0);
        final double r1 = Math.toRadians(degree % 360);
        final double r2 = Math.toRadians((degree + 120) % 360);
        final double r3 = Math.toRadians((degree + 240) % 360);
        // A set is used, so points that compare equal would be drawn only once.
        final HashSet<Location> locs = new HashSet<>();
        locs.add(base.clone().add(Math.cos(r1) * radius, 0, Math.sin(r1) * radius));
        locs.add(base.clone().add(Math.cos(r2) * radius, 0, Math.sin(r2) * radius));
        locs.add(base.clone().add(Math.cos(r3) * radius, 0, Math.sin(r3) * radius));
        final Random rand = new Random();
        locs.forEach((loc) -> {
            final Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)), 2.0F);
            loc.getWorld().spawnParticle(Particle.REDSTONE, loc, 1, dust);
        });
        // While 20 or more runs remain, the values step toward the END constants; below 20 they
        // step back the other way.
        if (nbTimesRemaining < HALF_TICK_DURATION) {
            locY -= LOC_Y_DIFF;
            radius -= RADIUS_DIFF;
        } else {
            locY += LOC_Y_DIFF;
            radius += RADIUS_DIFF;
        }
        degree += 5;
        nbTimesRemaining--;
    }
}
