package com.sydedex.model.knowledgebase;

import com.google.gson.annotations.SerializedName;

/** A knowledge-base article: opened in the browser when it has a link, else shown from its content (HTML). */
public class Article {

    @SerializedName("article_id")
    private Integer articleId;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("open_link")
    private String openLink;

    public Integer getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOpenLink() {
        return openLink;
    }
}
