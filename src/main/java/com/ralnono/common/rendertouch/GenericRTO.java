/*
 * A map marker that draws either as a 2D icon with a rounded label box on a Canvas, or as a jPCT
 * cube with a textured label plane, and reports touches on itself. The render mode must be set
 * before setResources, which builds only the objects for that mode. In 2D, draw fills bounds and
 * records the rotation angle and pivot, and the touch handlers use them to rotate touch points
 * back before hit-testing bounds. In 3D, draw3D repositions the cube each frame and hit-testing
 * casts the touch ray against the children of root. A touch down inside toggles label visibility
 * and marks the object touched until a later touch up lands outside.
 */
package com.ralnono.common.rendertouch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.ralnono.common.IMapData;
import com.ralnono.common.R;
import com.ralnono.common.utils.ColorUtils;
import com.ralnono.common.utils.geom.Position;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.ExtendedPrimitives;

/**
 * Simple implementation of an {@link IRTO}
 * <p> This generic RTO allow easy addition of RTO without implementing IRTO.
 * The name is used for both 2D and 3D ERenderMode.
 */
public class GenericRTO implements IRTO {
	
	private static final String TAG = GenericRTO.class.getSimpleName();
	
	// RTO id
	/** @hide */
	private int rtoId;
	// Position
    /** @hide */
	private Position position;
	
	// Visual elements
	private String label;
    /**
     * -1 means no icon, in which case setup2D decodes the default pin drawable.
     */
    private int iconResId;

	/**
	 * Toggled by each touch down inside the object; both the 2D and 3D draw paths check it.
	 */
	private boolean nameVisible = true;

	// 3d zone/map offset
    /** @hide */
	private PointF zoneOffset;
    /** @hide */
    private float rotation;
    /** @hide */
    private Point lastScreenPoint = new Point();
	
	// render mode
	/** @hide */
	private ERenderMode renderMode;
	
	// Touch info
	/** @hide */
	private Point touchPoint = new Point();
	
    // 2D
	// Bitmap
    private Bitmap bitmap;
    /**
     * Set by setBitmapSize or, if still 0 or less, from the decoded bitmap in setup2D; used as the
     * drawn icon size and for placing the name box.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Icon rectangle in screen pixels, rewritten on every 2D draw and used by the 2D hit test;
     * null until setup2D and again after releaseBitmap.
     */
    private Rect bounds;

    // Name
    private Rect nameRect;
    /**
     * Shared by icon and label drawing; after each label draw its colour is left at the label text
     * colour.
     */
    private Paint paint;
    private int nameMargin;
    private int namePadding;
    private int nameBkgColor;
    private int nameTextColor;
    
	private static final int CORNER_RADIUS = 10;
	
	// 3D
    // Model
    private ISObject3D root;
	/**
	 * The cube child of root; null until setup3D, and draw3D does nothing while it is null.
	 */
	private com.threed.jpct.Object3D model;
	
	// Label
	private com.threed.jpct.Object3D labelPlane;
	/**
	 * Fill and outline colours of the 3D label texture, read in setup3D.
	 */
	private int nameColor3d;
	private int nameStrokeColor3d;
	private com.threed.jpct.Texture labelTexture;
	private Paint labelPaint;
	/**
	 * Extra z distance, beyond half the cube size, subtracted from the model origin when placing
	 * the label plane.
	 */
	private int labelZOffset = 4;
	
	// Model color
	private RGBColor defaultColor;
	/**
	 * Applied to the cube while touched is true; defaultColor is applied otherwise.
	 */
	private RGBColor touchedColor;
	
	// Animation
    private static final int MODEL_CUBE_SIZE = 4;
    /**
     * When true, each draw3D call advances the bounce by one step.
     */
    private boolean animating = false;
    /**
     * Accumulated movement of the bounce along -z, running from 0 to just over MODEL_CUBE_SIZE in
     * steps of 0.1.
     */
    private float bounceOffset = 0;
	
