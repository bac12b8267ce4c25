/*
 * Holds one review, with its pictures and the store's reply, built from JSON by valueOf. valueOf
 * reads ten string fields plus the pictures array, copying each element of that array as a string
 * into a new list.
 */
package com.galravia.decoratehouse.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

	private String memberName;

	private String memberLogo;

	private String createTime;

	private String content;

	private List<String> pictures;

	private String status; // UNREPLY 或 REPLY

	private String reply;

	private String replyTime;

	private String storeName;

	private String storeLogo;

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberLogo() {
		return memberLogo;
	}

	public void setMemberLogo(String memberLogo) {
		this.memberLogo = memberLogo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreLogo() {
		return storeLogo;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	/**
	 * Every key is required, reply and replyTime included, so a comment lacking either one yields
	 * null rather than an object with empty fields. Callers must check for null.
	 */
	public static Comment valueOf(JSONObject jComment) {
		Comment comment = null;
		try {
			comment = new Comment();
			comment.setMemberName(jComment.getString("memberName"));
			comment.setMemberLogo(jComment.getString("memberLogo"));
			comment.setCreateTime(jComment.getString("createTime"));
			comment.setContent(jComment.getString("content"));
			// A missing or non-array pictures key fails the whole comment. An empty array gives an
			// empty list, never null.
			JSONArray jPictures = jComment.getJSONArray("pictures");
			List<String> pictures = new ArrayList<String>();
			for (int i = 0; i < jPictures.length(); i++) {
				// getString converts elements that are not strings to text, so 7 becomes "7".
				pictures.add(jPictures.getString(i));
			}
			comment.setPictures(pictures);
			// status is kept as the raw string that was sent, and nothing here checks it against
			// UNREPLY or REPLY.
			comment.setStatus(jComment.getString("status"));
			comment.setReply(jComment.getString("reply"));
			comment.setReplyTime(jComment.getString("replyTime"));
			comment.setStoreName(jComment.getString("storeName"));
			comment.setStoreLogo(jComment.getString("storeLogo"));
		} catch (JSONException e) {
			e.printStackTrace();
			comment = null;
		}
		return comment;
	}
}
