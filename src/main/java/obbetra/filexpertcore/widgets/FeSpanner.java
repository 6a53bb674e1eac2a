package obbetra.filexpertcore.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The path of a list as a text; a click drops down the folders above, and picking one goes back
 * to it.
 */
public class FeSpanner extends TextView implements View.OnClickListener {
	private List<String> dataList;
	private ArrayAdapter<String> adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private ListPopupWindow popup;

	public FeSpanner(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public FeSpanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setDataList(List<String> dataList) {
		this.dataList = dataList;
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, dataList);
	}

	public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (adapter == null || dataList == null || dataList.size() < 2) {
			return;
		}
		popup = new ListPopupWindow(getContext());
		popup.setAnchorView(this);
		popup.setAdapter(adapter);
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		popup.show();
	}
}
