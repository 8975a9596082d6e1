package unnamed;

// RawResources: resource ids that the code reads, through the generated R.
public final class RawResources {
    public static final int style_template = R.raw.style_template;
    public static final int welcome_document = R.raw.welcome_document;
}
