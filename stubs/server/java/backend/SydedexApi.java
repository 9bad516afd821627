/*
 * Part of the backend stand-in: the chat SDK's knowledge base. It answers from the area "sydedex"
 * (seed: data/sydedex.json), whose categories hold sections and articles, and whose articles
 * without a category are loose ones.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

public class SydedexApi implements BackendServer.Api {

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/api/knowledgebase/getKnowledgeBaseData", this::knowledgeBase);
    }

    /**
     * With article_id: that article. With category_id: the category (category_detail), its sections
     * with their articles, and its articles outside sections. Else: every category with its article
     * count, and the loose articles. search_text keeps only the articles (and, at the top, the
     * categories) whose title or content holds it, and then every article matches, loose or not.
     */
    private Object knowledgeBase(BackendServer.Request request) {
        JsonObject kb = server.area("sydedex");
        if (!contains(kb.getAsJsonArray("app_secret_keys"), request.get("app_secret_key", ""))) {
            return BackendServer.Reply.json(401, message("Invalid app secret key"));
        }
        String search = request.get("search_text", "").toLowerCase(Locale.ROOT);
        JsonObject data = new JsonObject();
        JsonArray articles = new JsonArray();
        data.add("articles", articles);

        int articleId = request.getInt("article_id", -1);
        int categoryId = request.getInt("category_id", -1);
        if (request.get("article_id") != null) {
            for (JsonElement a : kb.getAsJsonArray("articles")) {
                if (intOf(a, "article_id") == articleId) {
                    articles.add(a);
                }
            }
            if (articles.size() == 0) {
                return BackendServer.Reply.json(404, message("No such article: " + request.get("article_id")));
            }
        } else if (request.get("category_id") != null) {
            JsonObject category = find(kb.getAsJsonArray("categories"), "category_id", categoryId);
            if (category == null) {
                return BackendServer.Reply.json(404, message("No such category: " + request.get("category_id")));
            }
            JsonArray detail = new JsonArray();
            detail.add(category);
            data.add("category_detail", detail);
            JsonArray sections = new JsonArray();
            for (JsonElement s : kb.getAsJsonArray("sections")) {
                if (intOf(s, "category_id") != categoryId) {
                    continue;
                }
                JsonArray inSection = new JsonArray();
                for (JsonElement a : kb.getAsJsonArray("articles")) {
                    if (intOf(a, "section_id") == intOf(s, "section_id") && matches(a, search)) {
                        inSection.add(a);
                    }
                }
                if (inSection.size() > 0) {
                    JsonObject section = s.getAsJsonObject().deepCopy();
                    section.add("articles", inSection);
                    section.addProperty("article_count", inSection.size());
                    sections.add(section);
                }
            }
            data.add("sections", sections);
            for (JsonElement a : kb.getAsJsonArray("articles")) {
                if (intOf(a, "category_id") == categoryId && intOf(a, "section_id") < 0 && matches(a, search)) {
                    articles.add(a);
                }
            }
        } else {
            JsonArray categories = new JsonArray();
            for (JsonElement c : kb.getAsJsonArray("categories")) {
                int count = 0;
                for (JsonElement a : kb.getAsJsonArray("articles")) {
                    if (intOf(a, "category_id") == intOf(c, "category_id") && matches(a, search)) {
                        count++;
                    }
                }
                if (search.isEmpty() || count > 0 || matches(c, search)) {
                    JsonObject category = c.getAsJsonObject().deepCopy();
                    category.addProperty("article_count", count);
                    categories.add(category);
                }
            }
            data.add("categories", categories);
            for (JsonElement a : kb.getAsJsonArray("articles")) {
                if ((intOf(a, "category_id") < 0 || !search.isEmpty()) && matches(a, search)) {
                    articles.add(a);
                }
            }
        }
        JsonObject answer = message("Success");
        answer.add("data", data);
        return answer;
    }

    private static boolean matches(JsonElement item, String search) {
        if (search.isEmpty()) {
            return true;
        }
        JsonObject o = item.getAsJsonObject();
        for (String field : new String[]{"title", "content", "description"}) {
            if (o.has(field) && !o.get(field).isJsonNull()
                    && o.get(field).getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                return true;
            }
        }
        return false;
    }

    private static int intOf(JsonElement item, String field) {
        JsonElement value = item.getAsJsonObject().get(field);
        return value == null || value.isJsonNull() ? -1 : value.getAsInt();
    }

    private static JsonObject find(JsonArray items, String field, int id) {
        for (JsonElement item : items) {
            if (intOf(item, field) == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement v : values) {
            if (v.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }
}
