/*
 * Decides which map elements get inFocus. In Selected, Children and Branch modes, focus comes from
 * the editor's current selection, extended by 0, 1 or unlimited levels of descendants. Locked mode
 * instead keeps TopicRef entries captured by lockTopics and focuses whatever collectAll gathers
 * from them. updateSelection is the entry point that recomputes focus. setMode, setExpanded and
 * lockTopics report changes through the optional listener.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;

import unnamed.ContentItem;
import unnamed.ResourceIds;

public class TopicSelection {

    public enum SelectionMode {
        Disabled,
        Selected,
        Children,
        Branch,
        Locked,
    }

    public static class TopicRef {
        /**
         * A weak reference, so an entry does not keep a removed node alive; topicId stays so the
         * node can be found again by guid.
         */
        public WeakReference<MindNode> topicRef;
        public final String topicId;

        public TopicRef(MindNode topic) {
            topicRef = new WeakReference<>(topic);
            topicId = topic.getGuid();
        }

        public final MindNode getTopic()
        {
            return (topicRef != null) ? topicRef.get() : null;
        }

        public final void setTopic(MindNode topic) {
            // Passing null drops the reference entirely, and getTopic then returns null.
            topicRef = (topic != null) ? new WeakReference<>(topic) : null;
        }

        // region Static access methods

        public static String getTopicId(TopicRef item) {
            return item.topicId;
        }

        public static MindNode getTopic(TopicRef item) {
            return item.getTopic();
        }

        public static void setTopic(TopicRef item, MindNode value) {
            item.setTopic(value);
        }

        // endregion
    }

    public interface ChangeListener {
        void onChanged();
    }

    public SelectionMode mode;
    /**
     * Number of descendant levels added to the focus: 0, 1 for Children, or Integer.MAX_VALUE for
     * Branch.
     */
    public int depth;
    public boolean expanded;
    public final ChangeListener listener;
    public final ArrayList<TopicRef> entries;

    public TopicSelection(ChangeListener listener) {
        this.listener = listener;
        this.mode = SelectionMode.Disabled;
        entries = new ArrayList<>();
    }

    // region Helper methods

    public final void notifyChanged()
    {
        if (listener != null)
            listener.onChanged();
    }

    public final void markDescendants(MindNode parent, int level) {
        // level counts the generations still to mark, so 1 marks only direct children; each marked
        // child also gets its connector marked.
        if ((level <= 0) || (parent.getChildCount() == 0))
            return;
        for (MindNode child : parent.getChildren()) {
            setSelected(child, true);
            setSelected(child.getConnectors(), true);
            markDescendants(child, level - 1);
        }
    }

    public final void setSelected(ShapeContainer shape, boolean value)
    {
        // A shape's content items share its focus flag.
        shape.inFocus = value;
        if (shape.hasItems()) {
            for (ContentItem item : shape.getItems())
                item.inFocus = value;
        }
    }

    public final void applySelection(MindMapEditor mapEditor) {
        // topics is the union of what collectAll gathers for each locked topic that is still
        // alive.
        ArrayList<MindNode> topics = new ArrayList<>();
        for (TopicRef item : entries) {
            MindNode topic = TopicRef.getTopic(item);
            if (topic != null)
                topic.collectAll(topics);
        }
        for (MindNode node : mapEditor.getAllNodes()) {
            setSelected( node, topics.contains(node));
            ParentRelationItem connector = node.getConnectors();
            // A connector is focused only when both its node and that node's parent are in topics,
            // so the link into a locked root from outside stays unfocused.
            setSelected(connector, node.inFocus && (node.getParent() != null) && topics.contains(node.getParent()));
        }
        for (CrossLinkConnection link: mapEditor.getNodeLinks()) {
            // A cross link is focused only when both of its ends are present and focused.
            boolean startOk = (link.startNode != null) && (link.startNode.inFocus);
            boolean endOk = (link.endNode != null ) && (link.endNode.inFocus);
            setSelected(link, startOk && endOk);
        }
        for (NodeGroupItem group : mapEditor.getNodeGroups())
            group.inFocus = group.containsAny(topics);
    }

    public final void pruneStaleEntries(MindMapEditor mapEditor) {
        // Going backwards lets entries be removed without skipping the next one.
        for (int index = entries.size() - 1; index >= 0; --index) {
            TopicRef entry = entries.get(index);
            MindNode topic = TopicRef.getTopic(entry);
            // An entry whose node is no longer in the map is cleared and then looked up again by
            // guid; it is rebound if found, otherwise removed.
            if ((topic != null) && (!mapEditor.getAllNodes().contains(topic)))
                TopicRef.setTopic(entry, null);
            if (TopicRef.getTopic(entry) != null)
                continue;
            MindNode restoredTopic = mapEditor.findNodeByGuid(TopicRef.getTopicId(entry));
            if (restoredTopic != null)
                TopicRef.setTopic(entry, restoredTopic);
            else
                entries.remove(index);
        }
        // With no entries left, the selection falls back to Disabled.
        if (entries.size() == 0)
            setMode(SelectionMode.Disabled);
    }

    // endregion

    // region Public methods

    public SelectionMode getMode() {
        return mode;
    }

    public boolean isActive() {
        return mode != SelectionMode.Disabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void lockTopics(MindMapEditor mapEditor, Context context) {
        ArrayList<MindNode> topics = mapEditor.getTopLevelSelectedNodes();
        // An empty selection shows a toast and keeps the previous entries and mode.
        if (topics.size() == 0) {
            Toast.makeText(context, ResourceIds.no_topics_selected, Toast.LENGTH_SHORT).show();;
            return;
        }
        entries.clear();
        for (MindNode item : topics)
            entries.add(new TopicRef(item));
        // If the mode is already Locked, setMode would not notify, so the listener is called
        // directly.
        if (mode != SelectionMode.Locked)
            setMode(SelectionMode.Locked);
        else
            notifyChanged();
    }

    public void setExpanded(boolean value)
    {
        if (expanded != value) {
            expanded = value;
            notifyChanged();
        }
    }

    public void setMode(SelectionMode value)
    {
        if (mode != value) {
            mode = value;
            // Locked falls to the default case and gets depth 0, since its focus comes from the
            // entries instead.
            switch (mode) {
                case Disabled:
                case Selected:
                default:
                    depth = 0;
                    break;
                case Children:
                    depth = 1;
                    break;
                case Branch:
                    depth = Integer.MAX_VALUE;
                    break;
            }
            // Switching to any mode except Locked drops the locked entries, so lockTopics can fill
            // them before switching and keep them.
            if (mode != SelectionMode.Locked)
                entries.clear();
            notifyChanged();
        }
    }

    public void updateSelection(MindMapEditor mapEditor) {
        // While Disabled, existing focus flags are left as they are.
        if (!isActive())
            return;
        if (mode == SelectionMode.Locked) {
            pruneStaleEntries(mapEditor);
            // Pruning can switch the mode to Disabled, so activity is checked again before
            // applying.
            if (isActive())
                applySelection(mapEditor);
            return;
        }
        // Update regular selection
        for (MindNode node : mapEditor.getAllNodes()) {
            // Every node's focus is first reset to its selection state, and then descendants are
            // added.
            node.inFocus = node.inSelection;
            setSelected(node, node.inFocus);
            setSelected(node.getConnectors(), node.getConnectors().inSelection);
        }

        if (depth > 0) {
            for (DesignElement element : mapEditor.filterSelection(EnumSet.of(DesignElement.ElementKind.Node)))
                markDescendants((MindNode) element, depth);
            // When expanded, cross-link ends are pulled into focus: in Branch mode, a link with
            // any focused end (including descendants) focuses both ends; in Children mode, only
            // links touching an actually selected node do.
            if (expanded) {
                for (CrossLinkConnection linkItem : mapEditor.getNodeLinks())
                    if (depth > 1) {
                        if (linkItem.startNode.inFocus || linkItem.endNode.inFocus) {
                            linkItem.startNode.inFocus = true;
                            linkItem.endNode.inFocus = true;
                        }
                    } else {
                        if (linkItem.startNode.inSelection || linkItem.endNode.inSelection) {
                            linkItem.startNode.inFocus = true;
                            linkItem.endNode.inFocus = true;
                        }
                    }
            }
        }
        for (CrossLinkConnection item : mapEditor.getNodeLinks())
            setSelected(item, item.inSelection || (item.getSourceTopic().inFocus && item.getTopic().inFocus));
        for (DesignElement item : mapEditor.filterSelection(EnumSet.of(DesignElement.ElementKind.Text, DesignElement.ElementKind.Image)))
            item.inFocus = item.inSelection;
        for (NodeGroupItem item: mapEditor.getNodeGroups())
            item.inFocus = item.inSelection;
    }

    // endregion
}
