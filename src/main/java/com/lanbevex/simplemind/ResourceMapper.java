/*
 * Maps style indexes and enum values used by the editor to string and icon resource ids. Each
 * method is a fixed switch. The integer-based methods fall back to a default id for unknown
 * values. The placement, direction and layout methods return 0 for unlisted constants, and like
 * any switch on an enum they throw NullPointerException for null. Only the two note-mode methods
 * check for null first.
 */
package com.lanbevex.simplemind;

import unnamed.AlignmentIds;
import unnamed.ResourceIds;
import unnamed.ShapeType;

public class ResourceMapper {
    public static int getIndexLabel(int a_index_) {
        // Indexes 0 to 8 each have their own mark label; anything else, including negatives, gets
        // the label of index 0.
        switch (a_index_) {
            case 0: return ResourceIds.IndexMarkX;
            case 1: return ResourceIds.IndexMarkArrow;
            case 2: return ResourceIds.IndexMarkArrowDown;
            case 3: return ResourceIds.IndexMarkArrowUp;
            case 4: return ResourceIds.IndexMarkCircle;
            case 5: return ResourceIds.IndexMarkDiamond;
            case 6: return ResourceIds.IndexMarkCheck;
            case 7: return ResourceIds.IndexMarkExcl;
            case 8: return ResourceIds.IndexMarkDone;
        }
        return ResourceIds.IndexMarkX;
    }
    public static int getNotesLabel(MindMapEditor.NoteMode a_mode_) {
        // Null is checked before the switch because switching on a null enum throws. Null and any
        // unlisted mode both read as disabled.
        if (a_mode_ == null) return ResourceIds.NoteModeDisabled;
        switch(a_mode_) {
            case Disabled: return ResourceIds.NoteModeDisabled;
            case Inside: return ResourceIds.NoteModeInside;
            case Below: return ResourceIds.NoteModeBelow;
            default: return ResourceIds.NoteModeDisabled;
        }
    }
    public static int getNotesIcon(MindMapEditor.NoteMode a_mode_) {
        // Mirrors getNotesLabel case for case but returns icon ids, again treating null and
        // unlisted modes as disabled.
        if (a_mode_ == null) return ResourceIds.NoteIconNoteDisabled;
        switch(a_mode_) {
            case Disabled: return ResourceIds.NoteIconNoteDisabled;
            case Inside: return ResourceIds.NoteIconPageInside;
            case Below: return ResourceIds.NoteIconPageBelow;
            default: return ResourceIds.NoteIconNoteDisabled;
        }
    }
    public static int getSpacingLabel(int a_index_) {
        // Indexes 0 to 2 are the preset spacings; any other index, for example 3 or -1, is
        // labelled custom.
        switch (a_index_) {
            case 0: return ResourceIds.SpacingCompact;
            case 1: return ResourceIds.SpacingNormal;
            case 2: return ResourceIds.SpacingWide;
        }
        return ResourceIds.SpacingCustom;
    }
    public static int getSpacingHint(int a_index_) {
        switch (a_index_) {
            // Index 0 yields the same custom id as the fallback, so only indexes 1 and 2 get a
            // dedicated hint.
            case 0: return ResourceIds.SpacingCustom;
            case 1: return ResourceIds.SpacingNormalHint;
            case 2: return ResourceIds.SpacingWideHint;
        }
        return ResourceIds.SpacingCustom;
    }

    public static int getStyleLabel(int a_type_) {
        int typeIndex = a_type_;
        int labelId = 0;
        switch (typeIndex) {
            case 0:
                labelId = AlignmentIds.Main;
                break;
            case 1:
                labelId = AlignmentIds.MainOutline;
                break;
            case 2:
                labelId = AlignmentIds.Ellipse;
                break;
            case 3:
                labelId = AlignmentIds.Circle;
                break;
            case 4:
                labelId = AlignmentIds.SubTopic1Outline;
                break;
            case 5:
                labelId = AlignmentIds.SubTopic2Outline;
                break;
            case 6:
                labelId = AlignmentIds.BranchCaseIf;
                break;
            case 7:
                labelId = AlignmentIds.BranchCaseElse;
                break;
        }
        // An index outside 0 to 7 leaves labelId at 0, which selects the default label, the same
        // one index 0 gets.
        if (labelId != 0) return labelId;
        return AlignmentIds.Main;
    }

