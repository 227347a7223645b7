/*
 * Finds @-mentions in group message text, where a mention is @ followed by a run of non-whitespace
 * characters. It detects mentions, checks for the two mention-everyone forms, extracts the names,
 * and turns a name list into JSON array text. The shared instance also keeps a synchronized set of
 * group ids, and clearGroupCache removes one.
 */
package com.pribelio.doctor.hxchat.model;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群聊中的@：识别消息中@的用户，记录有人@我的群
 */
public class ExpressionManager {

    private static final Pattern AT_PATTERN = Pattern.compile("@(\\S+)");
    private static final String[] AT_ALL = {"@所有人", "@all"};

    private static ExpressionManager instance;

    /** 有人@我的群 */
    private final Set<String> atMeGroups = new HashSet<>();

    public static synchronized ExpressionManager getInstance() {
        if (instance == null) {
            instance = new ExpressionManager();
        }
        return instance;
    }

    /**
     * 内容中是否@了人，如“你好 @张三”
     */
    public boolean containsAt(String content) {
        // Null content counts as having no mention.
        return content != null && AT_PATTERN.matcher(content).find();
    }

    /**
     * 内容中是否@所有人
     */
    public boolean hasAtAll(String content) {
        for (String atAll : AT_ALL) {
            // These are plain substring checks, so "@allen" also matches @all.
            if (content.contains(atAll)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 内容中@的用户名，如“@张三 @李四 你好”得到[张三, 李四]
     */
    public List<String> parseAtNames(String content) {
        List<String> names = new ArrayList<>();
        Matcher matcher = AT_PATTERN.matcher(content);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }

    /**
     * 用户名列表转为消息扩展“em_at_list”的值，即JSON数组文本，如["张三","李四"]
     */
    public String joinAtList(List<String> names) {
        // Each name becomes one JSON string element; an empty list gives [].
        return new JSONArray(names).toString();
    }

    /**
     * 进入群聊后清除该群的@我记录
     */
    public synchronized void clearGroupCache(String groupId) {
        atMeGroups.remove(groupId);
    }
}
