package com.ralnono.common.rendertouch;

import android.graphics.Canvas;
import android.graphics.Point;

import com.ralnono.common.IMapData;
import com.threed.jpct.World;

/**
 * Interface for renderer objects
 */
public interface IRenderer {

    /**
     * Renderers accept only RTOs whose class is exactly this one.
     */
    Class<? extends IRTO> getRTOClass();

    void setPriority(int priority);

    int getPriority();

    void setCurrentMap(IMapData mapData);

    void setDisplayOrientation(int rotation);

    void setRenderMode(ERenderMode renderMode);

    ERenderMode getRenderMode();

    /**
     * Clear all the RTO objects
     */
    void clear();

    /**
     * Clear the specific zone RTO
     * @param zoneID the zone id
     */
    void clearZone(int zoneID);

    /**
     * Adds the RTO outside any zone.
     */
    boolean addRTO(IRTO rto);

    void removeRTO(IRTO rto);

    boolean addRTOInZone(int zoneID, IRTO rto);

    void removeRTOFromZone(int zoneID, IRTO rto);

    /**
     * Set the display enabled or disabled
     *
     * @param newStatus the new status of the renderer
     */
    void setDisplayEnabled(boolean newStatus);

    /**
     * Get the display status of the renderer
     *
     * @return the renderer status
     */
    boolean isDisplayEnabled();

    /**
     * Called for each frame. It may skip a frame if the RTOs are being edited at the same time.
     */
    void draw(Canvas canvas, double rotationAngleRadian, Point mapSize, float ratio);

    void draw3D(World world, double rotationAngleRadian, float ratio);

    void setRTOListener(IRTOListener listener);

    /**
     * Set the touch ability of the renderer
     *
     * @param newStatus set touch enabled or disabled
     */
    void setTouchEnabled(boolean newStatus);

    /**
     * Get the touch enability status from the renderer
     *
     * @return renderer status
     */
    boolean isTouchEnabled();

    /**
     * Returns true when an RTO consumed the touch.
     */
    boolean onTouchDown(Touch touch);

    boolean onTouchPointerDown(Touch touch);

    boolean onTouchMove(Touch touch);

    boolean onTouchPointerUp(Touch touch);

    boolean onTouchUp(Touch touch);
}