    public static int getFontLabel(int a_type_) {
        // Indexes 0 to 5 map to shape and theme ids and 6 and 7 map to font ids. Others fall back
        // to the id of index 0.
        switch (a_type_) {
            case 0: return ResourceIds.ShapeRoundRect;
            case 1: return ResourceIds.ThemeIconRounded;
            case 2: return ResourceIds.ShapeEllipse;
            case 3: return ResourceIds.ShapeCircle;
            case 4: return ResourceIds.ThemeIconSquare;
            case 5: return ResourceIds.ThemeIconSquareHollow;
            case 6: return ResourceIds.FontOpenDyslexic;
            case 7: return ResourceIds.FontOpenDysThin;
        }
        return ResourceIds.ShapeRoundRect;
    }

    public static int getShapeIcon(ShapeType a_type_) {
        int iconId = 0;
        // Throws NullPointerException for a null type. A constant not listed here leaves iconId at
        // 0 and gets the Underlined id, the same as None.
        switch (a_type_) {
            case None:
                iconId = AlignmentIds.Underlined;
                break;
            case Circle:
                iconId = AlignmentIds.Circle;
                break;
            case Ellipse:
                iconId = AlignmentIds.Ellipse;
                break;
            case RoundSquare:
                iconId = AlignmentIds.RoundSquare;
                break;
            case RoundRect:
                iconId = AlignmentIds.Main;
                break;
            case HalfRound:
                iconId = AlignmentIds.BranchPortionRight;
                break;
        }
        if (iconId != 0) return iconId;
        return AlignmentIds.Underlined;
    }

    public static int getShapeLabel(ShapeType a_type_) {
        switch (a_type_) {
            case None: return ResourceIds.ShapeNone;
            case Circle: return ResourceIds.ShapeCircle;
            case Ellipse: return ResourceIds.ShapeEllipse;
            case RoundSquare: return ResourceIds.ShapeRoundSquare;
            case RoundRect: return ResourceIds.ShapeRoundRect;
            case HalfRound: return ResourceIds.ShapeHalfRound;
        }
        // Unlisted types fall back to an AlignmentIds value, while every listed case returns a
        // ResourceIds value.
        return AlignmentIds.Underlined;
    }

    public static int getPlacementLabel(MindNode.BranchPlacement a_placement_) {
        int resourceCode = 0;
        switch(a_placement_) {
            case Automatic:
                resourceCode = ResourceIds.PlacementAutomatic;
                break;
            case AutomaticCW:
                resourceCode = ResourceIds.PlacementAutomaticCw;
                break;
            case AlternatingCompact:
                resourceCode = ResourceIds.PlacementAlternatingCompact;
                break;
            case Alternating:
                resourceCode = ResourceIds.PlacementAlternating;
                break;
            case Bottom:
                resourceCode = ResourceIds.PlacementBottom;
                break;
            case Right:
                resourceCode = ResourceIds.PlacementRight;
                break;
            case Top:
                resourceCode = ResourceIds.PlacementTop;
                break;
            case Left:
                resourceCode = ResourceIds.PlacementLeft;
                break;
            case Manual:
                resourceCode = ResourceIds.PlacementManual;
                break;
            case EqualAngles:
                resourceCode = ResourceIds.PlacementEqualAngles;
                break;
        }
        // Zero when the placement is not one of the listed constants, so callers must handle a 0
        // id.
        return resourceCode;
    }
    public static int getDirectionLabel(MindNode.BranchDirection a_direction_) {
        int resourceCode = 0;
        switch(a_direction_) {
            // Default maps to the generic automatic label, which differs from the placement label
            // returned for the Automatic constant.
            case Default:
                resourceCode = ResourceIds.Automatic;
                break;
            case Automatic:
                resourceCode = ResourceIds.PlacementAutomatic;
                break;
            case LeftToRight:
                resourceCode = ResourceIds.PlacementLeftToRight;
                break;
            case RightToLeft:
                resourceCode = ResourceIds.PlacementRightToLeft;
                break;
            case Compact:
                resourceCode = ResourceIds.PlacementCompact;
                break;
        }
        return resourceCode;
    }

