/*
 * Holds the full detail of one album, parsed from JSON by valueOf. valueOf reads about twenty
 * scalar fields, then hands each element of the regions array to DelicacyAlbumRegionVO.valueOf.
 * getPictureCount and getRegionCount derive totals from that region list, so they depend on
 * regions having been set, either by a successful valueOf or by setRegions. The remaining members
 * are plain accessors over the parsed values.
 */
package com.galravia.decoratehouse.album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelicacyAlbumVO {
	
	private Long id;
	private String name;
	private String coverImageUrl;
	private Integer viewNumber;
	private Integer markNumber;
	private String createTime;
	private String decorationStyle;
	private String roomType;
	private Integer area;
	private String storeId;
	private String designer;
    private String storeStatus;
	private String ownerSituation;
    private String ownerRequirement;
    private String designIdea;
    private String designerCost;
    private String decorationMethod;
    private String decorationCost;
    private String storeName;
    private String storeLogo;
    private String shareUrl;
    private Boolean isMark;
	/**
	 * Null on a new instance until setRegions runs. Entries follow the JSON array order and may be
	 * null where a region's JSON failed to parse, because valueOf adds each result without
	 * checking it.
	 */
	private List<DelicacyAlbumRegionVO> regions;
	
    /**
     * Adds up the picture list sizes across all regions, so regions holding 3 and 5 pictures give
     * 8. Throws NullPointerException if regions is unset, if any region entry is null, or if a
     * region has no picture list.
     */
    public Integer getPictureCount(){
    	Integer count = 0;
    	for (DelicacyAlbumRegionVO region : regions) {
    		count = count + region.getPictures().size();
		}
    	return count;
    }
    
    /**
     * Counts region entries, null ones included, so it can exceed the number of regions that
     * parsed. It needs regions to be set.
     */
    public Integer getRegionCount(){
    	return regions.size();
    }
    
    /**
     * Every key read here is required. org.json getters throw JSONException when a key is missing
     * or its value cannot be converted, and the single catch then drops the partly built album and
     * returns null. Only JSONException is caught, so a null argument raises NullPointerException
     * to the caller.
     */
    public static DelicacyAlbumVO valueOf(JSONObject iAlbum) {
		DelicacyAlbumVO album = null;
		try {
			album = new DelicacyAlbumVO();
			album.setId(iAlbum.getLong("id"));
			album.setName(iAlbum.getString("name"));
			// getInt accepts a number or a numeric string, and the result is boxed into the
			// Integer field. The same holds for markNumber and viewNumber below.
			album.setArea(iAlbum.getInt("area"));
			album.setCoverImageUrl(iAlbum.getString("coverImageUrl"));
			album.setCreateTime(iAlbum.getString("createTime"));
			album.setDecorationCost(iAlbum.getString("decorationCost"));
			album.setDecorationMethod(iAlbum.getString("decorationMethod"));
			album.setDecorationStyle(iAlbum.getString("decorationStyle"));
			album.setDesignerCost(iAlbum.getString("designerCost"));
			album.setMarkNumber(iAlbum.getInt("markNumber"));
			album.setOwnerRequirement(iAlbum.getString("ownerRequirement"));
			album.setOwnerSituation(iAlbum.getString("ownerSituation"));
			album.setViewNumber(iAlbum.getInt("viewNumber"));
			album.setRoomType(iAlbum.getString("roomType"));
			album.setDesignIdea(iAlbum.getString("designIdea"));
			album.setStoreName(iAlbum.getString("storeName"));
			album.setStoreLogo(iAlbum.getString("storeLogo"));
			// getBoolean also accepts the strings "true" and "false" in any letter case.
			album.setMark(iAlbum.getBoolean("isMark"));
			album.setStoreId(iAlbum.getString("storeId"));
			album.setStoreStatus(iAlbum.getString("storeStatus"));
			album.setDesigner(iAlbum.getString("designer"));
			album.setShareUrl(iAlbum.getString("shareUrl"));
			
			// Regions are parsed last, so a failure here still makes the album null even though
			// every scalar field was already set.
			JSONArray jRegions = iAlbum.getJSONArray("regions");
			List<DelicacyAlbumRegionVO> regions = new ArrayList<DelicacyAlbumRegionVO>();
			for (int i = 0; i < jRegions.length(); i++) {
				JSONObject jRegion = jRegions.getJSONObject(i);
				DelicacyAlbumRegionVO region = DelicacyAlbumRegionVO.valueOf(jRegion);
				regions.add(region);
			}
			album.setRegions(regions);
			
		} catch (JSONException e) {
			e.printStackTrace();
			album = null;
		}
		return album;
	}
    
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCoverImageUrl() {
		return coverImageUrl;
	}
	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}
	public Integer getViewNumber() {
		return viewNumber;
	}
	public void setViewNumber(Integer viewNumber) {
		this.viewNumber = viewNumber;
	}
	public Integer getMarkNumber() {
		return markNumber;
	}
	public void setMarkNumber(Integer markNumber) {
		this.markNumber = markNumber;
	}
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDecorationStyle() {
		return decorationStyle;
	}

	public void setDecorationStyle(String decorationStyle) {
		this.decorationStyle = decorationStyle;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public Integer getArea() {
		return area;
	}

	public void setArea(Integer area) {
		this.area = area;
	}

	public String getOwnerSituation() {
		return ownerSituation;
	}

	public void setOwnerSituation(String ownerSituation) {
		this.ownerSituation = ownerSituation;
	}

	public String getOwnerRequirement() {
		return ownerRequirement;
	}

	public void setOwnerRequirement(String ownerRequirement) {
		this.ownerRequirement = ownerRequirement;
	}

	public String getDesignIdea() {
		return designIdea;
	}

	public void setDesignIdea(String designIdea) {
		this.designIdea = designIdea;
	}

	public String getDesignerCost() {
		return designerCost;
	}

	public void setDesignerCost(String designerCost) {
		this.designerCost = designerCost;
	}

	public String getDecorationMethod() {
		return decorationMethod;
	}

	public void setDecorationMethod(String decorationMethod) {
		this.decorationMethod = decorationMethod;
	}

	public String getDecorationCost() {
		return decorationCost;
	}

	public void setDecorationCost(String decorationCost) {
		this.decorationCost = decorationCost;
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

	public List<DelicacyAlbumRegionVO> getRegions() {
		return regions;
	}

	public void setRegions(List<DelicacyAlbumRegionVO> regions) {
		this.regions = regions;
	}
	
	/**
	 * Returns the boxed Boolean read from the isMark key, or null on an instance that valueOf did
	 * not fill.
	 */
	public Boolean isMark() {
		return isMark;
	}

	public void setMark(Boolean mark) {
		this.isMark = mark;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	
	public String getStoreStatus() {
		return storeStatus;
	}

	public void setStoreStatus(String storeStatus) {
		this.storeStatus = storeStatus;
	}

	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = designer;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

}
