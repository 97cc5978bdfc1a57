/*
 * Adapter over a list of Ideabookpics. A null list counts as empty, and each row's id is its
 * position. getView inflates the row layout only when no view is recycled, caches the text and
 * image views in a ViewHolder stored as the view's tag, and reads the item's PicUrl.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.model.Ideabookpics;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.List;

public class IdeaBookDetailPicsAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<Ideabookpics> Adapterdata;


	public IdeaBookDetailPicsAdapter(Context ctxt, List<Ideabookpics> dataSource) {
		super();
		context = ctxt;
		inflater = LayoutInflater.from(context); // 通过context生成inflater实例
		this.Adapterdata = dataSource;
	}

	public int getCount() {
		// With a null list this returns 0, so the list asks for no rows until a list is supplied.
		return Adapterdata != null ? Adapterdata.size() : 0;
	}

	public Object getItem(int position) {
		// There is no bounds check here, so position must be below getCount.
		return Adapterdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout's root layout parameters are not applied.
			convertView = inflater.inflate(R.layout.ideabooks_detail_pics_item, null);
			holder.ideabook_detail_pic_pcontent = (TextView) convertView
					.findViewById(R.id.ideabook_detail_pic_pcontent);
			holder.ideabook_detail_pic_picurl = (ImageView) convertView
					.findViewById(R.id.ideabook_detail_pic_picurl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Ideabookpics data=Adapterdata.get(position);
		String picurl=data.PicUrl;
		if(StringUtils.isNullOrEmpty(picurl))
		{
			
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView ideabook_detail_pic_pcontent;
		public ImageView ideabook_detail_pic_picurl;
	}
}
