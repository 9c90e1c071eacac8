/*
 * Groups jpct Object3D children under one origin and keeps them in step with a World lazily.
 * addChild marks the group dirty and removeChild parks the child in a pending-removal list, so the
 * world is touched only when addToWorld or removeFromWorld runs. Both first flush pending removals
 * from the world. addToWorld then adds children only when dirty, while removeFromWorld takes every
 * present child out and sets dirty so the next addToWorld restores them.
 */
package com.ralnono.common.rendertouch;

import com.ralnono.common.utils.RenderUtils;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.ArrayList;
import java.util.List;

public class ISObject3D {

    private SimpleVector origin;
    private List<Object3D> objects = new ArrayList<Object3D>();
    private List<Object3D> removedObjects;
    private boolean dirty;

    public ISObject3D() {
        origin = new SimpleVector();
    }

    public SimpleVector getOrigin() {
        return origin;
    }

    public void setOrigin(SimpleVector origin) {
        this.origin = origin;
    }

    public List<Object3D> getObjects() {
        return objects;
    }

    /**
     * Linear search by jpct object id; returns the first match, or null when none matches.
     */
    public Object3D getObject(int objectID) {
        Object3D res = null;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getID() == objectID) {
                res = objects.get(i);
                break;
            }
        }
        return res;
    }

    public void addChild(Object3D child) {
        if (objects != null) {
            objects.add(child);
            dirty = true;
        }
    }

    /**
     * Matches by id and removes only the first match without setting dirty; the world removal
     * waits for the next addToWorld or removeFromWorld.
     */
    public void removeChild(int childID) {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).getID() == childID) {
                    if (removedObjects == null) {
                        removedObjects = new ArrayList<Object3D>();
                    }
                    removedObjects.add(objects.get(i));
                    objects.remove(i);
                    break;
                }
            }
        }
    }

    public void removeChild(Object3D child) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getID() == child.getID()) {
                if (removedObjects == null) {
                    removedObjects = new ArrayList<Object3D>();
                }
                removedObjects.add(objects.get(i));
                objects.remove(i);
                break;
            }
        }
    }

    public void addToWorld(World world) {
        if ((removedObjects != null) && (!removedObjects.isEmpty())) {
            for (int i = 0; i < removedObjects.size(); i++) {
                world.removeObject(removedObjects.get(i));
            }
            removedObjects.clear();
        }
        if (dirty) {
            for (int i = 0; i < objects.size(); i++) {
                // Only children for which RenderUtils.isValidObject is false for this world are
                // added; the others are left as they are.
                if (!RenderUtils.isValidObject(world, objects.get(i))) {
                    world.addObject(objects.get(i));
                }
            }
            dirty = false;
        }
    }

    public void removeFromWorld(World world) {
        if ((removedObjects != null) && (!removedObjects.isEmpty())) {
            for (int i = 0; i < removedObjects.size(); i++) {
                world.removeObject(removedObjects.get(i));
            }
            removedObjects.clear();
        }
        for (int i = 0; i < objects.size(); i++) {
            if (RenderUtils.isValidObject(world, objects.get(i))) {
                world.removeObject(objects.get(i));
            }
        }
        dirty = true;
    }

}
