/*
 * A Gson model reused for the categories, sections and category_detail lists of
 * KnowledgeBaseResponse.Data. Gson leaves any field null when its key is missing.
 */
package com.sydedex.model.knowledgebase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A knowledge-base category, or a section inside one (then it carries its articles). */
public class Category {

    @SerializedName("category_id")
    private Integer categoryId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    /**
     * A boxed Integer that can be null, so unboxing it without a check throws.
     */
    @SerializedName("article_count")
    private Integer articleCount;
    /**
     * Null, not empty, when the answer has no "articles" key.
     */
    @SerializedName("articles")
    private ArrayList<Article> articles;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getArticleCount() {
        return articleCount;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }
}
