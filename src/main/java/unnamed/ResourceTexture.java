/*
 * A texture backed by a drawable resource, whose bitmap and repeating BitmapShader are built
 * lazily on first use and then kept. The shader's local matrix scales by the screen density, which
 * is read once from the app context and shared by every texture through static fields.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;

import com.lanbevex.simplemind.MainApplication;

public class ResourceTexture {

	public final boolean tiled;
	public final int resId;
	public final int variant;
	public final String name;

	public static float scale = 0;
	public static Matrix scaleMatrix = null;


	public static ResourceTexture create(String name) {
		return new ResourceTexture(name);
	}

	public ResourceTexture(String name, int resourceId, int variant) {
		this.tiled = false;
		this.name = name;
		this.resId = resourceId;
		this.variant = variant;
	}

	/**
	 * The name-only constructor always uses the shared tile pattern resource with variant 0 and
	 * marks the texture tiled.
	 */
	public ResourceTexture(String name) {
		this.tiled = true;
		this.name = name;
		this.resId = AlignmentIds.TILE_PATTERN;
		this.variant = 0;
	}


	public static Matrix getScaleMatrix() {
		if (ResourceTexture.scaleMatrix == null) {
			ResourceTexture.scaleMatrix = new Matrix();
			float scale = ResourceTexture.getScale();
			ResourceTexture.scaleMatrix.postScale(scale, scale);
		}
		return ResourceTexture.scaleMatrix;
	}

	public static float getScale() {
		// Zero means the density is not read yet; it is fetched once and then reused.
		if (ResourceTexture.scale == 0) {
			ResourceTexture.scale = ScreenUtils.getDensity(MainApplication.getAppContext());
		}
		return ResourceTexture.scale;
	}

	public int getVariant() {
		return this.variant;
	}

	public final Bitmap getBitmap() {
		if (this.bitmap == null) {
			this.bitmap = BitmapFactory.decodeResource(MainApplication.getAppResources(), this.resId);
		}
		return this.bitmap;
	}

	public String getName() {
		return this.name;
	}

	public Shader getShader() {
		if (this.shader == null) {
			Bitmap bitmap = this.getBitmap();
			// If decoding yields null, the shader stays null and both decoding and shader creation
			// are tried again on the next call.
			if (bitmap != null) {
				this.shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				this.shader.setLocalMatrix(ResourceTexture.getScaleMatrix());
			}
		}
		return this.shader;
	}

	public Shader shader;
	public Bitmap bitmap;
}