    public static int getLayoutTypeLabel(MindNode.LayoutType a_type_) {
        // ParentDefined and any other unlisted type return 0, whereas getLayoutTypeHint does cover
        // ParentDefined.
        switch (a_type_) {
            case FreeForm: return AlignmentIds.FreeForm;
            case Horizontal: return AlignmentIds.HorizontalTree;
            case HorizontalLinear: return AlignmentIds.HorizontalTreeLinear;
            case List: return AlignmentIds.List;
            case Matrix: return AlignmentIds.Matrix;
            case Radial: return AlignmentIds.Radial;
            case TopDown: return AlignmentIds.TopDownTree;
            case Vertical: return AlignmentIds.VerticalFishBone;
        }
        return 0;
    }

    public static int getLayoutTypeHint(MindNode.LayoutType a_type_) {
        switch (a_type_) {
            case ParentDefined: return ResourceIds.LayoutTypeOwnerHint;
            case FreeForm: return ResourceIds.LayoutTypeFreeFormHint;
            case Horizontal: return ResourceIds.LayoutTypeHorizontalTreeHint;
            case HorizontalLinear: return ResourceIds.LayoutTypeHorizontalTreeLinearHint;
            case List: return ResourceIds.LayoutTypeListHint;
            case Matrix: return ResourceIds.LayoutTypeMatrixHint;
            case Radial: return ResourceIds.LayoutTypeRadialHint;
            case TopDown: return ResourceIds.LayoutTypeTopDownTreeHint;
            case Vertical: return ResourceIds.LayoutTypeVerticalHint;
        }
        return 0;
    }

    public static int getThemeLabel(int a_type_) {
        // Indexes 0 to 11 pair position for position with getThemeIcon; for example, 3 gives the
        // ellipse label here and the ellipse shape id there. Other indexes fall back to index 0.
        switch (a_type_) {
            case 0: return AlignmentIds.Main;
            case 1: return AlignmentIds.BranchPortionRight;
            case 2: return AlignmentIds.BranchCaseCompact;
            case 3: return AlignmentIds.Ellipse;
            case 4: return AlignmentIds.Circle;
            case 5: return AlignmentIds.MainOutline;
            case 6: return AlignmentIds.SubTopic1Outline;
            case 7: return AlignmentIds.SubTopic2Outline;
            case 8: return AlignmentIds.SubTopic2;
            case 9: return AlignmentIds.MainHollow;
            case 10: return AlignmentIds.SubTopic2Square;
            case 11: return AlignmentIds.Underlined;
        }
        return AlignmentIds.Main;
    }

    public static int getThemeIcon(int a_type_) {
        // Indexes outside 0 to 11 get the same id as index 0, as in getThemeLabel.
        switch (a_type_) {
            case 0: return ResourceIds.ShapeRoundRect;
            case 1: return ResourceIds.ShapeHalfRound;
            case 2: return ResourceIds.ThemeIconCompact;
            case 3: return ResourceIds.ShapeEllipse;
            case 4: return ResourceIds.ShapeCircle;
            case 5: return ResourceIds.ThemeIconRounded;
            case 6: return ResourceIds.ThemeIconSquare;
            case 7: return ResourceIds.ThemeIconSquareHollow;
            case 8: return ResourceIds.ThemeIconSub2Circle;
            case 9: return ResourceIds.ThemeIconMainHollow;
            case 10: return ResourceIds.ThemeIconSub2Square;
            case 11: return ResourceIds.ShapeNone;
        }
        return ResourceIds.ShapeRoundRect;
    }

