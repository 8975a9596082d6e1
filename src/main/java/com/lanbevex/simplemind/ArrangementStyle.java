/*
 * Holds a layout type together with the branch placement and branch ordering derived from it, and
 * rebuilds both from a layout type plus a connector side. The static placementFor and orderingFor
 * tables give defaults for each type. applyLayout always resets to those defaults first, then lets
 * the side override placement, ordering or both for Horizontal, Vertical, List, TopDown and
 * HorizontalLinear. All three fields are public and mutable and all take part in equals and
 * hashCode, so two styles with the same type but a different placement are unequal.
 */
package com.lanbevex.simplemind;

import java.util.Objects;

public class ArrangementStyle {
    public MindNode.LayoutType layoutType;
    public MindNode.BranchPlacement placement;
    public MindNode.BranchDirection ordering;

    /**
     * Default branch placement for each layout type: FreeForm is manual, HorizontalLinear
     * alternates compactly and Matrix places branches at the bottom. Every other type, including
     * any not listed, falls back to Automatic. A null type throws a NullPointerException from the
     * enum switch.
     */
    public static MindNode.BranchPlacement placementFor(MindNode.LayoutType type) {
        switch (type) {
            case ParentDefined:
            case Horizontal:
            case Vertical:
            case List:
            case TopDown:
            case Radial:
                return MindNode.BranchPlacement.Automatic;
            case FreeForm:
                return MindNode.BranchPlacement.Manual;
            case HorizontalLinear:
                return MindNode.BranchPlacement.AlternatingCompact;
            case Matrix:
                return MindNode.BranchPlacement.Bottom;
            default:
                return MindNode.BranchPlacement.Automatic;
        }
    }

    /**
     * Default ordering: List, TopDown, HorizontalLinear and Matrix get Automatic, and the rest get
     * Default. applyLayout starts from this value, and some connector sides then replace it with
     * RightToLeft.
     */
    public static MindNode.BranchDirection orderingFor(MindNode.LayoutType type) {
        switch (type) {
            case ParentDefined:
            case FreeForm:
            case Horizontal:
            case Vertical:
            case Radial:
                return MindNode.BranchDirection.Default;
            case List:
            case TopDown:
            case HorizontalLinear:
            case Matrix:
                return MindNode.BranchDirection.Automatic;
            default:
                return MindNode.BranchDirection.Default;
        }
    }

    /**
     * Connector side matching a layout type: TopDown and Matrix attach at the bottom, and every
     * other type is Automatic.
     */
    public static MindNode.ConnectorSide alignmentFor(MindNode.LayoutType type) {
        switch (type) {
            case TopDown:
            case Matrix:
                return MindNode.ConnectorSide.Bottom;
            default:
                return MindNode.ConnectorSide.Automatic;
        }
    }

    /**
     * Builds a style from the type's default placement and ordering, the same values applyLayout
     * starts from before any side override.
     */
    public ArrangementStyle(MindNode.LayoutType type) {
        this.layoutType = type;
        this.placement = ArrangementStyle.placementFor(this.layoutType);
        this.ordering = ArrangementStyle.orderingFor(this.layoutType);
    }

    public MindNode.BranchPlacement getPlacement() {
        return this.placement;
    }

    public MindNode.BranchDirection getOrdering() {
        return this.ordering;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof ArrangementStyle) {
            ArrangementStyle style = (ArrangementStyle) other;
            // The fields are enums, so identity comparison is enough; a field that is null on both
            // sides also compares equal.
            return this.layoutType == style.layoutType &&
                    this.placement == style.placement &&
                    this.ordering == style.ordering;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields compared in equals, so equal styles always produce equal
        // hashes.
        return Objects.hash(this.layoutType, this.placement, this.ordering);
    }

    public MindNode.LayoutType getLayoutType() {
        return this.layoutType;
    }

    public boolean isGridLayout() {
        // Whether the layout is a grid depends on the layout type alone; placement and ordering
        // play no part.
        return this.layoutType.isPositioned();
    }

