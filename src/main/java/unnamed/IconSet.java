/*
 * A singleton icon library that registers built-in icons by key, both in the shared IconCache and
 * in its own iconKeys. The constructor stores itself as the instance and immediately registers
 * every resource icon through addIcon, then draws ten numbered icons. Resource icons are cached by
 * drawable id; numbered icons are generated as 32 by 32 bitmaps and cached as bitmaps under the
 * keys "white.0" to "white.9". Code that needs the icons reaches them through getInstance, which
 * builds the set on first call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class IconSet extends IconLibrary {

	/**
	 * Assigned both by getInstance and by the constructor, so a directly constructed IconSet also
	 * becomes the shared instance.
	 */
	public static IconSet instance = null;

	/**
	 * The first call constructs the set, which registers all resource and numbered icons before
	 * returning.
	 */
	public static IconSet getInstance() {
		if (instance == null) {
			instance = new IconSet();
		}
		return instance;
	}

	public IconSet() {
		instance = this; 
		this.registerDefaultIcons();
	}

	// Draws the icons "white.0" to "white.9": a digit on a white rounded box.
	public final void createNumberedIcons() {
		// Insetting by 3 on each side leaves a 26 by 26 box from (3,3) to (29,29), rounded with
		// corner radius 5.
		RectF bounds = new RectF(0, 0, 32, 32);
		RectF insetBounds = new RectF(bounds);
		insetBounds.inset(3, 3);
		Path path = new Path(); 
		path.addRoundRect(insetBounds, 5, 5, Path.Direction.CCW);

    	// One paint serves all ten icons, so each pass sets colour and style again before every
    	// draw.
    	TextPaint textPaint = new TextPaint();
    	textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    	textPaint.setTextSize(24);
    	textPaint.setAntiAlias(true);
    	textPaint.setTextAlign(Paint.Align.CENTER);

		for (int i = 0; i < 10; ++i) {
			Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
			// Density 0 is Bitmap.DENSITY_NONE, which keeps the bitmap from being rescaled for the
			// screen density when drawn.
			bitmap.setDensity(0);

			Canvas canvas = new Canvas(bitmap);
			// The box is drawn twice with the same path: filled white first, then a 2-pixel black
			// outline on top; reversing the order would let the fill cover the outline.
			textPaint.setStrokeWidth(2);
			textPaint.setColor(0xFFFFFFFF);
			textPaint.setStyle(android.graphics.Paint.Style.FILL);
			canvas.drawPath(path, textPaint);
			
			textPaint.setColor(0xFF000000);
			textPaint.setStyle(android.graphics.Paint.Style.STROKE);
			canvas.drawPath(path, textPaint);

			textPaint.setStyle(android.graphics.Paint.Style.FILL);
			String text = Integer.toString(i);
			textPaint.setColor(0xFF000000);
	        // The very wide layout width keeps the single digit on one line; only its height is
	        // used to place it vertically.
	        StaticLayout textLayout =
	        		new StaticLayout(text, textPaint, 10000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			// x is (32 - 1) / 2 = 15.5, rounded to 16; y is half of 32 minus the layout height, so
			// a 28-pixel layout gives y = 2 and a downward shift of 3 after the extra pixel.
			float x = ((float)bitmap.getWidth() - 1) / 2;
			float y = (((float)bitmap.getHeight() - (float)textLayout.getHeight())-0) / 2;
	        canvas.translate(Math.round(x), Math.round(y) + 1);
	        textLayout.draw(canvas);
	        // The translation is undone so the canvas origin is back at (0, 0) after drawing the
	        // digit.
	        canvas.translate(-Math.round(x), -Math.round(y) - 1);

			// Each numbered icon is both listed in iconKeys and cached as a bitmap under the same
			// key.
			final String key = "white." + Integer.toString(i);
			this.iconKeys.add(key);
			IconCache.getInstance().putBitmap(key, bitmap);
		}
	}


	/**
	 * The cache stores the resource id against the key; the key is then listed so the icon is
	 * known to this library.
	 */
	public final void addIcon(String key, int resourceId) {
		IconCache.getInstance().putResource(key, resourceId);
		this.iconKeys.add(key);
	}

	/**
	 * Every resource icon is registered first, then the generated number icons are added by the
	 * final call.
	 */
	public final void registerDefaultIcons() {
		addIcon("ok", AlignmentIds.ICON_OK);
		addIcon("cancel", AlignmentIds.ICON_CANCEL);
		addIcon("todo", AlignmentIds.ICON_TODO);
		addIcon("time", AlignmentIds.ICON_TIME);
		addIcon("question", AlignmentIds.ICON_QUESTION);
		addIcon("exclamation", AlignmentIds.ICON_EXCLAMATION);
		addIcon("information", AlignmentIds.ICON_INFORMATION);
		addIcon("warning", AlignmentIds.ICON_WARNING);
		addIcon("error", AlignmentIds.ICON_ERROR);
		addIcon("denied", AlignmentIds.ICON_DENIED);
		addIcon("create", AlignmentIds.ICON_CREATE);
		addIcon("favorite", AlignmentIds.ICON_FAVORITE);
		addIcon("target", AlignmentIds.ICON_TARGET);
		addIcon("greenflag", AlignmentIds.ICON_GREENFLAG);
		addIcon("yellowflag", AlignmentIds.ICON_YELLOWFLAG);
		addIcon("redflag", AlignmentIds.ICON_REDFLAG);
		addIcon("plus", AlignmentIds.ICON_PLUS);
		addIcon("minus", AlignmentIds.ICON_MINUS);
		addIcon("key", AlignmentIds.ICON_KEY);
		addIcon("lock", AlignmentIds.ICON_LOCK);
		addIcon("user_male", AlignmentIds.ICON_USER_MALE);
		addIcon("user_female", AlignmentIds.ICON_USER_FEMALE);
		addIcon("user_group", AlignmentIds.ICON_USER_GROUP);
		addIcon("user_finance", AlignmentIds.ICON_USER_FINANCE);
		addIcon("user_officer", AlignmentIds.ICON_USER_OFFICER);
		addIcon("user_worker", AlignmentIds.ICON_USER_WORKER);
		addIcon("user_student", AlignmentIds.ICON_USER_STUDENT);
		addIcon("thumbs_up", AlignmentIds.ICON_THUMBS_UP);
		addIcon("thumbs_down", AlignmentIds.ICON_THUMBS_DOWN);
		addIcon("handshake", AlignmentIds.ICON_HANDSHAKE);
		addIcon("arrow_up", AlignmentIds.ICON_ARROW_UP);
		addIcon("arrow_down", AlignmentIds.ICON_ARROW_DOWN);
		addIcon("arrow_left", AlignmentIds.ICON_ARROW_LEFT);
		addIcon("arrow_right", AlignmentIds.ICON_ARROW_RIGHT);
		addIcon("arrow_divide", AlignmentIds.ICON_ARROW_DIVIDE);
		addIcon("arrow_join", AlignmentIds.ICON_ARROW_JOIN);
		addIcon("arrow_switch", AlignmentIds.ICON_ARROW_SWITCH);
		addIcon("arrow_turn_left", AlignmentIds.ICON_ARROW_TURN_LEFT);
		addIcon("arrow_turn_right", AlignmentIds.ICON_ARROW_TURN_RIGHT);
		addIcon("wall", AlignmentIds.ICON_WALL);
		addIcon("emotion_smile", AlignmentIds.ICON_EMOTION_SMILE);
		addIcon("emotion_grin", AlignmentIds.ICON_EMOTION_GRIN);
		addIcon("emotion_wink", AlignmentIds.ICON_EMOTION_WINK);
		addIcon("emoticon_oops", AlignmentIds.ICON_EMOTICON_OOPS);
		addIcon("emotion_angry", AlignmentIds.ICON_EMOTION_ANGRY);
		addIcon("emotion_too_sad", AlignmentIds.ICON_EMOTION_TOO_SAD);
		addIcon("cake", AlignmentIds.ICON_CAKE);
		addIcon("steering", AlignmentIds.ICON_STEERING);
		addIcon("anchor", AlignmentIds.ICON_ANCHOR);
		addIcon("find", AlignmentIds.ICON_FIND);
		addIcon("chart_bar", AlignmentIds.ICON_CHART_BAR);
		addIcon("chart_pie", AlignmentIds.ICON_CHART_PIE);
		addIcon("chart_up", AlignmentIds.ICON_CHART_UP);
		addIcon("chart_down", AlignmentIds.ICON_CHART_DOWN);
		addIcon("milestone", AlignmentIds.ICON_MILESTONE);
		addIcon("bomb", AlignmentIds.ICON_BOMB);
		addIcon("ax", AlignmentIds.ICON_AX);
		addIcon("sword", AlignmentIds.ICON_SWORD);
		addIcon("crown", AlignmentIds.ICON_CROWN);
		addIcon("heraldic_cross", AlignmentIds.ICON_HERALDIC_CROSS);
		addIcon("award", AlignmentIds.ICON_AWARD);
		addIcon("rosette", AlignmentIds.ICON_ROSETTE);
		addIcon("light_on", AlignmentIds.ICON_LIGHT_ON);
		addIcon("light_off", AlignmentIds.ICON_LIGHT_OFF);
		addIcon("balance", AlignmentIds.ICON_BALANCE);
		addIcon("unbalance", AlignmentIds.ICON_UNBALANCE);
		addIcon("home", AlignmentIds.ICON_HOME);
		addIcon("shop", AlignmentIds.ICON_SHOP);
		addIcon("money", AlignmentIds.ICON_MONEY);
		addIcon("basket", AlignmentIds.ICON_BASKET);
		addIcon("books", AlignmentIds.ICON_BOOKS);
		addIcon("book_open", AlignmentIds.ICON_BOOK_OPEN);
		addIcon("blackboard", AlignmentIds.ICON_BLACKBOARD);
		addIcon("film", AlignmentIds.ICON_FILM);
		addIcon("music", AlignmentIds.ICON_MUSIC);
		addIcon("sound", AlignmentIds.ICON_SOUND);
		addIcon("sport", AlignmentIds.ICON_SPORT);
		addIcon("pill", AlignmentIds.ICON_PILL);
		addIcon("measure", AlignmentIds.ICON_MEASURE);
		addIcon("mathematics", AlignmentIds.ICON_MATHEMATICS);
		addIcon("computer", AlignmentIds.ICON_COMPUTER);
		addIcon("laptop", AlignmentIds.ICON_LAPTOP);
		addIcon("tablet", AlignmentIds.ICON_TABLET);
		addIcon("server", AlignmentIds.ICON_SERVER);
		addIcon("database", AlignmentIds.ICON_DATABASE);
		addIcon("phone", AlignmentIds.ICON_PHONE);
		addIcon("camera", AlignmentIds.ICON_CAMERA);
		addIcon("email", AlignmentIds.ICON_EMAIL);
		addIcon("attach", AlignmentIds.ICON_ATTACH);
		addIcon("mail", AlignmentIds.ICON_MAIL);
		addIcon("bug", AlignmentIds.ICON_BUG);
		addIcon("shield", AlignmentIds.ICON_SHIELD);
		addIcon("puzzle", AlignmentIds.ICON_PUZZLE);
		addIcon("construction", AlignmentIds.ICON_CONSTRUCTION);
		addIcon("roadworks", AlignmentIds.ICON_ROADWORKS);
		addIcon("dead_end", AlignmentIds.ICON_DEAD_END);
		addIcon("traffic_lights", AlignmentIds.ICON_TRAFFIC_LIGHTS);
		addIcon("recycle", AlignmentIds.ICON_RECYCLE);
		addIcon("calendar", AlignmentIds.ICON_CALENDAR);
		addIcon("cloud", AlignmentIds.ICON_CLOUD);

		// The numbered icons are generated last, after all resource icons are registered.
		createNumberedIcons();
	}
}
