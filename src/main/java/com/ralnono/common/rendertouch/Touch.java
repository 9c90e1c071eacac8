package com.ralnono.common.rendertouch;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pointer positions of one MotionEvent. `positions` can be moved by rotate, while
 * `positionsOrig` keeps the coordinates as read from the event.
 */
public class Touch
{

	 private MotionEvent event;
	 private List<Point> positions;
	 private List<Point> positionsOrig;
	 private List<TouchRay> touchedRays;
	 

	 
	  public Touch(MotionEvent event) {
		  super();
		  this.positions = new ArrayList<Point>();
		  this.positionsOrig = new ArrayList<Point>();
		  this.touchedRays = new ArrayList<TouchRay>();
		  this.event= event;
		  // One point per pointer index. The int cast drops the fraction, so 10.9 becomes 10 and
		  // -0.5 becomes 0.
		  for (int i=0;i<event.getPointerCount();i++)
		  {
			  this.positions.add(new Point((int)(event.getX(i)), (int)(event.getY(i))));
			  this.positionsOrig.add(new Point((int)(event.getX(i)), (int)(event.getY(i))));
		  }
	  }
	 

	  /**
	   * Points and rays are copied into new objects, so rotating the copy leaves `from` unchanged.
	   * The MotionEvent reference is shared, not copied.
	   */
	  public Touch(Touch from) {
		  super();
		  this.positions = new ArrayList<Point>();
		  this.positionsOrig = new ArrayList<Point>();
		  this.touchedRays = new ArrayList<TouchRay>();
		  this.event= from.getEvent();
		  this.positions.clear();
		  for (int i=0;i<from.getPositions().size();i++)
		  {
			  this.positions.add(new Point(from.getPositions().get(i)));
		  }
		  this.positionsOrig.clear();
		  for (int i=0;i<from.getPositionsOrig().size();i++)
		  {
			  this.positionsOrig.add(new Point(from.getPositionsOrig().get(i)));
		  }
		  this.touchedRays.clear();
		  for (int i=0;i<from.getTouchedRays().size();i++)
		  {
			  this.touchedRays.add(new TouchRay(from.getTouchedRays().get(i)));
		  }
	  }
	  
	 public MotionEvent getEvent() {
		return event;
	}
	 
	 /**
	  * An angle of 0 does nothing. Points are packed as x,y pairs so one mapPoints call moves them
	  * all. Results are rounded to the nearest int, so 3.5 becomes 4. `positionsOrig` is never
	  * changed.
	  */
	 public void rotate(float angleDeg, float pivotX, float pivotY) {
		 if (angleDeg != 0)
		 {
			 Matrix m = new Matrix();
			 m.setRotate(angleDeg, pivotX, pivotY);
			 float[] src = new float[positions.size()*2];
			 for (int i=0; i<positions.size();i++)
			 {
				 src[i*2] = positions.get(i).x;
				 src[i*2+1] = positions.get(i).y;
			 }
			 m.mapPoints(src);
			 for (int i=0; i<positions.size();i++)
			 {
				 this.setPosition(i, Math.round(src[i*2]), Math.round(src[i*2 +1]));
			 }
			 
		 }
	 }
	 
	 /**
	  * Changes the Point in place, so a Point returned earlier by getPosition sees the new values.
	  */
	 private void setPosition(int i, int x,int y) {
		positions.get(i).set(x, y);
	}


	public List<Point> getPositions() {
		return positions;
	}

	
	public List<Point> getPositionsOrig() {
		return positionsOrig;
	}


	/**
	 * Is mutiple touch?
	 * @return true if multiple touch
	 */
	 public boolean isMultiTouch()
	 {
		 if (positions.size() > 1) { return true;}
		 return false;
	 }
	 
	/**
	 * Get point of the touch
	 * @return the point of the touch
	 */
	public Point getPosition() {
		Point result = null;
		if (positions.size()>0)
			result = positions.get(0);
		return result;
	}
	
	/**
	 * Get point of the touch
	 * @return the point of the touch
	 */
	public Point getPosition(int index) {
		Point result = null;
		// An index at or past the pointer count gives null instead of throwing.
		if (positions.size()>index)
			result = positions.get(index);
		return result;
	}
	
	/**
	 * Get point of the touch without any modification
	 * @return the point of the touch
	 */
	public Point getPositionOrig() {
		Point result = null;
		if (positionsOrig.size()>0)
			result = positionsOrig.get(0);
		return result;
	}
	
	/**
	 * Get point of the touch  without any modification
	 * @return the point of the touch
	 */
	public Point getPositionOrig(int index) {
		Point result = null;
		if (positionsOrig.size()>index)
			result = positionsOrig.get(index);
		return result;
	}

	
	public int countPosition() {
		return this.positions.size();
	}
	
	/**
	 * Return the list of touched rays
	 * @return list of rays
	 */
	public List<TouchRay> getTouchedRays() {
		return touchedRays;
	}
	 
    /**
     * add the touched rays
     */
    public void addRay(TouchRay ray) {
    		if (this.touchedRays != null)
    			this.touchedRays.add(ray);
    }

}