    /**
     * When false, touches never mark the object touched or toggle its label.
     */
    private boolean touchable = true;
    /**
     * Starts false, so the 3D model uses defaultColor until it is touched.
     */
    private boolean touched = false;
    
    /** @hide */
	public GenericRTO(int pRtoId) {
		// -1 selects the default icon in setup2D.
		this(pRtoId, null, null, -1);
	}
	
	/** @hide */
	public GenericRTO(int pRtoId, Position pPos, String pLabel) {
		this(pRtoId, pPos, pLabel, -1);
	}
	
	/**
	 * Constructor
	 * <p>Use R.drawable for icon resource id
	 * @param pRtoId The RTO ID
	 * @param pPos The RTO position
	 * @param pLabel The name of the RTO
	 * @param pIconResId icon resource id
	 */
	public GenericRTO(final int pRtoId, final Position pPos, final String pLabel, final int pIconResId)
	{
		rtoId = pRtoId;
		position = pPos;
		label = pLabel;
		iconResId = pIconResId;
	}

	// IRTO
    
	@Override
	public int getRtoID() 
	{
		return rtoId;
	}

	public void setRtoID(int pId)
	{
		rtoId = pId;
	}
	
	@Override
	public int getMapID()
	{
		if (position != null)
		{
			return position.getMapID();
		}
		else
		{
			// Without a position, the RTO belongs to every map.
			return ALL_MAP_ID;
		}
	}

	@Override
	public void setZoneOffset(PointF pOffset)
	{
		zoneOffset = pOffset;
	}
	
	@Override
	public PointF getZoneOffset()
	{
		return zoneOffset;
	}

	@Override
	public void setRenderMode(ERenderMode pRenderMode) 
	{
		renderMode = pRenderMode;
	}

	@Override
	public ERenderMode getRenderMode() 
	{
		return renderMode;
	}
	
	@Override
	public IRTO cloneRTO() 
	{
		GenericRTO rto = null;
		try 
		{
			// Object.clone copies fields shallowly, so the copy shares the bitmap, Paint and 3D
			// objects, but gets its own bounds and points; null is returned if cloning is refused.
			rto = (GenericRTO) this.clone();
			// Bounds is copied only when present, since it is null before setup2D and after
			// freeResources.
			rto.bounds = (bounds != null ? new Rect(bounds) : null);
			rto.lastScreenPoint = new Point(lastScreenPoint);
			rto.touchPoint = new Point(touchPoint);
		} 
		catch (CloneNotSupportedException e) 
		{
			e.printStackTrace();
		}		
		return rto;
	}

	@Override
	public void setResources(Resources pResources) 
	{
		// Precondition for drawing: setRenderMode must come first; a call with null resources or
		// before the mode is set builds nothing.
		if (pResources == null || renderMode == null) return;
		
		// Any mode other than 2D builds the 3D cube and colours instead.
		if (renderMode == ERenderMode.RENDER_MODE_2D) 
		{
			setup2D(pResources);
		}
		else
		{
			setup3D(pResources);
		}
	}
	
	private void setup2D(Resources pResources)
	{
		// bitmap
		bitmap = BitmapFactory.decodeResource(pResources, iconResId != -1 ? iconResId : R.drawable.is_generic_pin);
		bounds = new Rect();
		// name paint
		nameRect = new Rect();
		paint = new Paint();
		paint.setTextSize(pResources.getDimension(R.dimen.generic_rto_text_size));
		paint.setAntiAlias(true);
		nameMargin = (int) pResources.getDimension(R.dimen.generic_rto_name_margin);
		namePadding = (int) pResources.getDimension(R.dimen.generic_rto_name_padding);
		nameBkgColor = pResources.getColor(R.color.generic_rto_name_bkg_color);
		nameTextColor = pResources.getColor(R.color.generic_rto_name_text_color);
		// bitmap size, can be set by the setter without calling setResources
		bitmapWidth = (bitmapWidth > 0 ? bitmapWidth : bitmap.getWidth());
		bitmapHeight = (bitmapHeight > 0 ? bitmapHeight : bitmap.getHeight());
	}
	
