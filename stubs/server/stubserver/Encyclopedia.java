package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: the encyclopedia, from the data file's "encyclopedia" section. HTTP: the
 * article banner, tags, topics, paged list and praise, an article's comments (list, wonderful,
 * post, praise) and the article pages; protocol: the hotspot departments (63), list (58), praise
 * (59), detail (67), comments (60), post (61), delete (66), comment praise (62) and the doctor's
 * own articles (163). Praises are kept as the uins in "praised_by"; the counts are computed.
 */
class Encyclopedia {
    static final int ERR_NOT_FOUND = 1101;
    static final int ERR_EMPTY_COMMENT = 1102;
    static final int ERR_NOT_OWN = 1103;
    private static final String ARTICLE = "/p/app_doctor/doctor_article/";
    private static final int ARTICLE_PAGE = 10;
    private static final int COMMENT_PAGE = 10;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.onHttp(ARTICLE + "get_doctor_article_banner", call -> {
            synchronized (store) {
                call.result.add("list", section(store).getAsJsonArray("banners").deepCopy());
                call.result.addProperty("max_time", maxTime(section(store).getAsJsonArray("articles")));
            }
        });

        server.onHttp(ARTICLE + "get_doctor_article_classify", call -> {
            synchronized (store) {
                call.result.add("list", section(store).getAsJsonArray("tags").deepCopy());
            }
        });

        server.onHttp(ARTICLE + "get_doctor_article_topic_list", call -> {
            synchronized (store) {
                JsonArray topics = section(store).getAsJsonArray("topics");
                call.result.add("list", topics.deepCopy());
                call.result.addProperty("max_time", maxTime(topics));
            }
        });

