// Stand-in for the app's backend: the in-memory state, the sessions and the JSON views of it.
package com.veltatia.stubserver;

import jakarta.servlet.http.HttpServletRequest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Keeps all data in insertion-ordered maps and lists, issues random UUID access and refresh
 * tokens, resolves the request's Bearer header to a user id, and turns users, posts, comments,
 * messages and conversations into JSON-ready maps. Counts such as followers, likes, replies and
 * unread messages are not stored; each view recomputes them by scanning the collections. Flags
 * that depend on the viewer are true only when a viewer id is given. The role and status fields in
 * the views are fixed values.
 */
@Component
public class Store {
    static final class User {
        long id; String phone, password, username, nickname, avatarUrl, bio, email; int gender;
        int followingVisibility = 1, followerVisibility = 1;
    }
    static final class Post {
        long id, authorId; String title, content, faction, region, server, bodyType, gameplay, target, contactDetail;
        List<String> images, tags; int viewCount; Instant at = Instant.now();
        final Map<Long, Instant> likes = new LinkedHashMap<>(), favorites = new LinkedHashMap<>();
    }
    static final class Comment {
        long id, postId, userId; Long parentId, rootId, replyToUserId; String content; Instant at = Instant.now(), updatedAt = at;
        final Map<Long, Instant> likes = new LinkedHashMap<>();
    }
    record Follow(long from, long to, Instant at) {}
    record Session(long userId, Instant expires, String refresh) {}
    static final class Conversation { long id, user1, user2; Instant at = Instant.now(); }
    static final class Message { long id, conversationId, senderId; String content; int type, status = 1; Instant at = Instant.now(); }
    record Upload(String contentType, byte[] bytes) {}

    final AtomicLong ids = new AtomicLong(10000);
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final Map<Long, Map<Long, Instant>> history = new LinkedHashMap<>();
    final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    final Map<Long, Message> messages = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Long> refreshTokens = new LinkedHashMap<>();

