/*
 * Holds one comment the user wrote about a store. valueOf reads six string fields and an array of
 * picture URLs from a JSON object and copies them into a new instance. If any key is missing, the
 * partly filled object is discarded.
 */
package com.galravia.decoratehouse.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComment {
	private String storeLogoImageUrl;			//商家logo地址
	private String storeName;					//商家name
	private String storeId;						//商家Id
	private String commentTitleName;			//评论标题name
	private String commentContent;				//评论内容
	/**
	 * Starts as an empty list, so an instance made with new has no pictures until the setter
	 * replaces the list.
	 */
	private List<String> commentPictureList = new ArrayList<String>();	//评论图片url列表
	private String commentTime;					//评论时间

	// 由JSON生成实例，解析失败时返回null
	public static MyComment valueOf(JSONObject response) {
		MyComment myComment = null;
		try {
			// Fields are read one by one. A JSONException at any key skips the remaining reads and
			// leads to the catch block.
			myComment = new MyComment();
			myComment.setStoreLogoImageUrl(response.getString("storeLogoImageUrl"));
			myComment.setStoreName(response.getString("storeName"));
			myComment.setStoreId(response.getString("storeId"));
			myComment.setCommentTitleName(response.getString("commentTitleName"));
			myComment.setCommentContent(response.getString("commentContent"));
			myComment.setCommentTime(response.getString("commentTime"));
			JSONArray jCommentPictureList = response.getJSONArray("commentPictureList");
			List<String> commentPictureList = new ArrayList<String>();
			// Entries keep their array order: a JSON array of "a.jpg" and "b.jpg" becomes a list
			// of those two strings in the same order.
			for (int i = 0; i < jCommentPictureList.length(); i++) {
				String commentPicture = jCommentPictureList.getString(i);
				commentPictureList.add(commentPicture);
			}
			myComment.setCommentPictureList(commentPictureList);
			return myComment;
		} catch (JSONException e) {
			e.printStackTrace();
			myComment = null;
		}
		// This line is reached only through the catch block, so it returns null.
		return myComment;
	}

	// 下面是get方法
	public String getStoreLogoImageUrl() {
		return this.storeLogoImageUrl;
	}

	public String getStoreName() {
		return this.storeName;
	}

	public String getCommentTitleName() {
		return this.commentTitleName;
	}

	public String getCommentContent() {
		return this.commentContent;
	}

	public List<String> getCommentPictureList() {
		return this.commentPictureList;
	}

	public String getCommentTime() {
		return this.commentTime;
	}

	// 下面是set方法
	public void setStoreLogoImageUrl(String storeLogoImageUrl) {
		this.storeLogoImageUrl = storeLogoImageUrl;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setCommentTitleName(String commentTitleName) {
		this.commentTitleName = commentTitleName;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	/**
	 * The given list is stored as the field itself, so later changes to that list show through
	 * getCommentPictureList.
	 */
	public void setCommentPictureList(List<String> commentPictureList) {
		this.commentPictureList = commentPictureList;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

}
