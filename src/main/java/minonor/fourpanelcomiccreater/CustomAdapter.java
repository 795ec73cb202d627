/*
 * Adapter for a list of text rows, each drawn in a font. A row is inflated from font_list, or
 * Android's recycled view is reused. Its label comes from the matching CustomListData, and its
 * typeface comes from the shared ComicCreater at the same position. initCommon must be called
 * before the list draws a row, because getView reads the Common it sets.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<CustomListData> {
	private LayoutInflater layoutInflater;
    private Common common;

	public CustomAdapter(Context context, int textViewResourceID,
			List<CustomListData> objects) {
		super(context, textViewResourceID, objects);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public void initCommon(Common common) {
        this.common = common;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomListData item = getItem(position);

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.font_list, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.fontText);
		// Typeface and label share the position index, so row i is drawn in the font at index i.
		tv.setTypeface(this.common.comicCreater.getFontFile(
				this.getContext().getApplicationContext(), position));
		tv.setText(item.getTextData());
		return convertView;
	}
}
