/*
 * Holds a category's display name together with its ordered article list. The nested Article type
 * carries an image asset file name, a title, a subtitle and a body, which
 * HeartContentDetailActivity renders as HTML.
 */
package com.solvarix.healthwatcher.insights;

import java.util.ArrayList;

public class InsightCategory {
    String name;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    ArrayList<Article> articles = new ArrayList<>();

    public InsightCategory(String name, ArrayList<Article> articles) {
        this.name = name;
        this.articles = articles;
    }

    /**
     * Returns the stored list itself, so changes made through it also show in the catalog cache.
     */
    public ArrayList<Article> getArticles() {
        return articles;
    }

    public String getName() {
        return name;
    }

    /**
     * Static nested type, so articles can be created without an InsightCategory instance, as
     * InsightCatalog does.
     */
    public static class Article {
        String tag = "insights";
        String imageFileName;
        String title;
        String subtitle;
        String body;

        public Article(String imageFileName, String title, String subtitle, String body) {
            this.imageFileName = imageFileName;
            this.title = title;
            this.subtitle = subtitle;
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public String getImageFileName() {
            return imageFileName;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    };
}