	private void setup3D(Resources pResources)
	{
		// Each call creates a new root and cube before the colours are read.
		create3DModel();
		// Colour resources are converted to jPCT RGB colours, which draw3D applies as additional
		// colour on the cube.
		defaultColor = ColorUtils.toRgbColor(pResources.getColor(R.color.generic_rto_3d_model_default_color));
		touchedColor = ColorUtils.toRgbColor(pResources.getColor(R.color.generic_rto_3d_model_touched_color));
		nameColor3d = pResources.getColor(R.color.generic_rto_3d_name_color); 
		nameStrokeColor3d = pResources.getColor(R.color.generic_rto_3d_name_stroke_color); 
	}
	
	@Override
	public void freeResources()
	{
		// Only 2D holds a bitmap to release; in 3D the model, label plane and texture are left in
		// place.
		if (renderMode == ERenderMode.RENDER_MODE_2D)
		{
			releaseBitmap();
		}
	}
	
    private void releaseBitmap()
    {
    	// Afterwards bounds is null, so setResources must run again before the next 2D draw or 2D
    	// hit test.
    	bitmap.recycle();        
    	bounds = null;
    }
    
	// Generic
	
	@Override
	public void draw(Canvas pCanvas, double pScale, Point pMapOffset, float angle)
	{
		// The rotation pivot is the map offset plus the scaled, rounded zone offset; an offset of
		// (100,50), a zone offset of (10,20) and scale 2 give a pivot of (120,90).
		int zx = pMapOffset.x + (zoneOffset != null ? (int) Math.round(zoneOffset.x * pScale) : 0);
		int zy = pMapOffset.y + (zoneOffset != null ? (int) Math.round(zoneOffset.y * pScale) : 0);
        
    	if (angle != 0)
    	{
    		// Save and restore are both done only when the angle is non-zero, so the canvas state
    		// stays balanced.
    		pCanvas.save();
    		pCanvas.rotate(-angle, zx, zy);
    	}
        
    	final Point screenPoint = computeScreenPoint(pScale, pMapOffset);
        
        draw2DModelBitmap(pCanvas, screenPoint, angle);
        if (nameVisible) draw2DModelName(pCanvas, screenPoint, angle);
        
        if (angle != 0)
        {
        	pCanvas.restore();
        }
	
        // Update angle and screen point
        this.rotation = angle;
        // The touch handlers use these to undo the rotation, so hit tests always use the angle and
        // pivot of the latest draw.
        this.lastScreenPoint.set(zx, zy);
	}

	/**
	 * Position coordinates are scaled and truncated toward zero, so x 10.7 at scale 1.5 gives 16
	 * plus the map offset x. Without a position, the point equals the rotation pivot computed in
	 * draw.
	 */
	private Point computeScreenPoint(double pOwnZoneScale, Point pMapOffset)
	{
		Point point = null;
		if (position != null)
		{
			int zx = pMapOffset.x + (int) (position.getX() * pOwnZoneScale);
			int zy = pMapOffset.y + ((int) (position.getY() * pOwnZoneScale));
			point = new Point(zx, zy);
		}
		else
		{
			// No position: place the RTO at the map offset shifted by the zone offset
			int zx = pMapOffset.x + (zoneOffset != null ? (int) Math.round(zoneOffset.x * pOwnZoneScale) : 0);
			int zy = pMapOffset.y + (zoneOffset != null ? (int) Math.round(zoneOffset.y * pOwnZoneScale) : 0);
			point = new Point(zx, zy);
		}
		return point;
	}

