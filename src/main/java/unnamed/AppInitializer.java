package unnamed;

/**
 * A start-up step of the Application class: reads the pattern table before the icon sets and the
 * styles are built.
 */
public class AppInitializer {

	public static void initialize() {
		PatternRegistry.getInstance();
	}
}
