package unnamed;

import com.lanbevex.simplemind.MindNode;

/**
 * A topic's own picture. It is laid out, scaled and clipped as an ImageTopic, but its name is the
 * one the map gives it: unlike an icon name it carries no leading "#".
 */
public class NoteItem extends ImageTopic {
    public NoteItem(MindNode owner, String name) {
        super(owner, name);
    }

    @Override
    public String getImageName() {
        return text;
    }
}
