/*
 * Tests GenericRenderer, which stores RTOs in mRTOs by id, draws those on the current map or in
 * zones on that map, and sends touches to them. In 2D it draws onto a Canvas, and in 3D it places
 * jPCT objects in a World. Touch results go to an IRTOListener, whose callbacks here append to
 * events and notified; expect() compares events with the expected list and then clears it. Zones
 * come from the static InitProvider.setZones, so each zone test sets its own. ShadowCanvas
 * descriptions let the 2D tests compare drawn pins exactly.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenericRendererTest {

    /**
     * Collects listener reports, zone draws and ScriptedRTO offers in one list, so expect() sees
     * how they interleave.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Keeps every RTO instance passed to the listener and is never cleared, so a test can check
     * which object was reported.
     */
    private final List<IRTO> notified = new ArrayList<>();

    private final IRTOListener listener = new IRTOListener() {
        public void onRTOClicked(IRTO rto, IZone z) { log("clicked", rto, z); }
        public void onRTOSelected(IRTO rto, IZone z) { log("selected", rto, z); }
        public void onRTOReleased(IRTO rto, IZone z) { log("released", rto, z); }
        public void onRTOMoved(IRTO rto, IZone z) { log("moved", rto, z); }
    };

    private void log(String what, IRTO rto, IZone z) {
        // For example "selected1@7": action, RTO id, and "@" plus the zone id only when a zone is
        // given.
        events.add(what + rto.getRtoID() + (z == null ? "" : "@" + z.getID()));
        notified.add(rto);
    }

    private void expect(String... e) { // checks the events so far, then forgets them
        assertEquals(Arrays.asList(e), events);
        events.clear();
    }

    /**
     * A bare IMapData; only the id and scale vary, and in 3D the scale divides positions (300 /
     * 100 = 3 in draw3DPutsObjectsOfCurrentMapInWorld).
     */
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
        /**
         * Logs the draw, then passes its own arguments through to the RTO, so the order of zone
         * draws shows up in events.
         */
        public void draw(Canvas c, double scale, Point offset, float rpx, IRTO rto) {
            events.add("zone" + id + "draws" + rto.getRtoID());
            rto.draw(c, scale, offset, rpx);
        }
        public void draw3D(World w, IMapData map, double scale, float rpx, IRTO rto) { }
    }

    /** An RTO whose touch answers are set by the test; it logs each touch it is offered. */
    static class ScriptedRTO extends GenericRTO {
        ETouchObjectResult down = ETouchObjectResult.RESULT_NOTHING;
        ETouchObjectResult move = ETouchObjectResult.RESULT_NOTHING;
        ETouchObjectResult up = ETouchObjectResult.RESULT_NOTHING;
        final List<String> log;
        /**
         * Every ScriptedRTO sits on map 5 at (0, 0) with no label. Only touch down logs an offer;
         * move and up just return their scripted result.
         */
        ScriptedRTO(int id, List<String> log) { super(id, new Position(5, 0, 0), null); this.log = log; }
        public ETouchObjectResult onTouchDown(Touch t) { log.add("offer" + getRtoID()); return down; }
        public ETouchObjectResult onTouchMove(Touch t) { return move; }
        public ETouchObjectResult onTouchUp(Touch t) { return up; }
    }

    /**
     * Sets the render mode and gives the RTO the app's resources, which supply the pin drawable
     * seen in the canvas descriptions.
     */
    private static <T extends GenericRTO> T setUp(T rto, ERenderMode mode) {
        rto.setRenderMode(mode);
        rto.setResources(RuntimeEnvironment.getApplication().getResources());
        return rto;
    }

    private static GenericRTO rto2D(int id, Position pos, String label) {
        return setUp(new GenericRTO(id, pos, label), ERenderMode.RENDER_MODE_2D);
    }

    /** A renderer of the given RTO class, showing map 5, that reports to the listener. */
    private GenericRenderer onMap5(Class<? extends IRTO> type) {
        GenericRenderer r = new GenericRenderer(type);
        // Map 5 with scale 1, so 2D positions are drawn at their own pixel coordinates.
        r.setCurrentMap(new Map(5, 1));
        r.setRTOListener(listener);
        return r;
    }

    private static ShadowCanvas frame(GenericRenderer r) {
        // Scale 1, offset (0, 0) and no rotation: a position maps straight to a pixel on the 200 x
        // 200 bitmap.
        Canvas c = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        r.draw(c, 1.0, new Point(0, 0), 0f);
        return Shadows.shadowOf(c);
    }

    /** What the canvas records for 24x24 pins drawn with their bottom centre at each (x, y). */
    private static String pins(int... xy) {
        // The pin's top-left corner is (x - 12, y - 24); for example pins(100, 60) expects a pin
        // drawn at (88,36).
        String s = "Bitmap (200 x 200)";
        for (int i = 0; i < xy.length; i += 2) s += String.format("\nBitmap for resource:com.ralnono.common:"
                + "drawable/is_generic_pin at (%d,%d) with height=24 and width=24", xy[i] - 12, xy[i + 1] - 24);
        return s;
    }

    private static Touch touch(int x, int y) {
        // Tests also pass these to onTouchMove and onTouchUp; the MotionEvent's action is always
        // ACTION_DOWN.
        return new Touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static Touch ray(float x, float y) {
        Touch t = touch(0, 0);
        // The ray starts at z = -100 and points along +z through (x, y), which gives the 3D hit
        // tests their target.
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
        // No position: the RTO is placed by its zone offset instead.
        GenericRTO inZone = rto2D(3, null, "Desk");
        inZone.setZoneOffset(new PointF(40, 190));
        GenericRTO offZone = rto2D(4, null, "Far");
        offZone.setZoneOffset(new PointF(160, 190));
        SparseArray<IZone> zones = new SparseArray<>();
        zones.put(7, new Zone(7, 5));
        // Zone 7 is on map 5 and zone 8 on map 6, so only zone 7 is drawn while map 5 is current.
        zones.put(8, new Zone(8, 6));
        InitProvider.getInstance().setZones(zones);
        assertTrue(r.addRTO(hall) && r.addRTO(elsewhere) && r.addRTOInZone(7, inZone) && r.addRTOInZone(8, offZone));

        ShadowCanvas c = frame(r);
        // only Hall and the zone 7 RTO, each with a centred name box 4 px above its pin
        assertEquals(pins(100, 60, 40, 190), c.getDescription());
        // Hall's pin top is at y 36, so its name box ends 4 px above it at 32, runs from 12 to 32,
        // and has left + right = 200, centring it on x 100.
        ShadowCanvas.RoundRectPaintHistoryEvent box = c.getDrawnRoundRect(0);
        assertEquals(0xCC202020, box.paint.getColor()); // generic_rto_name_bkg_color
        assertEquals(Arrays.asList(12f, 32f, 200f), Arrays.asList(box.top, box.bottom, box.left + box.right));
        ShadowCanvas.TextHistoryEvent t = c.getDrawnTextEvent(0);
        // The text starts 3 px inside the box, with its baseline at 29.
        assertEquals(Arrays.asList("Hall", box.left + 3, 29f), Arrays.asList(t.text, t.x, t.y));
        assertEquals("Desk", c.getDrawnTextEvent(1).text);
        // Only zone 7 drew; no listener is set here, so no touch events appear.
        expect("zone7draws3");

        r.removeRTO(hall);
        assertEquals(pins(40, 190), frame(r).getDescription());
        // clearZone removes the zone's RTO, leaving an empty frame.
        r.clearZone(7);
        assertEquals(pins(), frame(r).getDescription());
        r.setCurrentMap(new Map(6, 1));
        // On map 6, "Other" at (150,150) and zone 8's "Far" at (160,190) appear.
        assertEquals(pins(150, 150, 160, 190), frame(r).getDescription());
        r.clear();
        assertEquals(pins(), frame(r).getDescription());
    }

    @Test
    public void draw3DPutsObjectsOfCurrentMapInWorld() {
        GenericRenderer r = new GenericRenderer(GenericRTO.class);
        r.setRenderMode(ERenderMode.RENDER_MODE_3D);
        // Scale 100: position (300, 200) becomes origin (3, 2).
        r.setCurrentMap(new Map(5, 100));
        r.setRTOListener(listener);
        GenericRTO on = setUp(new GenericRTO(1, new Position(5, 300, 200), "Lobby"), ERenderMode.RENDER_MODE_3D);
        GenericRTO off = setUp(new GenericRTO(2, new Position(6, 100, 100), "Roof"), ERenderMode.RENDER_MODE_3D);
        r.addRTO(on);
        r.addRTO(off);
        // Adding an RTO that is already stored still returns true.
        assertTrue(r.addRTO(off)); // a re-add before the first frame, with no world yet
        World world = new World();
        r.draw3D(world, 1, 0);
        r.draw3D(world, 1, 0); // the label plane made in the first frame joins the world in the next

        List<Object3D> objs = on.get3DObject().getObjects();
        // The cube and the label plane.
        assertEquals(2, objs.size());
        // Two objects: the RTO on map 6 put nothing into the world.
        assertEquals(2, world.getSize());
        for (Object3D o : objs) assertSame(o, world.getObject(o.getID()));
        SimpleVector origin = objs.get(0).getOrigin(); // position / map scale
        assertEquals(3f, origin.x, 1e-6);
        assertEquals(2f, origin.y, 1e-6);
        // Its additional colour keeps a green value of 100 until touched.
        assertEquals(100, objs.get(0).getAdditionalColor().getGreen()); // default colour until touched
        // The label plane's texture is named by the label and registered with TextureManager.
        assertEquals("Lobby", objs.get(1).getTexture());
        assertTrue(TextureManager.getInstance().containsTexture("Lobby"));
        Object3D offCube = off.get3DObject().getObjects().get(0);
        assertNull(world.getObject(offCube.getID()));

        // a ray through the cube hits, one beside the RTO misses
        assertTrue(r.onTouchDown(ray(3, 2)));
        assertFalse(r.onTouchDown(ray(300, 2)));
        // Only the hit reports a selection; the miss reports nothing.
        expect("selected1");

        r.setCurrentMap(new Map(6, 100));
        // Changing the map empties the world at once.
        assertEquals(0, world.getSize());
        r.draw3D(world, 1, 0);
        assertSame(offCube, world.getObject(offCube.getID()));
        // Only the cube returns; the map 6 label plane would join one frame later.
        assertEquals(1, world.getSize());
    }

    @Test
    public void touchOnPinSelectsThenClicks() {
        GenericRenderer r = onMap5(GenericRTO.class);
        r.addRTO(rto2D(1, new Position(5, 100, 60), "Hall"));
        frame(r);

        // A point far from the pin is neither consumed nor reported.
        assertFalse(r.onTouchDown(touch(150, 150)));
        assertFalse(r.onTouchUp(touch(150, 150)));
        expect();

        // (100, 50) is inside the pin drawn over x 88..112 and y 36..60.
        assertTrue(r.onTouchDown(touch(100, 50)));
        assertFalse(r.onTouchMove(touch(101, 50))); // GenericRTO does not report moves
        // An up on the same pin after its down is reported as a click; a 1 px drift stays on the
        // pin.
        assertTrue(r.onTouchUp(touch(101, 50)));
        expect("selected1", "clicked1");
        // With touch disabled, down and up are neither consumed nor reported.
        r.setTouchEnabled(false);
        assertFalse(r.onTouchDown(touch(100, 50)));
        assertFalse(r.onTouchUp(touch(100, 50)));
        expect();
    }

    @Test
    public void acceptsOnlyItsExactClassAndStoresCloneOnSecondAdd() {
        GenericRenderer r = new GenericRenderer(GenericRTO.class);
        // A subclass is refused: only the exact RTO class given to the constructor is accepted.
        assertFalse(r.addRTO(new ScriptedRTO(9, events)));
        assertFalse(new GenericRenderer(ScriptedRTO.class).addRTO(new GenericRTO(9)));

        r.setCurrentMap(new Map(5, 1));
        r.setRTOListener(listener);
        GenericRTO hall = rto2D(1, new Position(5, 100, 60), "Hall");
        assertTrue(r.addRTO(hall));
        assertTrue(r.addRTO(hall));
        // mRTOs keeps a list of (RTO, zone) pairs per id, and a second add of the same id still
        // leaves one entry.
        assertEquals(1, r.mRTOs.get(1).size());
        frame(r);
        assertTrue(r.onTouchDown(touch(100, 50)));
        expect("selected1");
        // The listener gets an instance of exactly GenericRTO that is not hall, so the stored
        // entry is a copy.
        assertNotSame(hall, notified.get(0));
        assertSame(GenericRTO.class, notified.get(0).getClass());
    }

    @Test
    public void consumeRulesAndMoveRelease() {
        GenericRenderer r = onMap5(ScriptedRTO.class);
        ScriptedRTO a = new ScriptedRTO(1, events);
        ScriptedRTO b = new ScriptedRTO(2, events); // offered first: the last stored is walked first
        r.addRTO(a);
        r.addRTO(b);
        Touch t = touch(0, 0);

        // NOTIFY reports the selection without consuming, so the touch goes on to a and
        // onTouchDown returns false.
        b.down = ETouchObjectResult.RESULT_NOTIFY;
        assertFalse(r.onTouchDown(t));
        expect("offer2", "selected2", "offer1");
        // With NOTIFY_CONSUME on a, both RTOs report and the touch is consumed.
        a.down = ETouchObjectResult.RESULT_NOTIFY_CONSUME;
        assertTrue(r.onTouchDown(t));
        expect("offer2", "selected2", "offer1", "selected1");
        // CONSUME on b stops the walk before a and reports nothing.
        b.down = ETouchObjectResult.RESULT_CONSUME;
        assertTrue(r.onTouchDown(t));
        expect("offer2");
        b.down = ETouchObjectResult.RESULT_NOTIFY_CONSUME;
        assertTrue(r.onTouchDown(t));
        expect("offer2", "selected2");

        // a notified move turns the following up into a release
        b.move = ETouchObjectResult.RESULT_NOTIFY;
        b.up = ETouchObjectResult.RESULT_NOTIFY_CONSUME;
        // The move is reported but not consumed, so onTouchMove returns false.
        assertFalse(r.onTouchMove(t));
        assertTrue(r.onTouchUp(t));
        // After the notified move, the up is reported as released rather than clicked.
        expect("moved2", "released2");
        b.up = ETouchObjectResult.RESULT_CONSUME;
        // CONSUME on up consumes the touch without reporting anything.
        assertTrue(r.onTouchUp(t));
        expect();
    }

    @Test
    public void tapOnRotatedPinSelectsIt() {
        GenericRenderer r = onMap5(GenericRTO.class);
        // At offset (100, 100) the position (40, 20) would put the pin's bottom centre at (140,
        // 120).
        r.addRTO(rto2D(1, new Position(5, 40, 20), "Hall"));
        // pin at (140,120) unrotated; the canvas turns -90 degrees around the map offset (100,100)
        r.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)), 1.0, new Point(100, 100), 90f);
        assertFalse(r.onTouchDown(touch(128, 120))); // blank space
        // Rotating (40, 20) by -90 degrees about the offset gives (20, -40), so the pin's bottom
        // centre lands at (120, 60). Its body now extends left over x 96..120, which puts (108,
        // 60) at its middle.
        assertTrue(r.onTouchDown(touch(108, 60))); // where the pin is drawn
        expect("selected1");
    }

    @Test
    public void rtoInTwoZonesAnswersInEach() {
        GenericRenderer r = onMap5(GenericRTO.class);
        SparseArray<IZone> zones = new SparseArray<>();
        zones.put(7, new Zone(7, 5));
        zones.put(8, new Zone(8, 5));
        InitProvider.getInstance().setZones(zones);
        GenericRTO desk = rto2D(1, null, null);
        desk.setZoneOffset(new PointF(40, 100));
        // One RTO added to two zones gives two entries under id 1.
        assertTrue(r.addRTOInZone(7, desk) && r.addRTOInZone(8, desk));
        // Moving only the second entry shows the two entries are separate objects: the first stays
        // at x 40.
        r.mRTOs.get(1).get(1).first.setZoneOffset(new PointF(150, 100)); // the copy in zone 8
        frame(r);
        assertTrue(r.onTouchDown(touch(40, 90)));
        assertTrue(r.onTouchDown(touch(150, 90)));
        // Both zones draw in frame(), then each touch reports the selection together with its
        // zone.
        expect("zone7draws1", "zone8draws1", "selected1@7", "selected1@8");
    }

    @Test
    public void clearIn3DTakesObjectsOutOfWorld() {
        GenericRenderer r = new GenericRenderer(GenericRTO.class);
        r.setRenderMode(ERenderMode.RENDER_MODE_3D);
        r.setCurrentMap(new Map(5, 100));
        r.addRTO(setUp(new GenericRTO(1, new Position(5, 300, 200), "Lobby"), ERenderMode.RENDER_MODE_3D));
        r.addRTO(setUp(new GenericRTO(2, new Position(5, 100, 100), null), ERenderMode.RENDER_MODE_3D));
        World world = new World();
        r.draw3D(world, 1, 0);
        r.draw3D(world, 1, 0);
        // Three objects: Lobby's cube and label, and the unnamed RTO's cube.
        assertEquals(3, world.getSize()); // the unnamed RTO has its cube and no label
        r.clear();
        // In 3D, clear also takes every object out of the world.
        assertEquals(0, world.getSize());
    }

    @Test
    public void releaseOnPinNeverPressedIsNoClick() {
        GenericRenderer r = onMap5(GenericRTO.class);
        r.addRTO(rto2D(1, new Position(5, 100, 60), null));
        r.addRTO(rto2D(2, new Position(5, 150, 60), null));
        frame(r);
        assertTrue(r.onTouchDown(touch(100, 50)));
        // An up over a different pin from the one pressed is not a click and is not consumed.
        assertFalse(r.onTouchUp(touch(150, 50)));
        expect("selected1");
    }
}
