/*
 * Keeps the render-touch objects (RTOs) of one exact class, indexed by RTO id, with each entry
 * paired to a zone id or NO_MAP_ID, and draws and hit-tests only those that belong to the current
 * map. Every read or change of the container goes through the one-permit semaphore mRTOSema. Add,
 * remove, clear and the touch handlers wait for it, while draw, draw3D and the world refresh use
 * tryAcquire and skip their work when it is taken. In 3D mode the jpct World is held weakly from
 * the first draw3D that has RTOs, and later map changes and removals take objects out of that
 * world. A touch gesture depends on call order: onTouchDown resets mHasMoved, onTouchMove may set
 * it, and onTouchUp reads it to report either a release or a click.
 */
package com.ralnono.common.rendertouch;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.ralnono.common.IMapData;
import com.ralnono.common.IZone;
import com.ralnono.common.utils.Log;
import com.ralnono.init.InitProvider;
import com.threed.jpct.World;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Generic renderer class
 */
public class GenericRenderer implements IRenderer {

    private static final String TAG = GenericRenderer.class.getSimpleName();

    /**
     * Only stored and returned here; nothing in this class reads it to order anything.
     */
    private int priority = 0;

    /**
     * Current map instance
     */
    protected IMapData mCurrentMap = null;

    /**
     * Current map id
     */
    protected int mCurrentMapID = IRTO.NO_MAP_ID;

    /**
     * Display flag
     */
    protected boolean mIsDisplayed = true;

    /**
     * Touch flag
     */
    protected boolean mIsTouchable = true;

    /**
     * Whether an RTO reported a move since the last touch down
     */
    protected boolean mHasMoved = false;

    /**
     * RTO class handled by this renderer
     */
    private Class<? extends IRTO> rtoClass = null;

    /**
     * RTO listener
     */
    protected IRTOListener mRTOListener = null;

    /**
     * RTO container (accessible by the sub-classes)
     */
    protected HashMap<Integer, List<Pair<IRTO, Integer>>> mRTOs = new HashMap<Integer, List<Pair<IRTO, Integer>>>();

    /**
     * RTO semaphore
     */
    protected Semaphore mRTOSema = new Semaphore(1);

    /**
     * Null until setRenderMode is called; only RENDER_MODE_3D changes behaviour, adding world
     * removal to clear, add, remove and map changes.
     */
    private ERenderMode renderMode = null;
    /**
     * Weak so this renderer does not keep the world alive; it is set once and never replaced, so a
     * later draw3D with another World still adds objects to the first one.
     */
    private WeakReference<World> worldRef = null;

    /**
     * Constructor
     *
     * @param clazz : class that is handled by this renderer
     */
    public GenericRenderer(Class<? extends IRTO> clazz) {
        Log.d(TAG, "Creating GenericRenderer with class " + clazz);
        rtoClass = clazz;
    }

    @Override
    public void setDisplayOrientation(int degree) {
        //nothing to do
    }

    @Override
    public void setCurrentMap(IMapData mapData) {
        // A null map resets the id to NO_MAP_ID without touching the 3D world, so afterwards
        // zone-less RTOs match only if their own map id is NO_MAP_ID or ALL_MAP_ID.
        if (mapData == null) {
            mCurrentMap = mapData;
            mCurrentMapID = IRTO.NO_MAP_ID;
        } else {
            // Compared before the id is overwritten; passing a map with the same id again (4, then
            // 4) swaps the instance but skips the world refresh.
            boolean mapChanged = ((mCurrentMapID) != mapData.getId());

            mCurrentMapID = mapData.getId();
            mCurrentMap = mapData;

            if (mapChanged) {
                refreshWorldObjects();
            }
        }
    }

    /** The world captured by the first draw3D, or null before it. */
    private World capturedWorld() {
        return (worldRef == null) ? null : worldRef.get();
    }

