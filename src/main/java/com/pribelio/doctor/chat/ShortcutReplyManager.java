/*
 * Keeps a doctor's quick replies and reply labels in step between the server and the local
 * database, and builds the label views and dialogs that the reply screens use. Call initUser or
 * initUserWithListener first, because every request carries the stored user id and failure
 * listener. syncShortcutReplies asks for page 1 of the server list. If that list is empty, it
 * either seeds or uploads local replies, or reports empty. If it has replies, it clears the local
 * replies and pages through the whole server list, then writes the result and notifies the
 * listener. fetchLabels replaces the user's local labels with the server's. The pageIndex and
 * replies fields carry state across that chain of asynchronous page requests, so two reloads
 * running together would share them.
 */
package com.pribelio.doctor.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.ShortCutReplyManagerActivity;
import com.pribelio.doctor.db.ShortcutReplyDao;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.protocol.LabelListRequest;
import com.pribelio.doctor.protocol.ShortcutReplyListRequest;
import com.pribelio.doctor.protocol.ShortcutReplyRequest;
import com.pribelio.doctor.protocol.bean.LabelListResult;
import com.pribelio.doctor.protocol.bean.ShortcutReplyListResult;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.LabelView;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests, database calls and views all use mContext; openShortcutReplyManager also casts it to
 * Activity.
 */
public class ShortcutReplyManager extends ContextHolder {

	// 跟登录用户相关的信息
	private String userId;
	/**
	 * Handed to every request this class submits, so a failure at any step of a sync chain ends
	 * that chain without calling a listener.
	 */
	private Request.FailResponseListner failListener;

	// 初次同步快捷回复分页请求第一页
	private int pageIndex = 1;

	/**
	 * Collects each non-empty page in fetchShortcutReplyPage until an empty page arrives;
	 * reloadShortcutReplies empties it first.
	 */
	private List<ShortcutReplyDbBean> replies = new ArrayList<ShortcutReplyDbBean>();

	/**
	 * Both methods are called from the sync chain, after the server answers.
	 */
	public interface ShortcutReplyListener {

		// 快捷回复分页全部载入完成
		void onReplyListLoaded();

		// 初次载入快捷回复为空
		void onReplyListEmpty();
	}

	public interface LabelsListener {

		void onLabelsLoaded();
	}

	/**
	 * Receives the ShortcutReplyDbBean returned by addShortcutReply; ReplyCallback plays the same
	 * part for sendShortcutReply.
	 */
	public interface ShortcutReplyCallback {

		void onResult(Object object);
	}

	public interface ReplyCallback {

		void onResult(Object object);
	}

	/**
	 * Called only when fetchLabels gets at least one label back.
	 */
	private LabelsListener labelsListener;

	/**
	 * Only initUserWithListener sets this; initUser leaves any earlier value in place.
	 */
	private ShortcutReplyListener replyListener;

	public void initUser(String userId, Request.FailResponseListner failListner) {

		this.userId = userId;
		this.failListener = failListner;
	}

	public void initUserWithListener(String userId, Request.FailResponseListner failListner,
			ShortcutReplyListener replyListener) {

		this.userId = userId;
		this.failListener = failListner;
		this.replyListener = replyListener;
	}

	/**
	 * Fetches page 1 only to learn whether the server holds any replies. isInitData decides what
	 * an empty server list means: with true, local replies are seeded or uploaded; with false, the
	 * listener gets onReplyListEmpty. A non-empty list always leads to a full reload.
	 */
	public void syncShortcutReplies(final boolean isInitData) {

		ShortcutReplyListRequest listRequest = new ShortcutReplyListRequest(mContext);
		listRequest.registerListener(54,
				new Request.SuccessResponseListner<ShortcutReplyListResult>() {

					@Override
					public void onSucess(int tag, ShortcutReplyListResult response) {

						if (response != null) {

							if (response.getReplyCnt() == 0) {
								if (isInitData) {
									initShortcutReplyData();
								} else {
									if (replyListener != null) {
										replyListener.onReplyListEmpty();
									}
								}
							} else {
								// The page-1 result is not reused; reloading starts over at page 1
								// and re-requests it.
								reloadShortcutReplies();
							}
						}
					}
				}, failListener);

		listRequest.setUserId(userId);
		listRequest.setPageIndex(1);
		listRequest.submit(true);
	}

