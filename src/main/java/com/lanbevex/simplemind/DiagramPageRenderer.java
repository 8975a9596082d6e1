/*
 * Draws a mind-map document onto an Android Canvas for the live editor, exported bitmaps and
 * thumbnails. The static helpers collect the content to draw, create a bitmap, fill it with the
 * document background, and translate and scale the canvas so the padded content fits. They then
 * build one renderer, whose constructor turns a RenderOption set into final flags. render()
 * refreshes the layout and draws in a fixed order: topic-line outlines, group shapes, connectors,
 * topics, and in design mode the drop targets, handles and selection path. Every drawing method
 * shares one mutable TextPaint and a few scratch fields, so each sets the paint state it needs and
 * many reset the path effect, cap or join afterwards. The inner classes are non-static and draw
 * through the outer paint and canvas.
 */
package com.lanbevex.simplemind;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Stack;

import unnamed.R;
import unnamed.ImageLoader;
import unnamed.RoundedShapes;
import unnamed.StyleSettings;
import unnamed.ResourceTexture;
import unnamed.ScreenUtils;
import unnamed.ImageShape;
import com.lanbevex.simplemind.LineStyle;
import unnamed.ColorMath;
import unnamed.MaterialColors;
import unnamed.BoundsCollector;
import unnamed.PointMath;
import unnamed.ShapeType;
import unnamed.ContentItem;
import unnamed.ImageTopic;

