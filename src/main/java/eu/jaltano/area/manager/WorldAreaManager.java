/*
 * Keeps the areas of one world in a three-dimensional R-tree keyed by their bounding rectangles,
 * so point and box lookups avoid scanning every area. add refuses any area whose rectangle
 * intersects a stored one, and findAreaByLocation takes the first hit as its answer. The library's
 * trees are immutable, so each add or remove replaces the rTreeAreas field with a new tree, and
 * the query methods only read that field.
 */
package eu.jaltano.area.manager;

import com.github.davidmoten.rtreemulti.Entry;
import com.github.davidmoten.rtreemulti.RTree;
import com.github.davidmoten.rtreemulti.geometry.Point;
import com.github.davidmoten.rtreemulti.geometry.Rectangle;

import eu.jaltano.area.AArea;
import eu.jaltano.area.Area;
import eu.jaltano.area.IArea;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.AreaOverlapException;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.bukkit.Location;

/**
 * This class is used here to represent a set of non-overlapping areas present in the same world
 * It allows to manage a tree datastructure, and manage it.
 */
public class WorldAreaManager {
    /**
     * Three axes, x, y and z, matching the points and rectangles built from locations.
     */
    public final static int RTREE_DIMENSION_COUNT = 3;

    /**
     * Replaced, not mutated, on every add and remove.
     */
    private RTree<UnloadedArea, Rectangle> rTreeAreas = RTree.create(RTREE_DIMENSION_COUNT);

    public void add(UnloadedArea area) throws AreaOverlapException {
        // Any stored area intersecting the new rectangle counts as a conflict; only the first is
        // reported in the exception, and the tree is left unchanged.
        List<UnloadedArea> overlappingAreas = getOverlappingOtherAreas(area);
        if (!overlappingAreas.isEmpty()) {
            throw new AreaOverlapException(area, overlappingAreas.get(0));
        }
        rTreeAreas = rTreeAreas.add(area, area.getRectangle());
    }

    public void remove(UnloadedArea area) {
        // The entry is matched by both value and rectangle, so the area must still report the
        // rectangle it was added with.
        rTreeAreas = rTreeAreas.delete(area, area.getRectangle());
    }

    public Optional<UnloadedArea> findAreaByLocation(Location location) {
        final Point loc = Point.create(location.getX(), location.getY(), location.getZ());
        final Iterable<Entry<UnloadedArea, Rectangle>> areaIterable = rTreeAreas.search(loc);
        final Iterator<Entry<UnloadedArea, Rectangle>> iterator = areaIterable.iterator();
        // Only the first matching entry is used; with no match the result is empty.
        if (iterator.hasNext()) {
            final UnloadedArea uArea = iterator.next().value();
            return Optional.ofNullable(uArea);
        }
        return Optional.empty();
    }

    public List<String> getAreasIDs() {
        final Iterable<Entry<UnloadedArea, Rectangle>> values = rTreeAreas.entries();
 
        return StreamSupport.stream(values.spliterator(), false)
            .map(e -> e.value().getAreaId().toString())
            .toList();
    }


    public List<UnloadedArea> getOverlappingOtherAreas(IArea area) {
        return StreamSupport.stream(rTreeAreas
                .search(area.getRectangle()).spliterator(), false)
                .map(Entry::value)
                .toList();
    }

    /**
     * Entries whose getLoadedArea is null are dropped, and the set merges areas that compare
     * equal.
     */
    public Set<Area> findAllLoadedArea() {
        final Iterable<Entry<UnloadedArea, Rectangle>> entries = rTreeAreas.entries();
        return StreamSupport.stream(entries.spliterator(), false)        
                .map(Entry::value)
                .map(UnloadedArea::getLoadedArea)
                .filter(Objects::nonNull) 
                .collect(Collectors.toSet());
    }

    /**
     * isLoaded is checked before getLoadedArea, so only loaded areas reach the activation test.
     */
    public List<Area> findActivatedAreasByRectangle(Rectangle rectangle) {
        return StreamSupport.stream(rTreeAreas.search(rectangle).spliterator(), false)
                .map(Entry::value)
                .filter(UnloadedArea::isLoaded)
                .map(UnloadedArea::getLoadedArea)
                .filter(AArea::isActivated)
                .toList();
    }

    public boolean isEmpty() {
        return rTreeAreas.isEmpty();
    }

}