	/**
	 * 登录初始化快捷回复+初始化和插入回复字符串
	 */
	private void initShortcutReplyData() {

		LogUtil.debug("ShortcutReplyManager", "initDbShortcutReplyData = ");
		// 本地无数据,一般是账号首次安装应用调用
		if (ShortcutReplyDao.countReplies(mContext, userId) == 0) {

			LogUtil.debug("ShortcutReplyManager", "initDbShortcutReplyData = " + "本地无(账号首次安装应用)");

			List<String> initReplyList = new ArrayList<String>();
			initReplyList
					.add("我是…科医生，擅长回答…方面的咨询，您的问题超出了我的专科范围，为了让您得到更好的回复，建议您联系客服，看看平台上是否有其他医生可以回答您的问题。");
			initReplyList.add("宝宝有伴随其他不适吗？比如发热、咳嗽、腹泻、呕吐、哭闹、长疹子等");
			initReplyList.add("和平时比较，宝宝精神状态怎么样？食欲好吗？小便少吗？还有没有其他让你觉得担心的症状");
			initReplyList.add("宝宝现在吃母乳吗？每天能尿湿6次尿布吗？喂养频率是怎样的？");
			initReplyList.add("宝宝身高（身长）体重多少？什么时候量的？出生时的身高体重是多少？");
			initReplyList.add("…（疾病）可能导致您说的情况出现，为了更准确地判断病情，建议您到医院就诊，完善…检查。");
			initReplyList.add("您的问题比较宽泛，请您具体描述一下症状和持续时间，这样我能给您更有针对性的建议");
			initReplyList.add("先别担心，这是宝宝成长过程中所要经历的，对宝宝对自己都要有信心和耐心。只要留心观察以下表现就可以：");
			initReplyList.add("现在有点忙，稍后我会再回复您");
			initReplyList.add("你可以发张图片来看看吗？");
			initReplyList.add("这个问题不严重，您不用担心");

			// All default replies share this single timestamp string.
			String startTime = String.valueOf(System.currentTimeMillis());
			// 插入数据
			for (int i = 0; i < initReplyList.size(); i++) {

				saveShortcutReply(true, 1, initReplyList.get(i), "", startTime);
			}
		} else {
			// 本地有
			// 将本地快捷回复上传到服务器,并更新本地的replyId
			LogUtil.debug("ShortcutReplyManager", "initDbShortcutReplyData = " + "本地有(3.1老版本从未有云端记录升级新版本时)");
			// With local rows present, each one is uploaded with its own type, labels and create
			// time. On success the matching local row gets the server's reply id.
			List<ShortcutReplyDbBean> replyDbBeans = ShortcutReplyDao.getReplies(mContext, userId);
			for (int i = 0; i < replyDbBeans.size(); i++) {
				ShortcutReplyDbBean replyDbBean = replyDbBeans.get(i);
				saveShortcutReply(false, replyDbBean.getType(), replyDbBean.getContent(), replyDbBean.getLabelIds(),
						replyDbBean.getCreateTime());
			}
		}
	}

	/**
	 * @param isTxtType
	 *            为true时把服务器返回的快捷回复插入本地,否则按内容更新本地的replyId
	 * @param replyType
	 *            类型
	 * @param content
	 *            内容
	 * @param labelIds
	 *            labelIds
	 * @param collectTime
	 *            时间
	 */
	private void saveShortcutReply(final boolean isTxtType, int replyType, final String content, String labelIds,
			String collectTime) {

		// collectTime must parse as a long, as the System.currentTimeMillis string does; otherwise
		// Long.valueOf throws NumberFormatException before any request is made.
		String time = Tools.formatTime(Long.valueOf(collectTime));

		ShortcutReplyRequest addShortcutReplyRequest = new ShortcutReplyRequest(mContext);
		addShortcutReplyRequest.registerListener(55,
				new Request.SuccessResponseListner<ShortcutReplyDbBean>() {

					@Override
					public void onSucess(int tag, ShortcutReplyDbBean dbBean) {

						if (dbBean != null) {
							if (isTxtType) {
								LogUtil.debug("ShortcutReplyManager", "addShortcutReplyDataRequest = " + "添加到本地");
								// The id check stops a second row being inserted for a reply id
								// that is already stored.
								if (!ShortcutReplyDao.hasReply(mContext, userId, dbBean.getReplyId())) {
									ShortcutReplyDao.insertReply(mContext, dbBean.getContent(), userId,
											dbBean.getType(), dbBean.getCreateTime(), dbBean.getRecentUserTime(),
											dbBean.getLabelIds(), dbBean.getReplyId());
								}
							} else {
								LogUtil.debug("ShortcutReplyManager", "addShortcutReplyDataRequest = " + "更新每条快捷回复replyId");
								// Local rows are matched by their content text here, not by reply
								// id.
								ShortcutReplyDao.updateReplyIdByContent(mContext, dbBean.getContent(), userId,
										dbBean.getReplyId());
							}
						}
					}
				}, failListener);

		addShortcutReplyRequest.setUserId(userId);
		addShortcutReplyRequest.setCollectDate(time);
		addShortcutReplyRequest.setUpdateDate(time);
		addShortcutReplyRequest.setLabelIds(labelIds);
		addShortcutReplyRequest.setReplyContent(content);
		// Id 0 is sent here, as in addShortcutReply; sendShortcutReply passes an existing id
		// instead, and the server's id comes back in the response bean.
		addShortcutReplyRequest.setReplyId(0);
		addShortcutReplyRequest.setReplyType(replyType);
		addShortcutReplyRequest.submit(true);
	}

