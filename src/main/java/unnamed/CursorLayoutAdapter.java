/*
 * Inflates list rows and drop-down rows from layout resource ids for a cursor-backed adapter;
 * filling rows with cursor data is not done here.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CursorLayoutAdapter extends CursorAdapterBase {
	public LayoutInflater m_Inflater;
	/** Layout resources for items and drop-down items */
	public int layoutId, dropDownLayoutId;

	/**
	 * Both layouts start as the same resource, and dropDownLayoutId can be reassigned later to
	 * give drop-downs their own layout.
	 */
	@Deprecated
	public CursorLayoutAdapter(Context context, int layoutId, Cursor c, boolean autoRequery) {   
		super(context, c, autoRequery); 
		this.layoutId = layoutId;
		this.dropDownLayoutId = layoutId;
		m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}   

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	// Passing false leaves the view unattached so the list can attach it, while parent still
    	// supplies layout params.
    	return m_Inflater.inflate(layoutId, parent, false);
    }


    @Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
    	return m_Inflater.inflate(dropDownLayoutId, parent, false);
    }

}