        // 文章列表：type_id 0 为全部，其余为带该标签的文章；page_index 从 1 开始，新的在前
        server.onHttp(ARTICLE + "get_doctor_article_list", call -> {
            int typeId = number(call.params.get("type_id"));
            int page = Math.max(1, number(call.params.get("page_index")));
            int uin = uin(store.account(String.valueOf(call.params.get("user_id"))));
            synchronized (store) {
                List<JsonObject> articles = new ArrayList<>();
                for (JsonElement e : section(store).getAsJsonArray("articles")) {
                    JsonObject article = e.getAsJsonObject();
                    if (typeId == 0 || hasLabel(article, typeId)) {
                        articles.add(article);
                    }
                }
                articles.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * ARTICLE_PAGE; i < Math.min(articles.size(), page * ARTICLE_PAGE); i++) {
                    list.add(articleView(articles.get(i), uin));
                }
                call.result.add("list", list);
                call.result.addProperty("max_time", maxTime(section(store).getAsJsonArray("articles")));
            }
        });

        server.onHttp(ARTICLE + "get_doctor_article_praise", call -> {
            int uin = uin(server.account(call));
            synchronized (store) {
                JsonObject article = article(store, number(call.params.get("article_id")));
                praise(article, uin, number(call.params.get("praise_value")));
                call.result.addProperty("praise_count", article.getAsJsonArray("praised_by").size());
                call.result.addProperty("is_praise", isPraised(article, uin));
            }
        });

        server.onHttp(ARTICLE + "get_doctor_article_wonderful_comment_list", call -> {
            int uin = uin(store.account(String.valueOf(call.params.get("user_id"))));
            synchronized (store) {
                JsonArray list = new JsonArray();
                for (JsonObject c : wonderful(article(store, number(call.params.get("article_id"))))) {
                    list.add(articleCommentView(c, uin));
                }
                call.result.add("list", list);
            }
        });

        // 文章评论，新的在前：direction 0 为 comment_id 之前（更早）的一页，1 为比它新的全部；-1 为从头
        server.onHttp(ARTICLE + "get_doctor_article_comment_list", call -> {
            int uin = uin(store.account(String.valueOf(call.params.get("user_id"))));
            long from = Long.parseLong(call.params.getOrDefault("comment_id", "-1"));
            boolean newer = "1".equals(call.params.get("direction"));
            synchronized (store) {
                JsonArray comments = article(store, number(call.params.get("article_id"))).getAsJsonArray("comments");
                JsonArray list = new JsonArray();
                for (int i = comments.size() - 1; i >= 0 && (newer || list.size() < COMMENT_PAGE); i--) {
                    JsonObject c = comments.get(i).getAsJsonObject();
                    long id = c.get("comment_id").getAsLong();
                    if (from == -1 || (newer ? id > from : id < from)) {
                        list.add(articleCommentView(c, uin));
                    }
                }
                call.result.add("list", list);
            }
        });

        server.onHttp(ARTICLE + "set_doctor_article_comment", call -> {
            JsonObject account = server.account(call);
            String text = call.params.get("comment_text");
            if (text == null || text.trim().isEmpty()) {
                throw new BackendStub.Failure(ERR_EMPTY_COMMENT, "评论内容不能为空");
            }
            synchronized (store) {
                JsonObject article = article(store, number(call.params.get("article_id")));
                JsonObject doctor = account.getAsJsonObject("doctor");
                JsonObject comment = new JsonObject();
                comment.addProperty("comment_id", nextCommentId(store, "articles"));
                comment.addProperty("doctor_id", uin(account));
                comment.add("user_name", doctor.get("doctor_name"));
                comment.add("doctor_addr", doctor.get("doctor_addr"));
                comment.add("doctor_dep", doctor.get("dep_name"));
                comment.add("doctor_headimg", doctor.get("heading_url"));
                comment.addProperty("comment_text", text);
                comment.addProperty("create_time", now());
                comment.add("praised_by", new JsonArray());
                article.getAsJsonArray("comments").add(comment);
                call.result.add("comment_id", comment.get("comment_id"));
            }
        });

        server.onHttp(ARTICLE + "get_doctor_article_comment_praise", call -> {
            int uin = uin(server.account(call));
            synchronized (store) {
                JsonObject comment = comment(store, "articles", Long.parseLong(call.params.getOrDefault("comment_id", "0")));
                praise(comment, uin, number(call.params.get("praise_value")));
                call.result.addProperty("praise_count", comment.getAsJsonArray("praised_by").size());
                call.result.addProperty("is_praise", isPraised(comment, uin));
            }
        });

        // 文章页（WebView 打开 article_url）：标题与摘要
        server.onHttp("/p/webapp/article.html", call -> {
            JsonObject article = null;
            synchronized (store) {
                for (String list : new String[]{"articles", "topics"}) {
                    for (JsonElement e : section(store).getAsJsonArray(list)) {
                        if (e.getAsJsonObject().get("id").getAsInt() == number(call.params.get("id"))) {
                            article = e.getAsJsonObject();
                        }
                    }
                }
            }
            if (article == null) {
                throw new BackendStub.Failure(ERR_NOT_FOUND, "文章不存在");
            }
            String title = article.get("article_title").getAsString();
            call.raw = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3><p>" + article.get("summary").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            call.contentType = "text/html; charset=utf-8";
        });

        server.on(63, call -> {
            server.account(call);
            JsonObject fields = new JsonObject();
            synchronized (store) {
                JsonArray departments = section(store).getAsJsonArray("departments");
                fields.addProperty("department_cnt", departments.size());
                fields.add("department_list", departments.deepCopy());
            }
            BackendStub.put(call.reply, fields);
        });

        // 热论列表：request_type 1 按科室（0 为全部），2 为自己的；page_index 从 0 开始，新的在前
        server.on(58, call -> {
            int uin = uin(server.account(call));
            boolean mine = call.request.getInt("request_type") == 2;
            int departmentId = call.request.getInt("department_id");
            int count = call.request.getInt("page_count");
            int from = call.request.getInt("page_index") * count;
            JsonObject fields = new JsonObject();
            synchronized (store) {
                JsonArray list = new JsonArray();
                int total = 0;
                JsonArray hotspots = section(store).getAsJsonArray("hotspots");
                for (int i = hotspots.size() - 1; i >= 0; i--) {
                    JsonObject h = hotspots.get(i).getAsJsonObject();
                    if (mine ? h.get("doctor_id").getAsInt() == uin
                            : departmentId == 0 || h.get("department_id").getAsInt() == departmentId) {
                        if (total >= from && list.size() < count) {
                            list.add(hotspotView(store, h, uin));
                        }
                        total++;
                    }
                }
                fields.addProperty("hotspot_cnt", total);
                fields.add("hotspot_list", list);
            }
            BackendStub.put(call.reply, fields);
        });

        server.on(59, call -> {
            int uin = uin(server.account(call));
            JsonObject fields;
            synchronized (store) {
                JsonObject hotspot = hotspot(store, call.request.getLong("hotspot_id"));
                praise(hotspot, uin, call.request.getInt("praise_value"));
                fields = hotspotView(store, hotspot, uin);
            }
            JsonObject reply = new JsonObject();
            for (String key : new String[]{"hotspot_id", "praise_count", "praise_doctor_id", "praise_doctor_headUrl", "is_praise"}) {
                reply.add(key, fields.get(key));
            }
            BackendStub.put(call.reply, reply);
        });

        server.on(67, call -> {
            int uin = uin(server.account(call));
            synchronized (store) {
                BackendStub.put(call.reply, hotspotView(store, hotspot(store, call.request.getLong("hotspot_id")), uin));
            }
        });

        // 热论评论，旧的在前；need_wondeful_comment 为 1 时另给精彩评论
        server.on(60, call -> {
            int uin = uin(server.account(call));
            int count = call.request.getInt("page_count");
            int from = call.request.getInt("page_index") * count;
            JsonObject fields = new JsonObject();
            synchronized (store) {
                JsonObject hotspot = hotspot(store, call.request.getLong("hotspot_id"));
                JsonArray comments = hotspot.getAsJsonArray("comments");
                JsonArray list = new JsonArray();
                for (int i = from; i < Math.min(comments.size(), from + count); i++) {
                    list.add(hotspotCommentView(comments.get(i).getAsJsonObject(), uin));
                }
                JsonArray wonderful = new JsonArray();
                if (call.request.getInt("need_wondeful_comment") == 1) {
                    for (JsonObject c : wonderful(hotspot)) {
                        wonderful.add(hotspotCommentView(c, uin));
                    }
                }
                fields.add("comment_list", list);
                fields.add("wondeful_comment_list", wonderful);
            }
            BackendStub.put(call.reply, fields);
        });

        server.on(61, call -> {
            JsonObject account = server.account(call);
            String text = call.request.getString("comment_text");
            if (text == null || text.trim().isEmpty()) {
                throw new BackendStub.Failure(ERR_EMPTY_COMMENT, "评论内容不能为空");
            }
            synchronized (store) {
                JsonObject hotspot = hotspot(store, call.request.getLong("hotspot_id"));
                JsonObject doctor = account.getAsJsonObject("doctor");
                JsonObject comment = new JsonObject();
                comment.addProperty("comment_id", nextCommentId(store, "hotspots"));
                comment.addProperty("doctor_id", uin(account));
                comment.add("doctor_headUrl", doctor.get("heading_url"));
                comment.add("doctor_name", doctor.get("doctor_name"));
                comment.add("doctor_hospital", doctor.get("doctor_addr"));
                comment.add("doctor_departmentName", doctor.get("dep_name"));
                comment.addProperty("comment_text", text);
                comment.addProperty("create_time", now());
                comment.add("praised_by", new JsonArray());
                hotspot.getAsJsonArray("comments").add(comment);
                call.reply.putLong("comment_id", comment.get("comment_id").getAsLong());
            }
        });

        server.on(66, call -> {
            int uin = uin(server.account(call));
            synchronized (store) {
                JsonArray comments = hotspot(store, call.request.getLong("hotspot_id")).getAsJsonArray("comments");
                JsonObject comment = comment(store, "hotspots", call.request.getLong("comment_id"));
                if (comment.get("doctor_id").getAsInt() != uin) {
                    throw new BackendStub.Failure(ERR_NOT_OWN, "只能删除自己的评论");
                }
                if (!comments.remove(comment)) {
                    throw new BackendStub.Failure(ERR_NOT_FOUND, "评论不存在");
                }
            }
        });

        server.on(62, call -> {
            int uin = uin(server.account(call));
            synchronized (store) {
                JsonObject comment = comment(store, "hotspots", call.request.getLong("comment_id"));
                praise(comment, uin, call.request.getInt("praise_value"));
                call.reply.putInt("praise_count", comment.getAsJsonArray("praised_by").size());
                call.reply.putInt("is_praise", isPraised(comment, uin));
            }
        });

        // 我的文章：自己写的文章，page_index 从 1 开始
        server.on(163, call -> {
            int uin = uin(server.account(call));
            int count = call.request.getInt("page_count");
            int from = (Math.max(1, call.request.getInt("page_index")) - 1) * count;
            JsonObject fields = new JsonObject();
            synchronized (store) {
                JsonArray list = new JsonArray();
                int total = 0;
                for (JsonElement e : section(store).getAsJsonArray("articles")) {
                    JsonObject article = e.getAsJsonObject();
                    if (article.get("doctor_id").getAsInt() == uin) {
                        if (total >= from && list.size() < count) {
                            JsonObject row = new JsonObject();
                            row.add("article_id", article.get("id"));
                            row.add("article_title", article.get("article_title"));
                            row.add("article_icon", article.get("image_uri"));
                            row.add("article_introduction", article.get("summary"));
                            row.add("article_url", article.get("article_url"));
                            list.add(row);
                        }
                        total++;
                    }
                }
                fields.addProperty("record_cnt", list.size());
                fields.addProperty("total_count", total);
                fields.add("record_list", list);
            }
            BackendStub.put(call.reply, fields);
        });
    }

    private static JsonObject section(Store store) {
        return store.section("encyclopedia");
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int uin(JsonObject account) {
        return account == null ? 0 : account.get("uin").getAsInt();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String maxTime(JsonArray items) {
        String max = "";
        for (JsonElement e : items) {
            String time = e.getAsJsonObject().get("create_time").getAsString();
            max = time.compareTo(max) > 0 ? time : max;
        }
        return max;
    }

    private static boolean hasLabel(JsonObject article, int labelId) {
        for (JsonElement label : article.getAsJsonArray("label_list")) {
            if (label.getAsJsonObject().get("id").getAsInt() == labelId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray items, String idKey, long id, String what) throws BackendStub.Failure {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(idKey).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendStub.Failure(ERR_NOT_FOUND, what + "不存在");
    }

    private static JsonObject article(Store store, long id) throws BackendStub.Failure {
        return find(section(store).getAsJsonArray("articles"), "id", id, "文章");
    }

    private static JsonObject hotspot(Store store, long id) throws BackendStub.Failure {
        return find(section(store).getAsJsonArray("hotspots"), "hotspot_id", id, "热论");
    }

    /** The comment with this id on any of the articles or hotspots (list). */
    private static JsonObject comment(Store store, String list, long id) throws BackendStub.Failure {
        for (JsonElement e : section(store).getAsJsonArray(list)) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("comments")) {
                if (c.getAsJsonObject().get("comment_id").getAsLong() == id) {
                    return c.getAsJsonObject();
                }
            }
        }
        throw new BackendStub.Failure(ERR_NOT_FOUND, "评论不存在");
    }

    private static long nextCommentId(Store store, String list) {
        long max = 0;
        for (JsonElement e : section(store).getAsJsonArray(list)) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("comments")) {
                max = Math.max(max, c.getAsJsonObject().get("comment_id").getAsLong());
            }
        }
        return max + 1;
    }

    /** praise_value 1 adds the doctor to praised_by (last = latest), 0 takes him out. */
    private static void praise(JsonObject item, int uin, int value) {
        JsonArray praisedBy = item.getAsJsonArray("praised_by");
        praisedBy.remove(new JsonPrimitive(uin));
        if (value == 1) {
            praisedBy.add(uin);
        }
    }

    private static int isPraised(JsonObject item, int uin) {
        return item.getAsJsonArray("praised_by").contains(new JsonPrimitive(uin)) ? 1 : 0;
    }

    /** Comments with praises, the most praised first, three at most. */
    private static List<JsonObject> wonderful(JsonObject item) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : item.getAsJsonArray("comments")) {
            if (c.getAsJsonObject().getAsJsonArray("praised_by").size() > 0) {
                list.add(c.getAsJsonObject());
            }
        }
        list.sort((a, b) -> b.getAsJsonArray("praised_by").size() - a.getAsJsonArray("praised_by").size());
        return list.subList(0, Math.min(3, list.size()));
    }

    private static JsonObject articleView(JsonObject article, int uin) {
        JsonObject view = article.deepCopy();
        view.remove("praised_by");
        view.remove("comments");
        view.addProperty("praise_count", article.getAsJsonArray("praised_by").size());
        view.addProperty("is_praise", isPraised(article, uin));
        view.addProperty("comment_count", article.getAsJsonArray("comments").size());
        return view;
    }

    /** The app reads an article comment's id under "a". */
    private static JsonObject articleCommentView(JsonObject comment, int uin) {
        JsonObject view = comment.deepCopy();
        view.add("a", view.remove("comment_id"));
        view.remove("praised_by");
        view.addProperty("praise_count", comment.getAsJsonArray("praised_by").size());
        view.addProperty("is_praise", isPraised(comment, uin));
        return view;
    }

    private static JsonObject hotspotCommentView(JsonObject comment, int uin) {
        JsonObject view = comment.deepCopy();
        view.remove("praised_by");
        view.addProperty("praise_count", comment.getAsJsonArray("praised_by").size());
        view.addProperty("is_praise", isPraised(comment, uin));
        return view;
    }

    /** A hotspot as the app reads it; its pictures go as a JSON text, the latest praiser's id and head. */
    private static JsonObject hotspotView(Store store, JsonObject hotspot, int uin) {
        JsonObject view = hotspot.deepCopy();
        JsonArray praisedBy = (JsonArray) view.remove("praised_by");
        view.remove("comments");
        view.addProperty("hotspot_question_pic", hotspot.get("hotspot_question_pic").toString());
        view.addProperty("praise_count", praisedBy.size());
        view.addProperty("comment_count", hotspot.getAsJsonArray("comments").size());
        view.addProperty("is_praise", isPraised(hotspot, uin));
        int latest = praisedBy.size() == 0 ? 0 : praisedBy.get(praisedBy.size() - 1).getAsInt();
        JsonObject praiser = store.accountByUin(latest);
        view.addProperty("praise_doctor_id", latest);
        view.addProperty("praise_doctor_headUrl", praiser == null ? "" : praiser.getAsJsonObject("doctor").get("heading_url").getAsString());
        return view;
    }
}
