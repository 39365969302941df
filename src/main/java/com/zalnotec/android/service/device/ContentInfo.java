/*
 * Mutable metadata record for one content item, filled from the responses of
 * DeviceServiceClient.getContentInfo and getContentInfos. Every field is a boxed type, Date or
 * array that stays null until set, and each getter and setter passes the reference straight
 * through with no copy or check.
 */
package com.zalnotec.android.service.device;

import java.util.Date;

public class ContentInfo {
	
	private Long contentId;
	/**
	 * FileServiceClient.getFile takes this rootId and the contentId as the first two path segments
	 * of a file download.
	 */
	private Long rootId;
	private Long parentId;
	private String contentType;
	private String storeName;
	private String contentName;
	private String authorName;
	private String publisherName;
	private String rootPublisherName;
	/**
	 * The Date object is stored and returned as is, so changing a returned date changes this
	 * record too.
	 */
	private Date releaseDate;
	/**
	 * Boxed Boolean, so null (not set) differs from false, and unboxing it without a null check
	 * throws.
	 */
	private Boolean isExplicit;
	private String maturityRating;
	private String rights;
	private String typeSpecificId;
	private Long popularity;	
	private String[] categories;
	private ContributorInfo[] contributors;
	/**
	 * Each entry's fileName can go straight to FileServiceClient.getFile, which URI-encodes it
	 * itself, so an already encoded name would be encoded twice.
	 */
	private ContentFileInfo[] files;
	private Property[] customProperties;
	/**
	 * These are ids of other items, not ContentInfo objects; their details come from
	 * DeviceServiceClient.getContentInfos, which posts an id array.
	 */
	private Long[] children;
	
	public Long getContentId (){
		return this.contentId;
	}
	public void setContentId (Long value){
		this.contentId = value;
	}
	
	public Long getRootId (){
		return this.rootId;
	}
	public void setRootId (Long value){
		this.rootId = value;
	}
	
	public Long getParentId (){
		return this.parentId;
	}
	public void setParentId (Long value){
		this.parentId = value;
	}
	
	public String getContentType (){
		return this.contentType;
	}
	public void setContentType (String value){
		this.contentType = value;
	}
	
	public String getStoreName (){
		return this.storeName;
	}
	public void setStoreName (String value){
		this.storeName = value;
	}
	
	public String getContentName (){
		return this.contentName;
	}
	public void setContentName (String value){
		this.contentName = value;
	}
	
	public String getAuthorName (){
		return this.authorName;
	}
	public void setAuthorName (String value){
		this.authorName = value;
	}
	
	public String getPublisherName (){
		return this.publisherName;
	}
	public void setPublisherName (String value){
		this.publisherName = value;
	}
	
	public String getRootPublisherName (){
		return this.rootPublisherName;
	}
	public void setRootPublisherName (String value){
		this.rootPublisherName = value;
	}
	
	public Date getReleaseDate (){
		return this.releaseDate;
	}
	public void setReleaseDate (Date value){
		this.releaseDate = value;
	}
	
	public Boolean getIsExplicit (){
		return this.isExplicit;
	}
	public void setIsExplicit (Boolean value){
		this.isExplicit = value;
	}
	
	public String getMaturityRating (){
		return this.maturityRating;
	}
	public void setMaturityRating (String value){
		this.maturityRating = value;
	}
	
	public String getRights (){
		return this.rights;
	}
	public void setRights (String value){
		this.rights = value;
	}
	
	public String getTypeSpecificId (){
		return this.typeSpecificId;
	}
	public void setTypeSpecificId (String value){
		this.typeSpecificId = value;
	}
	
	public Long getPopularity (){
		return this.popularity;
	}
	public void setPopularity (Long value){
		this.popularity = value;
	}
	public String[] getCategories (){
		return this.categories;
	}
	/**
	 * Arrays are kept by reference, so later writes to the passed array show through this object.
	 */
	public void setCategories (String[] value){
		this.categories = value;
	}
	public ContributorInfo[] getContributors (){
		return this.contributors;
	}
	public void setContributors (ContributorInfo[] value){
		this.contributors = value;
	}
	public ContentFileInfo[] getFiles (){
		return this.files;
	}
	public void setFiles (ContentFileInfo[] value){
		this.files = value;
	}
	public Property[] getCustomProperties (){
		return this.customProperties;
	}
	public void setCustomProperties (Property[] value){
		this.customProperties = value;
	}
	public Long[] getChildren (){
		return this.children;
	}
	public void setChildren (Long[] value){
		this.children = value;
	}
	
}
