/*
 * Holds a ray as an origin vector and a direction vector. The copy constructor duplicates both
 * vectors, while the two-vector constructor and the setters keep the references they are given.
 */
package com.ralnono.common.rendertouch;

import com.threed.jpct.SimpleVector;

public class TouchRay {
    private SimpleVector origin;
    private SimpleVector direction;

    public TouchRay() {
        this.origin = new SimpleVector();
        this.direction = new SimpleVector();
    }
    
    public TouchRay(TouchRay from) {
        this.origin = new SimpleVector(from.getOrigin());
        this.direction = new SimpleVector(from.getDirection());
    }

    /**
     * Stores the given vectors as they are, so later changes to them show through this ray.
     */
    public TouchRay(SimpleVector origin, SimpleVector direction) {
        this.origin = origin;
        this.direction = direction;
    }

    public SimpleVector getOrigin() {
        return this.origin;
    }

    public void setOrigin(SimpleVector origin) {
        this.origin = origin;
    }

    public SimpleVector getDirection() {
        return this.direction;
    }

    public void setDirection(SimpleVector direction) {
        this.direction = direction;
    }

}
