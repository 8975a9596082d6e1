/*
 * Holds the link target attached to a MindNode, which is one of six kinds: a local map, a web
 * address, a cloud map or document, or a phone or email contact. Each setX method switches the
 * kind, fills the fields that kind uses, clears the rest and then calls refresh. refresh decides
 * whether the target is valid, picks an icon through updateIcon, and asks the node to redraw only
 * when validity, the icon or its anchor changed. Icons from resources are shared through the
 * ResourceIcon cache, keyed by resource id.
 */
package com.lanbevex.simplemind;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.HashMap;

import unnamed.AppFiles;
import unnamed.DrawableIds;
import unnamed.ImageShape;
import unnamed.ImageTopic;
import unnamed.StringUtils;

public class MapSource {
	
	public enum SourceType {
		LocalMap, 
		UrlLink,
		CloudMap,
		CloudDocument,
		PhoneContact,
		EmailContact;
		
		/**
		 * Returns a new array on each call, listed in declaration order.
		 */
		public static SourceType[] all() {
			return new SourceType[] { LocalMap, UrlLink, CloudMap, CloudDocument, PhoneContact, EmailContact };
		}
	}
	
    public static class ResourceIcon extends ImageShape {
        
        /**
         * Shared by all sources and holding one instance per resource id, so refresh's identity
         * check treats a repeated id as the same icon.
         */
        public static final HashMap<Integer, ResourceIcon> cache = new HashMap<Integer, ResourceIcon>();
        public final int resourceId;
        
        /**
         * Creates and stores the icon on the first request; later calls with the same id return
         * that same instance.
         */
        public static ResourceIcon forResource(int resourceId) {
            ResourceIcon result = cache.get(resourceId);
            if (result == null) {
                result = new ResourceIcon(resourceId);
                cache.put(resourceId, result);
            }
            return result;
        }
        
        public ResourceIcon(int resourceId) {
            this.resourceId = resourceId;
            // Loads the bitmap and sets the anchor at once, so a new icon is ready to draw.
            this.invalidateLayout();
        }

        /**
         * A failed decode falls back to the default bitmap. The drawn size (position) is half the
         * bitmap size, e.g. 48x32 gives (24, 16).
         */
        @Override
        public void invalidateLayout() {
            Bitmap result = BitmapFactory.decodeResource(MainApplication.getAppResources(), resourceId);
            this.bitmap = (result != null) ? result : getDefaultBitmap();
            this.position.set(bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);        
        }
    }

	/**
	 * The node this source belongs to. updateIcon passes it to contact icons and refresh asks it
	 * to redraw; when it is null, refresh skips the redraw.
	 */
	public final MindNode mapScreen;

	public String textValue;
	public SourceType sourceType;
	public ImageShape icon;
	/**
	 * Written only by refresh, so it is false until the first refresh and a new source shows the
	 * no-entry icon.
	 */
	public boolean hasValidSource;
    public String mapFileName;
    public String description;
    public String contactAddress;
    public String cloudKey;

	public MapSource(MindNode mapScreen) {
		super();
		this.mapScreen = mapScreen;
		this.sourceType = SourceType.LocalMap;
		
		// Text and description start empty rather than null; the other strings stay null until a
		// setter fills them.
		this.textValue = "";
		this.description = "";
	}

	public String getDescription() {
		return description;
	}

	public String getMapFileName() {
		return mapFileName;
	}

	public boolean hasDescription() {
		return !StringUtils.isEmpty(this.description);
	}
	
	public boolean hasMapFileName() {
		return !StringUtils.isEmpty(this.mapFileName);
	}

	public boolean hasContactAddress() {
		return !StringUtils.isEmpty(this.contactAddress);
	}

	public boolean hasCloudKey() {
		return !StringUtils.isEmpty(this.cloudKey);
	}
	