	/**
	 * 获取标签库,同时保存到本地数据库
	 */
	public void fetchLabels() {

		LabelListRequest labelRequest = new LabelListRequest(mContext);
		labelRequest.registerListener(51, new Request.SuccessResponseListner<LabelListResult>() {

			@Override
			public void onSucess(int tag, LabelListResult response) {

				if (response != null) {
					LogUtil.debug("ShortcutReplyManager", "getLabelDataRequest response.getLabelCnt() = "
							+ response.getLabelCnt());
					// An empty server list leaves the local labels untouched and does not notify
					// the listener.
					if (response.getLabelCnt() > 0) {
						saveLabels(response.getLabelList());
						if (labelsListener != null) {
							labelsListener.onLabelsLoaded();
						}
					}
				}
			}
		}, failListener);

		labelRequest.setUserId(userId);
		labelRequest.submit(true);
	}

	/**
	 * 保存标签到本地数据库
	 */
	private void saveLabels(List<LabelDbBean> labels) {

		// 先清空本地标签库
		ShortcutReplyDao.deleteLabelsByUser(mContext, userId);

		// The local labels are cleared above; the hasLabel check then skips any label id that
		// appears twice in the server list.
		for (int i = 0; i < labels.size(); i++) {
			LabelDbBean label = labels.get(i);

			long labelId = label.getLabelId();
			String name = label.getLabelText();
			if (!ShortcutReplyDao.hasLabel(mContext, userId, labelId)) {
				ShortcutReplyDao.insertLabel(mContext, userId, name, labelId);
			}
		}
	}

	public void setLabelsListener(LabelsListener labelsListener) {

		this.labelsListener = labelsListener;
	}

	/**
	 * Right padding is twice the given value, and left padding is zero. For example, labelPadding
	 * 10 gives padding of 0 left, 10 top, 20 right and 10 bottom.
	 */
	public TextView createLabelView(String content, FlowLayout.LayoutParams lp, int labelPadding) {

		TextView label = new TextView(mContext);
		label.setGravity(Gravity.CENTER);
		label.setLayoutParams(lp);
		label.setText(content);
		label.setPadding(0, labelPadding, labelPadding * 2, labelPadding);
		label.setTextColor(mContext.getResources().getColor(R.color.eh_deep_grey));

		return label;
	}

	/**
	 * Rebuilds the layout from scratch. Label views are added in reverse list order, then the
	 * content text view goes last. For example, [A, B, C] shows C, B, A, content; a null list
	 * shows only the content.
	 */
	public void showLabels(FlowLayout fl, List<LabelDbBean> labelDbBeans, String content, FlowLayout.LayoutParams lp,
			int labelPadding) {

		fl.removeAllViews();

		if (labelDbBeans != null) {

			// 生成dataBase的labelView
			for (int i = labelDbBeans.size() - 1; i >= 0; i--) {
				LabelDbBean labelDbBean = labelDbBeans.get(i);
				LabelView labelView = new LabelView(mContext, labelDbBean.getLabelText(), labelDbBean.getLabelId(),
						3);
				fl.addView(labelView);
			}
		}

		TextView labelTextView = createLabelView(content, lp, labelPadding);
		fl.addView(labelTextView);
	}

	/**
	 * labels转换成请求String
	 */
	public String joinLabelIds(List<LabelDbBean> labelDbBeans) {

		// Returns an empty string for a null or empty list.
		String labelIds = "";
		if (labelDbBeans != null && labelDbBeans.size() > 0) {

			StringBuffer tempLabelIds = new StringBuffer();
			for (int i = 0; i < labelDbBeans.size(); i++) {
				LabelDbBean label = labelDbBeans.get(i);
				long labelId = label.getLabelId();
				tempLabelIds.append(labelId + ",");
			}
			// Drops the trailing comma. For example, ids 3 and 7 build "3,7," and return "3,7".
			labelIds = tempLabelIds.toString().substring(0, tempLabelIds.length() - 1);
		}
		return labelIds;
	}

	/**
	 * 清空本地快捷回复,再分页重新拉取全部快捷回复
	 */
	private void reloadShortcutReplies() {

		// Paging state and the buffer are reset before the local rows are deleted, so the chain
		// always starts at page 1 with nothing collected.
		pageIndex = 1;
		replies.clear();
		ShortcutReplyDao.deleteRepliesByUser(mContext, userId);
		fetchShortcutReplyPage();
	}

