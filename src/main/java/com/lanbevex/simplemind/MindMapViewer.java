/*
 * A scrollable, zoomable view that draws a MindMapEditor document and moves around it by touch,
 * pinch, fling and mouse wheel. World coordinates become view pixels by multiplying by zoom
 * (userScaleFactor × scaledDensity) and subtracting the scroll position; toViewCoords and
 * toWorldCoords convert both ways. Centering, focusing, fitting and scaling around a point all
 * work out a scroll offset in view pixels. scrollBy and scrollTo go through the overridden
 * scrollTo, which keeps the content near the view and updates minScale. Gesture detectors call
 * back into this class, and onDraw advances any running fling on every frame.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.EnumSet;

import unnamed.DimenIds;
import unnamed.ResourceIds;
import unnamed.ResourceTexture;
import unnamed.StringUtils;

public class MindMapViewer extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, SnapController.SnapEngineHolder {
	/**
	 * Nesting count of suspensions. While it is nonzero, invalidate() does nothing, so onDraw can
	 * refresh the layout without asking for another frame.
	 */
	public int invalidateSuspendCount;
	/**
	 * When set, onTouchEvent returns false and the gesture detectors never see events.
	 */
	public boolean interactionDisabled;
	public TextPaint textPaint;
	public Paint paint;

	public GestureDetector gestureDetector;
	public ScaleGestureDetector scaleDetector;
    
	public Scroller scroller;
	/**
	 * Furthest a fling may travel, in pixels. initView replaces it with 1.5 times the larger
	 * screen dimension, for example 1.5 × 1920 = 2880.
	 */
	public int flingRange = 1000;

	/**
	 * When set, flings are refused and every effective invalidate() centers the primary selection
	 * again.
	 */
	public boolean keepSelectedNodeInCenter;

	public MindMapViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MindMapViewer(Context context) {
		super(context);
		initView();
	}

	private PointF getViewCenterPoint() {
		return new PointF(getWidth() / 2f, getHeight() / 2f);
	}

	public MindMapEditor getMapEditor() {
		return mindMap;
	}

	public MindMapEditor mindMap; 
	
	/**
	 * The map is centered only when both sides of its bounds exceed one world unit, so an empty
	 * map causes no scroll. stopDrag then brings the selection or focus node into view.
	 */
	public void centerOnContent() {
		RectF bounds = this.mindMap.computeBounds(false);
		
		if (bounds.width() > 1 && bounds.height() > 1) {
			centerOn(bounds.centerX(), bounds.centerY());
		}
		stopDrag();
	}

	/**
	 * Scrolls so the node's anchor sits at the view center. A null node does nothing.
	 */
	public void deselectItem(DesignElement node) {
		if (node != null) {
			// Refresh the layout before reading the topic's position
			this.mindMap.updateLayout();
			PointF anchor = node.getAnchor();
			centerOn(anchor.x, anchor.y);
		}
	}

	/**
	 * Flinging needs an open document and is refused while the selection is pinned to the center.
	 */
	public boolean canScrollContent() {
		return isInteractive() && this.mindMap.getHasDocument() && !keepSelectedNodeInCenter;
	}

	/**
	 * Applies the current scroll again through the overridden scrollTo, so the clamp for the
	 * current bounds and zoom takes effect.
	 */
	public void refreshScroll() {
		this.scrollTo(getScrollX(), getScrollY());
	}

	/**
	 * A synthetic ACTION_CANCEL makes both detectors drop any gesture in progress. Any running
	 * fling is then stopped.
	 */
	public void cancelGestures() {
		MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL,
			0f, 0f, 0);
		this.gestureDetector.onTouchEvent(ev);
		this.scaleDetector.onTouchEvent(ev);
		ev.recycle();
		
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}		
	}

	public void abortGestures() {
		cancelGestures();
	}

	public void disableInteraction() {
		this.interactionDisabled = true;
		this.setClickable(false);
		this.setLongClickable(false);
	}

	public String getNoContentMessage() {
		return getContext().getString(ResourceIds.empty_document);
	}

	/**
	 * Scroll rectangle divided by zoom gives world units. For example, scroll (200,100), a
	 * 1000×800 view and zoom 2 give (100,50)–(600,450). With margins, the top moves down and the
	 * bottom moves up before the division.
	 */
	public final RectF getVisibleRect(boolean obeyMargins) {
		RectF result = new RectF();
		
		result.left = getScrollX();
		result.top = getScrollY();
		result.right = result.left + getWidth();
		result.bottom = result.top + getHeight() + (obeyMargins ? -this.safeAreaMarginBottom : 0);
		if (obeyMargins) {
			result.top += this.safeAreaMarginTop;
		}
		
		result.left /= zoom;
		result.top /= zoom;
		result.right /= zoom;
		result.bottom /= zoom;
		
		return result;
	}

	/**
	 * Design rendering is always requested. Fine dashes are simplified during a fling or below 0.7
	 * user scale, but arrows are dropped only during a fling.
	 */
	public void addDrawFlags(EnumSet<DiagramPageRenderer.RenderOption> mask) {
		mask.add(DiagramPageRenderer.RenderOption.Designing);
		if (!scroller.isFinished() || userScaleFactor < 0.7f) {
			mask.add(DiagramPageRenderer.RenderOption.SimplifyFineDashes);
			if (!scroller.isFinished()) {
				// Scrolling in progress; don't draw arrows.
				mask.add(DiagramPageRenderer.RenderOption.SuppressArrows);
			}
		}
	}

	/**
	 * Sets the densities and zoom and creates the paints, editor, detectors and scroller. It also
	 * builds the style listener that onAttachedToWindow registers.
	 */
	public void initView() {
		// Use software rendering unless hardware rendering is enabled.
		if (!StyleManager.getInstance().isHardwareRendering()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
						
		DisplayMetrics dm = getResources().getDisplayMetrics();
		displayDensity = dm.density;
		
		scaledDensity = displayDensity;
		if (this.useScreenScale) {
			scaledDensity *= StyleManager.getInstance().getEditorScaleFactor();
		}

        // At user scale 1, zoom equals the scaled density, for example 2.0 on a density-2 screen.
        userScaleFactor = 1.0f;
        zoom = userScaleFactor * scaledDensity;
        this.flingRange = Math.round(1.5f * Math.max(dm.widthPixels, dm.heightPixels));
		
		this.textPaint = new TextPaint();
		this.paint = new Paint();
		
		this.mindMap = new MindMapEditor(ImageCache.getAppCache());
		
		this.gestureDetector = new GestureDetector(getContext(), this);	
		this.gestureDetector.setIsLongpressEnabled(true);
		this.gestureDetector.setOnDoubleTapListener(this);
		this.scaleDetector = new ScaleGestureDetector(getContext(), this);
		this.scroller = new Scroller(getContext());
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// On a change of editor scale, the world point at the view center is taken before zoom
		// changes and converted back after. The view then scrolls by the difference, so the same
		// point stays centered.
		this.densityListener = new StyleManager.StyleListenerAdapter() {
			@Override
			public void onScaleChanged() { 
				if (MindMapViewer.this.useScreenScale) {
					PointF center = getViewCenterPoint();
					PointF worldPoint = toWorldCoords(center.x, center.y);
					scaledDensity = displayDensity * StyleManager.getInstance().getEditorScaleFactor();
					zoom = userScaleFactor * scaledDensity;
					worldPoint = toViewCoords(worldPoint.x, worldPoint.y);
					scrollBy(-Math.round(center.x - worldPoint.x), -Math.round(center.y - worldPoint.y));
					invalidate();
				}
			}
			
			@Override
			public void onStyleChanged() {
				refreshModel();
			}
		};
	}

	public boolean isInteractive() {
		return true;
	}

	public boolean isInvalidationSuspended() {
		return (this.invalidateSuspendCount != 0);
	}

	/**
	 * Multiplies by zoom and then subtracts the scroll. For example, world (50,30) at zoom 2 with
	 * scroll (40,10) gives view (60,50).
	 */
	public PointF toViewCoords(float x, float y) {
		PointF result = new PointF();
		result.x = x * zoom;
		result.y = y * zoom;
		result.x = result.x - this.getScrollX();
		result.y = result.y - this.getScrollY();
		return result;
	}

	/**
	 * Empty hook called at the end of onDraw, with the canvas still scaled to world units.
	 */
	public void onDrawContent(Canvas canvas, TextPaint textPaint, boolean viewCoords) {
	}

	public final void drawResourceMessage(Canvas canvas, int color, int stringId) {
		drawMessage(canvas, color, getResources().getString(stringId));		
	}
	
	/**
	 * With center alignment, x is the view's horizontal middle in scrolled canvas coordinates. y
	 * puts the middle of the laid-out text block at the view's middle.
	 */
	public final void drawMessage(Canvas canvas, int color, String message) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(18 * this.scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(color);
		Layout layout = new StaticLayout(message, paint, getWidth() + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		
		float x = getScrollX() + getWidth() / 2f;
		float y = getScrollY() + (getHeight() - layout.getHeight()) / 2f;				
		canvas.translate(x, y);		
		layout.draw(canvas);
		canvas.translate(-x, -y);
	}

	public float getZoom() {
		return zoom;
	}
	
	/**
	 * Scrolls by the gap between the point's view position and the view center, so the clamp in
	 * scrollTo still applies.
	 */
	public final void centerOn(float x, float y) {
		PointF p = toViewCoords(x, y);
		
		float deltaX = p.x - getWidth() / 2f;
		float deltaY = p.y - getHeight() / 2f;
		
		scrollBy(Math.round(deltaX), Math.round(deltaY));
	}

	public void centerOnSelection() {
		DesignElement item = this.mindMap.getPrimarySelection();
		deselectItem(item);
	}
	
	public Activity getActivity() {
		return (Activity) getContext();
	}
	
	// Message drawn when no document is shown.
	public String disabledMessage;
	public int disabledMessageId;

	public float displayDensity;
	public float scaledDensity;
	public boolean useScreenScale;	
	public int safeAreaMarginTop;
	public int safeAreaMarginBottom;
	public StyleManager.StyleListener densityListener;
	public float userScaleFactor;
	public float zoom = 1;
	public float minScale = 0.1f;

	public int getSafeAreaMarginTop() {
		return safeAreaMarginTop;
	}

	@Override
	public SnapController getSnapEngine() {
		return null;
	}

	public void setSafeAreaMargins(int top, int bottom) {
	    this.safeAreaMarginTop = top;
	    this.safeAreaMarginBottom = bottom;	    
	}

	public void refreshModel() {
		this.mindMap.markLayoutDirty();
		invalidate();
	}

	/**
	 * A suspended request is dropped completely, recentering included. Otherwise, a pinned
	 * selection is recentered on every request.
	 */
	@Override
	public void invalidate() {
		if (this.invalidateSuspendCount == 0) {
			super.invalidate();
			if (keepSelectedNodeInCenter) {
				centerOnSelection();
			}
		}
	}	


	@Override
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Keeps the world point under the given view point fixed. For example, point (100,100) with
	 * scroll 0 and zoom going from 1 to 2: the world point (100,100) becomes view (200,200), and
	 * scrolling by (100,100) puts it back under the point. The scale may be clamped by
	 * setUserScaleFactor.
	 */
	public final void scaleAroundPoint(float scale, PointF point) {
		if (userScaleFactor != scale) {
			PointF worldPoint = toWorldCoords(point.x, point.y);
			setUserScaleFactor(scale);
			worldPoint = toViewCoords(worldPoint.x, worldPoint.y);
			scrollBy(-Math.round(point.x - worldPoint.x), -Math.round(point.y - worldPoint.y));

			invalidate();
		}		
	}

	public void onScaleChanged() {
	}

	/**
	 * Inverse of toViewCoords: adds the scroll, then divides by zoom.
	 */
	public PointF toWorldCoords(float x, float y) {
		PointF result = new PointF();
		result.x = x + getScrollX();
		result.y = y + getScrollY();
		result.x /= zoom;
		result.y /= zoom;
		return result;		
	}

	public void resetScale() {
		scaleAtCenter(1.0f);
	}

	public void scaleAtCenter(float scale) {
		scaleAroundPoint(scale, getViewCenterPoint());
	}
	
	/**
	 * Unites the bounds of the nodes that collectAll gathers from the selected node and zooms to
	 * them. It does nothing without a selection or when the bounds are null.
	 */
	public void zoomToFitSubtree() {
		MindNode node = this.mindMap.getSelectedNode();
		if (node != null) {
			ArrayList<MindNode> subtree = new ArrayList<MindNode>();
			node.collectAll(subtree);
			
			RectF bounds = MindNode.unionBounds(subtree, false, true);
			if (bounds != null) {
				zoomToRect(bounds);
			}
		}
	}

    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		StyleManager.getInstance().addListener(densityListener);
	}

    @Override
	public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
	    StyleManager.removeListener(densityListener);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Ensure document layout is refreshed. Suspend invalidations as updateLayout() might invoke 
		// them.
		this.invalidateSuspendCount++;
		this.mindMap.updateLayout();
		this.invalidateSuspendCount--;
		
		boolean hasMindMap = (this.mindMap != null && this.mindMap.getHasDocument() && isInteractive());

		Matrix scaleMatrix;
		// Without a document the background is dark gray. Messages are light gray on a black
		// background and dark gray otherwise.
		int backgroundColor = hasMindMap ? this.mindMap.getSecondaryStack().getBackgroundColor() : Color.DKGRAY;
		
		int messageColor = backgroundColor == Color.BLACK ? Color.LTGRAY : Color.DKGRAY;
		if (hasMindMap && this.mindMap.getSecondaryStack().getBackgroundTexture() != null) {
			Shader shader = this.mindMap.getSecondaryStack().getBackgroundTexture().getShader();
			scaleMatrix = ResourceTexture.getScaleMatrix();
			shader.setLocalMatrix(scaleMatrix);
			this.paint.setShader(shader);
			// Translating by the scroll anchors the texture to the view, so it stays still while
			// the content scrolls.
			canvas.translate(getScrollX(), getScrollY());
			canvas.drawPaint(this.paint);			
			canvas.translate(-getScrollX(), -getScrollY());
		} else {
			canvas.drawRGB(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
		}
		
		// Saved so that the zoom scale applied below is undone at the end.
		int checkpoint = canvas.save();

		if (hasMindMap) {
			if (this.mindMap.isEmpty()) {
				// The document is empty
				drawMessage(canvas, messageColor, getNoContentMessage());
				return;
			} else {
				// Draw the mind map
				canvas.scale(this.zoom, this.zoom); 
				EnumSet<DiagramPageRenderer.RenderOption> mask = EnumSet.noneOf(DiagramPageRenderer.RenderOption.class);
				addDrawFlags(mask);				
				// World units, which match the scaled canvas.
				RectF visibleRect = getVisibleRect(false);
				// Pad dimensions to include items just outside the visible area
				visibleRect.inset(-10, -10);
				DiagramPageRenderer.drawDocument(this.mindMap, canvas, this.textPaint, visibleRect, mask);

				onDrawContent(canvas, textPaint, true);
			}
		}
		else {
			// The document is not open			
			int messageId = this.disabledMessageId;
			if (messageId != 0) {
				drawResourceMessage(canvas, Color.LTGRAY, messageId);
			} else {
				String message = this.disabledMessage;
				if (message != null) {
					drawMessage(canvas, Color.LTGRAY, message);
				} else {
					drawResourceMessage(canvas, Color.LTGRAY, ResourceIds.no_document_open);
				}
			}
		}
		
		// Advances the fling. scrollTo redraws when the position moves; an unchanged position
		// requests another frame so the scroller keeps being polled.
		if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (x == getScrollX() && y == getScrollY()) {
                invalidate();
            } else {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
        } 
		
		canvas.restoreToCount(checkpoint);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Flings with summed speed under 15 px/s are ignored but still consumed.
		if (Math.abs(velocityX) + Math.abs(velocityY) < 15.0f) {
			// Not significant, but return that it's true so touch events aren't additionally propagated.
			return true;   
		}
		
		if (canScrollContent()) {
			// Limit the fling to the fling range around the current position
			int startX = getScrollX();
			int startY = getScrollY();

			int range = this.flingRange;
			invalidate();
			
			// Velocity is negated because scrolling moves opposite to the finger. Bounds run from
			// range below the start to twice range above it; for example, start 0 and range 2880
			// give [-2880, 5760].
			this.scroller.fling(startX, startY, -(int)velocityX, -(int)velocityY, startX - range, startX + 2 * range, startY - range, startY + 2 * range);			
		}
		
		return true;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Wheel events: Ctrl scrolls vertically and Shift horizontally, 75 px per step. With
		// neither key held, the step zooms in or out by 0.1. The dominant axis sets the sign: a
		// leftward horizontal step or a downward vertical step gives +1, which zooms in.
		if (event.isFromSource(InputDevice.SOURCE_CLASS_POINTER) && event.getAction() == MotionEvent.ACTION_SCROLL) {
			float axisY = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
			float axisX = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
			int metaState = event.getMetaState();
			boolean control = (metaState & KeyEvent.META_CTRL_ON) != 0;
			boolean shift = (metaState & KeyEvent.META_SHIFT_ON) != 0;
			int change;
			if (Math.abs(axisX) > Math.abs(axisY)) {
				change = axisX < 0 ? 1 : -1;
			} else {
				change = axisY < 0 ? -1 : 1;
			}
			if (control) {
				scrollBy(0, change * 75);
			} else if (shift) {
				scrollBy(- change * 75, 0);				
			} else if (change > 0) {
				zoomIn();
			} else {
				zoomOut();
			}
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	public void zoomToFitAll() {
		RectF bounds = this.mindMap.computeBounds(false);		
		zoomToRect(bounds);
	}

	/**
	 * The 0.1 step is clamped by setUserScaleFactor to [minScale, 2.5].
	 */
	public void zoomIn() {
		scaleAtCenter(userScaleFactor + 0.1f);
	}

	public void zoomOut() {
		scaleAtCenter(userScaleFactor - 0.1f);
	}

	/**
	 * Fits a world rectangle into the view between the safe-area margins. For example, a 1000×500
	 * area, a 200×100 rect and density 2 give scale 5 and user scale 2.5. That is under 2.777778,
	 * so the scale shrinks to 4.5 (user scale 2.25). The threshold times 0.9 equals the 2.5 cap.
	 */
	public final void zoomToRect(RectF rect) {
		if (rect.isEmpty()) {
			return;
		}
		float width = getWidth();
		float height = getHeight() - this.safeAreaMarginTop - this.safeAreaMarginBottom;
		
		float scale = Math.min(width / rect.width(), height / rect.height());
				
		// Leave some room around the content unless zoomed in far.
		float scaledDensity = this.scaledDensity;
		
		if (scale / scaledDensity < 2.777778f) {
			scale *= 0.9f;
		}
		
		float userScale = scale / scaledDensity;
		
		setUserScaleFactor(userScale);
		
		// Uses zoom as set after clamping, so the rectangle stays centered even when the scale was
		// limited.
		float x = rect.left * zoom;
		float y = rect.top * zoom;
		x = x - (width - rect.width() * zoom) / 2;
		y = y - (height - rect.height() * zoom) / 2;
		
		// The top margin is subtracted so the rectangle centers in the area below it.
		scrollTo(Math.round(x), Math.round(y) - this.safeAreaMarginTop);
		
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		float margin = 0.85f;
		float marginX = getWidth() * margin;
		float marginY = getHeight() * margin;
		
		if (!(marginX > 0 && marginY > 0)) {
			super.scrollTo(x, y);
			return;
		}
		
		RectF bounds = this.mindMap.getNodeBounds();
		if (bounds == null) {
			super.scrollTo(x, y);
			return;
		}
		
		// Don't scroll beyond the edges of the mind map, plus the margin.  
		// Also update the minimum scale factor from the content size.
		this.minScale = Math.min(0.1f, Math.max(0.01f, (0.9f / this.scaledDensity) * Math.min(getHeight() / Math.max(1f, bounds.height()), getWidth() / Math.max(1f, bounds.width()))));
		
		float minScrollX = bounds.left * this.zoom - marginX;
		float maxScrollX = bounds.right * this.zoom + marginX - getWidth();
		float minScrollY = bounds.top * this.zoom - marginY;
		float maxScrollY = bounds.bottom * this.zoom + marginY - getHeight();
				
		x = Math.min(x, Math.round(maxScrollX));
		y = Math.min(y, Math.round(maxScrollY));
		x = Math.max(x, Math.round(minScrollX));
		y = Math.max(y, Math.round(minScrollY));

		super.scrollTo(x, y);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScale(ScaleGestureDetector scaleDetector) {
		if (isInteractive()) {
			PointF point = new PointF(scaleDetector.getFocusX(), scaleDetector.getFocusY());
			// A pinch multiplies the current user scale by the detector's factor for this event.
			float scale = userScaleFactor * scaleDetector.getScaleFactor();
			scaleAroundPoint(scale, point);
		}		
		
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		invalidate();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// onScroll distances are previous minus current position, so passing them to scrollBy
		// moves the content with the finger.
		if (this.mindMap.getHasDocument() && isInteractive()) {
			scrollBy(Math.round(distanceX), Math.round(distanceY));
		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// After a resize to nonzero width, a pinned selection is centered again.
		if (w > 0 && keepSelectedNodeInCenter) {
			centerOnSelection();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (!this.interactionDisabled) {
			// Both detectors see every event, and returning true keeps the rest of the gesture
			// coming here.
			this.scaleDetector.onTouchEvent(motionEvent);
			this.gestureDetector.onTouchEvent(motionEvent);
			return true;
		}
		return false;
	}

	/**
	 * The string and the resource id are exclusive: setting one clears the other. Only a real
	 * change triggers a redraw.
	 */
	public void setDisabledMessage(String message) {		
		if (!StringUtils.isEqual(message, this.disabledMessage)) {
			this.disabledMessage = message;
			this.disabledMessageId = 0;
			this.invalidate();
		}
	}

	public void setDisabledMessageId(int messageId) {
		if (messageId != this.disabledMessageId) {
			this.disabledMessageId = messageId;
			this.disabledMessage = null;
			invalidate();
		}
	}

	public void setKeepSelectedNodeInCenter(boolean value) {
		if (this.keepSelectedNodeInCenter != value) {
			this.keepSelectedNodeInCenter = value;
			invalidate();
		}
	}
	
	/**
	 * The result is clamped to [minScale, 2.5] and zoom follows it. The equality test compares
	 * against the request before clamping.
	 */
	public void setUserScaleFactor(float scale) {
		if (this.userScaleFactor != scale) {
			this.userScaleFactor = Math.max(this.minScale, Math.min(scale, 2.5f));
			this.zoom = this.userScaleFactor * this.scaledDensity;
			onScaleChanged();
			invalidate();
		}
	}
	
	/**
	 * Brings the primary selection, or the focus node when nothing is selected, into view. It does
	 * nothing without a document.
	 */
	public void stopDrag() {
		
		MindMapEditor editor = this.mindMap;
		
		if (editor.getHasDocument()) {
			DesignElement item = editor.getPrimarySelection();
			if (item == null) {
				item = editor.getFocusNode();
			}
			if (item != null) {
				focusItem(item);
			}
		}		
	}

	/**
	 * Fits like zoomToRect, but without the 10% border. A proposedScale above 0.1 caps the user
	 * scale. Scaling happens around the center, then the rectangle is centered.
	 */
	public void zoomToRectScaled(RectF rect, float proposedScale) {
		if (rect.isEmpty()) {
			return;
		}
		float width = getWidth();
		float height = getHeight() - this.safeAreaMarginTop - this.safeAreaMarginBottom;
		
		float contentScale = Math.min(width / rect.width(), height / rect.height());
				
		float userScale = contentScale / this.scaledDensity;
		if (proposedScale > 0.1f) {
			userScale = Math.min(proposedScale, userScale);
		}
		
		scaleAtCenter(userScale);
		
		centerOn(rect.centerX(), rect.centerY());
		
		invalidate();
	}

	/**
	 * Scrolls as little as needed to show the item inside the visible rectangle, less the safe
	 * margins, with a margin around it. An item too large for that is centered on that axis
	 * instead.
	 */
	public void focusItem(DesignElement item) {
		
		MindMapEditor editor = this.mindMap;
		// The layout is refreshed before the bounds are read, even when the item is null.
		editor.updateLayout();
		
		if (item == null) {
			return;
		}
		
		final boolean OBEY_MARGINS = true;
		RectF visibleRect = getVisibleRect(OBEY_MARGINS);
		RectF itemBounds = item.getBounds();
				
		float deltaX = 0;
		
		Context context = getContext();
		float minMargin = context.getResources().getDimension(DimenIds.focus_margin);
		
		// Example: visible 0–500, margin 20, item 470–495. The left check gives 450 > 0, so the
		// right check gives 515 − 500 = 15 and the view scrolls 15 units. For an item at 450–480
		// the right check gives 0, so there is no scroll.
		if (itemBounds.width() + 2 * minMargin < visibleRect.width()) {
			deltaX = itemBounds.left - minMargin - visibleRect.left;
			if (deltaX > 0) {
				deltaX = itemBounds.right + minMargin - visibleRect.right;
				if (deltaX < 0) {
					deltaX = 0;
				}
			}
		} else {
			deltaX = itemBounds.centerX() - visibleRect.centerX();
		}
		
		float deltaY = 0;
		// Same rule vertically: shift up by the top overflow, else down by the bottom overflow,
		// else stay.
		if (itemBounds.height() + 2 * minMargin < visibleRect.height()) {
			float topOffset = itemBounds.top - minMargin - visibleRect.top;
			if (topOffset > 0) {
				float bottomOffset = itemBounds.bottom + minMargin - visibleRect.bottom;
				if (!(bottomOffset < 0)) {
					deltaY = bottomOffset;
				}
			} else {
				deltaY = topOffset;
			}
		} else {
			deltaY = itemBounds.centerY() - visibleRect.centerY();
		}
				
		// Deltas are in world units, so multiplying by zoom gives scroll pixels.
		deltaX *= this.zoom;
		deltaY *= this.zoom;
		
		int dx = Math.round(deltaX);
		int dy = Math.round(deltaY);
		
		scrollBy(dx, dy);
	}
	
	
}
