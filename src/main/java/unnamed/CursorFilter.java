/*
 * Runs cursor-based filtering through a FilterClient: performFiltering asks the client for a
 * cursor matching the constraint, and publishResults hands that cursor back to the client unless
 * it is null or already current. The client also supplies the display string for each result.
 */
package unnamed;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter {
    public CursorFilter.FilterClient client;

    public CursorFilter(CursorFilter.FilterClient client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return this.client.convertToString((Cursor)resultValue);
    }

    @Override
    public Filter.FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = this.client.runQuery(constraint);
        Filter.FilterResults results = new Filter.FilterResults();
        // A null cursor gives count 0 and null values, so publishResults then leaves the client's
        // cursor as it was.
        if(cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, Filter.FilterResults results) {
        Cursor oldCursor = this.client.getCursor();
        // This is an identity check, so a cursor that is already current is not passed to
        // changeCursor a second time.
        if(results.values != null && results.values != oldCursor) {
            this.client.changeCursor((Cursor)results.values);
        }

    }

    public interface FilterClient {
        Cursor runQuery(CharSequence constraint);

        CharSequence convertToString(Cursor cursor);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }
}
