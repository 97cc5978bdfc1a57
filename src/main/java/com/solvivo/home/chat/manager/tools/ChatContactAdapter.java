/*
 * Binds a list of Chat records to contact rows that show a name and an unread badge, reusing row
 * views through a ViewHolder kept as the view's tag. Rows with state "1" show toagentname and a
 * badge with newcount, capped at "99+". Other rows hide the badge and show toagentname, or the
 * fixed label "设计师" when the name is the text "null".
 */
package com.solvivo.home.chat.manager.tools;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvevel.R;

import java.util.List;

public class ChatContactAdapter extends BaseListAdapter<Chat> {

	public ChatContactAdapter(Context context, List<Chat> dataSet) {
		super(context, dataSet);
	}

	public class ViewHolder {
		public TextView chat_name, message_icon;
	}

	@Override
	protected View getItemView(View view, int position) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.chatcontacta_item, null);
			holder = new ViewHolder();
			holder.chat_name = (TextView) view.findViewById(R.id.chat_name);
			holder.message_icon = (TextView) view.findViewById(R.id.message_icon);
			view.setTag(holder);
		} else {
			// A reused row keeps its earlier text and visibility, which is why both branches below
			// set the name and the badge visibility.
			holder = (ViewHolder) view.getTag();
		}
		Chat chat = mValues.get(position);
		if ("1".equals(chat.state)) {
			holder.chat_name.setText(chat.toagentname);
			holder.message_icon.setVisibility(View.VISIBLE);
			// For example, newcount 150 shows "99+" and newcount 7 shows "7".
			if (chat.newcount > 99) {
				holder.message_icon.setText("99+");
			} else {
				holder.message_icon.setText(chat.newcount + "");
			}
		} else {
			if (!"null".equals(chat.toagentname)) {
				holder.chat_name.setText(chat.toagentname);
			}else{
				holder.chat_name.setText("设计师");
			}
			holder.message_icon.setVisibility(View.GONE);
		}
		return view;
	}
}
