/*
 * Parses the whole file with DOM inside the constructor and builds an XMLIssue holding the
 * identifier, the name, the cover image and the article list; getArticlelist then returns that
 * list. Parse and I/O errors throw from the constructor, so there is no half-built parser. Tag
 * lookups search all descendants in document order, not only direct children.
 */
package com.bit.uniondaily.system;

import com.bit.uniondaily.object.Article;
import com.bit.uniondaily.object.XMLIssue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an unzipped issue's newshub_pages.xml:
 * issue/identifier, issue_name, coverimage and article/{id, title, file, thumb}.
 */
public class MyXMLParser {

	private XMLIssue issue;

	public MyXMLParser(String path) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new File(path));
		Element root = doc.getDocumentElement();

		issue = new XMLIssue();
		issue.setIdentifier(getText(root, "identifier"));
		issue.setIssue_name(getText(root, "issue_name"));
		issue.setCoverimage(getText(root, "coverimage"));

		ArrayList<Article> articles = new ArrayList<Article>();
		// Articles anywhere under the root are collected in document order, one Article per
		// element.
		NodeList nl = root.getElementsByTagName("article");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			Article article = new Article();
			// A missing child tag leaves that article field null rather than failing the parse.
			article.setId(getText(e, "id"));
			article.setArti_title(getText(e, "title"));
			article.setArti_file(getText(e, "file"));
			article.setArti_thumb(getText(e, "thumb"));
			articles.add(article);
		}
		issue.setArticle(articles);
	}

	public ArrayList<Article> getArticlelist() {
		return issue.getArticle();
	}

	/** Text of the first child element of that name, or null when absent. */
	private String getText(Element parent, String tag) {
		// getElementsByTagName searches the whole subtree, so the first descendant of that name
		// wins even when it is nested deeper.
		NodeList nl = parent.getElementsByTagName(tag);
		if (nl.getLength() == 0) {
			return null;
		}
		Node n = nl.item(0);
		// Surrounding whitespace and newlines are stripped, so "  Title\n" becomes "Title".
		return n.getTextContent().trim();
	}
}