	/**
	 * Requests one page per call and calls itself again on every non-empty page, stopping at the
	 * first empty page. For example, if pages 1 and 2 hold replies and page 3 is empty, three
	 * requests are made and pageIndex ends at 3.
	 */
	private void fetchShortcutReplyPage() {

		ShortcutReplyListRequest listRequest = new ShortcutReplyListRequest(mContext);
		listRequest.registerListener(54,
				new Request.SuccessResponseListner<ShortcutReplyListResult>() {

					@Override
					public void onSucess(int tag, ShortcutReplyListResult response) {

						if (response != null) {

							if (response.getReplyCnt() > 0) {
								pageIndex++;
								replies.addAll(response.getReplyList());
								fetchShortcutReplyPage();
							} else {
								// Collected replies reach the database only here, once the whole
								// list is fetched. A null response or a failed request partway
								// through stores nothing.
								saveReplies(replies);
								if (replyListener != null) {
									replyListener.onReplyListLoaded();
								}
							}
						}
					}
				}, failListener);

		listRequest.setUserId(userId);
		listRequest.setPageIndex(pageIndex);
		listRequest.submit(true);
	}

	/**
	 * Skips any reply id that already has a local row, so duplicates across pages are stored once.
	 */
	private void saveReplies(List<ShortcutReplyDbBean> replies) {

		for (int i = 0; i < replies.size(); i++) {

			ShortcutReplyDbBean dbBean = replies.get(i);

			long replyId = dbBean.getReplyId();
			if (!ShortcutReplyDao.hasReply(mContext, userId, replyId)) {
				ShortcutReplyDao.insertReply(mContext, dbBean.getContent(), userId, dbBean.getType(),
						dbBean.getCreateTime(), dbBean.getRecentUserTime(), dbBean.getLabelIds(), dbBean.getReplyId());
			}
		}
	}

	/**
	 * 添加快捷回复到服务器
	 */
	public void addShortcutReply(final int type, final String content, String labelIds,
			final ShortcutReplyCallback callback) {

		// The current time is used as both the collect date and the update date.
		String time = Tools.formatTime(System.currentTimeMillis());

		ShortcutReplyRequest addShortcutReplyRequest = new ShortcutReplyRequest(mContext);
		addShortcutReplyRequest.registerListener(55,
				new Request.SuccessResponseListner<ShortcutReplyDbBean>() {

					@Override
					public void onSucess(int tag, ShortcutReplyDbBean dbBean) {

						if (dbBean != null) {

							if (callback != null) {
								// The server's bean goes only to the caller; nothing is written
								// locally here.
								callback.onResult(dbBean);
							}
						}
					}
				}, failListener);

		addShortcutReplyRequest.setUserId(userId);
		addShortcutReplyRequest.setCollectDate(time);
		addShortcutReplyRequest.setUpdateDate(time);
		addShortcutReplyRequest.setLabelIds(labelIds);
		addShortcutReplyRequest.setReplyContent(content);
		addShortcutReplyRequest.setReplyId(0);
		addShortcutReplyRequest.setReplyType(type);
		addShortcutReplyRequest.submit();
	}

	/**
	 * 更新服务器上的快捷回复
	 */
	public void sendShortcutReply(final int type, final long replyId, final String content, String labelIds,
			String updateDate, String collectDate, final ReplyCallback callback) {

		ShortcutReplyRequest sendShortcutReplyRequest = new ShortcutReplyRequest(mContext);
		sendShortcutReplyRequest.registerListener(55,
				new Request.SuccessResponseListner<ShortcutReplyDbBean>() {

					@Override
					public void onSucess(int tag, ShortcutReplyDbBean dbBean) {

						if (dbBean != null) {
							if (callback != null) {
								callback.onResult(dbBean);
							}
						}
					}
				}, failListener);

		sendShortcutReplyRequest.setUserId(userId);
		sendShortcutReplyRequest.setCollectDate(collectDate);
		sendShortcutReplyRequest.setUpdateDate(updateDate);
		sendShortcutReplyRequest.setLabelIds(labelIds);
		sendShortcutReplyRequest.setReplyContent(content);
		sendShortcutReplyRequest.setReplyId(replyId);
		sendShortcutReplyRequest.setReplyType(type);
		sendShortcutReplyRequest.submit();
	}

	/**
	 * 提示Message Dialog
	 */
	public void showMessageDialog(String dialogText) {

		// Builds a message dialog whose single button only dismisses it.
		ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(mContext);
		builder.setMessage(dialogText);
		builder.setPositiveText("确定");
		builder.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.create();
	}

	/**
	 * Finishes the current activity, then opens the reply manager with CLEAR_TOP. mContext must be
	 * an Activity, or the cast throws ClassCastException.
	 */
	public void openShortcutReplyManager() {

		((Activity) mContext).finish();
		Intent intent = new Intent(mContext, ShortCutReplyManagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

}
