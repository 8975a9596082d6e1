/*
 * Keeps a small XML cache of document details (file, title, sha, images flag) in the app's
 * no-backup storage. saveStoreCache copies each DocumentEntry into a StoreCacheItem on the calling
 * thread and hands the list to StoreCacheWriter, which serializes and writes it in the background.
 * readStoreCache parses the same file back into a map keyed by file, and returns null rather than
 * throwing on failure.
 */
package com.lanbevex.simplemind;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

import unnamed.AppFiles;

public class StoreCacheManager extends StyleXmlHelper
{
	public StoreCacheManager()
	{
	}

	public Map<String, StoreCacheItem> readStoreCache()
	{
		// Returns null when moveToNoBackup gives no file, so a missing cache reads as no cache.
		File filePath = AppFiles.getInstance().moveToNoBackup("StoreCache.xml");
		if (filePath == null)
			return null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = null;
			{
				InputStream inputStream = new FileInputStream(filePath);
				try
				{
					doc = db.parse(inputStream);
				}
				finally
				{
					inputStream.close();
				}
			}
			if (doc == null)
				return null;
			Element root = doc.getDocumentElement();
			// A root element other than storeCache, compared ignoring case, is treated as no
			// cache.
			if (root == null || !root.getTagName().equalsIgnoreCase("storeCache"))
				return null;
			Map<String, StoreCacheItem> cacheItems = new HashMap<String, StoreCacheItem>();
			for (Element itemElement : getChildElements(root, "item"))
			{
				StoreCacheItem item = new StoreCacheItem();
				// DOM returns an empty string for a missing attribute. Items sharing a file value
				// collapse into one entry, and the later one wins.
				item.file = itemElement.getAttribute("file");
				item.title = itemElement.getAttribute("title");
				item.sha = itemElement.getAttribute("sha");
				// A missing images attribute reads as false.
				item.images = getBooleanAttribute(itemElement, "images", false);
				cacheItems.put(item.file, item);
			}
			return cacheItems;
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			return null;
		}
	}

	public void saveStoreCache(ArrayList<DocumentEntry> content)
	{
		ArrayList<StoreCacheItem> itemList = new ArrayList<StoreCacheItem>();
		for (DocumentEntry entry : content)
		{
			StoreCacheItem item = new StoreCacheItem();
			entry.fillInfo(item);
			itemList.add(item);
		}
		// The items are built here, before the task starts, so the background thread reads only
		// this new list and never touches the entries.
		new StoreCacheWriter(itemList).execute();
	}

	public static class StoreCacheItem
	{
		public String file;
		public String title;
		public String sha;
		public boolean images;
	}

	public static class StoreCacheWriter extends AsyncTask<Void, Void, Void>
	{
		public final ArrayList<StoreCacheItem> items;

		public StoreCacheWriter(ArrayList<StoreCacheItem> items)
		{
			this.items = items;
		}

		@Override
		public Void doInBackground(Void... params)
		{
			try
			{
				final String kNamespace = "";
				XmlSerializer serializer = Xml.newSerializer();
				// The whole document is built in memory and written with a single writeBytes call,
				// so a serialization error never reaches the file.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				serializer.setOutput(outputStream, "UTF-8");
				serializer.startDocument("utf-8", true);
				serializer.startTag(kNamespace, "storeCache");
				for (StoreCacheItem item : items)
				{
					serializer.startTag(kNamespace, "item");
					serializer.attribute(kNamespace, "file", item.file);
					serializer.attribute(kNamespace, "title", item.title);
					serializer.attribute(kNamespace, "sha", item.sha);
					// Written as "true" or "false", the form that getBooleanAttribute reads back.
					serializer.attribute(kNamespace, "images", Boolean.toString(item.images));
					serializer.endTag(kNamespace, "item");
				}
				serializer.endDocument();
				outputStream.flush();

				File filePath = new File(AppFiles.getInstance().getNoBackupDir(), "StoreCache.xml");
				AppFiles.writeBytes(outputStream.toByteArray(), filePath);
			}
			catch (Exception exp)
			{
				// Failures are only logged; the task returns null either way.
				exp.printStackTrace();
			}
			return null;
		}
	}

}
