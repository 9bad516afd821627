/*
 * Lists a trip's drop addresses as plain text rows in the order of the list given. The adapter
 * keeps that very list, so changes the caller makes to it show once the list view redraws.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The drop addresses of a trip, one row each, in order. */
public class DeliveryAddressListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> addresses;

	public DeliveryAddressListAdapter(Context context, ArrayList<String> addresses) {
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public String getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's simple_list_item_1 row is a single TextView, which the cast below
			// relies on.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
