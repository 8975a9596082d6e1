/*
 * Launches the app as a phone would and records what it shows. The launcher intent resolves the
 * activity class, and Robolectric runs that activity until it is visible. The decor view is then
 * drawn into a bitmap and saved as a PNG. Next, every visible text and content description in the
 * view tree is printed. For the map editor, it also prints each topic whose bounds meet the
 * visible world rectangle.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (the host's part): starts the launcher activity that the manifest names, as Android
 * does on a phone, saves target/screen.png and prints the texts shown: the action bar's and the
 * map's topics on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest, so the test starts whatever class the
        // manifest names.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().visible().get();
        // Runs work posted during setup, so the screen is laid out and filled before it is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor size after layout. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + activity.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + "), target/screen.png");
        printTexts(root);
        if (activity instanceof MindMapEditorActivity) {
            // The map draws its topics itself: those within the view.
            MindMapEditorView map = ((MindMapEditorActivity) activity).getMindMapView();
            // Mapping the view's corners into map coordinates gives the rectangle of the map that
            // is visible.
            PointF topLeft = map.toWorldCoords(0, 0), bottomRight = map.toWorldCoords(map.getWidth(), map.getHeight());
            RectF shown = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            for (MindNode node : map.getMapEditor().allNodes)
                if (RectF.intersects(shown, node.getBounds()))
                    System.out.println("topic: " + node.getStyledText().toString().replace('\n', ' '));
        }
    }

    static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A TextView with empty text falls back to its content description, and so does any view
        // that is not a TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        else if (view.getContentDescription() != null)
            System.out.println("button: " + view.getContentDescription());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
