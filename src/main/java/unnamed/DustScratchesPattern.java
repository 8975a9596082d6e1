/*
 * A palette whose texture is the registry pattern under a fixed system key.
 */
package unnamed;

public class DustScratchesPattern extends ColorPalette {

    public DustScratchesPattern() {
        this.texture = PatternRegistry.getInstance().findPattern(".system.dust_scratches");
    }
}
