/*
 * Builds the command-163 request for a user's article list and turns the reply into an
 * ArticleListResult. The setters fill userId, pageIndex and pageCount, and onPacket writes them as
 * user_id, page_index and page_count. A setter that is never called leaves its field null or 0.
 * parserResponse hands the reply buffer to parseArticles, which maps each record_list entry to a
 * MyArticleBean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.MyArticleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类功能描述：获取我的文章列表 
 *
 */
public class ArticleListRequest extends Request {
	private String userId;
	private int pageIndex;
	private int pageCount;
	public class ArticleListResult{
		private int totalCount;
		private int count;
		private List<MyArticleBean> articleList;
		
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public void setArticleList(List<MyArticleBean> articleList) {
			this.articleList = articleList;
		}
		public List<MyArticleBean> getArticleList() {
			return articleList;
		}
		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}
		public int getTotalCount() {
			return totalCount;
		}

	}
	
	public ArticleListRequest(Context context) {
		super(context);
		setCmdId(163);
	}

	public ArticleListResult parseArticles(PacketBuff buff) {
		ArticleListResult result = new ArticleListResult();
		List<MyArticleBean> list = new ArrayList<MyArticleBean>();
		// The record_cnt value is read but not kept; the count below comes from the array length
		// instead.
		buff.getInt("record_cnt");
		ProtocolEntityArray array = buff.getEntityArray("record_list");
        int len = array.length();
        // Count is set before the loop, so it counts entries received, not entries added: with 5
        // entries and one failing, count is 5 while the list holds 4.
        result.setCount(len);
        int totalCount = buff.getInt("total_count");
        result.setTotalCount(totalCount);
        for (int i = 0; i < len; i++) {
            // A RuntimeException on one entry is printed and only that entry is skipped, so the
            // rest still parse.
            try {
				ProtocolEntity entity = array.get(i);
				int articleId = entity.getInt("article_id");
				String articleTitle = entity.getString("article_title");
				String articleIcon = entity.getString("article_icon");
				String articleIntroduction = entity.getString("article_introduction");
				String articleUrl = entity.getString("article_url");
				// The constructor takes icon, id, introduction, title, url in that order, which is
				// not the order the fields are read.
				MyArticleBean bean = new MyArticleBean(articleIcon, articleId, articleIntroduction, articleTitle, articleUrl);
				list.add(bean);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
        }
        result.setArticleList(list);
        return result;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putInt("page_index", pageIndex);
		buff.putInt("page_count", pageCount);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff reader) {
		return parseArticles(reader);
	}
}