	/**
	 * Built lazily on first use; after that, refresh keeps it current.
	 */
	public ImageShape getIcon() {
		if (this.icon == null) {
			this.updateIcon();
		}
		return this.icon;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public boolean isResolved() {
        return this.hasValidSource;
    }

    public String getTextValue() {
		return textValue;
	}

	/**
	 * Cloud names are normalized to forward-slash paths. The description is cleared here, while
	 * setCloudMap keeps one.
	 */
	public void setCloudDocument(String mapName, String cloudKey) {
		this.sourceType = SourceType.CloudDocument;
		this.setTextValue(normalizePath(mapName));
		this.cloudKey = cloudKey;
        this.description = "";
        this.contactAddress = null;
        this.mapFileName = null;
		this.refresh();
	}

	public void setCloudMap(String mapName, String cloudKey, String description) {
		this.sourceType = SourceType.CloudMap;
		this.setTextValue(normalizePath(mapName));
		this.cloudKey = cloudKey;
		this.description = (description != null) ? description : "";
        this.contactAddress = null;
        this.mapFileName = null;
        this.refresh();
	}

	/**
	 * Contact kinds keep the display name in textValue and the phone number or email address in
	 * contactAddress, which updateIcon turns into an ImageTopic icon when it is set.
	 */
	public void setEmailContact(String emailName, String emailAddress) {
		this.sourceType = SourceType.EmailContact;
        this.textValue = emailName;
		this.cloudKey = null;
        this.description = "";
        this.contactAddress = emailAddress;
        this.mapFileName = null;
        this.refresh();
	}

    /**
     * The file name goes into textValue, which refresh looks up in DocumentStore; a null name is
     * stored as an empty string.
     */
    public void setLocalMap(String mapFileName, String description) {
		this.sourceType = SourceType.LocalMap;
        this.textValue = (mapFileName != null) ? mapFileName : "";
        this.cloudKey = null;
		this.description = (description != null) ? description : "";
        this.contactAddress = null;
        this.mapFileName = null;
        this.refresh();
	}

	public void setPhoneContact(String contactName, String phoneNumber) {
		this.sourceType = SourceType.PhoneContact;
		this.textValue = contactName;
		this.cloudKey = null;
        this.description = "";
        this.contactAddress = phoneNumber;
        this.mapFileName = null;
        this.refresh();
	}

	public void setUrlLink(String urlLink) {
		this.sourceType = SourceType.UrlLink;
		this.textValue = (urlLink != null) ? urlLink : "";
        this.cloudKey = null;
        this.description = "";
        this.contactAddress = null;
        this.mapFileName = null;
        this.refresh();
	}
	
	public String getCloudKey() {
		return cloudKey;
	}

	/**
	 * Turns backslashes into slashes and adds a leading slash unless the path already starts with
	 * '/', '.' or a drive letter. For example, "Work\Plans" becomes "/Work/Plans", ".\a" becomes
	 * "./a", and null or empty gives an empty string.
	 */
	public final String normalizePath(String mapName) {
	    String textValue = (mapName != null) ? mapName : "";
	    textValue = textValue.replace('\\', '/');
	    if (!StringUtils.isEmpty(textValue)) {
	        char firstChar = textValue.charAt(0);
	        if (firstChar != '/' && firstChar != '.' && !AppFiles.hasDriveLetter(textValue)) {
	            textValue = "/" + textValue;
	        }
	    }
	    return textValue;
	}

    public String getText() {
		return textValue;
	}
    
	public void setMapFileName(String mapFileName) {
		this.mapFileName = mapFileName;
	}
	
	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}
	
	public SourceType getSourceType() {
		return sourceType;
	}
	
	public final void updateIcon() {
		int iconId;
		// Every invalid source gets the no-entry icon, whatever its kind.
		if (!this.hasValidSource) {
			iconId = DrawableIds.ic_no_entry;
		} else {
		    switch (sourceType) {
		    case LocalMap:
                iconId = DrawableIds.ic_map;
                break;
            case CloudMap:
                iconId = DrawableIds.ic_cloud_map;
                break;
            case CloudDocument:
                iconId = DrawableIds.ic_cloud_document;
                break;
            case EmailContact:
            case PhoneContact: {
                    // A contact with an address gets a new ImageTopic on every call instead of a
                    // cached icon, so refresh always sees a different icon object and redraws.
                    if (!StringUtils.isEmpty(this.contactAddress)) {
                        this.icon = new ImageTopic(this.mapScreen, this.contactAddress, 3.0f, 0);
                        return;
                    } else {
                        iconId = DrawableIds.ic_contact;
                    }
                }
                break;
    		case UrlLink: 
                iconId = DrawableIds.ic_earth;
                break;
            default:
                iconId = 0;
            }
		}
		this.icon = ResourceIcon.forResource(iconId);        
	}

	public void refresh() {
		// Each kind sets hasValidSource to the computed result. Local maps must be found in
		// DocumentStore, contacts and links need non-empty text, and cloud items need either text
		// or a cloud key.
		boolean isValid = false;
		boolean wasValid = this.hasValidSource;
		switch (this.sourceType) {
		case LocalMap:
			isValid = DocumentStore.getInstance().findDocument(this.textValue) != null;
			this.hasValidSource = isValid;
			break;
		case EmailContact:
		case PhoneContact:
            isValid = !StringUtils.isEmpty(this.textValue);
            this.hasValidSource = isValid;
            break;
		case UrlLink:
            isValid = !StringUtils.isEmpty(this.textValue);
            this.hasValidSource = isValid;
            break;
		case CloudDocument:
		case CloudMap: 
			isValid = !StringUtils.isEmpty(this.textValue) || this.hasCloudKey();
			this.hasValidSource = isValid;
			break;
		default:
			break;
		}
		// Redraw only when the validity, the icon or the icon anchor changed
		ImageShape oldIcon = this.icon;
		// The old anchor is copied by value, so the later comparison uses the coordinates from
		// before updateIcon rather than a shared object.
		PointF oldPosition = new PointF();
		if (this.icon != null) {
		    oldPosition.set(this.icon.getPosition());
		}
		this.updateIcon();
		// this.icon is never null here, because every path through updateIcon assigns it.
		if (wasValid != isValid || oldIcon != this.icon || !oldPosition.equals(this.icon.getPosition())) {
		    if (this.mapScreen != null) {
		        this.mapScreen.requestRedraw();
		    }		    
		}
	}
	
}