    public void draw2DModelBitmap(Canvas pCanvas, Point pPos, float pAngle)
    {
        // The icon is centred horizontally with its bottom edge on the point; point (200,300) with
        // a 40x60 icon gives bounds (180,240)-(220,300).
        bounds.left = pPos.x - bitmapWidth / 2;
        bounds.top = pPos.y - bitmapHeight;
        bounds.right = bounds.left + bitmapWidth;
        bounds.bottom = bounds.top + bitmapHeight;
        
        // A null source rect draws the whole bitmap scaled into bounds, so bitmapWidth and
        // bitmapHeight set the drawn size.
        pCanvas.drawBitmap(bitmap, null, bounds, paint);
    }
    
    public void draw2DModelName(Canvas pCanvas, Point pPos, float pAngle)
    {
        if (label != null)
        {
            int nameWidth = (int)paint.measureText(label);
            int nameHeight = (int) paint.getTextSize();
            
            // Name
            nameRect.bottom = pPos.y - bitmapHeight - nameMargin;
            // The box sits nameMargin above the icon top, padded by namePadding around the text
            // width and text size. Point (200,300), icon height 60, margin 5, padding 4, and text
            // 50 wide and 20 high give left 171, top 207, right 229 and bottom 235.
            nameRect.left = pPos.x - nameWidth / 2 - namePadding;
            nameRect.top = nameRect.bottom - nameHeight - 2 * namePadding;
            nameRect.right = pPos.x + nameWidth / 2 + namePadding;
            // Background
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(nameBkgColor);
            pCanvas.drawRoundRect(new RectF(nameRect), CORNER_RADIUS, CORNER_RADIUS, paint);
            // Text
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(nameTextColor);
            // The text starts namePadding in from the box's left edge, with its baseline
            // namePadding above the box bottom.
            pCanvas.drawText(label, nameRect.left + namePadding, nameRect.bottom - namePadding, paint);
            
        }

    }
    
    /** Set the RTO bitmap size.
     * <p>A value of 0 or less is replaced by the bitmap size when the resources are set.
     * @param width the bitmap width
     * @param height the bitmap height
     */
    public void setBitmapSize(int width, int height)
    {
    	bitmapWidth = width;
    	bitmapHeight = height;
    }
    
	// 3D

	@Override
	public void draw3D(World pWorld, IMapData pMap, double pScale, float pAngle)
	{
		if (model != null)
		{
			// The cube first takes root's origin, which a position then overrides after division
			// by the map scale; x 200 with map scale 20 puts the cube at x 10.
			model.setOrigin(root.getOrigin());
			
			// Position
			if (model !=null && position != null)
			{
				SimpleVector pos = new SimpleVector(position.getX()/pMap.getMapScale(), position.getY()/pMap.getMapScale(),0);
				model.setOrigin(pos);
			}
			
			// The zone offset is added unscaled, in world units, and because the origin is reset
			// just above it does not pile up across frames.
			applyZoneOffset();
			
			setModelColor(touched ? touchedColor : defaultColor);
			
			if (animating)
			{
				animateBounce();
			}
			
			updateLabel(pWorld, pMap, pScale, pAngle);
		}
	}		
	
	private void applyZoneOffset()
	{
		if (zoneOffset != null)
		{
			SimpleVector pos = model.getOrigin();
			model.setOrigin(new SimpleVector(pos.x + zoneOffset.x, pos.y + zoneOffset.y, pos.z));
		}
	}
	
