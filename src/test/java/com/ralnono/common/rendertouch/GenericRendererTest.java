package com.ralnono.common.rendertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.ralnono.common.IMapData;
import com.ralnono.common.IZone;
import com.ralnono.common.utils.geom.GeoMatrix;
import com.ralnono.common.utils.geom.Position;
import com.ralnono.init.InitProvider;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenericRendererTest {

    private static final int PIN = 0xFFDC1E1E; // the pin's colour in is_generic_pin.png
    private static final int NAME_BKG = 0xCC202020; // generic_rto_name_bkg_color

    private final List<String> events = new ArrayList<>();
    private final List<IRTO> notified = new ArrayList<>();

    private final IRTOListener listener = new IRTOListener() {
        public void onRTOClicked(IRTO rto, IZone z) { log("clicked", rto, z); }
        public void onRTOSelected(IRTO rto, IZone z) { log("selected", rto, z); }
        public void onRTOReleased(IRTO rto, IZone z) { log("released", rto, z); }
        public void onRTOMoved(IRTO rto, IZone z) { log("moved", rto, z); }
    };

    private void log(String what, IRTO rto, IZone z) {
        events.add(what + rto.getRtoID() + (z == null ? "" : "@" + z.getID()));
        notified.add(rto);
    }

    private static class Map implements IMapData {
        final int id; final float scale;
        Map(int id, float scale) { this.id = id; this.scale = scale; }
        public int getId() { return id; }
        public String getName() { return "map" + id; }
        public boolean isDebugMap() { return false; }
        public int getSortIndex() { return id; }
        public boolean isOriented() { return false; }
        public float getAzimuth() { return 0; }
        public boolean isGeoreferenced() { return false; }
        public GeoMatrix getGeoMatrix() { return null; }
        public Integer getTypeId() { return 0; }
        public Integer getFloor() { return 0; }
        public String getFloorName() { return ""; }
        public float getMapScale() { return scale; }
    }

    /** An app's zone: draws its RTOs at its own offset. */
    private class Zone implements IZone {
        final int id; final int mapId;
        Zone(int id, int mapId) { this.id = id; this.mapId = mapId; }
        public int getID() { return id; }
        public int getMapID() { return mapId; }
        public void draw(Canvas c, double scale, Point offset, float rpx, IRTO rto) {
            events.add("zone" + id + "draws" + rto.getRtoID());
            rto.draw(c, scale, offset, rpx);
        }
        public void draw3D(World w, IMapData map, double scale, float rpx, IRTO rto) {
            rto.draw3D(w, map, scale, rpx);
        }
    }

    /** An RTO whose touch answers are set by the test; it logs each touch it is offered. */
    static class ScriptedRTO extends GenericRTO {
        ETouchObjectResult down = ETouchObjectResult.RESULT_NOTHING;
        ETouchObjectResult move = ETouchObjectResult.RESULT_NOTHING;
        ETouchObjectResult up = ETouchObjectResult.RESULT_NOTHING;
        final List<String> log;
        ScriptedRTO(int id, List<String> log) { super(id, new Position(5, 0, 0), null); this.log = log; }
        public ETouchObjectResult onTouchDown(Touch t) { log.add("offer" + getRtoID()); return down; }
        public ETouchObjectResult onTouchMove(Touch t) { return move; }
        public ETouchObjectResult onTouchUp(Touch t) { return up; }
    }

    private static <T extends GenericRTO> T setUp(T rto, ERenderMode mode) {
        rto.setRenderMode(mode);
        rto.setResources(RuntimeEnvironment.getApplication().getResources());
        return rto;
    }

    private static GenericRTO rto2D(int id, Position pos, String label) {
        return setUp(new GenericRTO(id, pos, label), ERenderMode.RENDER_MODE_2D);
    }

    private static Bitmap frame(GenericRenderer r) {
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        r.draw(new Canvas(bmp), 1.0, new Point(0, 0), 0f);
        return bmp;
    }

    private static Touch touch(int x, int y) {
        return new Touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static Touch ray(float x, float y) {
        Touch t = touch(0, 0);
        t.addRay(new TouchRay(new SimpleVector(x, y, -100f), new SimpleVector(0f, 0f, 1f)));
        return t;
    }

    @Test
    public void draws2DPinsAndNamesOfCurrentMapAndZones() {
        GenericRenderer r = new GenericRenderer(GenericRTO.class);
        r.setRenderMode(ERenderMode.RENDER_MODE_2D);
        r.setCurrentMap(new Map(5, 1));
        GenericRTO hall = rto2D(1, new Position(5, 100, 60), "Hall");
        GenericRTO elsewhere = rto2D(2, new Position(6, 150, 150), "Other");
        GenericRTO inZone = rto2D(3, null, "Desk");
        inZone.setZoneOffset(new PointF(40, 190));
        GenericRTO inOffMapZone = rto2D(4, null, "Far");
        inOffMapZone.setZoneOffset(new PointF(160, 190));
        SparseArray<IZone> zones = new SparseArray<>();
        zones.put(7, new Zone(7, 5));
        zones.put(8, new Zone(8, 6));
        InitProvider.getInstance().setZones(zones);
        assertTrue(r.addRTO(hall));
        assertTrue(r.addRTO(elsewhere));
        assertTrue(r.addRTOInZone(7, inZone));
        assertTrue(r.addRTOInZone(8, inOffMapZone));

        Bitmap bmp = frame(r);
        // pin: 24x24 with its bottom centre on the position; name box 4 px above it
        assertEquals(PIN, bmp.getPixel(100, 48));
        assertEquals(PIN, bmp.getPixel(100, 58));
        assertEquals(0, bmp.getPixel(100, 62));
        assertEquals(NAME_BKG, bmp.getPixel(100, 14));
        assertEquals(0, bmp.getPixel(150, 140));
        assertEquals(PIN, bmp.getPixel(40, 180));
        assertEquals(0, bmp.getPixel(160, 180));
        assertEquals(Arrays.asList("zone7draws3"), events);

        r.removeRTO(hall);
        bmp = frame(r);
        assertEquals(0, bmp.getPixel(100, 48));
        assertEquals(PIN, bmp.getPixel(40, 180));
        r.clearZone(7);
        assertEquals(0, frame(r).getPixel(40, 180));
        r.setCurrentMap(new Map(6, 1));
        assertEquals(PIN, frame(r).getPixel(150, 140));
        r.clear();
        assertEquals(0, frame(r).getPixel(150, 140));
    }

    @Test
    public void draw3DPutsObjectsOfCurrentMapInWorld() {
        GenericRenderer r = new GenericRenderer(GenericRTO.class);
        r.setRenderMode(ERenderMode.RENDER_MODE_3D);
        r.setCurrentMap(new Map(5, 100));
        r.setRTOListener(listener);
        GenericRTO on = setUp(new GenericRTO(1, new Position(5, 300, 200), "Lobby"), ERenderMode.RENDER_MODE_3D);
        GenericRTO off = setUp(new GenericRTO(2, new Position(6, 100, 100), "Roof"), ERenderMode.RENDER_MODE_3D);
        r.addRTO(on);
        r.addRTO(off);
        assertTrue(r.addRTO(off)); // a re-add before the first frame, with no world yet
        World world = new World();
        r.draw3D(world, 1, 0);
        r.draw3D(world, 1, 0); // the label plane made in the first frame joins the world in the next

        List<Object3D> objs = on.get3DObject().getObjects();
        assertEquals(2, objs.size());
        assertEquals(2, world.getSize());
        for (Object3D o : objs) assertSame(o, world.getObject(o.getID()));
        SimpleVector origin = objs.get(0).getOrigin(); // position / map scale
        assertEquals(3f, origin.x, 1e-6);
        assertEquals(2f, origin.y, 1e-6);
        assertEquals(140, objs.get(0).getAdditionalColor().getGreen()); // touched colour
        assertEquals("Lobby", objs.get(1).getTexture());
        assertTrue(TextureManager.getInstance().containsTexture("Lobby"));
        assertNull(world.getObject(off.get3DObject().getObjects().get(0).getID()));

        // a ray through the cube hits, one beside the RTO misses
        assertTrue(r.onTouchDown(ray(3, 2)));
        assertFalse(r.onTouchDown(ray(300, 2)));
        assertEquals(Arrays.asList("selected1"), events);

        r.setCurrentMap(new Map(6, 100));
        assertEquals(0, world.getSize());
        r.draw3D(world, 1, 0);
        assertSame(off.get3DObject().getObjects().get(0),
                world.getObject(off.get3DObject().getObjects().get(0).getID()));
        assertEquals(1, world.getSize());
    }

    @Test
    public void touchOnPinSelectsThenClicks() {
        GenericRenderer r = new GenericRenderer(GenericRTO.class);
        r.setCurrentMap(new Map(5, 1));
        r.setRTOListener(listener);
        r.addRTO(rto2D(1, new Position(5, 100, 60), "Hall"));
        frame(r);

        assertFalse(r.onTouchDown(touch(150, 150)));
        assertFalse(r.onTouchUp(touch(150, 150)));
        assertTrue(events.isEmpty());

        assertTrue(r.onTouchDown(touch(100, 50)));
        assertFalse(r.onTouchMove(touch(101, 50))); // GenericRTO does not report moves
        assertTrue(r.onTouchUp(touch(101, 50)));
        assertEquals(Arrays.asList("selected1", "clicked1"), events);

        events.clear();
        r.setTouchEnabled(false);
        assertFalse(r.onTouchDown(touch(100, 50)));
        assertFalse(r.onTouchUp(touch(100, 50)));
        assertTrue(events.isEmpty());
    }

    @Test
    public void acceptsOnlyItsExactClassAndStoresCloneOnSecondAdd() {
        GenericRenderer r = new GenericRenderer(GenericRTO.class);
        assertFalse(r.addRTO(new ScriptedRTO(9, events)));
        assertFalse(new GenericRenderer(ScriptedRTO.class).addRTO(new GenericRTO(9)));

        r.setCurrentMap(new Map(5, 1));
        r.setRTOListener(listener);
        GenericRTO hall = rto2D(1, new Position(5, 100, 60), "Hall");
        assertTrue(r.addRTO(hall));
        assertTrue(r.addRTO(hall));
        assertEquals(1, r.mRTOs.get(1).size());
        frame(r);
        assertTrue(r.onTouchDown(touch(100, 50)));
        assertEquals(Arrays.asList("selected1"), events);
        assertNotSame(hall, notified.get(0));
        assertSame(GenericRTO.class, notified.get(0).getClass());
    }

    @Test
    public void consumeRulesAndMoveRelease() {
        GenericRenderer r = new GenericRenderer(ScriptedRTO.class);
        r.setCurrentMap(new Map(5, 1));
        r.setRTOListener(listener);
        ScriptedRTO a = new ScriptedRTO(1, events);
        ScriptedRTO b = new ScriptedRTO(2, events); // offered first: the last stored is walked first
        r.addRTO(a);
        r.addRTO(b);
        Touch t = touch(0, 0);

        b.down = ETouchObjectResult.RESULT_NOTIFY;
        assertFalse(r.onTouchDown(t));
        assertEquals(Arrays.asList("offer2", "selected2", "offer1"), events);
        events.clear();
        a.down = ETouchObjectResult.RESULT_NOTIFY_CONSUME;
        assertTrue(r.onTouchDown(t));
        assertEquals(Arrays.asList("offer2", "selected2", "offer1", "selected1"), events);
        events.clear();
        b.down = ETouchObjectResult.RESULT_CONSUME;
        assertTrue(r.onTouchDown(t));
        assertEquals(Arrays.asList("offer2"), events);
        events.clear();
        b.down = ETouchObjectResult.RESULT_NOTIFY_CONSUME;
        assertTrue(r.onTouchDown(t));
        assertEquals(Arrays.asList("offer2", "selected2"), events);

        // a notified move turns the following up into a release
        events.clear();
        b.move = ETouchObjectResult.RESULT_NOTIFY;
        b.up = ETouchObjectResult.RESULT_NOTIFY_CONSUME;
        assertFalse(r.onTouchMove(t));
        assertTrue(r.onTouchUp(t));
        assertEquals(Arrays.asList("moved2", "released2"), events);
        events.clear();
        b.up = ETouchObjectResult.RESULT_CONSUME;
        assertTrue(r.onTouchUp(t));
        assertTrue(events.isEmpty());
    }
}
