/*
 * Converts between enum values, dates and the short text tokens used in style XML. Each parser
 * walks the enum's values and compares the input with the matching toString method, so each token
 * table lives in a single switch and a new constant needs only a new case there. Constants without
 * a case map to "" and can't be read back by parsers that reject empty input. Unmatched input
 * falls back to a fixed or caller-given default, and dates use a day-month-year form.
 */
package com.lanbevex.simplemind;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import unnamed.ShapeType;
import unnamed.StringUtils;
import unnamed.TextFormat;

public class TextValueConverter extends StyleXmlHelper {

    public enum PlatformType {
        Undefined,
        SimpleMindOSX,
        SimpleMindOSXN,
        SimpleMindTouch,
        SimpleMindWin32,
        SimpleMindAndroid,
        ;

        /**
         * Builds a new array on each call, in declaration order, so callers may change it.
         */
        public static PlatformType[] all() {
            return new PlatformType[] {Undefined, SimpleMindOSX, SimpleMindOSXN, SimpleMindTouch,
            SimpleMindWin32, SimpleMindAndroid};
        }
    }


    public final MindMapEditor document;

    public TextValueConverter(MindMapEditor document) {
        this.document = document;
    }

    /**
     * Hidden and any unlisted constant give "", which parseStyle reads back as Hidden.
     */
    public static String styleToString(final MindNode.IndicatorType value) {
        switch (value) {
            case ProgressBar:
                return "progress";
            case Checkbox:
                return "checkbox";
            case RollUpProgress:
                return "roll-up-progress";
            case Hidden:
            default:
                return "";
        }
    }

    /**
     * Matching ignores case, so "CHECKBOX" gives Checkbox; empty input skips the loop.
     */
    public MindNode.IndicatorType parseStyle(final String value) {
        MindNode.IndicatorType[] allValues = MindNode.IndicatorType.values();
        if (value.length() > 0) {
            for (MindNode.IndicatorType possibleValue : allValues) {
                if (value.equalsIgnoreCase(styleToString(possibleValue))) {
                    return possibleValue;
                }
            }
        }
        return MindNode.IndicatorType.Hidden;
    }

    /**
     * RoundSquare is written as "square" and RoundRect as "rectangle"; unlisted shapes give "",
     * which parseShape turns into None.
     */
    public static String shapeToString(final ShapeType value) {
        switch (value) {
            case None:
                return "none";
            case Circle:
                return "circle";
            case Ellipse:
                return "ellipse";
            case RoundSquare:
                return "square";
            case RoundRect:
                return "rectangle";
            case HalfRound:
                return "halfround";
            default:
                return "";
        }
    }

    public static String orientationToString(final MindNode.BranchPlacement value) {
        switch (value) {
            case Left:
                return "left";
            case Right:
                return "right";
            case Manual:
                return "manual";
            case Top:
                return "top";
            case Bottom:
                return "bottom";
            case Alternating:
                return "alternating";
            case AlternatingCompact:
                return "alternating-compact";
            case Automatic:
                return "auto";
            case AutomaticCW:
                return "auto-cw";
            case EqualAngles:
                return "equal-angles";
            default:
                return "";
        }
    }

    public static String placementToString(final MindNode.ConnectorSide value) {
        switch (value) {
            case Left:
                return "left";
            case Right:
                return "right";
            case Manual:
                return "manual";
            case Top:
                return "top";
            case Bottom:
                return "bottom";
            case Automatic:
                return "auto";
            case TopLTR:
                return "top-ltr";
            case TopRTL:
                return "top-rtl";
            case BottomRTL:
                return "bottom-rtl";
            default:
                return "";
        }
    }

    public static String directionToString(final MindNode.BranchDirection value) {
        switch (value) {
            case LeftToRight:
                return "ltr";
            case RightToLeft:
                return "rtl";
            case Automatic:
                return "auto";
            case Compact:
                return "compact";
            case Default:
                return "default";
            default:
                return "";
        }
    }

    public static String layoutTypeToString(final MindNode.LayoutType value) {
        switch (value) {
            case ParentDefined:
                return "parent";
            case FreeForm:
                return "free";
            case Horizontal:
                return "strict-horizontal";
            case Vertical:
                return "strict-vertical";
            case TopDown:
                return "top-down";
            case List:
                return "list";
            case Matrix:
                return "matrix";
            case HorizontalLinear:
                return "h-linear";
            case Radial:
                return "radial";
            default:
                return "";
        }
    }