	private void updateLabel(World pWorld, IMapData pMap, double pScale, float pAngle)
	{
		if (nameVisible && label != null)
		{
			if (labelPlane == null)
			{
				createLabelPlane();
			}
			labelPlane.setVisibility(true);
			SimpleVector pos = model.getOrigin();
			// With cube size 4 the label scale is 16 divided by the map scale rounded up, so it
			// shrinks as the scale grows: 16 for scale 0.5 or 1, and 4 for scale 3.2.
			float scale = (float) (MODEL_CUBE_SIZE * MODEL_CUBE_SIZE / Math.ceil(pScale));
			labelPlane.setScale(scale);
			// With the defaults the label sits 6 units from the cube origin along -z: half the
			// cube (4/2) plus labelZOffset 4.
			labelPlane.setOrigin(new SimpleVector(pos.x, pos.y, pos.z - MODEL_CUBE_SIZE/2 - labelZOffset));
			// rotateZ accumulates, so undoing the last applied angle before applying the new one
			// keeps the plane's z rotation equal to the current map angle.
			labelPlane.rotateZ((float) Math.toRadians(-rotation));
			labelPlane.rotateZ((float) Math.toRadians(pAngle));
			rotation = pAngle;
		}
		else if (labelPlane != null)
		{
			// A hidden label keeps its plane and texture, so showing it again needs no rebuild.
			labelPlane.setVisibility(false);
		}
	}
	
	@Override
	public ISObject3D get3DObject()
	{
		return root;
	}
	
	private void create3DModel()
	{
		// root is what get3DObject hands out; the cube now and the label plane later are added as
		// its children.
		root = new ISObject3D();
		model = com.threed.jpct.util.ExtendedPrimitives.createCube(MODEL_CUBE_SIZE);
		model.setLighting(Object3D.LIGHTING_NO_LIGHTS);
		root.addChild(model);
	}
	
	private void createLabelPlane()
	{
		// Built on the first draw3D that shows a label, not in setup3D.
		labelPlane = Primitives.getPlane(12, 1f);
		
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setTypeface(Typeface.create((String)null, Typeface.BOLD));
		labelPaint.setTextSize(46);

		// Textures are keyed by label text, so objects with the same label share one texture,
		// which is rendered only once.
		if (!TextureManager.getInstance().containsTexture(label))
		{
			final Bitmap bmp = renderLabelBitmap(labelPaint, label);
			TextureManager.getInstance().addTexture(label, new Texture(bmp, true));
			TextureManager.getInstance().compress();
		}
		labelPlane.setMaxLights(0);
		labelPlane.rotateX((float) Math.toRadians(-45));
		labelPlane.setTransparency(20);
		labelPlane.setTexture(label);
		root.addChild(labelPlane);
	}
		
	private void setModelColor(RGBColor pColor)
	{
		if (model != null)
		{
			model.setAdditionalColor(pColor);
		}
	}
	    
    private Bitmap renderLabelBitmap(Paint pPaint, String pName)
    {
        int nameWidth = (int)pPaint.measureText(pName);
        int nameHeight = (int) pPaint.getTextSize();
        
        // The text is drawn into a fixed 512x512 bitmap at x = (512 - text width)/2 and baseline y
        // = (512 - text size)/2; a width of 200 and size 46 give (156,233). It is filled first,
        // then outlined with a 1-pixel stroke.
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        pPaint.setColor(nameColor3d);
        canvas.drawText(pName, (bitmap.getWidth()-nameWidth)/2, (bitmap.getHeight()-nameHeight)/2 , pPaint);
        pPaint.setColor(nameStrokeColor3d);
        pPaint.setStyle(Paint.Style.STROKE);
        pPaint.setStrokeWidth(1.0f);
        canvas.drawText(pName, (bitmap.getWidth()-nameWidth)/2, (bitmap.getHeight()-nameHeight)/2, pPaint);
        
        return bitmap;
    }
    
    private void animateBounce()
	{
		// Each step moves the cube 0.1 along -z. Once the offset exceeds MODEL_CUBE_SIZE, after
		// about 41 steps, the cube is moved back by the accumulated offset and the cycle restarts,
		// while transparency follows the offset from 10 up to 14.
		if (bounceOffset <= (MODEL_CUBE_SIZE))
		{
			bounceOffset += 0.1f;
			model.translate(0, 0, -0.1f);
		}
		else
		{
			model.translate(0, 0, bounceOffset);
			bounceOffset = 0;
		}
		model.setTransparency((int) (10 + bounceOffset));
	}
	
	public boolean isTouchable() 
	{
		return touchable;
	}

