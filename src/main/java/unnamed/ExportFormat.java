package unnamed;

/**
 * A writer that turns the map, or only its selection, into the bytes of one export format.
 */
public interface ExportFormat {

    byte[] write() throws Exception;

    byte[] write(boolean selectionOnly) throws Exception;
}