/**
 * One instance draws one pass. Its flags are final except the few that drawing methods toggle
 * while they run: drawingSelection, uniformLineWidth, lineWidthLevel, lowDetail, zoom and
 * minWidth.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class DiagramPageRenderer {
	// drawImage and drawTopic ask this loader for a higher-resolution bitmap only when cacheImages
	// is set and the loader is non-null. Otherwise they fall back to the element's own bitmap.
	public static ImageLoader imageProvider;
	public final static int darkKhaki = Color.rgb(189, 183, 107);
	public final static int lightBlue = Color.rgb(200, 220, 239);
	public final static int darkSlate = Color.rgb(64, 80, 96);
	public final static int gray = Color.rgb(128, 128, 128);
	public final static int dimGray = Color.rgb(89, 89, 89);
	// 5·√3 is the height of an equilateral triangle with side 10. drawDropTarget uses it for the
	// end ticks, whose bases span 10 units with the apex at the midpoint.
	public final static float triangleHeight = (float)Math.sqrt(3.0) * 5.0f;
	// Decoded from resources on first use by drawTopic and kept in this static field, so every
	// later renderer reuses the same bitmap.
	public static Bitmap memoIcon = null;
	// Decoded lazily by drawNoteLabel and then shared by every renderer through this static field.
	public static Bitmap noteIcon = null;
	// Static scratch point that drawCheckBox overwrites through computeCheckboxOrigin. Its value
	// is meaningful only between those two calls.
	public final static PointF tempPoint = new PointF();
    // drawAllTopics sets this to true only while it draws the focus node's first pass. During that
    // pass drawTopic skips icons, text and items. drawTopicShape also adds a blue shadow to a
    // selected topic.
    public boolean drawingSelection;
    // Set by drawConnections for low-resolution thumbnails. StrokeStyle.configure then ignores
    // each line style's cap type and width and uses the scale for lineWidthLevel instead.
    public boolean uniformLineWidth;
    public int lineWidthLevel;
    // Output holder for ConnectorPath.getStartArrow and getEndArrow. drawConnector and drawCallout
    // reuse it rather than allocating a new one for each arrow.
    public final ConnectorPath.PointWithDirection scratchPoint = new ConnectorPath.PointWithDirection();
    // A single StrokeStyle is reused for every connector and parent bar. Each use must call
    // configure before drawStroke, because both rely on the values configure stores.
    public final StrokeStyle strokeStyle = new StrokeStyle();
    public final RectF tempRect = new RectF();
    // Source of the topics and cross links that drawAllTopics and drawConnections iterate. The
    // document itself is reached through getDocument.
    public final BoundsCollector contents;
    public final MindMapEditor document;
    public final Canvas canvas;
    // Not final because the constructor replaces a null argument with a fresh TextPaint. The
    // static helpers always pass null.
    public TextPaint paint;
	public final ProgressCheckDrawable iconPainter;
    // May be null, which means nothing is culled. When it is set, drawImage, drawTopicShape,
    // drawTextItem and drawBracket return early for elements whose bounds miss it.
    public final RectF clipRect;
    public final boolean thumbnail;
    public final boolean highResThumbnail;
    public final boolean designing;
    public final int backgroundColor;
    public final boolean darkBackground;
    public final boolean presentationMode;
    public final boolean slideshow;
    public final boolean focusMode;
    public final boolean autoFocus;
    public final boolean suppressDimmed;
    public final boolean showAnchors;
    // Stays false outside design mode. While designing it becomes true when several elements are
    // selected or the editor view reports a drag. Selection frames are then drawn thicker and
    // closer, and underline outlines collapse to width 0.
    public boolean lowDetail;
    public final boolean simplifyDashes;
    public final boolean suppressArrows;
    public final boolean cacheImages;
    public final boolean lowResThumbnail;
    public final DashPathEffect fineDash;
    public final DashPathEffect mediumDash;
    public final DashPathEffect tightDash;
    public final DashPathEffect looseDash;
    // The canvas x-scale. In design mode it is divided by the display density, so 1.0 means one
    // content unit per density-independent pixel.
    public float zoom;
    // Smallest extent drawDropTarget gives a bar-shaped target. It is 160 at zoom 1 or more, and
    // 160/zoom below that, so the bar keeps the same on-screen length. For example, zoom 0.5 gives
    // 320.
    public float minWidth;
    // Written by drawTopicShape, which places it on the shape's upper-right outline for
    // drawCircleMarker. It is valid only for the topic just shaped.
    public final PointF anchorPoint;
    // Written by drawTopicShape just below the inset outline. drawLabel reads it when labels are
    // placed below topics.
    public final PointF labelPoint;

    // Reads every option once and derives the flags from it. Several options only take effect
    // together with others, as the steps below show.
    public DiagramPageRenderer(BoundsCollector content, Canvas target, TextPaint drawingPaint,
							  RectF clip, EnumSet<RenderOption> options) {
        contents = content;
        document = content.getDocument();
        canvas = target;
        paint = drawingPaint;
        if (paint == null) {
            paint = new TextPaint();
        }
		// Outlined pie progress marks are used only when the target is a PDF canvas.
		iconPainter = new ProgressCheckDrawable(paint);
		iconPainter.setOutlinePie(options.contains(RenderOption.PdfCanvas));
        clipRect = clip;
        // Either thumbnail option sets thumbnail. highResThumbnail additionally requires
        // thumbnail, and a thumbnail can never be in design mode.
        thumbnail = options.contains(RenderOption.Thumbnail) || options.contains(RenderOption.HighResThumbnail);
        highResThumbnail = thumbnail && options.contains(RenderOption.HighResThumbnail);
        designing = !thumbnail && options.contains(RenderOption.Designing);
        // WhiteBackground overrides the document's own background colour. Every fill painted with
        // backgroundColor, such as hollow arrow heads and expand signs, then uses white.
        if (options.contains(RenderOption.WhiteBackground)) {
            backgroundColor = Color.WHITE;
        } else {
            backgroundColor = document.getSecondaryStack().getBackgroundColor();
        }
        // A luminance below 0.35 counts as dark. This choice flips the selection colours, the
        // highlight colours and the direction in which dimColor fades colours.
        darkBackground = ColorMath.luminance(backgroundColor) < 0.35f;
        presentationMode = options.contains(RenderOption.PresentationMode);
        slideshow = options.contains(RenderOption.Slideshow);
        // An active document filter puts the renderer in focus mode, and focus mode disables
        // AutoFocus. suppressDimmed needs AutoFocus and Slideshow both set; it then hides dimmed
        // elements instead of fading them.
        focusMode = document.isFilterActive();
        autoFocus = !focusMode && options.contains(RenderOption.AutoFocus);
        suppressDimmed = autoFocus && slideshow && options.contains(RenderOption.SuppressDimmed);
        showAnchors = designing && options.contains(RenderOption.ShowAnchors);
        // Only the designer looks at selection and dragging. An editor view that is missing counts
        // as not dragging.
        if (designing) {
			lowDetail = document.hasMultipleSelection();
			if (!lowDetail) {
				EditorView handles = document.getCanvas();
				lowDetail = handles != null && handles.isDragging();
			}
        }
		simplifyDashes = designing && options.contains(RenderOption.SimplifyFineDashes);
        // Thumbnails always drop arrows and use straight polygon outlines. The designer does so
        // only when asked.
        suppressArrows = thumbnail || (designing && options.contains(RenderOption.SuppressArrows));
        // In the designer, high-resolution images are loaded only in the full-quality mode,
        // meaning neither arrows suppressed nor dashes simplified, and only if the settings allow
        // it. Exports need both the HighResImages option and the export setting.
        if (designing) {
            cacheImages = !suppressArrows && !simplifyDashes && ImageCache.getSettings().highResInDesigner;
        } else {
            cacheImages = options.contains(RenderOption.HighResImages) && ImageCache.getSettings().highResInExport;
        }
        lowResThumbnail = thumbnail && !highResThumbnail;
        paint.setAntiAlias(true);
        // Bitmap filtering is turned on only for full-quality designer drawing. Exports and
        // thumbnails draw bitmaps unfiltered.
        paint.setFilterBitmap(designing && !suppressArrows);
        // On/off dash lengths in canvas units, used by StrokeStyle.drawStroke, drawRelationLines
        // and drawTopicShape.
        fineDash = new DashPathEffect(new float[] { 1.7f, 1.7f }, 0.0f);
        mediumDash = new DashPathEffect(new float[] { 3.06f, 3.06f }, 0.0f);
        tightDash = new DashPathEffect(new float[] { 2.21f, 2.21f }, 0.0f);
        looseDash = new DashPathEffect(new float[] { 5.0f, 5.0f }, 0.0f);
        // Example: a canvas scaled by 3 on a density-3 display gives zoom 1. A canvas scale of 1.5
        // on the same display gives zoom 0.5 and minWidth 320. A density below 0.001 is treated as
        // 1 to avoid division by zero.
        zoom = getCanvasScale(target);
        minWidth = 160.0f;
        if (designing) {
            final float scaleFactor = MainApplication.getAppResources().getDisplayMetrics().density;
            zoom /= (scaleFactor < 0.001f? 1.0f : scaleFactor);
            if (zoom < 1.0f) {
                minWidth = 160.0f / zoom;
            }
        }
        anchorPoint = new PointF();
        labelPoint = new PointF();
    }
    // Pads the content bounds by 30 on every side. It also returns an origin-based rectangle with
    // the rounded padded size. Example: content 100×50 at (10,10) gives bounds (-20,-20,130,80)
    // and backgroundBounds (0,0,150,100).
    public static void computeBounds(BoundsCollector contents, RectF bounds, RectF backgroundBounds) {
        RectF actual = new RectF(contents.getBounds());
        actual.inset(-30, -30);
        bounds.set(actual);
        backgroundBounds.set(0, 0, Math.round(bounds.width()), Math.round(bounds.height()));
    }
    // For corner index step 0–3 (top-left, top-right, bottom-right, bottom-left), this writes the
    // points 3 units before and after the corner along a clockwise walk. drawCallout then rounds
    // each corner with quadTo. Any other step leaves both outputs equal to the source.
    @SuppressWarnings("SameParameterValue")
	public static void offsetPoints(int step, PointF source, PointF shadowPosition, PointF outlinePosition) {
        shadowPosition.set(source);
        outlinePosition.set(source);
        switch (step) {
            case 0: {
                shadowPosition.y += 3.0f;
                outlinePosition.x += 3.0f;
                break;
            }
            case 1: {
                shadowPosition.x -= 3.0f;
                outlinePosition.y += 3.0f;
                break;
            }
            case 2: {
                shadowPosition.y -= 3.0f;
                outlinePosition.x -= 3.0f;
                break;
            }
            case 3: {
                shadowPosition.x += 3.0f;
                outlinePosition.y -= 3.0f;
                break;
            }
        }
    }
	// Draws already-collected content. The caller must have set up the canvas transform first.
	public final static void drawContents(BoundsCollector contents, Canvas target,
										  TextPaint drawingPaint, RectF clip, EnumSet<RenderOption> options) {
    	new DiagramPageRenderer(contents, target, drawingPaint, clip, options).render();
	}
	// Collects the whole document and draws it into the canvas as it is currently transformed.
	public final static void drawDocument(MindMapEditor document, Canvas target,
										  TextPaint drawingPaint, RectF clip, EnumSet<RenderOption> options) {
    	BoundsCollector contents = new BoundsCollector(document);
    	contents.fillFromDocument();
    	new DiagramPageRenderer(contents, target, drawingPaint, clip, options).render();
	}
	// Returns null instead of throwing when allocation fails, including OutOfMemoryError and
	// zero-sized requests. renderLimitedBitmap relies on this to retry at a smaller scale.
	public static Bitmap createScaledBitmap(RectF bounds, float scale) {
		try {
			return Bitmap.createBitmap(Math.round(bounds.width() * scale), Math.round(bounds.height() * scale),
					Bitmap.Config.ARGB_8888);
		} catch (Exception | OutOfMemoryError e) {
			return null;
		}
	}
	// A density of 0 marks the bitmap as having no density, so it is not rescaled when drawn onto
	// a differently dense canvas.
	@SuppressWarnings("SameReturnValue")
	public static Bitmap createBlankBitmap() {
		final Point screenInfo = ScreenUtils.getScreenSize();
		final Bitmap bitmap = Bitmap.createBitmap(screenInfo.x, screenInfo.y, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(0);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		return bitmap;
	}
	// Renders only the given topics, fitted and centred into a bitmap of fixed size. Everything
	// outside the selection is dimmed, or left out when highRes is set.
	public static Bitmap renderThumbnail(MindMapEditor document, ArrayList<MindNode> selectedTopics, int thumbnailWidth, int thumbnailHeight, boolean highRes) {
        final BoundsCollector contents = new BoundsCollector(document);
        contents.fillFromSelection(selectedTopics);
        final RectF bounds = new RectF();
        final RectF backgroundBounds = new RectF();
        computeBounds(contents, bounds, backgroundBounds);
        final Bitmap thumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
        thumbnail.setDensity(0);
        final Canvas canvas = new Canvas(thumbnail);
		// When the secondary stack reports hasFontFile, the page is filled with its background
		// texture shader scaled by ResourceTexture's matrix. Otherwise it gets a flat background
		// colour.
		if (document.getSecondaryStack().hasFontFile()) {
			Paint fillPaint = new Paint();
			Shader shader = document.getSecondaryStack().getBackgroundTexture().getShader();
			shader.setLocalMatrix(ResourceTexture.getScaleMatrix());
			fillPaint.setShader(shader);
			canvas.drawPaint(fillPaint);
		}
		else {
			canvas.drawColor(document.getSecondaryStack().getBackgroundColor());
		}
        // Empty content returns the background-only bitmap, which also avoids dividing by a zero
        // size below.
        if (backgroundBounds.height() <= 0.0f || backgroundBounds.width() <= 0.0f) {
            return thumbnail;
        }
        // The smaller ratio makes both dimensions fit, and the spare room on the other axis is
        // split evenly. Example: a 200×100 thumbnail for 400×100 content gives ratios 1 and 0.5,
        // so the scale is 0.5. centerOffset.y is then (100/0.5 − 100)/2 = 50 content units, which
        // is 25 pixels above and below.
        final float ratioH = thumbnailHeight / backgroundBounds.height();
        final float ratioV = thumbnailWidth / backgroundBounds.width();
        final float thumbnailScale = Math.min(ratioV, ratioH);
        final PointF centerOffset = new PointF();
        if (ratioV < ratioH) {
            centerOffset.y = (thumbnailHeight / thumbnailScale - backgroundBounds.height()) / 2.0f;
        }
        else {
            centerOffset.x = (thumbnailWidth / thumbnailScale - backgroundBounds.width()) / 2.0f;
        }
        // The translation is applied before scaling, so content offsets are multiplied by the
        // scale here. The padded bounds' top-left lands at the centring offset.
        final PointF backgroundOffset = new PointF((centerOffset.x - bounds.left) * thumbnailScale, (centerOffset.y - bounds.top) * thumbnailScale);
        canvas.translate(backgroundOffset.x, backgroundOffset.y);
        canvas.scale(thumbnailScale, thumbnailScale);
        // AutoFocus plus Slideshow is the only combination under which SuppressDimmed takes effect
        // in the constructor. Thumbnail options turn off designing, handles and arrows.
        final EnumSet<RenderOption> options = EnumSet.of(RenderOption.AutoFocus, RenderOption.Thumbnail, RenderOption.HighResThumbnail, RenderOption.Slideshow);
        if (highRes) {
            options.add(RenderOption.SuppressDimmed);
        }
        // The selected topics become the auto-focus set, so everything else is dimmed.
        TopicSelection focus = new TopicSelection(null);
        for (MindNode topic : selectedTopics)
            focus.entries.add(new TopicSelection.TopicRef(topic));
        // Must run before drawing, because the renderer reads each element's focus state while it
        // draws.
        focus.applySelection(document);
        drawContents(contents, canvas, null, null, options);
        return thumbnail;
	}
	// A screen-sized render of the whole document, using the normal, non-high-resolution thumbnail
	// settings.
	public static Bitmap renderScreenSized(MindMapEditor document) {
		final Point screenInfo = ScreenUtils.getScreenSize();
		return renderBitmap(document, screenInfo.x, screenInfo.y, false);
	}
	// Same fitting and centring as renderThumbnail, but for the whole document and with no focus
	// dimming. highRes keeps real line widths instead of the uniform thumbnail width.
	public static Bitmap renderBitmap(MindMapEditor document, int bitmapWidth, int bitmapHeight, boolean highRes) {
        final BoundsCollector contents = new BoundsCollector(document);
        contents.fillFromDocument();
        final RectF bounds = new RectF();
        final RectF backgroundBounds = new RectF();
        computeBounds(contents, bounds, backgroundBounds);
        final Bitmap thumbnail = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        thumbnail.setDensity(0);
        final Canvas canvas = new Canvas(thumbnail);
		if (document.getSecondaryStack().hasFontFile()) {
			Paint fillPaint = new Paint();
			Shader shader = document.getSecondaryStack().getBackgroundTexture().getShader();
			shader.setLocalMatrix(ResourceTexture.getScaleMatrix());
			fillPaint.setShader(shader);
			canvas.drawPaint(fillPaint);
		}
		else {
			canvas.drawColor(document.getSecondaryStack().getBackgroundColor());
		}
        if (backgroundBounds.height() <= 0.0f || backgroundBounds.width() <= 0.0f) {
            return thumbnail;
        }
        final float ratioH = bitmapHeight / backgroundBounds.height();
        final float ratioV = bitmapWidth / backgroundBounds.width();
        final float thumbnailScale = Math.min(ratioV, ratioH);
        final PointF centerOffset = new PointF();
        if (ratioV < ratioH) {
            centerOffset.y = (bitmapHeight / thumbnailScale - backgroundBounds.height()) / 2.0f;
        }
        else {
            centerOffset.x = (bitmapWidth / thumbnailScale - backgroundBounds.width()) / 2.0f;
        }
        final PointF backgroundOffset = new PointF((centerOffset.x - bounds.left) * thumbnailScale, (centerOffset.y - bounds.top) * thumbnailScale);
        canvas.translate(backgroundOffset.x, backgroundOffset.y);
        canvas.scale(thumbnailScale, thumbnailScale);
		final EnumSet<RenderOption> options = EnumSet.of(RenderOption.Thumbnail);
		if (highRes) {
			options.add(RenderOption.HighResThumbnail);
		}
        drawContents(contents, canvas, null, null, options);
        return thumbnail;
	}
	// Renders the whole document at up to maximumScale, lowering the scale to what memory allows.
	// It returns null when the content is empty or no bitmap can be allocated.
	public static ScaledBitmap renderLimitedBitmap(MindMapEditor document, float maximumScale, boolean renderAllImages, boolean avoidBackgroundTexture) {
	    final BoundsCollector contents = new BoundsCollector(document);
        contents.fill(renderAllImages);
	    final RectF bounds = new RectF();
	    final RectF backgroundBounds = new RectF();
        computeBounds(contents, bounds, backgroundBounds);
        // Pixel count at scale 1 of the padded, rounded content. Anything under one pixel returns
        // null.
        final float bufferSize = Math.round(backgroundBounds.width()) * Math.round(backgroundBounds.height());
        if (bufferSize < 1.0f) {
            return null;
        }
        // If no ActivityManager is available, availMem keeps its default of 0. The scale then
        // becomes 0, every allocation request is empty, and the method ends up returning null.
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager)MainApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        // Limit the scale so that the ARGB buffer fits into the available memory
        float bitmapScale = Math.min(maximumScale, (float)Math.sqrt(memoryInfo.availMem / (bufferSize * 4.0f)));
        Bitmap backgroundBitmap;
        int iteration = 0;
        // Up to 20 attempts, shrinking the scale by 20% after each failure, for example 2 → 1.6 →
        // 1.28. If every attempt fails, the method returns null.
        do {
            backgroundBitmap = createScaledBitmap(backgroundBounds, bitmapScale);
            if (backgroundBitmap != null) {
                break;
            }
            bitmapScale *= 0.8f;
        }
        while (++iteration < 20);
        if (backgroundBitmap == null) {
            return null;
        }
        final ScaledBitmap scaledBitmap = new ScaledBitmap();
        scaledBitmap.bitmap = backgroundBitmap;
        // True whenever the memory limit or the retries produced a scale other than the one
        // requested.
        scaledBitmap.scaled = bitmapScale != maximumScale;
        backgroundBitmap.setDensity(0);
        final Canvas canvas = new Canvas(backgroundBitmap);
		// With avoidBackgroundTexture set, nothing is painted first, so the freshly created ARGB
		// bitmap keeps its transparent pixels.
		if (!avoidBackgroundTexture) {
			if (document.getSecondaryStack().hasFontFile()) {
				Paint fillPaint = new Paint();
				Shader shader = document.getSecondaryStack().getBackgroundTexture().getShader();
				shader.setLocalMatrix(ResourceTexture.getScaleMatrix());
				fillPaint.setShader(shader);
				canvas.drawPaint(fillPaint);
			} else {
				canvas.drawColor(document.getSecondaryStack().getBackgroundColor());
			}
		}
        // There is no centring here: the padded bounds' top-left maps to the bitmap origin, and
        // the bitmap is exactly the scaled content size.
        final PointF backgroundOffset = new PointF(-bounds.left * bitmapScale, -bounds.top * bitmapScale);
        canvas.translate(backgroundOffset.x, backgroundOffset.y);
        canvas.scale(bitmapScale, bitmapScale);
        final EnumSet<RenderOption> options = EnumSet.noneOf(RenderOption.class);
        // High-resolution images are requested only when upscaling. The constructor then still
        // requires the export setting before it enables the image cache.
        if (bitmapScale > 1.0f) {
            options.add(RenderOption.HighResImages);
        }
        drawContents(contents, canvas, null, null, options);
        return scaledBitmap;
    }
	public final boolean isShowAnchors() {
		return showAnchors;
	}
    // Uses the connector layer's colour unless it is the transparent marker or the topic is a
    // root. In those cases the topic's border colour is used. drawExpandMarker and drawExpandSign
    // draw with this colour.
    public final int getLinkColor(MindNode topic) {
        int color = topic.getConnectors().getLayer().getColor();
        if (color == DeferredFlags.transparent || topic.getParent() == null) {
            color = topic.getBorderColor();
        }
        return color;
    }
    // Draws dashed grey lines from each selected text or image element's anchor to its container's
    // anchor. Text items with a non-zero getTotal are skipped, because drawTextItem draws a
    // pointer for them through drawCallout.
    public final void drawRelationLines() {
		final ArrayList<DesignElement> nodes = document.filterSelection(EnumSet.of(DesignElement.ElementKind.Text, DesignElement.ElementKind.Image));
		if (nodes.isEmpty()) {
			return;
		}
        final Path linesPath = new Path();
        for (DesignElement element : nodes) {
            final TextItem note = (element instanceof TextItem ? (TextItem) element : null);
            if (note != null && note.getTextStyle().getTotal() != 0) {
                continue;
            }
            // Casting to ContentItem assumes every Text or Image element returned by the filter is
            // a ContentItem. Elements without a container are skipped.
            final DesignElement target = ((ContentItem) element).getContainer();
            if (target != null) {
                final PointF sourceAnchor = element.getAnchor();
                linesPath.moveTo(sourceAnchor.x, sourceAnchor.y);
                final PointF targetAnchor = target.getAnchor();
                linesPath.lineTo(targetAnchor.x, targetAnchor.y);
            }
        }
		// All lines share one path and one draw call. The path effect is cleared afterwards so
		// later strokes are not dashed.
		paint.setPathEffect(mediumDash);
		paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
		paint.setColor(dimGray);
		canvas.drawPath(linesPath, paint);
		paint.setPathEffect(null);
    }
    // Draws one arrow head at dir's point, pointing along dir. Head types: 1 and 4 are stroked
    // open heads, 4 being a flat bar with no tip; 2 and 8 are filled; 3 and 7 are filled with the
    // background and outlined; 5 is a hollow circle and 6 a filled one. Types 7 and 8 add a rear
    // point that turns the head into a diamond. Any other value draws nothing.
    public final void drawArrowHead(ConnectorPath.PointWithDirection dir, int headType, int lineColor, float scale) {
	    // Types 2 and 8 get 1.2, type 4 gets 1.5, and all others get 1.
	    final float typeScale = headType != 2 && headType != 8 ? (headType == 4 ? 1.5f : 1.0f) : 1.2f;
	    float magnification = 1.0f;
	    float strokeScale;
        // Heads grow with line magnification at a quarter of the rate, and their outline width at
        // an eighth of that. Example: scale 5 gives magnification 2 and strokeScale 1.125. A scale
        // of 1 or less leaves both at 1.
        if (scale > 1.0f) {
            magnification = (scale - 1.0f) / 4.0f + 1.0f;
            strokeScale = 1.0f + (magnification - 1.0f) / 8.0f;
        }
        else {
            strokeScale = 1.0f;
        }
        final float targetScale = typeScale * magnification;
        final float angle = PointF.length(dir.dirX, dir.dirY);
        // A zero-length direction has no orientation, so nothing is drawn.
        if (angle == 0.0f) {
            return;
        }
        // lx,ly points 7·targetScale back from the tip, and px,py is the perpendicular half-width
        // of 5·targetScale. Example: dir (1,0) at (100,50) with scale 1 gives barbs at (93,55) and
        // (93,45). Types 7 and 8 add a rear point at (86,50), and circle types centre at (93,50)
        // with radius 5.
        final float dx = dir.dirX / angle;
        final float dy = -(dir.dirY / angle);
        final float px = dy * 5.0f * targetScale;
        final float py = dx * 5.0f * targetScale;
        final float lx = -dx * 7.0f * targetScale;
        final float ly = dy * 7.0f * targetScale;
        final Path arrowPath = new Path();
        // Circles are drawn with a fill pass and then a stroke pass. Type 5 fills with the
        // background so the circle looks hollow over the line.
        if (headType == 6 || headType == 5) {
            final float radius = targetScale * 5.0f;
            arrowPath.addCircle(dir.pointX + lx, dir.pointY + ly, radius, Path.Direction.CCW);
            paint.setPathEffect(null);
	        paint.setStrokeWidth(strokeScale * 2.0f);
            if (headType == 5) {
                paint.setColor(backgroundColor);
            }
            else {
                paint.setColor(lineColor);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(arrowPath, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(lineColor);
            canvas.drawPath(arrowPath, paint);
            return;
        }
        arrowPath.moveTo(dir.pointX + lx + px, dir.pointY + ly + py);
        if (headType != 4) {
            arrowPath.lineTo(dir.pointX, dir.pointY);
        }
        arrowPath.lineTo(dir.pointX + lx - px, dir.pointY + ly - py);
        if (headType == 8 || headType == 7) {
            arrowPath.lineTo(dir.pointX + lx * 2.0f, dir.pointY + ly * 2.0f);
        }
        paint.setPathEffect(null);
        switch (headType) {
            case 1:
            case 4:
                paint.setStrokeWidth(strokeScale * 2.0f);
                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(arrowPath, paint);
                return;
            case 2:
            case 8:
                arrowPath.close();
                paint.setStrokeWidth(0.0f);
                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(arrowPath, paint);
                return;
            case 3:
            case 7:
                arrowPath.close();
                paint.setStrokeWidth(strokeScale * 2.0f);
                paint.setColor(backgroundColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(arrowPath, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(lineColor);
                canvas.drawPath(arrowPath, paint);
                return;
        }
	}
	// Draws a topic's plain marker text in a box of getMarkerSize at position. When labels go
	// below topics, the box is snapped to a half-pixel, widened by 6 and given a background fill
	// with a khaki outline.
	public final void drawLabel(MindNode topic, PointF position, boolean dimmed) {
		final String content = topic.getPlainText();
		boolean checkMark = document.getNoteMode() == MindMapEditor.NoteMode.Below;
		float x = position.x;
		float y = position.y;
		if (checkMark) {
			// floor + 0.5 puts the 1-unit outline on pixel centres at scale 1, which keeps it
			// crisp.
			x = (float)Math.floor(x) + 0.5f;
			y = (float)Math.floor(y) + 0.5f;
		}
        final RectF bounds = new RectF(x, y, topic.getMarkerSize().x + x, topic.getMarkerSize().y + y);
		if (checkMark) {
			bounds.right += 6.0f;
            Path background = new Path();
            background.addRoundRect(bounds, 2.0f, 2.0f, Path.Direction.CCW);
            paint.setStrokeWidth(1.0f);
            setPaintColor(backgroundColor, dimmed);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(background, paint);
            setPaintColor(darkKhaki, dimmed);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(background, paint);
		}
        // Applying the caption style changes the shared paint's text settings. Later text drawers
        // set their own typeface and size before they draw.
        StyleManager.getInstance().getCaptionStyle().applyToPaint(paint);
        setPaintColor(topic.getBorderColor(), dimmed);
        // The layout is 1 wider than the marker. Centring uses the layout width, so inside the
        // 6-wider box the text shifts right by (6 − 1)/2 = 2.5 before flooring.
        final StaticLayout textLayout = new StaticLayout(content, paint, 1 + (int) topic.getMarkerSize().x, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        final float verticalPadding = (bounds.height() - textLayout.getHeight()) / 2.0F;
		y += verticalPadding;
        x = (float)Math.floor(x + (bounds.width() - textLayout.getWidth()) / 2.0F);
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.translate(-x, -y);
    }
	// Draws the 16×16 progress checkbox at the topic's checkbox origin. The icon painter gets
	// every setting before draw, because it keeps whatever was set for the previous topic.
	public final void drawCheckBox(MindNode topic, boolean dimmed) {
		final PointF position = tempPoint;
		topic.computeCheckboxOrigin(position);
		iconPainter.setFrame(position.x, position.y, position.x + 16.0F, 16.0F + position.y);
		// When the stack's padding is zero, the topic's text colour serves as the accent.
		// Otherwise the padding value itself is used as the colour.
		boolean useAccentColor = document.getSecondaryStack().isPaddingZero();
		iconPainter.setUseAccentColor(useAccentColor);

		final int defaultNodeColor = document.getSecondaryStack().getPadding();
		// The marker counts as inactive only when no accent is used and that colour is near white,
		// meaning every channel is above 250.
		boolean inactive = !useAccentColor && Color.red(defaultNodeColor) > 250 && Color.green(defaultNodeColor) > 250 && Color.blue(defaultNodeColor) > 250;
		iconPainter.setInactive(inactive);

		iconPainter.setAccentColor(useAccentColor? topic.getTextColor() : defaultNodeColor);
		iconPainter.setBackgroundColor(backgroundColor);
		iconPainter.setHighContrast(darkBackground);
		iconPainter.setTintEnabled(dimmed);
		iconPainter.setDisplayMode(topic.getRollUpState());
		iconPainter.setProgress(topic.getProgress());
		iconPainter.draw(canvas);
	}
	// Not drawn in thumbnails, for topics that are not rolled up, or for selected topics while
	// designing. The stroke pass outlines both the circle and the right-pointing triangle.
	public final void drawExpandMarker(MindNode content, boolean dimmedDescendant) {
        if (thumbnail || !content.isRollUp()) {
            return;
        }
        if (designing && content.inSelection) {
        	return;
		}
		final RectF clickArea = content.getClickArea();
		// Shrinks the click area by 2 on each side. halfSize is then the circle radius.
		clickArea.inset(2.0f, 2.0f);
        final float halfSize = clickArea.width() / 2.0f;
		final Path signPath = new Path();
		// The background-coloured fill hides any connector passing under the marker before the
		// outline is stroked.
		signPath.addCircle(clickArea.centerX(), clickArea.centerY(), halfSize, Path.Direction.CCW);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawPath(signPath, paint);
        // The triangle's left edge is 0.7·halfSize in from the left, and its top, bottom and tip
        // are 0.4·halfSize in. Example: halfSize 6 gives points (left+4.2, top+2.4), (right−2.4,
        // centre) and (left+4.2, bottom−2.4).
        final float pad = 0.7f * halfSize;
        final float verticalPadding = 0.4f * halfSize;
        signPath.moveTo(clickArea.left + pad, clickArea.top + verticalPadding);
        signPath.lineTo(clickArea.right - verticalPadding, clickArea.top + halfSize);
        signPath.lineTo(clickArea.left + pad, clickArea.bottom - verticalPadding);
        signPath.close();
		paint.setStyle(Paint.Style.STROKE);
		setPaintColor(getLinkColor(content), dimmedDescendant);
		paint.setStrokeWidth(1);
		canvas.drawPath(signPath, paint);
    }
	// Only Image and Text items are drawn, and the casts assume each item's kind matches its
	// class. Other kinds are ignored.
	public final void drawItems(ShapeContainer renderer) {
        final ArrayList<ContentItem> items = renderer.getItems();
        for (ContentItem item : items) {
            switch (item.getKind()) {
                case Image: {
                    drawImage((ImageElement)item);
                    break;
                }
                case Text: {
                    drawTextItem((TextItem)item);
                    break;
                }
                default:
                    break;
            }
        }
    }
	// Draws an image element clipped to its shape. A missing or empty bitmap is replaced by a
	// white box with a red cross. A designer selection gets a rounded grey frame around it.
	public final void drawImage(ImageElement item) {
        RectF bounds = item.getBounds();
        if (clipRect != null && !RectF.intersects(clipRect, bounds)) {
        	return;
		}
        // In focus mode every image is dimmed; under auto focus only images without inFocus are.
        // Dimmed images are either skipped or drawn at alpha 64.
        final boolean dimmedDescendant = focusMode || autoFocus && !item.inFocus;
        if (dimmedDescendant && suppressDimmed) {
        	return;
		}
        if (dimmedDescendant) {
            paint.setAlpha(64);
        }
        final Bitmap itemImage = (cacheImages && imageProvider != null ? imageProvider.loadImageElement(item) : null);
        Bitmap image = (itemImage != null ? itemImage : item.getImage());
		if (image != null && image.getHeight() > 0 && image.getWidth() > 0) {
			canvas.save();
			clipToShape(bounds, item.getShape());
			tempRect.set(bounds);
			// For clipped shapes the draw rectangle is grown by the element's offsets, so the
			// bitmap overflows the clip and its edges are cropped.
			if (item.getShape().isClipped()) {
				tempRect.inset(-item.getOffsetX(), -item.getOffsetY());
			}
			canvas.drawBitmap(image, null, tempRect, paint);
			canvas.restore();
		}
        else {
        	// The placeholder cross spans half the element's width and is centred. Example: a
        	// 40×30 element gets a 20×20 cross around its centre.
        	RectF imageArea = new RectF(bounds);
        	float side = imageArea.width() / 2.0f;
			final Path imagePath = new Path();
        	imagePath.addRect(imageArea, Path.Direction.CCW);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(imagePath, paint);
			paint.setColor(dimGray);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(imagePath, paint);
        	imageArea.left = bounds.centerX() - side / 2.0f;
        	imageArea.top = bounds.centerY() - side / 2.0f;
        	imageArea.right = imageArea.left + side;
        	imageArea.bottom = imageArea.top + side;
        	imagePath.reset();
        	imagePath.moveTo(imageArea.left, imageArea.top);
        	imagePath.lineTo(imageArea.right, imageArea.bottom);
			imagePath.moveTo(imageArea.left, imageArea.bottom);
			imagePath.lineTo(imageArea.right, imageArea.top);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(4.0f);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(imagePath, paint);
        }
        // Restores full opacity, because the paint is shared with later drawing.
        if (dimmedDescendant) {
            paint.setAlpha(255);
        }
        if (designing && item.inSelection) {
            final Path framePath = new Path();
            RectF frameArea = new RectF(bounds);
            // In low-detail mode the frame hugs the image with a 3-wide stroke. Otherwise it sits
            // 3 units out with a 1-wide stroke.
            if (lowDetail) {
                frameArea.inset(-1, -1);
                paint.setStrokeWidth(3);
            }
            else {
                frameArea.inset(-3, -3);
                paint.setStrokeWidth(1);
            }
            framePath.addRoundRect(frameArea, 4.0f, 4.0f, Path.Direction.CCW);
            paint.setColor(dimGray);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(framePath, paint);
        }
    }
    // Draws a topic's date text after a square sticky-note icon. getDateSize's x is the total
    // width and its y is the icon side.
    public final void drawNoteLabel(MindNode topic, PointF anchor, boolean dimmed) {
		final String content = topic.getDateText();
        float x = anchor.x;
        float y = anchor.y;
        final PointF noteSize = topic.getDateSize();
        final float labelWidth = noteSize.x;
        final float iconSize = noteSize.y;
		if (noteIcon == null) {
			noteIcon = BitmapFactory.decodeResource(MainApplication.getAppResources(), R.drawable.ic_svg_StickyNote);
		}
        tempRect.set(x, y, x + iconSize, y + iconSize);
		drawBitmapWithAlpha(noteIcon, tempRect, dimmed);
        // The text takes the width left after the icon and a 4-unit gap. Example: size (80,16)
        // gives a 16×16 icon, text starting 20 in, and a 60-wide area whose layout is 61.
        final float iconPadding = 4.0f;
        final float textOffset = iconPadding + iconSize;
        final float fullWidth = labelWidth - textOffset;
        StyleManager.getInstance().getCaptionStyle().applyToPaint(paint);
        setPaintColor(topic.getBorderColor(), dimmed);
        final StaticLayout textLayout = new StaticLayout(content, paint, (int) fullWidth + 1, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        final float verticalPadding = (iconSize - textLayout.getHeight()) / 2.0F;
        y += verticalPadding;
        x = (float)Math.floor(x + textOffset + (fullWidth - textLayout.getWidth()) / 2.0F);
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.translate(-x, -y);
    }
	// Dimmed bitmaps are drawn at alpha 64. Both branches leave the alpha at 255 for later
	// drawing.
	public final void drawBitmapWithAlpha(Bitmap bitmap, RectF destRect, boolean dimmed) {
        if (dimmed) {
            paint.setAlpha(64);
            canvas.drawBitmap(bitmap, null, destRect, paint);
            paint.setAlpha(255);
        }
        else {
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, null, destRect, paint);
        }
    }
    // Draws the editor's selection path twice: first a wide background-coloured stroke, then a
    // thin dashed stroke in a contrasting colour. Dividing by zoom keeps both the same on-screen
    // size. Example: zoom 2 gives a 2.5-unit backing stroke, which is 5 pixels.
    public final void drawSelectionPath() {
        final EditorView handles = document.getCanvas();
        if (handles == null) {
            return;
        }
        final Path selectionPath = handles.getPath();
        if (selectionPath == null) {
            return;
        }
        // Clamping zoom to at least 0.01 avoids division by zero.
        final float scaleFactor = 1.0f / Math.max(0.01f, zoom);
        paint.setStyle(Paint.Style.STROKE);
        final float dashLength = 5.0f * scaleFactor;
        paint.setStrokeWidth(dashLength);
        paint.setColor(backgroundColor);
        canvas.drawPath(selectionPath, paint);
        paint.setStrokeWidth(1 * scaleFactor);
        if (!darkBackground) {
            paint.setColor(MaterialColors.GREY_900);
        }
        else {
            paint.setColor(MaterialColors.LIGHT_BLUE_A200);
        }
        paint.setPathEffect(new DashPathEffect(new float[] { dashLength, scaleFactor * 1.5f }, 0.0f));
        canvas.drawPath(selectionPath, paint);
        paint.setPathEffect(null);
    }
	// Walks expanded subtrees depth-first, drawing items attached to movable connectors. Recursion
	// stops at rolled-up topics and at children that are not movable.
	public final void drawSubtreeDecorations(MindNode topic) {
        if (topic == null || topic.isRollUp()) {
            return;
        }
		final ArrayList<MindNode> children = topic.getChildren();
		for (MindNode child : children) {
			if (child.isMovable()) {
				if (child.getConnectors().isMovable()) {
					drawItems(child.getConnectors());
				}
				drawSubtreeDecorations(child);
			}
		}
	}
	// Draws a link glyph in tempRect: an open rounded box in the lower-left 0.8 of a square, with
	// an arrow from its centre to the square's top-right corner. The bounds argument is shrunk by
	// 1 and made square in place.
	public final void drawLinkIcon(MindNode topic, RectF bounds, boolean dimmedDescendant) {
        final boolean dimmed = dimmedDescendant;
        final boolean themeText = document.getSecondaryStack().isPaddingZero();
        final int textColor = (themeText? topic.getTextColor() : document.getSecondaryStack().getPadding());
        bounds.inset(1.0f, 1.0f);
        final float side = Math.min(bounds.width(), bounds.height());
        bounds.right = bounds.left + side;
        bounds.bottom = bounds.top + side;
        // right is the box's right edge and bottom its top edge. The outline runs from the right
        // side down around three rounded corners of radius 4 and stops 0.55·side along the top,
        // leaving the top-right open.
        final float right = bounds.left + 0.8f * side;
        final float bottom = bounds.bottom - 0.8f * side;
        final Path iconPath = new Path();
        final float front = 0.55f * side;
        iconPath.moveTo(right, bounds.bottom - front);
        final RectF cornerArea = new RectF();
        float arc = 4;
        cornerArea.set(right - arc, bounds.bottom - arc, right, bounds.bottom);
        iconPath.arcTo(cornerArea, 0, 90);
        cornerArea.left = bounds.left;
        cornerArea.right = bounds.left + arc;
        iconPath.arcTo(cornerArea, 90, 90);
        cornerArea.top = bottom;
        cornerArea.bottom = arc + bottom;
        iconPath.arcTo(cornerArea, 180, 90);
        iconPath.lineTo(front + bounds.left, bottom);
        setPaintColor(textColor, dimmed);
        paint.setStrokeWidth(1.5f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(iconPath, paint);
        iconPath.reset();
        // The arrow-head legs are 0.45·side long. Example: a side of 10 gives a box 8 units across
        // and legs of 4.5 meeting at the square's corner.
        final float inner = side * 0.45f;
        iconPath.moveTo((bounds.left + right) / 2.0f, (bottom + bounds.bottom) / 2.0f);
        iconPath.lineTo(bounds.right, bounds.top);
        iconPath.moveTo(bounds.right - inner, bounds.top);
        iconPath.lineTo(bounds.right, bounds.top);
        iconPath.lineTo(bounds.right, bounds.top + inner);
        // Round caps and joins are used only for the arrow, then reset to the paint's usual butt
        // and miter.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2.0f);
        canvas.drawPath(iconPath, paint);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);
    }
	// Draws the snap engine's guide segments, with the same two-pass style as the selection path.
	// The editor view is cast to SnapEngineHolder, so it must implement that interface.
	public final void drawSnapGuides() {
		int count;
		SnapController snap;
        if (document.getCanvas() != null) {
            snap = ((SnapController.SnapEngineHolder)document.getCanvas()).getSnapEngine();
        }
		else {
        	return;
		}
        count = (snap != null ? snap.getGuideCount() : 0);
        if (count <= 0) {
        	return;
		}
		final Path guidesPath = new Path();
        for (int i = 0; i < count; ++i) {
            SnapController.SnapGuide guide = snap.getGuide(i);
            PointF start = guide.getStart();
            guidesPath.moveTo(start.x, start.y);
            PointF end = guide.getEnd();
            guidesPath.lineTo(end.x, end.y);
        }
        // Zoom is capped at 1. Zoomed out, the lines keep their screen size; for example, zoom 0.5
        // gives a factor of 2. Zoomed in, they keep their canvas size and grow on screen.
        float scaleFactor = 1.0f / Math.max(0.01f, Math.min(1.0f, zoom));
        paint.setStyle(Paint.Style.STROKE);
        final float dashLength = 5.0f * scaleFactor;
        paint.setStrokeWidth(dashLength);
        paint.setColor(backgroundColor);
        canvas.drawPath(guidesPath, paint);
        paint.setStrokeWidth(1 * scaleFactor);
        if (!darkBackground) {
            paint.setColor(MaterialColors.GREY_900);
        }
        else {
            paint.setColor(MaterialColors.LIGHT_BLUE_A200);
        }
        paint.setPathEffect(new DashPathEffect(new float[] { dashLength, scaleFactor * 1.5f }, 0.0f));
        canvas.drawPath(guidesPath, paint);
        paint.setPathEffect(null);
    }
	// Draws the filled and outlined shapes that TopicColorizer computes. Every outline is dimmed
	// whenever a focus mode is active.
	public final void drawTopicLines() {
		boolean dimSubtree = focusMode || autoFocus;
		// When dimmed content is hidden, each topic's pending fill is cleared so drawTopicShape
		// falls back to the background. Nothing is drawn.
		if (dimSubtree && suppressDimmed) {
			for (MindNode topic: document.getAllNodes()) {
				topic.pending = 0;
			}
			return;
		}
		Stack<LinePoints> lines = new TopicColorizer().computeColors(document);
		while (!lines.empty()) {
			LinePoints line = lines.pop();
			// Each outline gets its own builder, because a builder keeps adding to its path.
			// Thumbnails and suppressed arrows use straight polygons instead of rounded corners.
			CurvedPathBuilder pathBuilder = new CurvedPathBuilder(dimSubtree);
			if (!suppressArrows) {
				pathBuilder.buildSmoothPath(line);
			}
			else {
				pathBuilder.buildLinePath(line);
			}
		}
	}
	// Draws a translucent 7-wide ring, 3 units outside the selected image or the selected node's
	// note image. It does nothing when neither exists.
	public final void drawHighlight(SelectionHandles handles) {
		RectF highlight;
		if (handles.getSelectedImage() != null) {
			highlight = handles.getSelectedImage().getBounds();
		}
		else {
			if (handles.getSelectedNode() == null ||
				handles.getSelectedNode().getNote() == null) {
				return;
			}
			PointF origin = new PointF();
			handles.getSelectedNode().computeNoteOrigin(origin);
			// The note's getPosition holds its width and height, which are added to the note
			// origin.
			PointF size = handles.getSelectedNode().getNote().getPosition();
			highlight = new RectF(origin.x, origin.y, size.x + origin.x, size.y + origin.y);
		}
		highlight.inset(-3.0f, -3.0f);
		final Path highlightPath = new Path();
		highlightPath.addRoundRect(highlight, 3.5f, 3.5f, Path.Direction.CCW);
		if (darkBackground) {
			paint.setColor(Color.argb(128, 204, 204, 255));
		} else {
			paint.setColor(Color.argb(76, 0, 0, 204));
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(7);
		canvas.drawPath(highlightPath, paint);
	}
	// Draws a small grey fold glyph near the bottom-right of the topic's movable bounds: a
	// horizontal line with a rounded bracket on its right half. Matrix layouts are skipped.
	public final void drawFoldIndicator(MindNode topic) {
		if (topic.getLayoutType() == MindNode.LayoutType.Matrix) {
			return;
		}
		topic.getMovableBounds(tempRect);
		RectF box = tempRect;
		// The glyph box is 12×7. Its left edge is 16 in from the right, and its top is 3 above the
		// bottom of the movable bounds.
		box.left = box.right - 16;
		box.top = box.bottom - 3;
		box.right = box.left + 12;
		box.bottom = box.top + 7;
		final Path linePath = new Path();
		linePath.moveTo(box.left, box.centerY());
		linePath.lineTo(box.right, box.centerY());
		RectF arcBox = new RectF();
		arcBox.left = box.centerX();
		arcBox.right = arcBox.left + 4;
		arcBox.top = box.top;
		arcBox.bottom = arcBox.top + 4;
		// The two 4×4 arcs round the bracket's corners at the box's horizontal centre. The
		// implicit line between the arcs forms the bracket's vertical stroke.
		linePath.moveTo(box.right, box.top);
		linePath.arcTo(arcBox, 270, -90);
		arcBox.bottom = box.bottom;
		arcBox.top = arcBox.bottom - 4;
		linePath.arcTo(arcBox, 180, -90);
		linePath.lineTo(box.right, box.bottom);
		// The grey channel is 51 on light backgrounds and 204 on dark ones, always at alpha 204.
		final int strokeAlpha = !darkBackground? 51 : 204;
		final int strokeColor = Color.argb(204, strokeAlpha, strokeAlpha, strokeAlpha);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(1.5f);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(linePath, paint);
	}
	// Draws the frame and tree lines of a matrix-layout topic. Every bracket is dimmed whenever
	// any focus mode is active.
	public final void drawBracket(MindNode topic) {
		final boolean dimmedDescendant = focusMode || autoFocus;
		if (dimmedDescendant && suppressDimmed) {
			return;
		}
		final RectF bounds = new RectF();
		MapLayoutEngine.getSubtreeBounds(topic, bounds);
		if (clipRect != null && !clipRect.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
			return;
		}
		final BracketDrawer bracketDrawer = new BracketDrawer(bounds, dimmedDescendant);
		bracketDrawer.draw(topic);
	}
	// Draws a map glyph designed on a 32×32 grid and scaled to the smaller side of bounds: three
	// rounded boxes joined by two lines. Example: a 16-unit side gives scale 0.5.
	public final void drawMapIcon(MindNode topic, RectF bounds, boolean dimmedDescendant) {
		final boolean dimmed = dimmedDescendant;
		final boolean themeText = document.getSecondaryStack().isPaddingZero();
		final int textColor = (themeText? topic.getTextColor() : document.getSecondaryStack().getPadding());
        final float side = Math.min(bounds.width(), bounds.height());
        final float scale = side / 32.0F;
		canvas.save();
		canvas.translate(bounds.left, bounds.top);
		canvas.scale(scale, scale);
		// The radius is divided by scale, so corner radius and stroke stay at 1.5 real units after
		// scaling.
		float radius = 1.5f / scale;
		final Path iconPath = new Path();
		iconPath.addRoundRect(new RectF(2, 1, 15, 8), radius, radius, Path.Direction.CW);
		iconPath.addRoundRect(new RectF(2, 22, 15, 29), radius, radius, Path.Direction.CW);
		iconPath.addRoundRect(new RectF(17, 10.5f, 30, 17.5f), radius, radius, Path.Direction.CW);
		iconPath.moveTo(8.5f, 9);
		iconPath.lineTo(8.5f, 22);
		iconPath.moveTo(20, 17);
		iconPath.lineTo(14, 23);
		setPaintColor(textColor, dimmed);
		paint.setStrokeWidth(radius);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(iconPath, paint);
		canvas.restore();
	}
    // Non-expanded topics draw only their shape, and only when selected and without free layout.
    // Icons, text and markers are skipped during the selection pass.
    public final void drawTopic(MindNode topic) {
        if (!topic.isMovable()) {
            if (topic.inSelection && !topic.hasFreeLayout()) {
                drawTopicShape(topic);
            }
            return;
        }
		// Focus mode dims topics without matchesFilter. Auto focus dims topics without inFocus.
		final boolean dimmedDescendant = focusMode && !topic.matchesFilter || autoFocus && !topic.inFocus;
        // drawTopicShape returns false when the topic is hidden or outside the clip. All
        // decorations below then go with it, but attached items are still considered afterwards.
        if (drawTopicShape(topic) && !drawingSelection) {
            // This point is reused as the output of every compute…Origin call below, so each use
            // must follow its own compute call.
            final PointF auxiliaryIconPoint = new PointF();
            if (topic.hasNote()) {
				ImageTopic note = topic.getNote();
				Bitmap noteIcon = (cacheImages && imageProvider != null ? imageProvider.loadTopicImage(topic) : null);
				if (noteIcon == null) {
					noteIcon = note.getBitmap();
				}
				if (noteIcon != null) {
                    topic.computeNoteOrigin(auxiliaryIconPoint);
                    tempRect.set(auxiliaryIconPoint.x, auxiliaryIconPoint.y, note.getPosition().x + auxiliaryIconPoint.x, auxiliaryIconPoint.y + note.getPosition().y);
					canvas.save();
					// The clip stays in effect only until the matching restore.
					clipToShape(tempRect, note.getShape());
                    drawBitmapWithAlpha(noteIcon, tempRect, dimmedDescendant);
					canvas.restore();
                }
			}
			// Thumbnails skip the icon, checkbox, link, memo, inline label and date.
			if (!thumbnail) {
                if (topic.getIcon() != null) {
                    Bitmap bitmap = topic.getIcon().getBitmap();
                    if (bitmap != null) {
                        topic.computeIconOrigin(auxiliaryIconPoint);
                        tempRect.set(auxiliaryIconPoint.x, auxiliaryIconPoint.y, topic.getIcon().getPosition().x + auxiliaryIconPoint.x, auxiliaryIconPoint.y + topic.getIcon().getPosition().y);
                        drawBitmapWithAlpha(bitmap, tempRect, dimmedDescendant);
                    }
                }
                if (topic.hasIndicator()) {
                	drawCheckBox(topic, dimmedDescendant);
				}
				final MapSource link = topic.getLink();
                if (link != null) {
                    topic.computeLinkOrigin(auxiliaryIconPoint);
                    ImageShape shape = topic.getLink().getIcon();
					tempRect.set(auxiliaryIconPoint.x, auxiliaryIconPoint.y, shape.getPosition().x + auxiliaryIconPoint.x, auxiliaryIconPoint.y + shape.getPosition().y);
					// The icon's getWidth and getHeight serve as inset amounts, shrinking the
					// drawing rectangle on each side.
					tempRect.inset(shape.getWidth(), shape.getHeight());
                    switch (link.getSourceType()) {
						case LocalMap:
						case CloudMap:
							drawMapIcon(topic, tempRect, dimmedDescendant);
							break;
                        case UrlLink:
                        case CloudDocument: {
                        	drawLinkIcon(topic, tempRect, dimmedDescendant);
                            break;
                        }
						default: {
                            Bitmap image = shape.getBitmap();
                            if (image != null) {
                                drawBitmapWithAlpha(image, tempRect, dimmedDescendant);
                            }
							break;
                        }
                    }
                }
				if (topic.hasVoiceMemo()) {
                    topic.computeVoiceMemoOrigin(auxiliaryIconPoint);
					if (memoIcon == null) {
						memoIcon = BitmapFactory.decodeResource(MainApplication.getAppResources(), R.drawable.ic_svg_SpeechMemo);
					}
					tempRect.set(auxiliaryIconPoint.x, auxiliaryIconPoint.y, auxiliaryIconPoint.x + 16.0F, 16.0F + auxiliaryIconPoint.y);
					drawBitmapWithAlpha(memoIcon, tempRect, dimmedDescendant);
				}
				// Inside mode draws the marker label at the topic's marker position. Below mode is
				// handled by drawTopicShape under the outline.
				if (document.getNoteMode() == MindMapEditor.NoteMode.Inside && topic.getMarkerSize().x > 0) {
					drawLabel(topic, topic.computeMarkerPosition(), dimmedDescendant);
				}
				if (topic.hasDate()) {
					topic.computeDateOrigin(auxiliaryIconPoint);
					drawNoteLabel(topic, auxiliaryIconPoint, dimmedDescendant);
				}
            }
            SpannableString styledContent = topic.getStyledText();
            if (styledContent.length() > 0) {
                // Example: zoom 0.1 with a 14-unit font gives 1.4 screen pixels. That is at most
                // 2, so a half-transparent bar in the border colour replaces the text, inset by a
                // sixth of the width.
                float baseFontSize = topic.getFontSize();
                // Text too small to read in a thumbnail is drawn as a translucent block
                if (thumbnail && zoom * baseFontSize <= 2.0f) {
                    final RectF textBox = topic.computeBounds();
                    // The vertical inset is 0.2505 of the height when zoom is above 0.055, and
                    // 0.167 otherwise.
                    float verticalInset = (zoom > 0.055F ? 0.2505f : 0.167F);
                    textBox.inset(textBox.width() * 0.167F, textBox.height() * verticalInset);
                    paint.setStyle(Paint.Style.FILL);
                    final int borderColor = topic.getBorderColor();
                    final int textColor = Color.argb(128, Color.red(borderColor), Color.green(borderColor), Color.blue(borderColor));
                    paint.setColor(textColor);
                    canvas.drawRect(textBox, paint);
                }
                else {
                    Typeface font = topic.getTextStyle().getTypeface();
                    // Any style bits on the topic's typeface are replaced by NORMAL before it is
                    // used for the layout.
                    font = (font.getStyle() != 0? Typeface.create(font, Typeface.NORMAL) : font);
                    paint.setTypeface(font);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(baseFontSize);
                    paint.setAntiAlias(true);
                    paint.setTextAlign(Paint.Align.LEFT);
                    setPaintColor(topic.getBorderColor(), dimmedDescendant);
                    PointF textSize = topic.getTextAreaSize();
                    topic.computeTextOrigin(auxiliaryIconPoint);
					// Alignment code: 0 or 1 centres the text, 2 aligns to the start, and any
					// other value aligns to the opposite side.
					final int lineWidth = topic.getLineWidth();
					final Layout.Alignment align = (lineWidth != 0 && lineWidth != 1 ?
							lineWidth != 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL :
							Layout.Alignment.ALIGN_CENTER);
                    // The layout width rounds the text area up with half a unit of slack; for
                    // example, 100.2 becomes 101.
                    final StaticLayout textLayout = new StaticLayout(styledContent, paint, (int)Math.ceil(textSize.x + 0.5f), align, 1, 0, false);
                    canvas.translate(auxiliaryIconPoint.x, auxiliaryIconPoint.y);
                    textLayout.draw(canvas);
                    canvas.translate(-auxiliaryIconPoint.x, -auxiliaryIconPoint.y);
                }
            }
            drawExpandMarker(topic, dimmedDescendant);
            // The fold glyph appears only in an editable designer, and not for topics whose layout
            // is parent-defined.
            if (designing && !thumbnail && topic.getLayoutType() != MindNode.LayoutType.ParentDefined) {
                final EditorView handles = document.getCanvas();
                if (handles != null && !handles.isReadOnly()) {
                    drawFoldIndicator(topic);
                }
            }
        }
        if (!drawingSelection && topic.hasItems()) {
            if (topic.hasConnectorRow() && (!dimmedDescendant || !suppressDimmed)) {
                // A 1-wide line in the text colour runs across the topic's bottom, inset by the
                // side padding at both ends, above the attached items.
                final float left = topic.getAnchor().x - topic.getSize().x / 2.0f + topic.getSidePadding();
                final float right = topic.getAnchor().x + topic.getSize().x / 2.0f - topic.getSidePadding();
                final float y = topic.getBounds().bottom;
                Path connectorLine = new Path();
                connectorLine.moveTo(left, y);
                connectorLine.lineTo(right, y);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
                setPaintColor(topic.getTextColor(), dimmedDescendant);
                canvas.drawPath(connectorLine, paint);
            }
            drawItems(topic);
        }
    }
	// Builds and paints a topic's outline and fill, and sets anchorPoint and labelPoint for the
	// markers drawn afterwards. Returns false when the topic is hidden or outside the clip, and
	// true otherwise.
	public final boolean drawTopicShape(MindNode topic) {
		final boolean dimmed = focusMode && !topic.matchesFilter || autoFocus && !topic.inFocus;
		if (dimmed && suppressDimmed) {
			return false;
		}
		// The matrix bracket is drawn before the clip test, because drawBracket tests its own
		// subtree bounds.
		if (topic.getLayoutType() == MindNode.LayoutType.Matrix) {
			drawBracket(topic);
		}
		RectF bounds = topic.getBounds();
		if (clipRect != null && !RectF.intersects(clipRect, bounds)) {
			return false;
		}
		final int shape = topic.getStyle().getShape();
		final boolean expanded = topic.isMovable();
		final boolean hibernated = designing && lowDetail;
		// sw is the outline width, taken from getTextHeight. For the underline style it becomes 2
		// when collapsed, 0 in low detail and 1 otherwise.
		float sw = topic.getTextHeight();
		// Shape 11 is the underline style
		if (shape == 11) {
			if (!expanded) {
				sw = 2.0f;
			}
			else if (hibernated) {
				sw = 0.0f;
			}
			else {
				sw = 1.0f;
			}
		}
		boolean highlighted = false;
		// A designer selection always gets an outline, 3 units wider in low-detail mode.
		if (designing && topic.inSelection) {
			if (hibernated) {
				sw += 3.0f;
			}
			highlighted = true;
		}
		// An empty underline topic with no note gets a 1-wide outlined box so it stays visible.
		if (!highlighted && shape == 11 && topic.getStyledText().length() == 0 && !topic.hasNote()) {
			sw = 1.0f;
			highlighted = true;
		}
		// labelPoint.x is taken before the inset, and labelPoint.y sits sw/2 + 1 below the inset
		// bottom. Underlines are inset by sw/2; other shapes by 5 − sw/2. Example: sw 2 gives an
		// inset of 4.
		labelPoint.x = bounds.left + 8;
        final float inset = (shape == 11) ? sw / 2 : 8 - sw / 2 - 3;
        bounds.inset(inset, inset);
        labelPoint.y = bounds.bottom + sw / 2 + 1;
		final Path topicPath = new Path();
		// Collapsed topics are drawn with a loose dash.
		if (!expanded) {
			paint.setPathEffect(looseDash);
		}
		final boolean selectedNode = (designing && drawingSelection && topic.isSelected);
		if (selectedNode) {
			paint.setShadowLayer(20.0f, 0.0f, 0.0f, Color.BLUE);
		}
		// anchorPoint starts at the top-right of the inset bounds. Each shape moves it onto its
		// own outline, where drawCircleMarker places its circle.
		anchorPoint.set(bounds.right, bounds.top);
        // d is at least 4 and otherwise half the outline width plus 0.5. Example: sw 10 gives 5.5.
        float d = Math.max(4.0f, sw / 2.0f + 0.5f);
		switch (shape) {
			case 0: {
				topicPath.addRoundRect(bounds, 7.0f, 7.0f, Path.Direction.CCW);
				anchorPoint.x -= 7.0f;
				break;
			}
            case 1: {
                float radius = Math.min(bounds.height() / 2, topic.getFontScale());
                topicPath.addRoundRect(bounds, radius, radius, Path.Direction.CCW);
                anchorPoint.x -= radius;
                break;
            }
			case 2: {
				RoundedShapes.addChamfered(topicPath, bounds, 7.0f);
				anchorPoint.x -= 7.0f;
				break;
			}
			case 3:
			case 4: {
				topicPath.addOval(bounds, Path.Direction.CCW);
				anchorPoint.x = bounds.centerX() + 2 * d;
				break;
			}
			case 5: {
				topicPath.addRoundRect(bounds, 1.0f, 1.0f, Path.Direction.CCW);
				anchorPoint.x -= sw + d;
				break;
			}
			case 6: {
				RoundedShapes.addDiamond(topicPath, bounds);
				anchorPoint.x = bounds.centerX() + 2 * d;
				break;
			}
			case 7: {
				RoundedShapes.addStar(topicPath, bounds);
				paint.setStrokeJoin(Paint.Join.ROUND);
				anchorPoint.x = RoundedShapes.starCenterX(bounds);
				break;
			}
			case 8: {
				RoundedShapes.addCallout(topicPath, bounds, topic.getCornerRadius());
				anchorPoint.x -= (topic.getCornerRadius() + sw + d);
				break;
			}
			case 9: {
				RoundedShapes.addArrowLeft(topicPath, bounds, topic.getCornerRadius());
				anchorPoint.x -= (sw + d);
				break;
			}
			case 10: {
				RoundedShapes.addArrowRight(topicPath, bounds, topic.getCornerRadius());
				anchorPoint.x -= (sw + d);
				break;
			}
			case 11: {
				if (highlighted) {
					topicPath.addRoundRect(bounds, 2.0f, 2.0f, Path.Direction.CCW);
				}
				else {
					bounds.inset(0.5f, 0.5f);
					topicPath.addRect(bounds, Path.Direction.CCW);
				}
				anchorPoint.x -= (d + 4);
				anchorPoint.y -= 2;
				break;
			}
			// An unknown shape code leaves the path empty. No shape is painted, but the markers
			// and labels still are.
			default:
				break;
        }
		int fillColor;
		int outlineColor;
		boolean themedFill;
		// Collapsed topics have no fill and a light grey outline. An expanded topic uses its own
		// fill unless that is 0, or it is an underline whose fill equals the background without
		// style flag 1.
		if (!expanded) {
			fillColor = 0;
			outlineColor = Color.LTGRAY;
			themedFill = true;
		}
		else {
			fillColor = topic.getFillColor();
			if (fillColor != 0 && (shape != 11 ||
									topic.getStyle().hasFlag(1) || fillColor != backgroundColor)) {
				themedFill = false;
			}
			else {
				// Themed fills: note-only topics without a date that are not selected stay
				// unfilled. Others use pending, the colour written by the group and outline
				// passes, or the background when pending is 0. Only a non-zero pending colour is
				// dimmed.
				if (topic.isNoteOnly() && !topic.hasDate() && !topic.isSelected) {
					fillColor = 0;
				}
				else {
					fillColor = topic.pending;
					if (fillColor == 0) {
						fillColor = backgroundColor;
					}
					else if (dimmed) {
						fillColor = dimColor(fillColor);
					}
				}
				themedFill = true;
			}
			outlineColor = topic.getTextColor();
		}
		if (expanded) {
			if (fillColor != 0) {
				paint.setStyle(Paint.Style.FILL);
				// Own fills are dimmed here. Themed fills were already dimmed above, so they are
				// set directly.
				if (!themedFill) {
					setPaintColor(fillColor, dimmed);
				}
				else {
					paint.setColor(fillColor);
				}
				canvas.drawPath(topicPath, paint);
			}
			paint.setShader(null);
		}
		// Underlines are outlined only when highlighted. The outline colour is dimmed only for
		// expanded topics.
		if (sw > 0 && (highlighted ||
				shape != 11)) {
			setPaintColor(outlineColor, dimmed && expanded);
			paint.setStrokeWidth(sw);
			paint.setStyle(Paint.Style.STROKE);
			if (shape != 11 && expanded) {
				// The style's getFillColor value serves as the dash mode code for applyLineStyle.
				applyLineStyle(topic.getStyle().getFillColor());
			}
			canvas.drawPath(topicPath, paint);
			paint.setPathEffect(null);
			paint.setStrokeCap(Paint.Cap.BUTT);
		}
		paint.setStrokeJoin(Paint.Join.MITER);
		if (!expanded) {
			paint.setPathEffect(null);
		}
		// Circle markers are drawn only for expanded topics with a rich-text value, and not in
		// thumbnails, slideshows or the selection pass.
		if (!drawingSelection && !thumbnail && topic.hasRichTextValue() && !slideshow && expanded) {
			drawCircleMarker(topic, fillColor, d, dimmed);
		}
		// Clears the shadow so later drawing is not shadowed.
		if (selectedNode) {
			paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
		}
		if (!drawingSelection && !thumbnail &&
				document.getNoteMode() == MindMapEditor.NoteMode.Below &&
				topic.getMarkerSize().x > 0) {
			drawLabel(topic, labelPoint, dimmed);
		}
		return true;
	}
	// Draws each group. Fill modes 6 and 7 are freeform outlines built from the group's point
	// list; other modes are shapes fitted to the group bounds. Plain, non-movable and hidden
	// groups are skipped.
	public final void drawRelationships() {
        final ArrayList<NodeGroupItem> groupItems = document.getNodeGroups();
        for (NodeGroupItem group: groupItems) {
        	StyleSettings style = group.getSettings();
			if (!group.isMovable() || style.isPlain()) {
				continue;
			}
			// In focus mode every group is dimmed. Under auto focus only groups without inFocus are.
			boolean dimmed = focusMode || autoFocus && !group.inFocus;
			if (dimmed && suppressDimmed) {
				continue;
			}
			if (style.getFillMode() == 6 || style.getFillMode() == 7) {
				// The style values are copied into the point list's fields: fill colour, stroke
				// colour, stroke width and dash mode. CurvedPathBuilder reads them from there.
				LinePoints line = group.getSelection();
				if (line != null) {
					line.startIndex = style.getFillColor();
					line.endIndex = style.getStrokeColor();
					line.curvature = style.getStrokeWidth();
					line.mode = style.getShadowMode();
					CurvedPathBuilder pathBuilder = new CurvedPathBuilder(dimmed);
					if (!suppressArrows) {
						// Mode 6 gives rounded corners and mode 7 bulging quadratic edges. Both
						// become straight polygons when arrows are suppressed.
						if (style.getFillMode() == 6) {
							pathBuilder.buildSmoothPath(line);
						}
						else {
							pathBuilder.buildQuadPath(line);
						}
					}
					else {
						pathBuilder.buildLinePath(line);
					}
				}
			}
			else {
				final RectF bounds = group.getBounds();
				final Path shapePath = new Path();
				int shape = style.getFillMode();
				// Shape codes: 0 is a 7-radius round rect, 1 is nearly square, 2 and 3 are ovals,
				// 4 is a diamond through the edge midpoints, and 5 is a star. Other codes leave
				// the path empty.
				switch (shape) {
					case 0: {
						shapePath.addRoundRect(bounds, 7.0f, 7.0f, Path.Direction.CCW);
						break;
					}
					case 1: {
						shapePath.addRoundRect(bounds, 1.0f, 1.0f, Path.Direction.CCW);
						break;
					}
					case 2:
					case 3: {
						shapePath.addOval(bounds, Path.Direction.CCW);
						break;
					}
					case 4: {
						shapePath.moveTo(bounds.left, bounds.centerY());
						shapePath.lineTo(bounds.centerX(), bounds.top);
						shapePath.lineTo(bounds.right, bounds.centerY());
						shapePath.lineTo(bounds.centerX(), bounds.bottom);
						shapePath.close();
						break;
					}
					case 5: {
						RoundedShapes.addStar(shapePath, bounds);
						paint.setStrokeJoin(Paint.Join.ROUND);
						break;
					}
				}
				if (style.hasFill()) {
					setPaintColor(style.getFillColor(), dimmed);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawPath(shapePath, paint);
				}
				if (style.hasStroke()) {
					paint.setStrokeWidth(style.getStrokeWidth());
					setPaintColor(style.getStrokeColor(), dimmed);
					applyLineStyle(style.getShadowMode());
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(shapePath, paint);
				}
			}
			paint.setStrokeJoin(Paint.Join.MITER);
			paint.setStrokeCap(Paint.Cap.BUTT);
			// Copies the group fill into each child's pending field. drawTopicShape later uses it
			// as the themed fill, which relies on render calling this before drawAllTopics.
			if (style.hasFill()) {
				ArrayList<MindNode> topics = group.getChildren();
				for (MindNode topic: topics) {
					topic.pending = style.getFillColor();
				}
			}
        	// Selected groups get a dashed rectangle 8 units outside their bounds, but not in
        	// presentation or slideshow mode.
        	if (group.inSelection && designing) {
        		if (!presentationMode && !slideshow) {
					final Path highlightPath = new Path();
					RectF highlight = new RectF(group.getBounds());
					highlight.inset(-8.0f, -8.0f);
					highlightPath.addRect(highlight, Path.Direction.CCW);
					paint.setStrokeWidth(1);
					if (!darkBackground) {
						paint.setColor(MaterialColors.GREY_900);
					} else {
						paint.setColor(MaterialColors.LIGHT_BLUE_A200);
					}
					paint.setPathEffect(new DashPathEffect(new float[]{6.0f, 3.0f}, 0.0f));
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(highlightPath, paint);
				}
        	}
        }
	}
	// Draws a grey disc with a thin outline. It writes the disc's bounding box to outBounds so the
	// caller can place a glyph inside it.
	public final void drawHandle(PointF position, RectF outBounds, float radius) {
		outBounds.set(position.x - radius, position.y - radius, position.x + radius, position.y + radius);
		paint.setColor(gray);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(position.x, position.y, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(dimGray);
		paint.setStrokeWidth(0.75f);
		canvas.drawCircle(position.x, position.y, radius, paint);
	}
	// While a handle is being dragged, draws a grey guide line to it from a related anchor: the
	// element for handle 0, its parent for 5, the connector's target topic for 8 and its source
	// topic for 7. drawConnections calls this before topics, so the lines lie underneath them.
	public final void drawConnectorHandles() {
		final EditorView handleController = document.getCanvas();
		if (handleController == null) {
			return;
		}
		final SelectionHandles moveHandles = handleController.getToolState();
		if (!moveHandles.isEnabled()) {
			return;
		}
		final DesignElement activeElement = document.getPrimarySelection();
		if (activeElement == null) {
			return;
		}
        final SelectionHandles.Handle moveHandle = moveHandles.getHandle0();
        if (moveHandle.enabled && moveHandle.selected) {
            drawLine(activeElement.getAnchor(), moveHandle.positionOf(activeElement));
        }
        final SelectionHandles.Handle connectorParent = moveHandles.getHandle5();
		final MindNode topicElement = activeElement instanceof MindNode ? (MindNode)activeElement : null;
        if (connectorParent.enabled && connectorParent.selected && topicElement != null && topicElement.getParent() != null) {
            drawLine(topicElement.getParent().getAnchor(), connectorParent.positionOf(activeElement));
        }
        final SelectionHandles.Handle connectorTarget = moveHandles.getHandle8();
        final DraggableElement connector = activeElement instanceof DraggableElement ? (DraggableElement)activeElement : null;
        if (connectorTarget.enabled && connectorTarget.selected && connector != null) {
			final MindNode targetElement = connector.getTopic();
			if (targetElement != null) {
				drawLine(targetElement.getAnchor(), connectorTarget.positionOf(activeElement));
			}
        }
        final SelectionHandles.Handle connectorSource = moveHandles.getHandle7();
        if (connectorSource.enabled && connectorSource.selected && connector != null) {
            final MindNode sourceElement = connector.getSourceTopic();
            if (sourceElement != null) {
                drawLine(sourceElement.getAnchor(), connectorSource.positionOf(activeElement));
            }
        }
    }
	// Draws each enabled handle of the primary selection with a white glyph. Glyph offsets are
	// fractions of the 6.5 radius: 2.6 is 0.4 of it and 3.9 is 0.6. Later handles paint over
	// earlier ones where they overlap.
	public final void drawSelectionHandles() {
		final EditorView handleController = document.getCanvas();
		if (handleController == null) {
			return;
		}
		final SelectionHandles handles = handleController.getToolState();
		if (!handles.isEnabled()) {
			return;
		}
        final DesignElement selectedNode = document.getPrimarySelection();
        if (selectedNode == null) {
            return;
        }
        final RectF handleArea = new RectF();
		MindNode topicNode = (selectedNode.getKind() == DesignElement.ElementKind.Node ? (MindNode)selectedNode : null);
        final SelectionHandles.Handle moveHandle = handles.getHandle0();
        if (moveHandle.enabled) {
            drawHandle(moveHandle.positionOf(selectedNode), handleArea, 6.5f);
            // Handle 0 shows a plus through the centre.
            final Path crossPath = new Path();
            crossPath.moveTo(handleArea.left + 2.6000001f, handleArea.top + 6.5f);
            crossPath.lineTo(handleArea.right - 2.6000001f, handleArea.top + 6.5f);
            crossPath.moveTo(handleArea.left + 6.5f, handleArea.top + 2.6000001f);
            crossPath.lineTo(handleArea.left + 6.5f, handleArea.bottom - 2.6000001f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);
            paint.setColor(Color.WHITE);
            canvas.drawPath(crossPath, paint);
        }
        final SelectionHandles.Handle connectorParent = handles.getHandle5();
        if (connectorParent.enabled) {
            drawHandle(connectorParent.positionOf(selectedNode), handleArea, 6.5f);
            // Handle 5 shows a vertical line crossed by two diagonals.
            final Path plusPath = new Path();
            plusPath.moveTo(handleArea.left + 6.5f, handleArea.top + 2.6000001f);
            plusPath.lineTo(handleArea.left + 6.5f, handleArea.bottom - 2.6000001f);
            plusPath.moveTo(handleArea.left + 2.925f, handleArea.top + 4.355f);
            plusPath.lineTo(handleArea.right - 2.925f, handleArea.bottom - 4.355f);
            plusPath.moveTo(handleArea.left + 2.925f, handleArea.bottom - 4.355f);
            plusPath.lineTo(handleArea.right - 2.925f, handleArea.top + 4.355f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);
            paint.setColor(Color.WHITE);
            canvas.drawPath(plusPath, paint);
        }
        final SelectionHandles.Handle rollUpHandle = handles.getHandle6();
        if (rollUpHandle.enabled && topicNode != null) {
            drawHandle(rollUpHandle.positionOf(selectedNode), handleArea, 6.5f);
            // A rolled-up topic shows a right-pointing triangle; otherwise the triangle points
            // down.
            final Path arrowPath = new Path();
            if (topicNode.isRollUp()) {
                arrowPath.moveTo(handleArea.left + 3.9f, handleArea.top + 2.6000001f);
                arrowPath.lineTo(handleArea.right - 2.6000001f, handleArea.top + 6.5f);
                arrowPath.lineTo(handleArea.left + 3.9f, handleArea.bottom - 2.6000001f);
            }
            else {
                arrowPath.moveTo(handleArea.left + 2.6000001f, handleArea.top + 3.9f);
                arrowPath.lineTo(handleArea.right - 2.6000001f, handleArea.top + 3.9f);
                arrowPath.lineTo(handleArea.left + 6.5f, handleArea.bottom - 2.6000001f);
            }
            arrowPath.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1.5f);
            paint.setColor(Color.WHITE);
            canvas.drawPath(arrowPath, paint);
        }
        final SelectionHandles.Handle editHandle = handles.getTextHandle();
        if (editHandle.enabled) {
            drawSideMarker(selectedNode, editHandle, handles);
        }
        final SelectionHandles.Handle centerHandle = handles.getHandle2();
        if (centerHandle.enabled) {
            PointF center = centerHandle.positionOf(selectedNode);
            drawHandle(center, handleArea, 6.5f);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2.0f);
            // Handle 2 shows three dots 4 units apart.
            canvas.drawPoints(new float[]{
                center.x - 4, center.y,
                center.x, center.y,
                4 + center.x, center.y}, paint);
        }
        final SelectionHandles.Handle layoutHandle = handles.getHandle10();
        if (layoutHandle.enabled && topicNode != null) {
            final PointF handlePos = layoutHandle.positionOf(topicNode);
            drawHandle(handlePos, handleArea, 6.5f);
            // Handle 10 shows a T: a bar near the top with a stem down to the bottom.
            final Path linePath = new Path();
            linePath.moveTo(handleArea.centerX(), handleArea.bottom - 2.6000001f);
            linePath.lineTo(handleArea.centerX(), handleArea.top + 3.9f);
            linePath.moveTo(handleArea.right - 2.6000001f, handleArea.top + 3.9f);
            linePath.lineTo(handleArea.left + 2.6000001f, handleArea.top + 3.9f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1.5f);
            canvas.drawPath(linePath, paint);
        }
        final SelectionHandles.Handle sizeHandle = handles.getHandle4();
        if (sizeHandle.enabled) {
            // A capped size also outlines the selected image or note image.
            if (handles.isSizeCapped()) {
                drawHighlight(handles);
            }
            drawArrowHandle(selectedNode, sizeHandle, handleArea, false);
        }
        final SelectionHandles.Handle capLeftHandle = handles.getHandle11();
        if (capLeftHandle.enabled) {
            drawArrowHandle(selectedNode, capLeftHandle, handleArea, capLeftHandle.isOnLeft());
        }
        final SelectionHandles.Handle targetHandle = handles.getHandle8();
        if (targetHandle.enabled) {
            drawSnapHandle(targetHandle.positionOf(selectedNode));
        }
        final SelectionHandles.Handle sourceHandle = handles.getHandle7();
        if (sourceHandle.enabled) {
            drawSnapHandle(sourceHandle.positionOf(selectedNode));
        }
        final SelectionHandles.Handle adjustHandle = handles.getHandle9();
        if (adjustHandle.enabled) {
            PointF minusPos = adjustHandle.positionOf(selectedNode);
            drawHandle(minusPos, handleArea, 6.5f);
            final Path adjustPath = new Path();
            adjustPath.moveTo(minusPos.x - 3.5f, minusPos.y);
            adjustPath.lineTo(minusPos.x + 3.5f, minusPos.y);
			// The plus/minus state is read from the connector's topic when the selection is a
			// connector, unless hide-tool is on and the selection is already a topic. A vertical
			// stroke turns the minus into a plus for collapsed topics.
			if ((!StyleManager.getInstance().hasHideTool() || topicNode == null) && selectedNode instanceof DraggableElement) {
				topicNode = ((DraggableElement) selectedNode).getTopic();
			}
            if (topicNode != null && topicNode.isCollapsed()) {
                adjustPath.moveTo(minusPos.x, minusPos.y - 3.5f);
                adjustPath.lineTo(minusPos.x, minusPos.y + 3.5f);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);
            paint.setColor(Color.WHITE);
            canvas.drawPath(adjustPath, paint);
        }
        final SelectionHandles.Handle colorHandle = handles.getHandle3();
        if (colorHandle.enabled) {
            final PointF handlePos = colorHandle.positionOf(selectedNode);
            final Path colorPath = new Path();
            // While this handle is dragged, a grey line joins it to the element's anchor. The path
            // is then cleared for the glyph.
            if (colorHandle.selected) {
                final PointF anchor = selectedNode.getAnchor();
                colorPath.moveTo(handlePos.x, handlePos.y);
                colorPath.lineTo(anchor.x, anchor.y);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f);
                paint.setColor(dimGray);
                canvas.drawPath(colorPath, paint);
                colorPath.reset();
            }
            drawHandle(handlePos, handleArea, 6.5f);
            handleArea.inset(3.0f, 3.0f);
            colorPath.addArc(handleArea, -20, 290);
            colorPath.moveTo(handleArea.left, handleArea.top - 1.0f);
            colorPath.lineTo(handlePos.x, handleArea.top);
            colorPath.lineTo(handlePos.x - 1.0f, handlePos.y);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);
            paint.setColor(Color.WHITE);
            canvas.drawPath(colorPath, paint);
        }
        final SelectionHandles.Handle visibilityHandle = handles.getHandle12();
		if (visibilityHandle.enabled) {
			ImageElement imageElement = document.getSelectedImage();
			// The eye's lower half is filled only when the selected image is full size.
			final boolean fullscreen = (imageElement != null && imageElement.isFullSize());
			drawHandle(visibilityHandle.positionOf(selectedNode), handleArea, 6.5f);
			paint.setStrokeWidth(1.0f);
			paint.setColor(Color.WHITE);
			final Path eyePath = new Path();
			handleArea.inset(3.5f, 3.0f);
			handleArea.offset(0.0f, -1.0f);
			eyePath.addArc(handleArea, 170, 200);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(eyePath, paint);
			eyePath.reset();
			handleArea.offset(0.0f, 1.0f);
			handleArea.inset(-1.0f, -0.5f);
			eyePath.addArc(handleArea, 0, 180);
			eyePath.close();
			paint.setStyle(!fullscreen? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
			canvas.drawPath(eyePath, paint);
		}
        final SelectionHandles.Handle extraHandle = handles.getExtraHandle();
        if (extraHandle.enabled) {
            final PointF handlePos = extraHandle.positionOf(selectedNode);
            drawDoubleMarker(handlePos);
        }
	}
    // Draws every topic of the collected roots in traversal order. In the designer the expanded
    // focus node is drawn last, so it appears above all others.
    public final void drawAllTopics() {
		final MindNode selectedNode = document.getFocusNode();
		final MindNode dragNode = (!designing || selectedNode == null || !selectedNode.isMovable()? null : selectedNode);
        // The list is presized to the document's node count. collectAll appends each root's whole
        // tree to it.
        final ArrayList<MindNode> topics = new ArrayList<>(document.getNodeCount());
        final ArrayList<MindNode> nodeList = contents.getTopics();
		for (MindNode node: nodeList) {
			node.collectAll(topics);
		}
        for (final MindNode topic: topics) {
            if (topic != dragNode) {
				drawTopic(topic);
            }
        }
        // The first pass, with drawingSelection set, paints only the shape, with its shadow when
        // selected. The second pass paints the full topic on top.
        if (dragNode != null) {
            drawingSelection = true;
            drawTopic(dragNode);
            drawingSelection = false;
			drawTopic(dragNode);
        }
    }
    // Each child's connector is drawn before its subtree. Collapsed children get an expand sign
    // unless they or their connector are selected.
    public final void drawTopicTree(MindNode node) {
        if (node == null || node.isRollUp()) {
            return;
        }
		// Top-down layouts share one stem and bar for all children, drawn before the per-child
		// connectors.
		if (node.getLayoutType() == MindNode.LayoutType.TopDown) {
			drawParentConnector(node);
		}
        final ArrayList<MindNode> children = node.getChildren();
        for (final MindNode child : children) {
			drawConnector(child.getConnectors());
			if (child.isCollapsed() && !child.inSelection && !child.getConnectors().inSelection) {
				final boolean dimmed = focusMode || autoFocus && !child.inFocus;
				if (!dimmed || !suppressDimmed) {
					drawExpandSign(child, dimmed);
				}
			}
            if (child.isMovable()) {
                drawTopicTree(child);
            }
        }
    }

	// Draws the insertion or drag target described by the hint, as a translucent blue 3-wide
	// stroke. Inactive hints draw nothing.
	public final void drawDropTarget(PlacementHint hint) {
		if (!hint.active) {
			return;
		}
		RectF area = new RectF(hint.area);
		final PlacementHint.Position p = hint.position;
		// Every position except ToLeft, ToRight and OnTop is stretched to at least minWidth along
		// its bar, keeping its centre. Example: a height of 100 with minWidth 160 gives inset(0,
		// −30), so the bar is 160 tall.
		if (p != PlacementHint.Position.ToLeft &&
			p != PlacementHint.Position.ToRight &&
			p != PlacementHint.Position.OnTop) {
			if (hint.reversed) {
				if (area.width() < minWidth) {
					float widthDelta = area.width() - minWidth;
					area.inset(widthDelta / 2, 0);
				}
			} else {
				if (area.height() < minWidth) {
					float heightDelta = area.height() - minWidth;
					area.inset(0, heightDelta / 2);
				}
			}
		}
		final Path targetPath = new Path();
		switch (hint.position) {
			// Before draws a bar on the right edge, or the bottom edge when reversed, with a
			// triangular tick at each end pointing into the area. After does the same on the left
			// or top edge.
			case Before:
			case BeforeReverted: {
				if (hint.reversed) {
					float left = area.left;
					float bottom = area.bottom;
					targetPath.moveTo(left + 10, bottom);
					targetPath.lineTo(left + 5, bottom - triangleHeight);
					targetPath.lineTo(left, bottom);
					float right = area.right;
					targetPath.lineTo(right, bottom);
					targetPath.lineTo(right - 5, bottom - triangleHeight);
					targetPath.lineTo(right - 10, bottom);
				}
				else {
					float right = area.right;
					float bottom = area.bottom;
					targetPath.moveTo(right, bottom - 10);
					targetPath.lineTo(right - triangleHeight, bottom - 5);
					targetPath.lineTo(right, bottom);
					float top = area.top;
					targetPath.lineTo(right, top);
					targetPath.lineTo(right - triangleHeight, 5 + top);
					targetPath.lineTo(right, top + 10);
				}
				break;
			}
			case After:
			case AfterReverted: {
				if (hint.reversed) {
					float left = area.left;
					float top = area.top;
					targetPath.moveTo(left + 10, top);
					targetPath.lineTo(left + 5, top + triangleHeight);
					targetPath.lineTo(left, top);
					float right = area.right;
					targetPath.lineTo(right, top);
					targetPath.lineTo(right - 5, triangleHeight + top);
					targetPath.lineTo(right - 10, top);
				}
				else {
					float left = area.left;
					float top = area.top;
					targetPath.moveTo(left, top + 10);
					targetPath.lineTo(left + triangleHeight, top + 5);
					targetPath.lineTo(left, top);
					float bottom = area.bottom;
					targetPath.lineTo(left, bottom);
					targetPath.lineTo(triangleHeight + left, bottom - 5);
					targetPath.lineTo(left, bottom - 10);
				}
				break;
			}
			// ToLeft and ToRight draw a single closed triangle with a half-width of 20 on one
			// edge. reversed selects the horizontal orientation.
			case ToLeft: {
				if (hint.reversed) {
					float right = area.right;
					targetPath.moveTo(right, area.centerY() - 20);
					targetPath.lineTo(right - 20, area.centerY());
					targetPath.lineTo(right, area.centerY() + 20);
					targetPath.close();
				}
				else {
					float bottom = area.bottom;
					targetPath.moveTo(area.centerX() - 20, bottom);
					targetPath.lineTo(area.centerX(), bottom + 20);
					targetPath.lineTo(area.centerX() + 20, bottom);
					targetPath.close();
				}
				break;
			}
			case ToRight: {
				if (hint.reversed) {
					float left = area.left;
					targetPath.moveTo(left, area.centerY() - 20);
					targetPath.lineTo(left + 20, area.centerY());
					targetPath.lineTo(left, area.centerY() + 20);
					targetPath.close();
				}
				else {
					float top = area.top;
					targetPath.moveTo(area.centerX() - 20, top);
					targetPath.lineTo(area.centerX(), top - 20);
					targetPath.lineTo(area.centerX() + 20, top);
					targetPath.close();
				}
				break;
			}
			// InBetween draws two radius-5 circles joined by a line along the area's centre:
			// vertical normally, horizontal when reversed.
			case InBetween: {
				float left = area.left;
				float top = area.top;
				if (!hint.reversed) {
					top += 5.0f;
					left += area.width() / 2.0f;
					float bottom = area.bottom - 5.0f;
					targetPath.addCircle(left, top, 5, Path.Direction.CCW);
					targetPath.addCircle(left, bottom, 5, Path.Direction.CCW);
					targetPath.moveTo(left, top + 5.0f);
					targetPath.lineTo(left, bottom - 5.0f);
				}
				else {
					left += 5.0f;
					top += area.height() / 2.0f;
					float right = area.right - 5.0f;
					targetPath.addCircle(left, top, 5, Path.Direction.CCW);
					targetPath.addCircle(right, top, 5, Path.Direction.CCW);
					targetPath.moveTo(left + 5.0f, top);
					targetPath.lineTo(right - 5.0f, top);
				}
				break;
			}
			// The OnTop variants outline the area. The RTL and LTR forms add a pointer 10 units
			// outside the left or right edge.
			case OnTopRTL: {
				float pointX = area.left - 10;
				targetPath.moveTo(pointX, area.centerY() - 20);
				targetPath.lineTo(pointX - 20, area.centerY());
				targetPath.lineTo(pointX, area.centerY() + 20);
				targetPath.close();
				targetPath.addRect(area, Path.Direction.CCW);
				break;
			}
			case OnTopLTR: {
				targetPath.addRect(area, Path.Direction.CCW);
				float pointX = area.right + 10;
				targetPath.moveTo(pointX, area.centerY() - 20);
				targetPath.lineTo(pointX + 20, area.centerY());
				targetPath.lineTo(pointX, area.centerY() + 20);
				targetPath.close();
				break;
			}
			case OnTop: {
				targetPath.addRect(area, Path.Direction.CCW);
				break;
			}
			default:
				break;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(179, 51, 51, 255));
		paint.setStrokeWidth(3.0f);
		canvas.drawPath(targetPath, paint);
	}
	public final void drawSnapHandle(PointF position) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(gray);
		canvas.drawCircle(position.x, position.y, 5.0f, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(dimGray);
		paint.setStrokeWidth(0.75f);
		canvas.drawCircle(position.x, position.y, 5.0f, paint);
	}
	// Draws one connector. The shared StrokeStyle is configured first, the path is built, an
	// optional selection halo goes underneath, then the stroke, an optional gap segment and the
	// arrow heads. Connectors outside the clip and hidden dimmed ones are skipped.
	public final void drawConnector(DraggableElement item) {
        if (!item.intersectsRect(clipRect)) {
            return;
        }
		boolean dimmed = focusMode || autoFocus && !item.inFocus;
		if (dimmed && suppressDimmed) {
			return;
		}
		strokeStyle.configure(item.getLayer(), item.getTargetTopic(), dimmed, item.getHandles().gapSize);
        final Path linePath = new Path();
        final ConnectorPath handles = item.getHandles();
        // The stroke style's dimmed flag marks fine-dash types in the designer. The low-resolution
        // and suppressed-arrow flags also go to buildPath.
        handles.buildPath(linePath, lowResThumbnail, strokeStyle.isDimmed(), suppressArrows);
        if (designing && item.inSelection) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
			boolean dark = darkBackground;
            if (dark) {
                paint.setColor(darkSlate);
            }
            else {
                paint.setColor(lightBlue);
            }
            // The halo is at least 13 wide, or 6 wider than the line, in a colour chosen for the
            // background.
            paint.setStrokeWidth(Math.max(13.0f, strokeStyle.width + 6.0f));
            canvas.drawPath(linePath, paint);
        }
        // Without an icon, a locked end extends the line itself to the reserved point. With an
        // icon, a separate segment of gap width is drawn after the main stroke.
        final boolean directLine = item.hasIcon();
        if (!directLine && handles.endLocked) {
            final MindNode topic = item.getTopic();
            if (topic != null && !topic.isCollapsed()) {
                linePath.lineTo(handles.reservedPoint.x, handles.reservedPoint.y);
            }
        }
        // Round caps apply only to cross links drawn above the tree, with cap types 1 or 3.
        // drawStroke resets the cap to butt afterwards.
        if (item instanceof CrossLinkConnection && !((CrossLinkConnection) item).isSwapped()) {
            int layerType = item.getLayer().getPathCap();
            if (layerType == 1 || layerType == 3) {
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
        }
		strokeStyle.drawStroke(linePath, handles.isLoopDrawn());
        if (directLine && handles.endLocked) {
            MindNode topic = item.getTopic();
            if (topic != null && !topic.isCollapsed()) {
                linePath.rewind();
                linePath.moveTo(handles.endAnchor.x, handles.endAnchor.y);
                linePath.lineTo(handles.reservedPoint.x, handles.reservedPoint.y);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(handles.gapSize);
                canvas.drawPath(linePath, paint);
            }
        }
        if (!suppressArrows && (item.getLayer().getStartArrow() != 0 || item.getLayer().getEndArrow() != 0)) {
			// Heads scale with the line's width relative to the level-1 width; for example, twice
			// that width gives magnification 2. The end head aims at the topic bounds, or at the
			// anchor box shrunk by 3 when the topic is collapsed.
			float arrowMagnification = strokeStyle.getWidth() / LineStyle.getScaleFor(1);
            if (item.getLayer().getStartArrow() != 0) {
				drawArrowHead(handles.getStartArrow(item.getSourceTopic().getBounds(), scratchPoint),
                        item.getLayer().getStartArrow(), strokeStyle.getColor(), arrowMagnification);
            }
            if (item.getLayer().getEndArrow() != 0) {
                RectF shape = item.getTopic().getBounds();
                if (item.getTopic().isCollapsed()) {
                    shape = item.getTopic().getAnchorBox();
                    shape.inset(3, 3);
                }
                drawArrowHead(handles.getEndArrow(shape, scratchPoint), item.getLayer().getEndArrow(),
						strokeStyle.getColor(), arrowMagnification);
            }
        }
    }
	// Order: swapped cross links go under the tree, then tree connectors, then other cross links,
	// then items on connectors and links. Designer overlays come last.
	public final void drawConnections() {
		uniformLineWidth = thumbnail && !highResThumbnail;
		if (uniformLineWidth) {
			lineWidthLevel = 1;
		}
		for (CrossLinkConnection link : contents.getLinks()) {
			if (link.isSwapped()) {
				drawConnector(link);
			}
		}
		for (MindNode topic : contents.getTopics()) {
			drawTopicTree(topic);
		}
		for (CrossLinkConnection link : contents.getLinks()) {
			if (!link.isSwapped()) {
				drawConnector(link);
			}
		}
		paint.setPathEffect(null);
		for (MindNode topic : contents.getTopics()) {
			drawSubtreeDecorations(topic);
		}
		for (CrossLinkConnection link : contents.getLinks()) {
			if (link.isMovable() && link.hasItems()) {
				drawItems(link);
			}
		}
		if (designing) {
			if (showAnchors) {
				drawRelationLines();
			}
			drawConnectorHandles();
			drawSnapGuides();
		}
	}
	// Draws a handle with two white right triangles in opposite corners of its inner 7×7 area,
	// forming a diagonal double arrow. mirrored flips it horizontally.
	public final void drawArrowHandle(DesignElement element, SelectionHandles.Handle handle, RectF handleArea, boolean mirrored) {
		drawHandle(handle.positionOf(element), handleArea, 6.5f);
		final RectF arrowArea = new RectF(handleArea);
		arrowArea.inset(3.0f, 3.0f);
		final float start = mirrored ? arrowArea.right : arrowArea.left;
		final float sign = mirrored ? -1 : 1;
		final Path arrowsPath = new Path();
		arrowsPath.moveTo(sign * 1.8f + start, arrowArea.top - 0.0f);
		arrowsPath.lineTo(arrowArea.width() * sign + start, arrowArea.top);
		arrowsPath.lineTo((arrowArea.width() + 0.0f) * sign + start, arrowArea.bottom - 1.8f);
		arrowsPath.close();
		arrowsPath.moveTo(start - sign * 0.0f, arrowArea.top + 1.8f);
		arrowsPath.lineTo(start, arrowArea.bottom);
		arrowsPath.lineTo(start + sign * (arrowArea.width() - 1.8f), arrowArea.bottom + 0.0f);
		arrowsPath.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1.5f);
		paint.setColor(Color.WHITE);
		canvas.drawPath(arrowsPath, paint);
	}
	// Order matters. Layout is refreshed first, and drawRelationships writes group fills into
	// topics' pending fields before drawAllTopics reads them. Connectors come before topics so
	// topics cover line ends.
	public final void render() {
		document.updateLayout();
		drawTopicLines();
		drawRelationships();
		drawConnections();
		drawAllTopics();
		if (designing) {
			drawDropTarget(document.getInsertionState());
			drawDropTarget(document.getDragState());
			drawSelectionHandles();
			drawSelectionPath();
		}
	}
	// Draws a text item's pointer toward its container, either as a rounded speech bubble or as a
	// plain line beside a box. Returns false when the target lies inside the note, so the caller
	// draws an ordinary box.
	public final boolean drawCallout(TextItem note, int fillColor, boolean dimmed) {
		final RectF bounds = note.getBounds();
		final PointF target = new PointF();
		target.set(note.getContainer().getAnchor());
		// While editing, the pointer aims 6 left of the note, halfway between its top and vertical
		// centre.
		if (note.isEditing()) {
			target.x = bounds.left - 6.0f;
			target.y = (bounds.top + bounds.centerY()) / 2.0f;
		}
		// Position of the target in the 3x3 grid around the note; 4 is inside the note
		final int column = target.x < bounds.left ? 0 : target.x > bounds.right ? 2 : 1;
		final int zone = column + (target.y < bounds.top ? 0 : target.y > bounds.bottom ? 2 : 1) * 3;
		final PointF base = new PointF();
		int side;
		// Side codes: 0 is top, 1 right, 2 bottom, 3 left. In a corner zone, the normalised
		// horizontal and vertical slopes toward the target are compared, and the steeper one picks
		// the side.
		switch (zone) {
			case 0: {
				base.y = bounds.top;
				base.x = note.getAnchor().x - bounds.width() / 6.0f;
				final float horizontal = (base.x - target.x) / PointMath.distance(target, base);
				base.x = bounds.left;
				base.y = note.getAnchor().y - bounds.height() / 6.0f;
				side = (base.y - target.y) / PointMath.distance(target, base) < horizontal ? 3 : 0;
				break;
			}
			case 1:
				side = 0;
				break;
			case 2: {
				base.y = bounds.top;
				base.x = note.getAnchor().x + bounds.width() / 6.0f;
				final float horizontal = (target.x - base.x) / PointMath.distance(target, base);
				base.x = bounds.right;
				base.y = note.getAnchor().y - bounds.height() / 6.0f;
				side = (base.y - target.y) / PointMath.distance(target, base) < horizontal ? 1 : 0;
				break;
			}
			case 3:
				side = 3;
				break;
			case 5:
				side = 1;
				break;
			case 6: {
				base.y = bounds.bottom;
				base.x = note.getAnchor().x - bounds.width() / 6.0f;
				final float horizontal = (base.x - target.x) / PointMath.distance(target, base);
				base.x = bounds.left;
				base.y = note.getAnchor().y + bounds.height() / 6.0f;
				side = (target.y - base.y) / PointMath.distance(target, base) < horizontal ? 3 : 2;
				break;
			}
			case 7:
				side = 2;
				break;
			case 8: {
				base.y = bounds.bottom;
				base.x = note.getAnchor().x + bounds.width() / 6.0f;
				final float horizontal = (target.x - base.x) / PointMath.distance(target, base);
				base.x = bounds.right;
				base.y = note.getAnchor().y + bounds.height() / 6.0f;
				side = (target.y - base.y) / PointMath.distance(target, base) < horizontal ? 1 : 2;
				break;
			}
			default:
				return false;
		}
		float offsetX;
		float offsetY;
		if (side == 1 || side == 3) {
			if (side == 1) {
				base.x = bounds.right;
				offsetY = -5.0f;
			}
			else {
				base.x = bounds.left;
				offsetY = 5.0f;
			}
			// The pointer base sits a sixth of the note's size from its anchor, on the target's
			// side, with a 10-unit opening (±5). Example: a 60-tall note with the target below its
			// anchor puts the base 10 below the anchor on the side edge.
			base.y = note.getAnchor().y + Math.signum(target.y - note.getAnchor().y) * bounds.height() / 6.0f;
			offsetX = 0.0f;
		}
		else if (side == 0 || side == 2) {
			if (side == 0) {
				base.y = bounds.top;
				offsetX = -5.0f;
			}
			else {
				base.y = bounds.bottom;
				offsetX = 5.0f;
			}
			base.x = note.getAnchor().x + Math.signum(target.x - note.getAnchor().x) * bounds.width() / 6.0f;
			offsetY = 0.0f;
		}
		else {
			return false;
		}
		final RectF targetArea = new RectF();
		if (note.getContainer() instanceof MindNode) {
			((MindNode) note.getContainer()).getMovableBounds(targetArea);
			targetArea.inset(-5.0f, -5.0f);
		}
		else {
			targetArea.set(target.x - 5.0f, target.y - 5.0f, target.x + 5.0f, target.y + 5.0f);
		}
		final PointF tip = new PointF();
		// Within 20 units (squared 400) the tip is the target. Otherwise it is the point 20 along
		// the way, unless that falls outside the target area. In that case the tip moves to where
		// a straight line meets that area. Example: base (0,0) and target (0,100) give ratio 0.2,
		// so the tip is (0,20).
		final float distanceSquared = PointMath.distanceSquared(base, target);
		if (distanceSquared <= 400.0f) {
			tip.set(target);
		}
		else {
			final float ratio = (float) (20.0 / Math.sqrt(distanceSquared));
			tip.set(base.x + (target.x - base.x) * ratio, base.y + ratio * (target.y - base.y));
			if (!targetArea.contains(tip.x, tip.y)) {
				final ConnectorPath connectorPath = new ConnectorPath();
				connectorPath.setStraight(base, target);
				connectorPath.getEndArrow(targetArea, scratchPoint);
				tip.set(scratchPoint.pointX, scratchPoint.pointY);
			}
		}
		int outlineColor;
		// The outline contrasts with the fill, or is dark grey when there is no fill. Dimming
		// applies to both.
		if (fillColor != 0) {
			outlineColor = ColorMath.contrastColor(fillColor);
		}
		else {
			outlineColor = Color.DKGRAY;
		}
		if (dimmed) {
			outlineColor = dimColor(outlineColor);
			if (fillColor != 0) {
				fillColor = dimColor(fillColor);
			}
		}
		// The bubble is traced clockwise from the top-left. Rounded corners go up to the chosen
		// side, then the pointer, then the remaining corners. Example: side 1 passes corners 0 and
		// 1 and goes down the right edge into the pointer.
		if (note.getTextStyle().getTotal() == 1) {
			final Path calloutPath = new Path();
			final PointF[] corners = new PointF[4];
			for (int i = 0; i < 4; i++) {
				corners[i] = new PointF();
			}
			corners[0].x = bounds.left;
			corners[0].y = bounds.top;
			corners[1].x = bounds.right;
			corners[1].y = bounds.top;
			corners[2].x = bounds.right;
			corners[2].y = bounds.bottom;
			corners[3].x = bounds.left;
			corners[3].y = bounds.bottom;
			final PointF cornerStart = new PointF();
			final PointF cornerEnd = new PointF();
			offsetPoints(0, corners[0], cornerStart, cornerEnd);
			calloutPath.moveTo(cornerStart.x, cornerStart.y);
			calloutPath.quadTo(corners[0].x, corners[0].y, cornerEnd.x, cornerEnd.y);
			for (int i = 1; i <= side; i++) {
				offsetPoints(i, corners[i], cornerStart, cornerEnd);
				calloutPath.lineTo(cornerStart.x, cornerStart.y);
				calloutPath.quadTo(corners[i].x, corners[i].y, cornerEnd.x, cornerEnd.y);
			}
			calloutPath.lineTo(base.x + offsetX, base.y + offsetY);
			calloutPath.lineTo(tip.x, tip.y);
			calloutPath.lineTo(base.x - offsetX, base.y - offsetY);
			for (int i = side + 1; i <= 3; i++) {
				offsetPoints(i, corners[i], cornerStart, cornerEnd);
				calloutPath.lineTo(cornerStart.x, cornerStart.y);
				calloutPath.quadTo(corners[i].x, corners[i].y, cornerEnd.x, cornerEnd.y);
			}
			calloutPath.close();
			if (fillColor != 0) {
				paint.setColor(fillColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(calloutPath, paint);
			}
			if (designing && note.inSelection) {
				paint.setStrokeWidth(2.5f);
			}
			else {
				paint.setStrokeWidth(1.0f);
			}
			paint.setColor(outlineColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(calloutPath, paint);
		}
		else {
			// The pointer is drawn before the box, so the box fill covers its base.
			final Path pointerPath = new Path();
			pointerPath.moveTo(base.x, base.y);
			pointerPath.lineTo(tip.x, tip.y);
			if (designing && note.inSelection) {
				paint.setStrokeWidth(2.5f);
			}
			else {
				paint.setStrokeWidth(1.0f);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(outlineColor);
			paint.setStrokeCap(Paint.Cap.ROUND);
			canvas.drawPath(pointerPath, paint);
			paint.setStrokeCap(Paint.Cap.BUTT);
			if (fillColor != 0 || designing && note.inSelection) {
				if (fillColor != 0) {
					paint.setColor(fillColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRoundRect(bounds, 4.0f, 4.0f, paint);
				}
				if (designing && note.inSelection) {
					paint.setColor(outlineColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawRoundRect(bounds, 4.0f, 4.0f, paint);
				}
			}
		}
		return true;
	}
	// Draws a free text item: an optional callout or rounded fill, a selection or edit outline,
	// and its styled text. It is skipped outside the clip or when hidden.
	public final void drawTextItem(TextItem note) {
		final RectF bounds = note.getBounds();
		if (clipRect != null && !RectF.intersects(clipRect, bounds)) {
			return;
		}
		final boolean dimmed = focusMode && !note.matchesFilter || autoFocus && !note.inFocus;
		if (dimmed && suppressDimmed) {
			return;
		}
		// getCount supplies the fill colour and getTotal the callout style; a failed callout falls
		// back to a rounded box.
		final int fillColor = note.getTextStyle().getCount();
		final boolean callout = note.getTextStyle().getTotal() != 0 && drawCallout(note, fillColor, dimmed);
		if (!callout && fillColor != 0) {
			paint.setColor(dimmed ? dimColor(fillColor) : fillColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(bounds, 4.0f, 4.0f, paint);
			paint.setShader(null);
		}
		// Selection outlines are darker than edit outlines, and 3 wide in low-detail mode.
		if (!callout && (designing && note.inSelection || note.isEditing())) {
			paint.setStyle(Paint.Style.STROKE);
			if (lowDetail) {
				paint.setStrokeWidth(3.0f);
			}
			else {
				paint.setStrokeWidth(1.0f);
			}
			if (designing && note.inSelection) {
				setPaintColor(Color.DKGRAY, dimmed);
			}
			else {
				setPaintColor(Color.LTGRAY, dimmed);
			}
			canvas.drawRoundRect(bounds, 4.0f, 4.0f, paint);
		}
		final SpannableString styledContent = note.getStyledText();
		if (styledContent.length() > 0) {
			Typeface font = StyleManager.getInstance().getTextStyle().getTypeface();
			font = (font.getStyle() != 0 ? Typeface.create(font, Typeface.NORMAL) : font);
			paint.setTypeface(font);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(note.getFontSize());
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);
			setPaintColor(note.getTextStyle().getFirstIndex(), dimmed);
			final PointF textSize = note.getTextSize();
			final int alignment = note.getTextStyle().getSelectedIndex();
			int shift = 0;
			Layout.Alignment align;
			// Alignment codes 0 and 1 centre the text. Code 2 aligns to the start and shifts 2
			// right; any other code aligns to the opposite side and shifts 2 left.
			if (alignment != 0 && alignment != 1) {
				shift = 2;
				if (alignment != 2) {
					align = Layout.Alignment.ALIGN_OPPOSITE;
					shift = -2;
				}
				else {
					align = Layout.Alignment.ALIGN_NORMAL;
				}
			}
			else {
				align = Layout.Alignment.ALIGN_CENTER;
			}
			final RectF textBounds = note.getTextBounds();
			final StaticLayout textLayout = new StaticLayout(styledContent, paint, (int) Math.ceil(textSize.x + 0.5f), align, 1, 0, false);
			canvas.translate(textBounds.left + shift, textBounds.top);
			textLayout.draw(canvas);
			canvas.translate(-(textBounds.left + shift), -textBounds.top);
		}
	}
	// Draws a 1.5-wide dim-grey guide line between two points.
	public final void drawLine(PointF start, PointF end) {
		final Path linePath = new Path();
		linePath.moveTo(start.x, start.y);
		linePath.lineTo(end.x, end.y);
		paint.setStrokeWidth(1.5f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(dimGray);
		canvas.drawPath(linePath, paint);
	}
	// Draws the shared stem and crossbar of a top-down layout. The stem runs from the topic down
	// to its first child's connector start, and the bar spans every child's anchor x.
	public final void drawParentConnector(MindNode topic) {
        if (topic.getChildCount() == 0) {
            return;
        }
        LineStyle lineStyle;
        if (topic.getParent() != null) {
            lineStyle = topic.getConnectors().getLayer();
        }
        else {
            lineStyle = document.getSecondaryStack().getRelationStyles().getLevel(0);
        }
        // Focus mode dims the stem. Auto focus dims it when the topic is out of focus, or when
        // none of its children is in focus.
        boolean dimmedEdge = focusMode;
        if (!dimmedEdge && autoFocus) {
            dimmedEdge = !topic.inFocus;
            // A visible topic is still dimmed when none of its children are visible
            if (topic.inFocus && topic.getChildCount() > 0) {
                dimmedEdge = true;
                for (MindNode child: topic.getChildren()) {
					if (child.inFocus) {
						dimmedEdge = false;
						break;
					}
				}
            }
        }
        if (dimmedEdge && suppressDimmed) {
            return;
        }
        strokeStyle.configure(lineStyle, topic, dimmedEdge, lineStyle.getStrokeWidth());
        float cornerDirection;
        if (MapLayoutEngine.isTopOriented(topic)) {
            cornerDirection = 1.0f;
        }
        else {
            cornerDirection = -1.0f;
        }
        float lineTopX;
        float lineTopY;
        // A non-root, top-oriented topic starts the stem half a stroke above its reserved point
        // when the stack's fill code is 1. Otherwise the stem starts at the topic anchor.
        if (document.getSecondaryStack().getFillColor() == 1 && topic.getParent() != null && cornerDirection == 1) {
            final PointF reservedPoint = topic.getConnectors().getHandles().reservedPoint;
            lineTopX = reservedPoint.x;
            lineTopY = reservedPoint.y - strokeStyle.getWidth() / 2.0f;
        }
		else {
            final PointF anchor = topic.getAnchor();
            lineTopX = anchor.x;
            lineTopY = anchor.y;
        }
        float lineBottomY = topic.getChild(0).getConnectors().getHandles().startAnchor.y;
		final Path connectorPath = new Path();
        connectorPath.moveTo(lineTopX, lineTopY);
        connectorPath.lineTo(lineTopX, lineBottomY);
        float left = lineTopX;
        float right = left;
        final ArrayList<MindNode> children = topic.getChildren();
		for (MindNode child: children) {
            final float childX = child.getAnchor().x;
            if (childX < left) {
                left = childX;
            }
            if (childX > right) {
                right = childX;
            }
        }
        // The bar is at least as wide as the stroke and sits half a stroke past the stem end, so
        // the two meet. Example: stroke 4, stem at x 100 and children at 60 and 140 give a bar
        // from 60 to 140; a single child at 100 gives 98 to 102.
        left = Math.min(left, lineTopX - strokeStyle.getWidth() / 2.0f);
        right = Math.max(right, lineTopX + strokeStyle.getWidth() / 2.0f);
        lineBottomY = lineBottomY + cornerDirection * (strokeStyle.getWidth() / 2.0f);
        connectorPath.moveTo(left, lineBottomY);
        connectorPath.lineTo(right, lineBottomY);
		strokeStyle.drawStroke(connectorPath, false);
    }
    // Call this after setting the stroke width. Mode 0 is solid. Modes 2 and 3 make dashes 2 and 4
    // times the width; any other mode uses the width itself. Example: width 2, mode 2 gives dash 4
    // and gap 5, and the round caps leave a visible gap of 2.
    public final void applyLineStyle(int mode) {
        float lineWidth = paint.getStrokeWidth();
        switch (mode) {
            case 0: {
                paint.setPathEffect(null);
                paint.setStrokeCap(Paint.Cap.BUTT);
                return;
            }
            case 2: {
                lineWidth = lineWidth * 2;
                break;
            }
            case 3: {
                lineWidth = lineWidth * 4;
                break;
            }
        }
        paint.setPathEffect(new DashPathEffect(new float[] { lineWidth, lineWidth / 2.0f + paint.getStrokeWidth() }, 0.0f));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }
	// Draws a plus in a background-filled square, inset 4 inside the topic's anchor box, so lines
	// underneath are hidden. Example: a 16-wide box gives an 8-wide square with arms 1.6 in from
	// its edges.
	public final void drawExpandSign(MindNode topic, boolean dimmedDescendant) {
		paint.setPathEffect(null);
		RectF markerArea = topic.getAnchorBox();
		markerArea.inset(4, 4);
		float half = markerArea.width() / 2.0f;
		final Path signPath = new Path();
		signPath.addRect(markerArea, Path.Direction.CCW);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawPath(signPath, paint);
		float pad = 0.4f * half;
		signPath.moveTo(markerArea.left + pad, markerArea.top + half);
		signPath.lineTo(markerArea.right - pad, markerArea.top + half);
		signPath.moveTo(markerArea.left + half, markerArea.top + pad);
		signPath.lineTo(markerArea.left + half, markerArea.bottom - pad);
		paint.setStyle(Paint.Style.STROKE);
		setPaintColor(getLinkColor(topic), dimmedDescendant);
		paint.setStrokeWidth(1);
		canvas.drawPath(signPath, paint);
	}
	// Callers must save and restore around this call, because the clip stays on the canvas. Circle
	// uses half the height as radius, HalfRound rounds by half the shorter side, and unknown
	// shapes are not clipped.
	public final void clipToShape(RectF imageArea, ShapeType shape) {
		Path clippingPath;
		switch (shape) {
			case Circle: {
				clippingPath = new Path();
				clippingPath.addCircle(imageArea.centerX(), imageArea.centerY(), imageArea.height() / 2.0f, Path.Direction.CW);
				break;
			}
			case Ellipse: {
				clippingPath = new Path();
				clippingPath.addOval(imageArea, Path.Direction.CW);
				break;
			}
			case RoundSquare:
			case RoundRect: {
				clippingPath = new Path();
				clippingPath.addRoundRect(imageArea, 7.0f, 7.0f, Path.Direction.CW);
				break;
			}
			case HalfRound: {
				clippingPath = new Path();
				float radius = Math.min(imageArea.width(), imageArea.height()) / 2.0f;
				clippingPath.addRoundRect(imageArea, radius, radius, Path.Direction.CW);
				break;
			}
			default:
				clippingPath = null;
				break;
		}
		if (clippingPath != null) {
			canvas.clipPath(clippingPath);
		}
	}
	public final void drawDoubleMarker(PointF position) {
		// The margin angle is converted from radians to degrees because addArc takes degrees. Each
		// 8.5-radius arc, centred 4 above or below the position, is trimmed by it at both ends.
		float alpha = (float) ((float) Math.atan(0.5333333611488342) * 180.0f / Math.PI);
		Path outlinePath = new Path();
		float offset = +4.0f;
		float innerRadius = 8.5f;
		float marginAngle = alpha;
		float sweepAngle = (180 - marginAngle * 2);
		outlinePath.addArc(position.x - innerRadius, position.y + offset - innerRadius, position.x + innerRadius,
				position.y + offset + innerRadius, marginAngle + 180, sweepAngle);
		offset = -4.0f;
		outlinePath.addArc(position.x - innerRadius, position.y + offset - innerRadius, position.x + innerRadius,
				position.y + offset + innerRadius, marginAngle, sweepAngle);
		outlinePath.close();
		paint.setStrokeWidth(1);
		paint.setColor(dimGray);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// The stroke is drawn before the fill, so the fill covers its inner half. A white disc
		// with a dim-grey dot marks the centre.
		canvas.drawPath(outlinePath, paint);
		paint.setColor(gray);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(outlinePath, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(position.x, position.y, 4, paint);
		paint.setColor(dimGray);
		canvas.drawCircle(position.x, position.y, 2, paint);
	}
    // Fades a colour for dimmed content. components[1] is scaled to 0.12 on dark backgrounds or
    // 0.1 on light ones. components[2] is cut to 0.3 of its value on dark backgrounds, or moved
    // 85% toward 1 on light ones; for example, 0.4 becomes 0.91.
    public final int dimColor(int color) {
        final float[] components = new float[3];
        ColorMath.colorToHsv(color, components);
        components[1] = components[1] * 0.2f;
        if (this.darkBackground) {
            components[1] = components[1] * 0.6f;
            components[2] = components[2] * 0.3f;
        }
        else {
            components[1] = components[1] * 0.5f;
            components[2] = components[2] + (1.0f - components[2]) * 0.85f;
        }
        return ColorMath.hsvToColor(components);
    }
	// Draws a left/right arrow pair inside a handle. While the handle is dragged, a grey line runs
	// from the handle's top-right to the handles' anchor y.
	public final void drawSideMarker(DesignElement topic, SelectionHandles.Handle handle, SelectionHandles handles) {
        final PointF position = handle.positionOf(topic);
        final RectF handleArea = new RectF();
		drawHandle(position, handleArea, 6.5f);
		final RectF arrowArea = new RectF(handleArea);
		arrowArea.inset(1.2f, 2.7f);
		final Path arrowsPath = new Path();
		arrowsPath.moveTo(arrowArea.left, position.y);
		arrowsPath.lineTo(position.x - 1.5f, arrowArea.top);
		arrowsPath.lineTo(position.x - 1.5f, arrowArea.bottom);
		arrowsPath.close();
		arrowsPath.moveTo(arrowArea.right, position.y);
		arrowsPath.lineTo(position.x + 1.5f, arrowArea.top);
		arrowsPath.lineTo(position.x + 1.5f, arrowArea.bottom);
		arrowsPath.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPath(arrowsPath, paint);
		if (handle.selected) {
			arrowsPath.rewind();
			arrowsPath.moveTo(handleArea.right, handleArea.top);
			arrowsPath.lineTo(handleArea.right, handles.getAnchorY());
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1.5f);
			paint.setColor(dimGray);
			canvas.drawPath(arrowsPath, paint);
		}
	}
    // The single route for colours that follow the dimming rule.
    public final void setPaintColor(int color, boolean dimmed) {
        if (dimmed) {
            paint.setColor(dimColor(color));
        }
        else {
            paint.setColor(color);
        }
    }
    // Draws a circle of radius inset at anchorPoint, 4 larger for topics matching an active
    // filter. With zero opacity it uses the topic fill and an outline in the text colour.
    // Otherwise it uses the getOpacity colour with a contrasting outline.
    public final void drawCircleMarker(MindNode topic, int topicFillColor, float inset, boolean dimmedDescendant) {
        float radius;
        radius = inset;
        if (focusMode && topic.matchesFilter) {
            radius += 4.0F;
        }
        final Path auxiliaryShapePoint = new Path();
        auxiliaryShapePoint.addCircle(anchorPoint.x, anchorPoint.y, radius, Path.Direction.CCW);
        if (document.getSecondaryStack().isOpacityZero()) {
            if (topicFillColor != 0) {
                paint.setStyle(Paint.Style.FILL);
                setPaintColor(topicFillColor, dimmedDescendant);
                canvas.drawPath(auxiliaryShapePoint, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            setPaintColor(topic.getTextColor(), dimmedDescendant);
            paint.setStrokeWidth(1.0F);
            canvas.drawPath(auxiliaryShapePoint, paint);
        }
		else {
            int accentColor = document.getSecondaryStack().getOpacity();
            paint.setStyle(Paint.Style.FILL);
            setPaintColor(accentColor, dimmedDescendant);
            canvas.drawPath(auxiliaryShapePoint, paint);
            paint.setStyle(Paint.Style.STROKE);
            setPaintColor(ColorMath.contrastColor(accentColor), dimmedDescendant);
            paint.setStrokeWidth(1);
            canvas.drawPath(auxiliaryShapePoint, paint);
        }
    }
    // Returns the matrix's x-scale entry only, so it assumes an unrotated, unskewed canvas.
    public final float getCanvasScale(Canvas screenCanvas) {
        float[] matrixValues = new float[9];
        screenCanvas.getMatrix().getValues(matrixValues);
        return matrixValues[0];
    }
	// Per-line stroke settings. Type codes: 0, 4 and 6 are fine, medium and tight dashes; 2 and 5
	// are double lines, 5 with a dashed inner line; 9 takes the width passed to configure. The
	// dimmed field marks dashed types in the designer, not focus dimming.
	public class StrokeStyle {
    	public int type;
    	public float width;
    	public int color;
    	public boolean dimmed;
    	public StrokeStyle() {
		}
		public float getWidth() {
    		return width;
		}
		public void configure(LineStyle lineStyle, MindNode to, boolean dimmedSubtree, float width) {
    		boolean translucent = false;
			dimmed = false;
    		// Uniform mode ignores the line style's type and width and uses the scale for
    		// lineWidthLevel instead.
    		if (uniformLineWidth) {
    			type = lineWidthLevel;
    			this.width = LineStyle.getScaleFor(type);
			}
    		else {
				type = lineStyle.getPathCap();
				this.width = lineStyle.getStrokeWidth();
				switch (type) {
					case 0:
					case 4: {
						// When dashes are simplified, types 0 and 4 become solid type 1 and type 6
						// becomes solid type 3, drawn at half alpha.
						if (!simplifyDashes) {
							dimmed = designing;
						} else {
							type = 1;
							translucent = true;
						}
						break;
					}
					case 6: {
						if (!simplifyDashes) {
							dimmed = designing;
						} else {
							type = 3;
							translucent = true;
						}
						break;
					}
					case 9: {
						this.width = width;
						break;
					}
				}
			}
			// Thumbnail strokes are at least half a pixel wide on screen; for example, zoom 0.25
			// gives a minimum of 2 units.
			if (thumbnail) {
    			this.width = Math.max(0.5f / zoom, this.width);
			}
			color = lineStyle.getColor();
			// A transparent-marker colour falls back to the target topic's border colour, which
			// needs a non-null topic.
			if (color == DeferredFlags.transparent) {
				color = to.getBorderColor();
			}
			if (dimmedSubtree) {
				color = dimColor(color);
			}
			// Replaces the alpha with 0x80; for example, 0xFF336699 becomes 0x80336699.
			if (translucent) {
				color = (color & 0xFFFFFF) | 0x80000000;
			}
		}
		public int getColor() {
			return color;
		}
		public void drawStroke(Path path3, boolean solidFill) {
			paint.setColor(color);
			switch (type) {
				case 0: {
					paint.setPathEffect(fineDash);
					break;
				}
				case 1:
				case 3: {
					paint.setPathEffect(null);
					break;
				}
				case 2:
				case 5: {
					paint.setPathEffect(null);
					break;
				}
				case 4: {
					paint.setPathEffect(mediumDash);
					break;
				}
				case 6: {
					paint.setPathEffect(tightDash);
					break;
				}
				case 7:
				case 8:
				case 9:
				default: {
					paint.setPathEffect(null);
					break;
				}
			}
			// Loops are first filled with round caps and joins, then stroked at the configured
			// width.
			if (solidFill) {
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeJoin(Paint.Join.ROUND);
				canvas.drawPath(path3, paint);
			}
			paint.setStrokeWidth(width);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path3, paint);
			paint.setStrokeCap(Paint.Cap.BUTT);
			paint.setStrokeJoin(Paint.Join.MITER);
			// Only double-line types draw a second, narrower white stroke. It is the width divided
			// by the type's scale, and 1.5 times that for the dashed type 5.
			if (type != 2 && type != 5) {
				return;
			}
			// Double lines: draw a white inner line over the wide stroke
			float multiplier;
			if (type == 5) {
				paint.setPathEffect(mediumDash);
				multiplier = 1.5f;
			}
			else {
				multiplier = 1.0f;
			}
			paint.setStrokeWidth(multiplier * width / LineStyle.getScaleFor(type));
			paint.setColor(Color.WHITE);
			canvas.drawPath(path3, paint);
		}
		public boolean isDimmed() {
    		return dimmed;
		}
	}
	// Only the constructor reads these options, and it reconciles combinations there. For example,
	// Designing is ignored whenever either thumbnail option is set.
	public enum RenderOption {
    	Designing,
		SimplifyFineDashes,
    	SuppressArrows,
    	Thumbnail,
		HighResThumbnail,
    	ShowAnchors,
    	PdfCanvas,
    	AutoFocus,
		SuppressDimmed,
		PresentationMode,
    	Slideshow,
		HighResImages,
		WhiteBackground
	}
	// Draws a matrix-layout topic's rounded frame 6 units outside its subtree bounds. It then
	// draws a separator under the parent and the tree lines between branches. mirrored swaps the
	// inner and outer edges for left-oriented layouts.
	public class BracketDrawer {
    	public boolean mirrored;
    	public final boolean dimmed;
    	public final RectF bounds;
    	public final RectF tempBounds;
    	public BracketDrawer(RectF anchor, boolean dimColor) {
    		dimmed = dimColor;
    		bounds = anchor;
    		tempBounds = new RectF();
		}
		public float getOuterEdge(RectF topicBounds) {
			if (mirrored) {
				return topicBounds.left;
			}
			return topicBounds.right;
		}
		public void draw(MindNode parent) {
			mirrored = MapLayoutEngine.isLeftOriented(parent);
			setPaintColor(parent.getTextColor(), dimmed);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(bounds.left - 6.0f, bounds.top - 6.0f, bounds.right + 6.0f, bounds.bottom + 6.0f,
					6.0f, 6.0f, paint);
			// Collapsed or childless parents, and anchor display, get only the frame.
			if (!parent.isMovable() || parent.isRollUp() || parent.getChildCount() == 0 || isShowAnchors()) {
				return;
			}
			final RectF boxBounds = new RectF();
			parent.getMovableBounds(boxBounds);
			MapLayoutEngine.topicBounds(parent.getChildren().get(0), tempBounds);
			// The separator runs along the first child's top edge, across the parent's movable
			// width.
			boxBounds.bottom = tempBounds.top;
			final Path linePath = new Path();
			linePath.moveTo(boxBounds.left, boxBounds.bottom);
			linePath.lineTo(boxBounds.right, boxBounds.bottom);
			ArrayList<MindNode> children = parent.getChildren();
			for (MindNode child: children) {
				if (child.getChildCount() > 0) {
					addBranchLines(parent, linePath, 0, bounds.bottom);
					break;
				}
			}
			canvas.drawPath(linePath, paint);
		}
		/**
		 * Recursive. TOP draws a vertical line on a branch's inner edge from its top down to
		 * limitY, and BOTTOM draws a line along its bottom out to the frame's inner edge. Every
		 * child but the last gets BOTTOM, and children with visible children get TOP.
		 */
		public final void addBranchLines(MindNode parent, Path linePath, int status, float limitY) {
			final int TOP = 1;
			final int BOTTOM = 2;
			if (status != 0) {
				MapLayoutEngine.topicBounds(parent, tempBounds);
				if ((status & TOP) != 0) {
					linePath.moveTo(getInnerEdge(tempBounds), tempBounds.top);
					linePath.lineTo(getInnerEdge(tempBounds), limitY);
				}
				if ((status & BOTTOM) != 0) {
					linePath.moveTo(getOuterEdge(tempBounds), tempBounds.bottom);
					linePath.lineTo(getInnerEdge(bounds), tempBounds.bottom);
				}
			}
			if (!parent.isRollUp() && parent.isMovable()) {
				int count = parent.getChildren().size();
				for (int i = 0; i < count; ++i) {
					final MindNode branch = parent.getChildren().get(i);
					final int last = count - 1;
					int branchStatus = (i < last ? BOTTOM : 0);
					if (branch.getChildCount() > 0 && !branch.isRollUp() &&
							branch.isMovable()) {
						branchStatus |= TOP;
					}
					// The limit is read before recursing, because the recursive call overwrites
					// tempBounds. The last child's limit reaches at least the parent's bottom.
					float branchLimitY = MapLayoutEngine.topicBounds(branch, tempBounds).bottom;
					if (i == last) {
						branchLimitY = Math.max(branchLimitY, parent.getBounds().bottom);
					}
					addBranchLines(branch, linePath, branchStatus, branchLimitY);
				}
			}
		}
		public float getInnerEdge(RectF topicBounds) {
    		if (mirrored) {
    			return topicBounds.right;
			}
    		return topicBounds.left;
		}
	}
	// Builds one closed outline from a point list into its own path, then fills or strokes it. The
	// list carries the colours, width and dash mode. A builder is used once, because its path only
	// grows.
	public class CurvedPathBuilder {
		public final float arcRadius = 5.0f;
		public final float arcThreshold = 100.0f;
		public final boolean outlined = false;
		public final boolean shadowed = false;
		public final boolean dimmed;
		public final ArrayList<PointF> points;
		public final Path path;
		public final PointF[] controlPoints;
		public CurvedPathBuilder(boolean subtreeParent) {
			dimmed = subtreeParent;
			points = new ArrayList<>();
			path = new Path();
			controlPoints = new PointF[2];
			controlPoints[0] = new PointF();
			controlPoints[1] = new PointF();
		}
		/**
		 * Fills with startIndex and strokes with endIndex at width curvature, in the given dash
		 * mode.
		 */
		public final void fillAndStroke(LinePoints line, boolean fillEnabled, boolean lineEnabled) {
			if (fillEnabled) {
				setPaintColor(line.startIndex, dimmed);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
			}
			if (lineEnabled) {
				paint.setStrokeWidth(line.curvature);
				paint.setStyle(Paint.Style.STROKE);
				setPaintColor(line.endIndex, dimmed);
				applyLineStyle(line.mode);
				canvas.drawPath(path, paint);
				paint.setPathEffect(null);
				paint.setStrokeCap(Paint.Cap.BUTT);
			}
		}
		/**
		 * Squared lengths up to 100, meaning segments up to 10 long, put both control points at
		 * the midpoint. Longer segments put them 5 in from each end. Example: (0,0)→(30,40) gives
		 * (3,4) and (27,36).
		 */
		public final boolean computeControlPoints(PointF start, PointF end) {
			float dx = end.x - start.x;
			float dy = end.y - start.y;
			float distance = dx * dx + dy * dy;
			boolean longLine = distance > arcThreshold;
			float ratio;
			if (!longLine) {
				ratio = 0.5f;
			} else {
				distance = (float) Math.sqrt(distance);
				ratio = arcRadius / distance;
			}
			controlPoints[0].x = start.x + ratio * dx;
			controlPoints[0].y = start.y + ratio * dy;
			if (longLine) {
				ratio = (distance - arcRadius) / distance;
				controlPoints[1].x = start.x + dx * ratio;
				controlPoints[1].y = start.y + ratio * dy;
				return longLine;
			}
			controlPoints[1].set(controlPoints[0]);
			return longLine;
		}
		/**
		 * Each edge becomes a quadratic curve bulging sideways, including the closing edge. At
		 * least three points are needed, and a fill or stroke colour must be set.
		 */
		public final void buildQuadPath(LinePoints line) {
			final PointF[] points = line.getPoints();
			if (points == null || points.length <= 2) {
				return;
			}
			boolean fillEnabled = line.startIndex != 0;
			boolean lineEnabled = line.endIndex != 0 && line.curvature > 0;
			if (!fillEnabled && !lineEnabled) {
				return;
			}
			PointF start = line.getFirstPoint();
			path.moveTo(start.x, start.y);
			for (int i = 1, last = points.length - 1; i <= last; ++i) {
				PointF end = points[i];
				addCurveSegment(start, end);
				start = end;
			}
			addCurveSegment(start, line.getFirstPoint());
			path.close();
			fillAndStroke(line, fillEnabled, lineEnabled);
		}
		/**
		 * The control point is offset perpendicular to the edge by 0.3 of its length, capped at 30
		 * units beyond length 100. Example: (0,0)→(100,0) gives the control point (50,−30).
		 */
		public final void addCurveSegment(PointF start, PointF end) {
			float dx = end.x - start.x;
			float dy = end.y - start.y;
			double distance = dx * dx + dy * dy;
			float offset = 0.3f;
			if (distance > 10000.0) {
				offset = 0.3f * (float)Math.sqrt(10000.0 / distance);
			}
			float controlX = start.x + dx / 2 + offset * dy;
			float controlY = start.y + dy / 2 - offset * dx;
			path.quadTo(controlX, controlY, end.x, end.y);
		}
		/**
		 * Rounds each corner with 5-unit legs. The path starts 5 before the first point; each
		 * corner is a quad ending 5 past it, followed by a straight run to 5 before the next
		 * corner.
		 */
		public final void buildSmoothPath(LinePoints line) {
			final PointF[] points = line.getPoints();
			if (points == null || points.length <= 2) {
				return;
			}
			boolean fillEnabled = line.startIndex != 0;
			boolean lineEnabled = line.endIndex != 0 && line.curvature > 0;
			if (!fillEnabled && !lineEnabled) {
				return;
			}
			computeControlPoints(line.getLastPoint(), line.getFirstPoint());
			path.moveTo(controlPoints[1].x, controlPoints[1].y);
			for (int i = 0; i <= points.length - 2; ++i) {
				addSmoothSegment(points[i], points[i + 1]);
			}
			addSmoothSegment(line.getLastPoint(), line.getFirstPoint());
			path.close();
			fillAndStroke(line, fillEnabled, lineEnabled);
		}
		/**
		 * Straight polygon. It is filled when a fill colour exists and stroked only otherwise,
		 * with no dash pattern.
		 */
		public final void buildLinePath(LinePoints line) {
			final PointF[] points = line.getPoints();
			if (points == null || points.length <= 2) {
				return;
			}
			boolean fillEnabled = line.startIndex != 0;
			boolean lineEnabled = line.endIndex != 0 && line.curvature > 0;
			if (!fillEnabled && !lineEnabled) {
				return;
			}
			PointF start = line.getFirstPoint();
			path.moveTo(start.x, start.y);
			for (int i = 1, last = points.length - 1; i <= last; ++i) {
				PointF end = points[i];
				path.lineTo(end.x, end.y);
			}
			path.close();
			if (fillEnabled) {
				setPaintColor(line.startIndex, dimmed);
				paint.setStyle(Paint.Style.FILL);
			}
			else {
				paint.setStrokeWidth(line.curvature);
				paint.setStyle(Paint.Style.STROKE);
				setPaintColor(line.endIndex, dimmed);
			}
			canvas.drawPath(path, paint);
		}
		/**
		 * The corner point is the quad's control, so the curve bends through the corner. The
		 * straight run is added only for segments longer than 10.
		 */
		public final void addSmoothSegment(PointF start, PointF end) {
			boolean corrected = computeControlPoints(start, end);
			path.quadTo(start.x, start.y, controlPoints[0].x, controlPoints[0].y);
			if (corrected) {
				path.lineTo(controlPoints[1].x, controlPoints[1].y);
			}
		}
	}
	// Result of renderLimitedBitmap. scaled reports that the scale used differs from the requested
	// maximum.
	public static class ScaledBitmap {
    	public Bitmap bitmap = null;
    	public boolean scaled = false;
	}
}
