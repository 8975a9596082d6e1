package unnamed;

/**
 * Clip shape of an image: None leaves it unclipped. Circle and RoundSquare crop it to a square.
 */
public enum ShapeType {
    None,
    Circle,
    Ellipse,
    RoundSquare,
    RoundRect,
    HalfRound;

    public boolean isClipped() {
        return this != None;
    }

    public boolean isCircular() {
        return this == Circle;
    }

    public boolean cropsToSquare() {
        return this == Circle || this == RoundSquare;
    }
}
