/*
 * A plain holder that pairs an album id with a creation time, with no parsing or checks of its
 * own.
 */
package com.galravia.decoratehouse.vo;

import java.util.Date;

public class AlbumMark {

	private Long albumId;

	private Date createTime;

	public Long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