	public void setTouchable(boolean touchable) 
	{
		this.touchable = touchable;
	}

	@Override
	public ETouchObjectResult onTouchDown(Touch pTouch) 
	{
		Touch rotatedTouch = new Touch(pTouch);
        // The touch is rotated by the last drawn angle around the canvas rotation pivot so it
        // matches the unrotated bounds.
        if (rotation != 0) rotatedTouch.rotate(rotation, lastScreenPoint.x, lastScreenPoint.y);

		// touchPoint records the first pointer after it is rotated back into the unrotated drawing
		// frame.
		touchPoint.set(rotatedTouch.getPosition(0).x, rotatedTouch.getPosition(0).y);
		
		ETouchObjectResult res = ETouchObjectResult.RESULT_NOTHING;
		// A hit marks the object touched and toggles the label, so successive taps alternately
		// hide and show it.
		if (touchable && isTouchInsideObject(rotatedTouch))
		{
			touched = true;
			
			nameVisible = !nameVisible;
			
			res = ETouchObjectResult.RESULT_NOTIFY_CONSUME;
		}
		return res;
	}

	/**
	 * Secondary pointers and moves are ignored and never change touched.
	 */
	@Override
	public ETouchObjectResult onTouchPointerDown(Touch pTouch) 
	{
		return ETouchObjectResult.RESULT_NOTHING;
	}
	
	@Override
	public ETouchObjectResult onTouchMove(Touch pTouch) 
	{
		return ETouchObjectResult.RESULT_NOTHING;
	}

	@Override
	public ETouchObjectResult onTouchUp(Touch pTouch) 
	{
		Touch rotatedTouch = new Touch(pTouch);
        if (rotation != 0) rotatedTouch.rotate(rotation, lastScreenPoint.x, lastScreenPoint.y);
        
		// A release inside keeps touched true and consumes the event. Any other release clears it,
		// so the cube goes back to defaultColor on the next draw3D.
		if (touched && isTouchInsideObject(rotatedTouch))
		{
			return ETouchObjectResult.RESULT_NOTIFY_CONSUME;
		}
		
		touched = false;
		
		return ETouchObjectResult.RESULT_NOTHING;
	}
	
	@Override
	public ETouchObjectResult onTouchPointerUp(Touch pTouch) 
	{
		return ETouchObjectResult.RESULT_NOTHING;
	}

	/**
	 * A null render mode falls through to the 2D test. That test checks only the first pointer
	 * against the bounds of the last draw, and before any draw the empty bounds match nothing.
	 */
	public boolean isTouchInsideObject(Touch pTouch) 
	{
		if (renderMode == ERenderMode.RENDER_MODE_3D)
		{
			return isTouchInside3DObject(pTouch);
		}
		else
		{
			return isTouchInside2DObject(pTouch);
		}
	}
	
	/** @hide */
	public boolean isTouchInside3DObject(Touch pTouch)
	{
		boolean ok = false;
		
		if (root != null)
		{
			// A multi-touch event never counts as a hit in 3D; only the first touched ray is
			// tested, and the first child whose bounding box it meets ends the loop.
			if (!pTouch.isMultiTouch())
			{
				// In 3D we work with ray
				com.threed.jpct.SimpleVector start = pTouch.getTouchedRays().get(0).getOrigin();
				com.threed.jpct.SimpleVector direction = pTouch.getTouchedRays().get(0).getDirection();
				for (Object3D object3d : root.getObjects()) 
				{
					float distance = object3d.rayIntersectsAABB(start, direction, true);
				
					// 1E12F is the distance reported when the ray misses the box
					if (distance != 1E12F)
					{
						ok = true;
						break;
					}
				}
			}
		}
		
		return ok;
	}

	/** @hide */
	public boolean isTouchInside2DObject(Touch pTouch)
	{
		// In 2D we work one point
		return bounds.contains(pTouch.getPosition(0).x, pTouch.getPosition(0).y);
	}
}
