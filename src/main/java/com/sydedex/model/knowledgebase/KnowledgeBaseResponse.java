/*
 * A Gson model of the answer. Which lists inside Data are filled depends on the filter sent, and
 * absent keys stay null.
 */
package com.sydedex.model.knowledgebase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The knowledge-base endpoint's answer. */
public class KnowledgeBaseResponse {

    /**
     * Null when the body has no "data" key. ArticleDetailFragment reads it as data?.articles.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("categories")
        private ArrayList<Category> categories;
        @SerializedName("sections")
        private ArrayList<Category> sections;
        /**
         * Uses the same Category type as the other two lists.
         */
        @SerializedName("category_detail")
        private ArrayList<Category> categoryDetail;
        @SerializedName("articles")
        private ArrayList<Article> articles;

        public ArrayList<Category> getCategories() {
            return categories;
        }

        public ArrayList<Category> getSections() {
            return sections;
        }

        public ArrayList<Category> getCategoryDetail() {
            return categoryDetail;
        }

        public ArrayList<Article> getArticles() {
            return articles;
        }
    }
}