    /**
     * Resets placement and ordering to the type's defaults, then lets the side refine them. A side
     * that the nested switch does not list for that type leaves the defaults: for example,
     * Horizontal with Top keeps Automatic placement, and Radial ignores the side entirely. The
     * method is final, so the constructor that takes a side always runs exactly this code.
     */
    public final void applyLayout(MindNode.LayoutType layoutType, MindNode.ConnectorSide side) {
        this.layoutType = layoutType;
        this.placement = ArrangementStyle.placementFor(this.layoutType);
        this.ordering = ArrangementStyle.orderingFor(this.layoutType);
        switch (layoutType) {
            case Horizontal:
                switch (side) {
                    case Left:
                        this.placement = MindNode.BranchPlacement.Left;
                        break;
                    case Right:
                        this.placement = MindNode.BranchPlacement.Right;
                        break;
                    case Automatic:
                        this.placement = MindNode.BranchPlacement.Automatic;
                        break;
                    case Manual:
                        this.placement = MindNode.BranchPlacement.Manual;
                        break;
                }
                break;
            case Vertical:
                switch (side) {
                    case Top:
                        this.placement = MindNode.BranchPlacement.Top;
                        break;
                    case Bottom:
                        this.placement = MindNode.BranchPlacement.Bottom;
                        break;
                    case Automatic:
                        this.placement = MindNode.BranchPlacement.Automatic;
                        break;
                    case Manual:
                        this.placement = MindNode.BranchPlacement.Manual;
                        break;
                }
                break;
            // For List, Left and TopRTL switch the ordering to right-to-left, while TopLTR and
            // TopRTL move branches to the top. For example, List with TopRTL ends with placement
            // Top and ordering RightToLeft, replacing the Automatic/Automatic defaults.
            case List:
                switch (side) {
                    case Left:
                        // Right-to-left
                        this.ordering = MindNode.BranchDirection.RightToLeft;
                        break;
                    case Automatic:
                        this.ordering = MindNode.BranchDirection.Automatic;
                        break;
                    case TopLTR:
                        this.placement = MindNode.BranchPlacement.Top;
                        break;
                    case TopRTL:
                        this.placement = MindNode.BranchPlacement.Top;
                        this.ordering = MindNode.BranchDirection.RightToLeft;
                        break;
                }
                break;
            // For TopDown, Top and TopRTL move placement to Top. BottomRTL keeps the default
            // Automatic placement and only reverses the ordering.
            case TopDown:
                switch (side) {
                    case TopRTL:
                        this.placement = MindNode.BranchPlacement.Top;
                        this.ordering = MindNode.BranchDirection.RightToLeft;
                        break;
                    case Top:
                        this.placement = MindNode.BranchPlacement.Top;
                        break;
                    case BottomRTL:
                        this.ordering = MindNode.BranchDirection.RightToLeft;
                        break;
                }
                break;
            // For HorizontalLinear, Automatic restores the compact default, Right switches to
            // plain Alternating, and Bottom also reverses the ordering.
            case HorizontalLinear:
                switch (side) {
                    case Automatic:
                        this.placement = MindNode.BranchPlacement.AlternatingCompact;
                        break;
                    case Right:
                        this.placement = MindNode.BranchPlacement.Alternating;
                        break;
                    case Top:
                        this.placement = MindNode.BranchPlacement.Top;
                        break;
                    case Bottom:
                        this.placement = MindNode.BranchPlacement.Bottom;
                        this.ordering = MindNode.BranchDirection.RightToLeft;
                        break;
                }
                break;
        }
    }

    /**
     * Copies the node's stored type, placement and direction unchanged, so the result may differ
     * from what applyLayout would derive for that type.
     */
    public ArrangementStyle(MindNode node) {
        this(node.getLayoutType(), node.getBranchPlacement(), node.getBranchDirection());
    }

    /**
     * Stores the three values as given, without checking that they match the defaults for the
     * type.
     */
    public ArrangementStyle(MindNode.LayoutType layoutType, MindNode.BranchPlacement branchPlacement, MindNode.BranchDirection branchDirection) {
        this.layoutType = layoutType;
        this.placement = branchPlacement;
        this.ordering = branchDirection;
    }

    /**
     * Derives placement and ordering from the type and side through applyLayout; no field is set
     * beforehand.
     */
    public ArrangementStyle(MindNode.LayoutType type, MindNode.ConnectorSide side) {
        applyLayout(type, side);
    }
}
