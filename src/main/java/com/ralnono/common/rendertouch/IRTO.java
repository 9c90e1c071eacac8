package com.ralnono.common.rendertouch;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import com.ralnono.common.IMapData;
import com.threed.jpct.World;

/**
 * Interface for renderable objects
 */
public interface IRTO extends Cloneable {

    /**
     * No specific map id
     */
    public final static int NO_MAP_ID = -1;

    /**
     * All map id
     */
    public final static int ALL_MAP_ID = -999;

    /**
     * Get the ID of this object
     *
     * @return ID of the object
     */
    int getRtoID();

    /**
     * Get the map ID of this object
     *
     * @return the map id of the object
     */
    int getMapID();

    /**
     * Clone object
     *
     * @return clone instance of this object
     */
    IRTO cloneRTO();

    /**
     * Set a zone offset to the RTO. The drawed RTO will use this offset to be correctly drawed
     * in the canvas
     *
     * @param offset zone offset, null if object is not in a zone
     */
    void setZoneOffset(PointF offset);

    /**
     * Get the defined zone of the RTO. A RTO can be associated with a zone and draw itself in the
     * zone canvas.
     *
     * @return zone offset, null if RTO is not in a zone
     */
    PointF getZoneOffset();

    /**
     * Set the render mode where use this RTO
     *
     * @param renderMode one of ERenderMode
     */
    void setRenderMode(ERenderMode renderMode);

    /**
     * Get the render mode where use this RTO
     *
     * @return Render mode, one of ERenderMode, or null if not set
     */
    ERenderMode getRenderMode();

    /**
     * Set the resources in the object
     *
     * @param res Resources
     */
    void setResources(Resources res);

    /**
     * Free the resources of the object
     */
    void freeResources();

    /**
     * Called with the renderer's semaphore held, for RTOs outside a zone whose map is current or
     * ALL_MAP_ID.
     */
    void draw(Canvas canvas, double rotationAngleRadian, Point mapSize, float ratio);

    void draw3D(World world, IMapData mapData, double rotationAngleRadian, float ratio);

    /**
     * May return null; GenericRenderer then skips world add and remove for this RTO.
     */
    ISObject3D get3DObject();

    /**
     * The result decides whether the renderer notifies its listener, stops offering the touch to
     * other RTOs, or both.
     */
    ETouchObjectResult onTouchDown(Touch touch);

    ETouchObjectResult onTouchPointerDown(Touch touch);

    ETouchObjectResult onTouchMove(Touch touch);

    ETouchObjectResult onTouchPointerUp(Touch touch);

    ETouchObjectResult onTouchUp(Touch touch);
}
