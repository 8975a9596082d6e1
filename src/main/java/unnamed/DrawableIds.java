package unnamed;

// DrawableIds: resource ids that the code reads, through the generated R.
public final class DrawableIds {
    public static final int ic_storage_local = R.drawable.ic_storage_local;
    public static final int app_icon = R.drawable.app_icon;
    public static final int ic_no_entry = R.drawable.ic_no_entry;
    public static final int ic_map = R.drawable.ic_map;
    public static final int ic_cloud_map = R.drawable.ic_cloud_map;
    public static final int ic_cloud_document = R.drawable.ic_cloud_document;
    public static final int ic_contact = R.drawable.ic_contact;
    public static final int ic_earth = R.drawable.ic_earth;
    public static final int alignFirst = R.drawable.alignFirst;
    public static final int alignSecond = R.drawable.alignSecond;
    public static final int alignThird = R.drawable.alignThird;
    public static final int alignFourth = R.drawable.alignFourth;
}
