/*
 * Builds the bundled welcome mind map: its raw resource is imported into the root folder, reopened
 * in a MindMapEditor, and its topics are swapped for localized strings before the entry is
 * rendered again. localizeTopics matches each topic's text against a table of English captions,
 * normalized by normalizeKey on both sides. For each caption, a TopicInfo gives the replacement
 * string resource, whether to grey the topic, and what extra handling its kind needs. The addLinks
 * flag decides whether pro-edition topics stay and whether the grey styling is applied.
 */
package com.lanbevex.simplemind;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.RawResources;
import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.TextFormat;
import unnamed.AppFiles;
import unnamed.ContentItem;

public class SampleDocuments
{
	/**
	 * Returns null when the resource cannot be read or the import fails. When no local file entry
	 * matches the content hash, it returns the document without localizing it. Errors while
	 * opening or localizing are only logged, so the imported document is still returned.
	 */
	public static DocumentEntry loadWelcomeDocument(boolean addLinks)
	{
		byte[] content = null;
		try
		{
			InputStream is = MainApplication.getAppResources().openRawResource(RawResources.welcome_document);
			try
			{
				content = AppFiles.readBytes(is);
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			return null;
		}
		DocumentEntry document = DocumentStore.getInstance().importBytes(content,
				DocumentStore.getInstance().getRootFolder());
		if (document == null)
			return null;
		FileEntry entry = ModelRegistry.getInstance().findLocal().findByHash(document.contentHash);
		if (entry == null)
			return document;
		try
		{
			// The entry is loaded before the editor takes its content. The editor is detached in
			// the inner finally and the entry disposed in the outer one, so both happen even when
			// opening fails.
			entry.startLoading(null);
			MindMapEditor editor = new MindMapEditor(entry.getContent());
			try
			{
				try
				{
					InputStream is = entry.openStream();
					try
					{
						editor.openStream(is, entry.getPath(), MindMapEditor.FileType.SimpleMindX,
								ExtractionHandler.OverwriteMode.Disabled);
						// Localizing and re-rendering run only when the stream actually produced a
						// document.
						if (editor.getHasDocument())
						{
							localizeTopics(editor, addLinks);
							editor.setSelectedItem(editor.getFocusNode());
							// Hands the localized map, with the focus node selected, back to the
							// entry using the default save mode.
							entry.render(editor, null, EditorHooks.EditorCallbacks.SaveMode.Default);
						}
					}
					finally
					{
						is.close();
					}
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}
			}
			finally
			{
				editor.detachFromView();
			}
		}
		finally
		{
			entry.dispose();
		}
		return document;
	}

	public static String normalizeKey(String value)
	{
		// Example: "Drag or click\nadds child topic " becomes "drag or click adds child topic".
		// Inner runs of spaces are kept, so a caption containing a double space does not match.
		return value.replace('\n', ' ').trim().toLowerCase();
	}

	public static void localizeTopics(MindMapEditor editor, boolean addLinks)
	{
		// The loop walks this copy, so removeNodeTree calls made during it do not change the list
		// being iterated.
		ArrayList<MindNode> nodes = new ArrayList<MindNode>(editor.getAllNodes());
		Resources resources = MainApplication.getAppResources();
		// Keys are normalized exactly as topic text is at lookup, so captions match regardless of
		// case, line breaks or surrounding spaces.
		Map<String, TopicInfo> map = new HashMap<String, SampleDocuments.TopicInfo>();
		map.put(normalizeKey("Welcome"), new TopicInfo(ResourceIds.sample_welcome));
		map.put(normalizeKey("What is Mind Mapping"), new TopicInfo(ResourceIds.sample_what_is_mind_mapping));
		map.put(normalizeKey("Adding Topics"), new TopicInfo(ResourceIds.sample_adding_topics));
		map.put(normalizeKey("Drag or click adds child topic"), new TopicInfo(ResourceIds.sample_drag_adds_child_topic));
		map.put(normalizeKey("Drag or click adds sibling topic"), new TopicInfo(ResourceIds.sample_drag_adds_sibling_topic));
		map.put(normalizeKey("Editing Text"), new TopicInfo(ResourceIds.sample_editing_text));
		map.put(normalizeKey("Double click edits text"), new TopicInfo(ResourceIds.sample_double_click_edits_text));
		map.put(normalizeKey("Word Wrap tool"), new TopicInfo(ResourceIds.sample_word_wrap_tool));
		map.put(normalizeKey("Adjust line breaks and width"), new TopicInfo(ResourceIds.sample_adjust_line_breaks));
		map.put(normalizeKey("Selecting"), new TopicInfo(ResourceIds.sample_selecting));
		map.put(normalizeKey("Click to select"), new TopicInfo(ResourceIds.sample_click_to_select));
		map.put(normalizeKey("Long press topic to select topics in branch"), new TopicInfo(ResourceIds.sample_long_press_selects_branch));
		map.put(normalizeKey("Saving Mind Maps"),
				new TopicInfo(ResourceIds.sample_saving_mind_maps, false, TopicInfo.TopicKind.Saving));
		map.put(normalizeKey("Local"), new TopicInfo(ResourceIds.sample_local));
		map.put(normalizeKey("Stored on device only"), new TopicInfo(ResourceIds.sample_stored_on_device_only));
		map.put(normalizeKey("Clouds"), new TopicInfo(ResourceIds.sample_clouds, true));
		map.put(normalizeKey("Auto sync across devices"), new TopicInfo(ResourceIds.sample_auto_sync_across_devices, true));
		map.put(normalizeKey("Files"),
				new TopicInfo(ResourceIds.sample_auto_sync_across_devices, false, TopicInfo.TopicKind.FilesProvider));
		map.put(normalizeKey("Style"), new TopicInfo(ResourceIds.sample_style));
		map.put(normalizeKey("Select a style sheet for the entire mind map"), new TopicInfo(ResourceIds.sample_select_style_sheet));
		map.put(normalizeKey("Customize topics and lines"), new TopicInfo(ResourceIds.sample_customize_topics_and_lines, true));
		map.put(normalizeKey("Topic toolbar"), new TopicInfo(ResourceIds.sample_topic_toolbar));
		map.put(normalizeKey("Add images"), new TopicInfo(ResourceIds.sample_add_images, true));
		map.put(normalizeKey("Add icon"), new TopicInfo(ResourceIds.sample_add_icon, true));
		map.put(normalizeKey("Add navigation link"), new TopicInfo(ResourceIds.sample_add_navigation_link, true));
		map.put(normalizeKey("Layout"), new TopicInfo(ResourceIds.sample_layout));
		map.put(normalizeKey("Free form"), new TopicInfo(ResourceIds.sample_free_form));
		map.put(normalizeKey("Auto arrange"), new TopicInfo(ResourceIds.sample_auto_arrange));
		map.put(normalizeKey("Add cross link"), new TopicInfo(ResourceIds.sample_add_cross_link, true));
		map.put(normalizeKey("Drag (+) also adds cross link"),
				new TopicInfo(ResourceIds.sample_drag_adds_cross_link, true, TopicInfo.TopicKind.CrossLinkWell));
		map.put(normalizeKey("More features and help on website"),
				new TopicInfo(ResourceIds.sample_more_features_on_website, false, TopicInfo.TopicKind.HelpLink));
		map.put(normalizeKey("Pro edition only"),
				new TopicInfo(ResourceIds.sample_pro_edition_only, true, TopicInfo.TopicKind.ProEdition));
		map.put(normalizeKey("click to open"), new TopicInfo(ResourceIds.sample_click_to_open, true, TopicInfo.TopicKind.ProEdition));
		for (MindNode node : nodes)
		{
			// Only topics with non-empty text go through matching, greying and kind handling;
			// empty ones fall to the else branch below.
			String text = node.getStyledText().toString();
			if (!StringUtils.isEmpty(text))
			{
				TopicInfo info = map.get(normalizeKey(text));
				// Unmatched topics keep their text and are only logged.
				if (info == null)
				{
					Log.d("Editor", "Unmatched topic-info:" + normalizeKey(text));
				}
				else
				{
					// The localized text replaces the topic's text first, and the kind-specific
					// steps below then work on it.
					node.setText(resources.getString(info.stringResId), TextFormat.PlainText);
					// Greying applies only when addLinks is set; the style and connector-layer
					// calls below set grey colors and flags on the topic and its line.
					if (info.greyOut && addLinks)
					{
						node.getStyle().setFlags(node.getStyle().getFlags() | 0x23);
						node.getStyle().setLineWidthOverride(0);
						node.getStyle().removeAt(Color.GRAY);
						node.getStyle().setIndent(Color.GRAY);
						node.getConnectors().getLayer().setFlag(16, true);
						node.getConnectors().getLayer().setColor(Color.GRAY);
					}
					switch (info.kind)
					{
						// FilesProvider topics are always removed together with their subtree, so
						// their string is never shown.
						case FilesProvider:
							editor.removeNodeTree(node);
							break;
						case Normal:
						case Saving:
							break;
						case CrossLinkWell:
							// Replaces the literal "(+)" in the topic's raw text with a circled
							// plus sign.
							node.setText(node.getRawText().replace("(+)", "\u2295"), TextFormat.PlainText);
							break;
						case ProEdition:
							// Pro-edition topics and their subtrees survive only when addLinks is
							// set.
							if (!addLinks)
								editor.removeNodeTree(node);
							break;
						case HelpLink:
							// Appends a space and a right arrow to the help-link topic.
							node.setText(node.getRawText() + " \u2192", TextFormat.PlainText);
							break;
					}
				}
			}
			else
			{
				ArrayList<ContentItem> items = node.getItems();
				for (ContentItem item : items)
				{
					if (item.getKind() == DesignElement.ElementKind.Text)
					{
						// For topics without their own text, only Text-kind content items are
						// translated, and they get no greying or kind handling.
						TextItem textItem = (TextItem)item;
						TopicInfo info = map.get(normalizeKey(textItem.getStyledText().toString()));
						if (info != null)
							textItem.setText(resources.getString(info.stringResId), TextFormat.PlainText);
					}
				}
			}
		}
		if (addLinks)
		{
			// With addLinks, every cross link between topics is flagged and drawn in light grey.
			for (CrossLinkConnection connection : editor.getNodeLinks())
			{
				connection.getLayer().setFlags(connection.getLayer().getFlags() | 0x10);
				connection.getLayer().setColor(Color.LTGRAY);
			}
		}
	}

	/**
	 * Lookup result for one caption: the string resource that replaces it, whether it is greyed
	 * when addLinks is set, and its kind. It defaults to no greying and Normal.
	 */
	public static class TopicInfo
	{
		public final int stringResId;
		public boolean greyOut = false;
		public TopicKind kind = TopicKind.Normal;

		public TopicInfo(int stringResId)
		{
			this.stringResId = stringResId;
		}

		public TopicInfo(int stringResId, boolean greyOut)
		{
			this.stringResId = stringResId;
			this.greyOut = greyOut;
		}

		public TopicInfo(int stringResId, boolean greyOut, TopicKind kind)
		{
			this.stringResId = stringResId;
			this.greyOut = greyOut;
			this.kind = kind;
		}

		public enum TopicKind
		{
			Normal,
			Saving,
			ProEdition,
			HelpLink,
			CrossLinkWell,
			FilesProvider;

			@SuppressWarnings("unused")
			public static TopicKind[] allKinds()
			{
				// Lists the same constants, in declaration order, as values() does.
				return new TopicKind[] { Normal, Saving, ProEdition, HelpLink, CrossLinkWell, FilesProvider };
			}
		}
	}

}