    public static int getIconLabel(int a_type_) {
        // Indexes 0 to 9 follow the same colour order as getColorLabel, so 7 is red in both. Other
        // indexes default to blue.
        switch (a_type_) {
            case 0: return AlignmentIds.ColorIconBlue;
            case 1: return AlignmentIds.ColorIconYellow;
            case 2: return AlignmentIds.ColorIconOrange;
            case 3: return AlignmentIds.ColorIconPurple;
            case 4: return AlignmentIds.ColorIconPink;
            case 5: return AlignmentIds.ColorIconCyan;
            case 6: return AlignmentIds.ColorIconGreen;
            case 7: return AlignmentIds.ColorIconRed;
            case 8: return AlignmentIds.ColorIconMagenta;
            case 9: return AlignmentIds.ColorIconBlueDark;
        }
        return AlignmentIds.ColorIconBlue;
    }

    public static int getColorLabel(int a_type_) {
        // Unknown indexes give the blue name, matching the getIconLabel default.
        switch (a_type_) {
            case 0: return ResourceIds.ColorNameBlue;
            case 1: return ResourceIds.ColorNameYellow;
            case 2: return ResourceIds.ColorNameOrange;
            case 3: return ResourceIds.ColorNamePurple;
            case 4: return ResourceIds.ColorNamePink;
            case 5: return ResourceIds.ColorNameCyan;
            case 6: return ResourceIds.ColorNameGreen;
            case 7: return ResourceIds.ColorNameRed;
            case 8: return ResourceIds.ColorNameMagenta;
            case 9: return ResourceIds.ColorNameBlueDark;
        }
        return ResourceIds.ColorNameBlue;
    }

    public static int getLevelLabel(int a_level_) {
        // Only levels 0 to 3 have labels; deeper or negative levels are labelled as the root.
        switch (a_level_) {
            case 0: return AlignmentIds.Root;
            case 1: return AlignmentIds.LevelFirst;
            case 2: return AlignmentIds.LevelSecond;
            case 3: return AlignmentIds.LevelThird;
        }
        return AlignmentIds.Root;
    }

    public static int getFillLabel(int a_mode_) {
        // Fill modes 0 to 8 each have a label; any other mode gets the label of mode 0.
        switch (a_mode_) {
            case 0: return AlignmentIds.FillHollow;
            case 1: return AlignmentIds.FillEmpty;
            case 2: return AlignmentIds.FillCircle;
            case 3: return AlignmentIds.FillRoundSquare;
            case 4: return AlignmentIds.FillEllipse;
            case 5: return AlignmentIds.FillDiamond;
            case 6: return AlignmentIds.NodeItemLine;
            case 7: return AlignmentIds.FillSelectOutline;
            case 8: return AlignmentIds.FillSelectOutlineExtended;
        }
        return AlignmentIds.FillHollow;
    }
    public static int getFillHint(int a_mode_) {
        // Modes 1 to 3 return dedicated hint ids, while modes 0 and 4 to 8 reuse the ids
        // getFillLabel returns for them.
        switch (a_mode_) {
            case 0: return AlignmentIds.FillHollow;
            case 1: return AlignmentIds.FillEmptyHint;
            case 2: return AlignmentIds.FillCircleHint;
            case 3: return AlignmentIds.FillRoundSquareHint;
            case 4: return AlignmentIds.FillEllipse;
            case 5: return AlignmentIds.FillDiamond;
            case 6: return AlignmentIds.NodeItemLine;
            case 7: return AlignmentIds.FillSelectOutline;
            case 8: return AlignmentIds.FillSelectOutlineExtended;
        }
        return AlignmentIds.FillHollow;
    }
}
