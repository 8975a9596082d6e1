package unnamed;

// DrawableIds: resource ids that the code reads, through the generated R.
public final class DrawableIds {
    public static final int ic_storage_local = R.drawable.ic_storage_local;
    public static final int app_icon = R.drawable.app_icon;
}