    @Value("${stub.token-ttl:7200}")
    long tokenTtl;

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter CHAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ─── sessions ───
    synchronized Map<String, Object> issue(User u) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        sessions.put(access, new Session(u.id, Instant.now().plusSeconds(tokenTtl), refresh));
        refreshTokens.put(refresh, u.id);
        return map("userId", u.id, "accessToken", access, "refreshToken", refresh, "tokenType", "Bearer",
                "expiresIn", tokenTtl, "username", u.username, "role", "USER", "nickname", u.nickname, "avatarUrl", u.avatarUrl);
    }

    synchronized Long userForToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null || s.expires.isBefore(Instant.now()) || !users.containsKey(s.userId) ? null : s.userId;
    }

    static String bearer() {
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        String h = req.getHeader("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
    }

    /** The caller's user id; null when no token is sent; 401 when a token is sent but is unknown or expired. */
    Long viewer() {
        String token = bearer();
        if (token == null) return null;
        Long id = userForToken(token);
        if (id == null) throw new ApiException(401, "登录已过期，请重新登录");
        return id;
    }

    long me() {
        Long id = viewer();
        if (id == null) throw new ApiException(401, "请先登录");
        return id;
    }

    // ─── lookups ───
    User user(long id) {
        User u = users.get(id);
        if (u == null) throw new ApiException(200, "用户不存在");
        return u;
    }

    User user(String id) {
        try { return user(Long.parseLong(id.trim())); } catch (NumberFormatException e) { throw new ApiException(200, "用户不存在"); }
    }

    Post post(String id) {
        Post p;
        try { p = posts.get(Long.parseLong(id.trim())); } catch (NumberFormatException e) { p = null; }
        if (p == null) throw new ApiException(200, "帖子不存在");
        return p;
    }

    Comment comment(String id) {
        Comment c;
        try { c = comments.get(Long.parseLong(id.trim())); } catch (NumberFormatException e) { c = null; }
        if (c == null) throw new ApiException(200, "评论不存在");
        return c;
    }

    boolean follows(long from, long to) {
        return follows.stream().anyMatch(f -> f.from == from && f.to == to);
    }

    // ─── views ───
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String iso(Instant t) { return t == null ? null : LocalDateTime.ofInstant(t, ZoneId.systemDefault()).format(ISO); }

    /** Chat times are wall-clock UTC+8, as the app reads them. */
    static String chatTime(Instant t) { return t == null ? null : LocalDateTime.ofInstant(t, ZoneOffset.ofHours(8)).format(CHAT); }

    static <T> Map<String, Object> page(List<T> all, int page, int size) {
        int s = Math.max(1, size), p = Math.max(0, page), from = Math.min(all.size(), p * s);
        return map("content", all.subList(from, Math.min(all.size(), from + s)), "total", all.size(), "page", p,
                "size", s, "totalPages", (all.size() + s - 1) / s);
    }

    Map<String, Object> brief(User u) {
        return u == null ? null : map("id", u.id, "username", u.username, "nickname", u.nickname, "avatarUrl", u.avatarUrl);
    }

    Map<String, Object> userView(User u, Long viewer) {
        long likes = posts.values().stream().filter(p -> p.authorId == u.id).mapToLong(p -> p.likes.size()).sum();
        long favs = posts.values().stream().filter(p -> p.authorId == u.id).mapToLong(p -> p.favorites.size()).sum();
        Map<String, Object> m = brief(u);
        m.putAll(map("bio", u.bio, "gender", u.gender,
                "postCount", posts.values().stream().filter(p -> p.authorId == u.id).count(),
                "followerCount", follows.stream().filter(f -> f.to == u.id).count(),
                "followingCount", follows.stream().filter(f -> f.from == u.id).count(),
                "likeCount", likes,
                "collectionCount", posts.values().stream().filter(p -> p.favorites.containsKey(u.id)).count(),
                "historyCount", history.getOrDefault(u.id, Map.of()).keySet().stream().filter(posts::containsKey).count(),
                "receivedFavoriteCount", favs, "role", "USER",
                "isFollowing", viewer != null && follows(viewer, u.id), "isFollowed", viewer != null && follows(u.id, viewer),
                "email", Objects.equals(viewer, u.id) ? u.email : null,
                "followingVisibility", u.followingVisibility, "followerVisibility", u.followerVisibility));
        return m;
    }

    Map<String, Object> postView(Post p, Long viewer) {
        User a = users.get(p.authorId);
        Map<String, Object> author = brief(a);
        if (author != null) author.putAll(map("bio", a.bio, "gender", a.gender, "role", "USER",
                "postCount", posts.values().stream().filter(x -> x.authorId == a.id).count(),
                "followerCount", follows.stream().filter(f -> f.to == a.id).count(),
                "followingCount", follows.stream().filter(f -> f.from == a.id).count()));
        return map("id", p.id, "title", p.title, "content", p.content,
                "coverImageUrl", p.images.isEmpty() ? null : p.images.get(0),
                "viewCount", p.viewCount, "likeCount", p.likes.size(),
                "commentCount", comments.values().stream().filter(c -> c.postId == p.id).count(),
                "status", 1, "publishedAt", iso(p.at), "author", author,
                "faction", p.faction, "region", p.region, "server", p.server, "bodyType", p.bodyType,
                "gameplay", p.gameplay, "target", p.target, "contactDetail", p.contactDetail,
                "imageUrlList", p.images, "tagList", p.tags,
                "liked", viewer != null && p.likes.containsKey(viewer),
                "favorited", viewer != null && p.favorites.containsKey(viewer), "favoriteCount", p.favorites.size(),
                "followed", viewer != null && follows(viewer, p.authorId), "followMe", viewer != null && follows(p.authorId, viewer),
                "createdAt", iso(p.at), "userId", p.authorId);
    }

    /** A comment in a list carries its first replies; the rest come from /comments/{id}/replies. */
    static final int REPLY_PREVIEW = 3;

    Map<String, Object> commentView(Comment c, Long viewer, boolean withReplies) {
        List<Comment> replies = comments.values().stream().filter(r -> Objects.equals(r.rootId, c.id)).toList();
        Map<String, Object> author = brief(users.get(c.userId));
        return map("id", c.id, "postId", c.postId, "userId", c.userId, "content", c.content, "parentId", c.parentId,
                "likeCount", c.likes.size(), "replyCount", replies.size(), "status", 1,
                "liked", viewer != null && c.likes.containsKey(viewer), "createdAt", iso(c.at), "updatedAt", iso(c.updatedAt),
                "author", author, "rootId", c.rootId, "replyToUserId", c.replyToUserId,
                "replyToUser", c.replyToUserId == null ? null : brief(users.get(c.replyToUserId)),
                "replies", withReplies ? replies.stream().limit(REPLY_PREVIEW).map(r -> commentView(r, viewer, false)).toList() : List.of());
    }

    Map<String, Object> messageView(Message m) {
        return map("id", m.id, "conversationId", m.conversationId, "senderId", m.senderId, "content", m.content,
                "type", m.type, "status", m.status, "sender", brief(users.get(m.senderId)), "createdAt", chatTime(m.at));
    }

    Map<String, Object> conversationView(Conversation c, long me) {
        List<Message> list = messages.values().stream().filter(m -> m.conversationId == c.id).toList();
        Message last = list.isEmpty() ? null : list.get(list.size() - 1);
        return map("id", c.id, "user1Id", c.user1, "user2Id", c.user2, "otherUser", brief(users.get(c.user1 == me ? c.user2 : c.user1)),
                "lastMessage", last == null ? null : messageView(last),
                "unreadCount", list.stream().filter(m -> m.senderId != me && m.status != 3 && m.status != 0).count(),
                "lastMessageAt", chatTime(last == null ? c.at : last.at), "createdAt", chatTime(c.at));
    }

    static <T> Comparator<T> newestFirst(java.util.function.Function<T, Instant> at) {
        return Comparator.comparing(at).reversed();
    }
}
