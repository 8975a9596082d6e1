package unnamed;

public class DustScratchesPattern extends PatternHolder {

    public DustScratchesPattern() {
        // The pattern is looked up once, at construction, by its registry name.
        this.pattern = PatternRegistry.getInstance().findPattern(".system.dust_scratches");
    }
}
