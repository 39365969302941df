/*
 * Plain holder for one file of a content item: owning content id, name, length, MD5 string and
 * type label.
 */
package com.zalnotec.android.content;

public class ContentFile
{
	private Long contentId;
	public Long getContentId() { return contentId; }
	public void setContentId(Long value) { contentId = value; }

	private String name;
	public String getName() { return name; }
	public void setName(String value) { name = value; }

	private Integer length;
	public Integer getLength() { return length; }
	public void setLength(Integer value) { length = value; }

	private String md5;
	public String getMD5() { return md5; }
	public void setMD5(String value) { md5 = value; }

	/**
	 * ContentItem calls equals on this value, so it must be non-null there.
	 */
	private String type;
	public String getType() { return type; }
	public void setType(String value) { type = value; }
}
