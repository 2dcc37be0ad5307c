package com.bit.uniondaily.object;

import java.util.ArrayList;

/**
 * Holder for a parsed issue. Article list is null until set, and the setter and getter hand over
 * the same list object, not a copy.
 */
public class XMLIssue {
	
	private String identifier;
	private String issue_name;
	private String coverimage;
	private ArrayList<Article> article;
	
	
	/**
	 * @return the issue_name
	 */
	public String getIssue_name() {
		return issue_name;
	}
	/**
	 * @param issue_name the issue_name to set
	 */
	public void setIssue_name(String issue_name) {
		this.issue_name = issue_name;
	}
	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	/**
	 * @return the coverimage
	 */
	public String getCoverimage() {
		return coverimage;
	}
	/**
	 * @param coverimage the coverimage to set
	 */
	public void setCoverimage(String coverimage) {
		this.coverimage = coverimage;
	}
	/**
	 * @return the article
	 */
	public ArrayList<Article> getArticle() {
		return article;
	}
	/**
	 * @param article the article to set
	 */
	public void setArticle(ArrayList<Article> article) {
		this.article = article;
	}
	
	
}