    /**
     * Matching is exact and case-sensitive; "" isn't rejected here, so it matches the first
     * constant whose token is "", if there is one, otherwise the default.
     */
    public static MindNode.ConnectorSide parsePlacement(final String value,
                                                        final MindNode.ConnectorSide defaultValue) {
        if (value != null) {
            for (MindNode.ConnectorSide possibleValue : MindNode.ConnectorSide.values()) {
                if (placementToString(possibleValue).equals(value)) {
                    return possibleValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Same rules as parsePlacement, e.g. "alternating-compact" gives AlternatingCompact.
     */
    public static MindNode.BranchPlacement parseOrientation(final String value,
                                                            final MindNode.BranchPlacement defaultValue) {
        if (value != null) {
            for (MindNode.BranchPlacement possibleValue : MindNode.BranchPlacement.values()) {
                if (orientationToString(possibleValue).equals(value)) {
                    return possibleValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Same rules again, e.g. "rtl" gives RightToLeft.
     */
    public static MindNode.BranchDirection parseDirection(final String value,
                                                          final MindNode.BranchDirection defaultValue) {
        if (value != null) {
            for (MindNode.BranchDirection possibleValue : MindNode.BranchDirection.values()) {
                if (directionToString(possibleValue).equals(value)) {
                    return possibleValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Null or empty input and unknown tokens give ParentDefined; "h-linear" gives
     * HorizontalLinear.
     */
    public static MindNode.LayoutType parseLayoutType(final String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            for (MindNode.LayoutType possibleValue : MindNode.LayoutType.values()) {
                if (layoutTypeToString(possibleValue).equals(value)) {
                    return possibleValue;
                }
            }
        }
        return MindNode.LayoutType.ParentDefined;
    }

    public static ShapeType parseShape(final String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            for (ShapeType possibleValue : ShapeType.values()) {
                if (shapeToString(possibleValue).equals(value)) {
                    return possibleValue;
                }
            }
        }
        return ShapeType.None;
    }

    /**
     * Compares against the enum constant's own name, ignoring case, rather than a token table.
     */
    public static PlatformType parsePlatform(final String value) {
        for (PlatformType possibleValue: PlatformType.values()) {
            if (value.equalsIgnoreCase(possibleValue.name())) {
               return possibleValue;
            }
        }
        return PlatformType.Undefined;
    }

    /**
     * Disabled and any unlisted mode give "disabled", which parseLabelPosition reads back as
     * Disabled.
     */
    public String labelPositionToString(final MindMapEditor.NoteMode value) {
        switch (value) {
            case Inside:
                return "inside";
            case Below:
                return "below";
            case Disabled:
            default:
                return "disabled";
        }
    }

    /**
     * Shared by formatDate and parseDate, which both overwrite its state; it uses the default time
     * zone.
     */
    public static final GregorianCalendar calendar = new GregorianCalendar();

    public String formatDate(final Date date) {
        calendar.setTime(date);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;   // month is zero based for java
        int year = calendar.get(Calendar.YEAR);
        // Locale.US keeps the digits ASCII; day 5 with month index 2 gives "05-03-" followed by a
        // four-digit year.
        return String.format(Locale.US, "%02d-%02d-%04d", dayOfMonth, month, year);
    }

    public String attachmentKindToString(final ImageEntry.ImageSource value) {
        switch (value) {
            case CachedFile:
                return "cache";
            case Drawing:
                return "drawing";
            default:
                return "";
        }
    }

    public MindMapEditor.NoteMode parseLabelPosition(final String value) {
        if (value != null) {
            for (MindMapEditor.NoteMode possibleValue : MindMapEditor.NoteMode.values()) {
                if (labelPositionToString(possibleValue).equals(value)) {
                    return possibleValue;
                }
            }
        }
        return MindMapEditor.NoteMode.Disabled;
    }

    public Date parseDate(final String value) {
        // Null, empty or any text without exactly two dashes gives null.
        if (StringUtils.isNullOrEmpty(value)) { return null; }
        String[] parts = value.split("-");
        if (parts.length != 3) { return null; }
        int dd,mm,yy;
        try {
            dd = Integer.parseInt(parts[0]);
            mm = Integer.parseInt(parts[1]) - 1; // month is zero based for java
            yy = Integer.parseInt(parts[2]);
            // clear zeroes the time fields, so the result is midnight in the default zone; the
            // calendar is lenient, so day 32 of month index 0 rolls into the next month instead of
            // failing.
            calendar.clear();
            calendar.set(yy, mm, dd);
            return calendar.getTime();
        } catch(Exception ignored) {
        }
        return null;
    }

    public ImageEntry.ImageSource parseAttachmentKind(final String value,
                                                        final ImageEntry.ImageSource sourceKind) {
        // Only the two tokens are recognised; anything else, including "", returns the caller's
        // kind.
        if (value.length() > 0) {
            ImageEntry.ImageSource cacheKind = ImageEntry.ImageSource.CachedFile;
            if (value.equals(attachmentKindToString(cacheKind))) {
                return cacheKind;
            }
            ImageEntry.ImageSource drawingKind = ImageEntry.ImageSource.Drawing;
            if (value.equals(attachmentKindToString(drawingKind))) {
                return drawingKind;
            }
        }
        return sourceKind;
    }

    public TextFormat parseTextFormat(final String value,
                                                        final TextFormat defaultFormat) {
        // Three formats are checked in turn; any other value returns defaultFormat.
        if (value.length() > 0) {
            TextFormat rtf = TextFormat.RichText1;
            if (value.equals(textFormatToString(rtf))) {
                return rtf;
            }
            TextFormat plain = TextFormat.PlainText;
            if (value.equals(textFormatToString(plain))) {
                return plain;
            }
            TextFormat md = TextFormat.Markdown1;
            if (value.equals(textFormatToString(md))) {
                return md;
            }
        }
        return defaultFormat;
    }

    /**
     * Formats without a case give "", which parseTextFormat never matches, so they read back as
     * the caller's default.
     */
    public String textFormatToString(final TextFormat value) {
        switch(value) {
            case PlainText:
                return "plain";
            case RichText1:
                return "rtf1";
            case Markdown1:
                return "md1";
            default:
                return "";
        }
    }

}
