package unnamed;

import android.graphics.Bitmap;

import com.lanbevex.simplemind.ImageElement;
import com.lanbevex.simplemind.MindNode;

/**
 * The renderer's image provider: gives the bitmap of an image item or of a topic's note icon.
 */
public interface ImageLoader {

    Bitmap loadTopicImage(MindNode topic);

    Bitmap loadImageElement(ImageElement image);
}
