/*
 * Seven empty final marker classes share one abstract base, so a kind is told apart only by its
 * type; none holds state or behavior.
 */
package unnamed;

public interface ItemKind {

	abstract class ItemKindBase {}

	final class Empty extends ItemKindBase {}

	final class Loading extends ItemKindBase {}

	final class Success extends ItemKindBase {}

	final class Failure extends ItemKindBase {}

	final class Cancelled extends ItemKindBase {}

	final class Idle extends ItemKindBase {}

	final class Pending extends ItemKindBase {}

}
