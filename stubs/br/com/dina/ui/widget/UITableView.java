// Replacement for android-uitableview's UITableView (not served by any registry): a vertical list
// of clickable text rows built in code; a click reports the row's index.
package br.com.dina.ui.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private final List<String> items = new ArrayList<String>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		items.add(title);
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}

	/** 为每一项生成一行（文字 + 分隔线） */
	public void commit() {
		removeAllViews();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			TextView row = new TextView(getContext());
			row.setText(items.get(i));
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setTextColor(Color.BLACK);
			row.setBackgroundColor(Color.WHITE);
			row.setPadding(pad, pad, pad, pad);
			row.setClickable(true);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(index);
					}
				}
			});
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			View divider = new View(getContext());
			divider.setBackgroundColor(Color.LTGRAY);
			addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
	}
}
