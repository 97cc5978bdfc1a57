/*
 * Image view for chat pictures. setImage either shows a local picture and starts its upload if it
 * has not been sent, or downloads a remote picture into the small-image cache. Both paths drive
 * the progress view held in the caller's view holder. After a long press it also swallows the rest
 * of that touch gesture.
 */
package com.solvivo.home.chat.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.manager.tools.ChatFileCacheManager;
import com.solvivo.home.chat.manager.tools.Utils;
import com.solvivo.home.net.Apn;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.norvevel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MM_ImageView extends ImageView{
	private Context mContext;
	private ChatDB chatDbManager;
	private final String TAGS = "MM_ImageView";
	/**
	 * 长按后置为true，屏蔽本次触摸后续的点击处理
	 * */
	private boolean stopUrlClick = false;

	public MM_ImageView(Context context) {
		super(context);
		mContext = context;
	}
	public MM_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public MM_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * 加载聊天里的图片
	 * **/
	public void setImage(Chat chat , boolean isComMsg, Object obj,
			FileBackDataI backData) {
		// obj must be a ChatActivity.ChatMsgViewAdapter.ViewHolder or the cast throws. The
		// progress view is hidden first and shown again only when a transfer starts.
		ChatActivity.ChatMsgViewAdapter.ViewHolder viewHolder = (ChatActivity.ChatMsgViewAdapter.ViewHolder) obj;
		viewHolder.ll_chat_img_pb.setVisibility(View.GONE);
		if(isComMsg){
			if(!StringUtils.isNullOrEmpty(chat.dataname)){
				File img_file1 = new File(chat.dataname);
				// A missing file, or one under 10 bytes, is treated as unusable and deleted.
				if(img_file1.exists()&&img_file1.length()>=10){
					FileInputStream imgIn = null;
					try {
						imgIn = new FileInputStream(img_file1);
						setImageBitmap(BitmapFactory.decodeStream(imgIn));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (imgIn != null) {
							try {
								imgIn.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// falg holds the send state. An empty value means not yet sent, so falg is set
					// to "100", saved to ChatDB, and the upload to UPLOAD_URL + "ChatPhoto"
					// begins. Any non-empty value skips this, so redrawing the row does not start
					// a second upload.
					if(!StringUtils.isNullOrEmpty(chat.falg)){
						if(!"0".equals(chat.falg)&&!"100".equals(chat.falg)){
							viewHolder.ll_chat_img_pb.setVisibility(View.GONE);
						}
					}else{
						viewHolder.ll_chat_img_pb.setVisibility(View.VISIBLE);
						//开启带进度，的文件上传
						UtilsLog.e(TAGS, "正在通过httppost发送图片");
						chat.falg = "100";
						if(chatDbManager==null)chatDbManager=ChatDB.getInstance(mContext);
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						new FilePostUpload(backData, Apn.getHeadsNoZip(),
								viewHolder.ll_chat_img_pb, obj).execute(
										UtilsLog.UPLOAD_URL+"ChatPhoto",
										chat.dataname);
					}
				}else img_file1.delete();
			}
		}else{
			// The placeholder is set first so the view never keeps its previous bitmap while this
			// one loads.
			setImageResource(R.drawable.detail_loading_bg);
			if(UtilsLog.hasSDcard){
				if (!StringUtils.isNullOrEmpty(chat.dataname)) {
					viewHolder.ll_chat_img_pb.setVisibility(View.GONE);
					// A dataname of "fail" stays on the placeholder instead of being decoded; any
					// other value is decoded as a file path.
					if ("fail".equals(chat.dataname)) {
						setImageResource(R.drawable.detail_loading_bg);
					} else {
						setImageBitmap(BitmapFactory.decodeFile(chat.dataname));
					}
				} else if (!StringUtils.isNullOrEmpty(chat.message)) {
					// With no local path yet, a new file in the small-image cache is stored in
					// chat.dataname before downloading chat.message, so the download has a target.
					chat.dataname = ChatFileCacheManager
							.getInstance().getSmallImgPath()
							+ File.separator
							+ ChatFileCacheManager.getInstance()
									.createImgFile();
					viewHolder.ll_chat_img_pb.setVisibility(View.VISIBLE);
					new FilePostDown(backData,
							viewHolder.ll_chat_img_pb, obj).execute(
							chat.message, chat.dataname);
				}else{
					UtilsLog.e("chatdev", "接收图片url为空");
				}
			}else Utils.toast(mContext, "手机无SD卡,该功能无法使用");
		}
	}

	@Override
	public boolean performLongClick() {
		stopUrlClick = true;
		return super.performLongClick();
	}

	/**
	 * After a long press, returning true without calling super keeps a click from also firing;
	 * each ACTION_DOWN starts a gesture unblocked.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			stopUrlClick = false;
		}
		return stopUrlClick==true?true:super.onTouchEvent(event);
	}
}