    private void refreshWorldObjects() {
        // Does nothing before setRenderMode(RENDER_MODE_3D), or before a draw3D with stored RTOs
        // has captured a world.
        if (renderMode != null && renderMode == ERenderMode.RENDER_MODE_3D) {
            if (worldRef != null) {
                clearOffMapObjects(worldRef.get());
            }
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Class<? extends IRTO> getRTOClass() {
        return rtoClass;
    }

    @Override
    public void clear() {
        // Frees each stored RTO's resources, and in 3D takes its objects out of the world, before
        // emptying the container.
        try {
            mRTOSema.acquire();
            for (List<Pair<IRTO, Integer>> list : mRTOs.values()) {
                for (Pair<IRTO, Integer> p : list) {
                    if (renderMode == ERenderMode.RENDER_MODE_3D) {
                        // capturedWorld() is null until a draw3D with stored RTOs has run, and
                        // that null is passed on to ISObject3D.removeFromWorld.
                        clear3DObjectFromWorld(capturedWorld(), p.first);
                    }
                    p.first.freeResources();
                }
            }
            mRTOs.clear();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mRTOSema.release();
        }
    }

    @Override
    public boolean addRTO(IRTO rto) {
        return addRTOInZone(IRTO.NO_MAP_ID, rto);
    }

    /**
     * Removes only the zone-less entry for this id; entries stored in zones stay.
     */
    public void removeRTO(IRTO rto) {
        removeRTOFromZone(IRTO.NO_MAP_ID, rto);
    }

    @Override
    public boolean addRTOInZone(int zoneID, IRTO rto) {
        return addRTOInZone(zoneID, rto, false);
    }

    /**
     * When semaHeld is true, the caller already holds mRTOSema, so it is neither taken nor released
     * here. Only RTOs whose class is exactly rtoClass are accepted; subclasses return false.
     */
    protected boolean addRTOInZone(int zoneID, IRTO rto, boolean semaHeld) {
        boolean success = false;

        if (rto.getClass() == rtoClass) {
            int rtoID = rto.getRtoID();

            try {
                if (!semaHeld) {
                    mRTOSema.acquire();
                }

                // Entries for this RTO id, one list per id. An existing entry with the same zone
                // is dropped, and taken out of the 3D world, before a clone is appended; only the
                // first match is removed.
                List<Pair<IRTO, Integer>> l = mRTOs.get(rtoID);
                if (l != null) {
                    for (Pair<IRTO, Integer> p : l) {
                        // p.second is an Integer unboxed against the int, so the compare is by
                        // value.
                        if (p.second != zoneID) {
                            continue;
                        }
                        if (renderMode == ERenderMode.RENDER_MODE_3D) {
                            clear3DObjectFromWorld(capturedWorld(), p.first);
                        }
                        l.remove(p);
                        break;
                    }
                } else {
                    // The first add for an id stores the caller's object itself, not a clone.
                    // Example: adding id 5 with NO_MAP_ID twice leaves one entry, the clone;
                    // adding it once more in zone 3 gives [(clone,-1),(clone,3)].
                    l = new ArrayList<Pair<IRTO, Integer>>();
                    success = l.add(new Pair<IRTO, Integer>(rto, zoneID));
                    mRTOs.put(rtoID, l);
                    return success;
                }

                IRTO clone = rto.cloneRTO();
                if (clone != null) {
                    return l.add(new Pair<IRTO, Integer>(clone, zoneID));
                } else {
                    // When cloning fails the method returns false, and an entry with the same zone
                    // removed above stays removed.
                    Log.d("RTO", "RTO " + rtoID + " could not be cloned");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (!semaHeld) {
                    mRTOSema.release();
                }
            }
        }


        return success;
    }

    @Override
    public void removeRTOFromZone(int zoneID, IRTO rto) {
        // The rto is used only for its id. Only the first entry with this zone is removed, its
        // resources are not freed, and an id whose list becomes empty is dropped from the map.
        int rtoID = rto.getRtoID();

        try {
            mRTOSema.acquire();

            List<Pair<IRTO, Integer>> l = mRTOs.get(rtoID);
            if (l != null) {
                for (Pair<IRTO, Integer> p : l) {
                    if (p.second != zoneID) {
                        continue;
                    }
                    if (renderMode == ERenderMode.RENDER_MODE_3D) {
                        clear3DObjectFromWorld(capturedWorld(), p.first);
                    }
                    l.remove(p);
                    break;
                }
                if (l.size() == 0) {
                    mRTOs.remove(rtoID);
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mRTOSema.release();
        }
    }

    @Override
    public void clearZone(int zoneID) {
        try {
            mRTOSema.acquire();

            // The explicit iterator lets an emptied list be removed with it.remove() while the map
            // is walked; removing through mRTOs directly would throw
            // ConcurrentModificationException.
            Iterator<List<Pair<IRTO, Integer>>> it = mRTOs.values().iterator();
            while (it.hasNext()) {
                List<Pair<IRTO, Integer>> irtoList = it.next();
                // Removes at most one entry per RTO id for this zone; the break also keeps the
                // for-each from going on over the list it just changed.
                for (Pair<IRTO, Integer> p : irtoList) {
                    if (p.second != zoneID) {
                        continue;
                    }
                    if (renderMode == ERenderMode.RENDER_MODE_3D) {
                        clear3DObjectFromWorld(capturedWorld(), p.first);
                    }
                    irtoList.remove(p);
                    break;
                }
                if (irtoList.size() == 0) {
                    it.remove();
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mRTOSema.release();
        }
    }

    @Override
    public void setDisplayEnabled(boolean newStatus) {
        mIsDisplayed = newStatus;
    }

    @Override
    public boolean isDisplayEnabled() {
        return mIsDisplayed;
    }

    public void setRenderMode(ERenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public ERenderMode getRenderMode() {
        return renderMode;
    }

    @Override
    public void draw(Canvas c, double rotationAngleRadian, Point mapSize, float ratio) {
        // Skipped when the display is off or nothing is stored.
        if (mIsDisplayed && (mRTOs != null) && (!mRTOs.isEmpty())) {
            Iterator<List<Pair<IRTO, Integer>>> it = null;
            List<Pair<IRTO, Integer>> l = null;

            boolean acquired = false;

            try {
                // tryAcquire instead of acquire: when another thread is adding, removing or
                // handling a touch, this renderer draws nothing this frame rather than block the
                // caller.
                acquired = mRTOSema.tryAcquire();

                if (acquired) {
                    it = mRTOs.values().iterator();
                    while (it.hasNext()) {
                        l = it.next();
                        for (Pair<IRTO, Integer> p : l) {
                            IRTO rto = p.first;

                            // Zone-less entries draw themselves when their own map id is the
                            // current one or ALL_MAP_ID.
                            if (p.second == IRTO.NO_MAP_ID) {
                                int rtoMapId = rto.getMapID();
                                if ((rtoMapId == mCurrentMapID) || (rtoMapId == IRTO.ALL_MAP_ID)) {
                                    rto.draw(c, rotationAngleRadian, mapSize, ratio);
                                }
                            } else {
                                // Zoned entries are drawn through their zone, and the zone's map
                                // id, not the RTO's, must match; an unknown zone id skips the
                                // entry.
                                IZone z = InitProvider.getInstance().getZone(p.second);
                                if ((z != null) && (z.getMapID() == mCurrentMapID)) {
                                    z.draw(c, rotationAngleRadian, mapSize, ratio, rto);
                                }
                            }
                        }
                    }
                }
            } finally {
                if (acquired) {
                    mRTOSema.release();
                }
            }
        }
    }

    @Override
    public void draw3D(World world, double rotationAngleRadian, float ratio) {
        if (mIsDisplayed && (mRTOs != null) && (!mRTOs.isEmpty())) {

            // Captured only here, after the emptiness check, so a 3D renderer that has never drawn
            // with RTOs has no world for clear, removals or map changes.
            if (worldRef == null) {
                worldRef = new WeakReference<World>(world);
            }

            Iterator<List<Pair<IRTO, Integer>>> it = null;
            List<Pair<IRTO, Integer>> lRto = null;

            boolean acquired = false;

            try {
                acquired = mRTOSema.tryAcquire();

                if (acquired) {
                    it = mRTOs.values().iterator();
                    while (it.hasNext()) {
                        lRto = it.next();
                        for (Pair<IRTO, Integer> p : lRto) {
                            IRTO rto = p.first;

                            if (p.second == IRTO.NO_MAP_ID) {
                                int rtoMapId = rto.getMapID();
                                if ((rtoMapId == mCurrentMapID) || (rtoMapId == IRTO.ALL_MAP_ID)) {
                                    // Runs every frame; ISObject3D.addToWorld adds children only
                                    // after a change has marked it dirty, so repeats are cheap.
                                    // Objects go into the captured world, while the RTO draws into
                                    // the world passed in.
                                    add3DObjectToWorld(worldRef.get(), rto);
                                    rto.draw3D(world, mCurrentMap, rotationAngleRadian, ratio);
                                }
                            } else {
                                IZone z = InitProvider.getInstance().getZone(p.second);
                                if ((z != null) && (z.getMapID() == mCurrentMapID)) {
                                    add3DObjectToWorld(worldRef.get(), rto);
                                    z.draw3D(world, mCurrentMap, rotationAngleRadian, ratio, rto);
                                }
                            }
                        }
                    }
                }
            } finally {
                if (acquired) {
                    mRTOSema.release();
                }
            }
        }
    }

    /**
     * Runs on a map change: takes out of the world the 3D objects of each stored RTO whose own map
     * id differs from the current one or is NO_MAP_ID, whatever its zone.
     */
    private void clearOffMapObjects(World world) {
        if (mIsDisplayed && (mRTOs != null) && (!mRTOs.isEmpty()) && world != null) {
            Iterator<List<Pair<IRTO, Integer>>> it = null;
            List<Pair<IRTO, Integer>> lRto = null;

            boolean acquired = false;

            try {
                // Because of tryAcquire, a map change that arrives while the semaphore is taken
                // leaves the old map's objects in the world.
                acquired = mRTOSema.tryAcquire();

                if (acquired) {
                    it = mRTOs.values().iterator();
                    while (it.hasNext()) {
                        lRto = it.next();
                        for (Pair<IRTO, Integer> p : lRto) {
                            IRTO rto = p.first;

                            // An RTO with ALL_MAP_ID also differs from a real map id, so it is
                            // removed here too; removeFromWorld marks it dirty, so the next draw3D
                            // adds back whatever still matches.
                            if (rto.getMapID() != mCurrentMapID || rto.getMapID() == IRTO.NO_MAP_ID) {
                                clear3DObjectFromWorld(world, p.first);
                            }
                        }
                    }
                }
            } finally {
                if (acquired) {
                    mRTOSema.release();
                }
            }
        }
    }

    /**
     * RTOs without a 3D object are skipped.
     */
    public void clear3DObjectFromWorld(World world, IRTO rto) {
        ISObject3D rtoObj = rto.get3DObject();
        if (rtoObj != null) {
            rtoObj.removeFromWorld(world);
        }
    }

    /**
     * Counterpart of clearOffMapObjects: adds the 3D objects of RTOs whose own map id is current
     * or ALL_MAP_ID, again only when tryAcquire succeeds.
     */
    private void addOnMapObjects(World world) {
        if (mIsDisplayed && (mRTOs != null) && (!mRTOs.isEmpty()) && world != null) {
            Iterator<List<Pair<IRTO, Integer>>> it = null;
            List<Pair<IRTO, Integer>> lRto = null;

            boolean acquired = false;

            try {
                acquired = mRTOSema.tryAcquire();

                if (acquired) {
                    it = mRTOs.values().iterator();
                    while (it.hasNext()) {
                        lRto = it.next();
                        for (Pair<IRTO, Integer> p : lRto) {
                            IRTO rto = p.first;

                            if (rto.getMapID() == mCurrentMapID || rto.getMapID() == IRTO.ALL_MAP_ID) {
                                add3DObjectToWorld(world, p.first);
                            }
                        }
                    }
                }
            } finally {
                if (acquired) {
                    mRTOSema.release();
                }
            }
        }
    }

    public void add3DObjectToWorld(World world, IRTO rto) {
        ISObject3D rtoObj = rto.get3DObject();
        if (rtoObj != null) {
            rtoObj.addToWorld(world);
        }
    }

    @Override
    public void setTouchEnabled(boolean newStatus) {
        mIsTouchable = newStatus;
    }

    @Override
    public boolean isTouchEnabled() {
        return mIsTouchable;
    }

    @Override
    public void setRTOListener(IRTOListener listener) {
        mRTOListener = listener;
    }

    @Override
    public boolean onTouchDown(Touch touch) {
        boolean res = false;

        if (mIsTouchable) {
            // Each gesture starts unmoved; onTouchUp reads this flag after any moves.
            mHasMoved = false;

            try {
                mRTOSema.acquire();

                // Snapshot of the lists so they can be walked backwards by index.
                Object[] maps = mRTOs.values().toArray();

                // Both loops run backwards, the reverse of draw's order, so the entry drawn last
                // gets the touch first; the first dispatch returning true ends the search and
                // becomes the result.
                for (int j = maps.length - 1; j >= 0; j--) {
                    List<Pair<IRTO, Integer>> l = (List<Pair<IRTO, Integer>>) maps[j];
                    for (int i = l.size() - 1; i >= 0; i--) {
                        Pair<IRTO, Integer> p = l.get(i);
                        IRTO rto = p.first;
                        int zoneID = p.second;

                        if (zoneID == IRTO.NO_MAP_ID) {
                            int rtoMapId = rto.getMapID();
                            if ((rtoMapId == mCurrentMapID) || (rtoMapId == IRTO.ALL_MAP_ID)) {
                                res = dispatchTouchDown(rto, touch, null);
                            }
                        } else {
                            IZone z = InitProvider.getInstance().getZone(zoneID);
                            if ((z != null) && (z.getMapID() == mCurrentMapID)) {
                                res = dispatchTouchDown(rto, touch, z);
                            }
                        }

                        if (res) {
                            break;
                        }
                    }
                    if (res) {
                        break;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mRTOSema.release();
            }
        }

        return res;
    }

    protected boolean dispatchTouchDown(IRTO rto, Touch touch, IZone z) {
        boolean res = false;
        // Read once into a local so a concurrent setRTOListener(null) cannot slip in between the
        // null check and the call.
        IRTOListener l = mRTOListener;

        ETouchObjectResult tor = rto.onTouchDown(touch);

        // RESULT_NOTIFY reports the selection but lets the search go on to earlier entries;
        // RESULT_CONSUME ends it without notifying; RESULT_NOTIFY_CONSUME does both; any other
        // result does neither.
        switch (tor) {
            case RESULT_NOTIFY:
                if (l != null) {
                    l.onRTOSelected(rto, z);
                }
                break;
            case RESULT_CONSUME:
                res = true;
                break;
            case RESULT_NOTIFY_CONSUME:
                if (l != null) {
                    l.onRTOSelected(rto, z);
                }
                res = true;
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Extra pointers are never handled or consumed here.
     */
    @Override
    public boolean onTouchPointerDown(Touch touch) {
        return false;
    }

    @Override
    public boolean onTouchMove(Touch touch) {
        // Same backward search as onTouchDown, but mHasMoved is not reset here.
        boolean res = false;

        if (mIsTouchable) {
            try {
                mRTOSema.acquire();

                Object[] maps = mRTOs.values().toArray();

                for (int j = maps.length - 1; j >= 0; j--) {
                    List<Pair<IRTO, Integer>> l = (List<Pair<IRTO, Integer>>) maps[j];
                    for (int i = l.size() - 1; i >= 0; i--) {
                        Pair<IRTO, Integer> p = l.get(i);
                        IRTO rto = p.first;
                        int zoneID = p.second;

                        if (zoneID == IRTO.NO_MAP_ID) {
                            int rtoMapId = rto.getMapID();
                            if ((rtoMapId == mCurrentMapID) || (rtoMapId == IRTO.ALL_MAP_ID)) {
                                res = dispatchTouchMove(rto, touch, null);
                            }
                        } else {
                            IZone z = InitProvider.getInstance().getZone(zoneID);
                            if ((z != null) && (z.getMapID() == mCurrentMapID)) {
                                res = dispatchTouchMove(rto, touch, z);
                            }
                        }

                        if (res) {
                            break;
                        }
                    }
                    if (res) {
                        break;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mRTOSema.release();
            }
        }

        return res;
    }

    protected boolean dispatchTouchMove(IRTO rto, Touch touch, IZone z) {
        boolean res = false;
        IRTOListener l = mRTOListener;

        ETouchObjectResult tor = rto.onTouchMove(touch);

        switch (tor) {
            case RESULT_NOTIFY:
                if (l != null) {
                    l.onRTOMoved(rto, z);
                }
                // Only notifying results mark the gesture as moved; a bare RESULT_CONSUME stops
                // the search without setting it. The flag is shared by every entry of this
                // renderer.
                mHasMoved = true;
                break;
            case RESULT_CONSUME:
                res = true;
                break;
            case RESULT_NOTIFY_CONSUME:
                if (l != null) {
                    l.onRTOMoved(rto, z);
                }
                mHasMoved = true;
                res = true;
                break;
            default:
                break;
        }

        return res;
    }

    @Override
    public boolean onTouchPointerUp(Touch touch) {
        return false;
    }

    @Override
    public boolean onTouchUp(Touch touch) {
        boolean res = false;

        if (mIsTouchable) {
            try {
                mRTOSema.acquire();

                Object[] maps = mRTOs.values().toArray();

                for (int j = maps.length - 1; j >= 0; j--) {
                    List<Pair<IRTO, Integer>> l = (List<Pair<IRTO, Integer>>) maps[j];
                    for (int i = l.size() - 1; i >= 0; i--) {
                        Pair<IRTO, Integer> p = l.get(i);
                        IRTO rto = p.first;
                        int zoneID = p.second;

                        if (zoneID == IRTO.NO_MAP_ID) {
                            int rtoMapId = rto.getMapID();
                            if ((rtoMapId == mCurrentMapID) || (rtoMapId == IRTO.ALL_MAP_ID)) {
                                res = dispatchTouchUp(rto, touch, null);
                            }
                        } else {
                            IZone z = InitProvider.getInstance().getZone(zoneID);
                            if ((z != null) && (z.getMapID() == mCurrentMapID)) {
                                res = dispatchTouchUp(rto, touch, z);
                            }
                        }

                        if (res) {
                            break;
                        }
                    }
                    if (res) {
                        break;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mRTOSema.release();
            }
        }

        return res;
    }

    protected boolean dispatchTouchUp(IRTO rto, Touch touch, IZone z) {
        boolean res = false;
        IRTOListener l = mRTOListener;

        ETouchObjectResult tor = rto.onTouchUp(touch);

        switch (tor) {
            case RESULT_NOTIFY:
                // Release or click depends on moves reported by any RTO since the last
                // onTouchDown. Example: down, a move returning RESULT_NOTIFY, then an up returning
                // RESULT_NOTIFY gives onRTOReleased; if the move returned only RESULT_CONSUME, the
                // same up gives onRTOClicked.
                if (mHasMoved) {
                    if (l != null) {
                        l.onRTOReleased(rto, z);
                    }
                } else {
                    if (l != null) {
                        l.onRTOClicked(rto, z);
                    }
                }
                break;
            case RESULT_CONSUME:
                res = true;
                break;
            case RESULT_NOTIFY_CONSUME:
                if (mHasMoved) {
                    if (l != null) {
                        l.onRTOReleased(rto, z);
                    }
                } else {
                    if (l != null) {
                        l.onRTOClicked(rto, z);
                    }
                }
                res = true;
                break;
            default:
                break;
        }

        return res;
    }

}
