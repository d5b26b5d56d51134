// Stand-in for the app's backend: posts, tags, likes, favourites, browsing history and comments.
package com.veltatia.stubserver;

import static com.veltatia.stubserver.StubServerApplication.ok;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class PostController {
    record NewPost(String title, String content, String faction, String region, String server, String bodyType,
                   String gameplay, String target, String contactDetail, List<String> imageUrls, List<String> tags) {}
    record NewComment(String content, Long parentId) {}
    record CommentEdit(String content) {}

    private final Store store;

    public PostController(Store store) { this.store = store; }

    // ─── lists ───
    private Map<String, Object> list(Stream<Store.Post> posts, String sortBy, String direction, int page, int size) {
        Comparator<Store.Post> order = switch (sortBy == null ? "" : sortBy) {
            case "likeCount" -> Comparator.comparingInt(p -> p.likes.size());
            case "viewCount" -> Comparator.comparingInt(p -> p.viewCount);
            case "commentCount" -> Comparator.comparingLong(p -> store.comments.values().stream().filter(c -> c.postId == p.id).count());
            default -> Comparator.comparing(p -> p.at);
        };
        order = order.thenComparingLong(p -> p.id);
        Long viewer = store.viewer();
        List<Object> views = posts.sorted("asc".equalsIgnoreCase(direction) ? order : order.reversed())
                .map(p -> (Object) store.postView(p, viewer)).toList();
        return ok(Store.page(views, page, size));
    }

    private static Predicate<Store.Post> filters(String faction, String region, String server, String bodyType, String gameplay) {
        return p -> matches(faction, p.faction) && matches(region, p.region) && matches(server, p.server)
                && matches(bodyType, p.bodyType) && matches(gameplay, p.gameplay);
    }

    private static boolean matches(String wanted, String value) { return wanted == null || wanted.isBlank() || wanted.equals(value); }

    @GetMapping("/posts")
    Map<String, Object> posts(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "10") int size,
                              @RequestParam(required = false) String faction, @RequestParam(required = false) String region,
                              @RequestParam(required = false) String server, @RequestParam(required = false) String bodyType,
                              @RequestParam(required = false) String gameplay, @RequestParam(required = false) String tag,
                              @RequestParam(defaultValue = "publishedAt") String sortBy, @RequestParam(defaultValue = "desc") String sortDirection) {
        return list(store.posts.values().stream().filter(filters(faction, region, server, bodyType, gameplay))
                .filter(p -> tag == null || tag.isBlank() || p.tags.contains(tag)), sortBy, sortDirection, page, size);
    }

    @GetMapping("/posts/search")
    Map<String, Object> search(@RequestParam String keyword, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "10") int size,
                               @RequestParam(required = false) String faction, @RequestParam(required = false) String region,
                               @RequestParam(required = false) String server, @RequestParam(required = false) String bodyType,
                               @RequestParam(required = false) String gameplay) {
        String k = keyword.trim().toLowerCase();
        return list(store.posts.values().stream().filter(filters(faction, region, server, bodyType, gameplay))
                .filter(p -> !k.isEmpty() && (has(p.title, k) || has(p.content, k) || p.tags.stream().anyMatch(t -> has(t, k)))),
                "publishedAt", "desc", page, size);
    }

    private static boolean has(String s, String k) { return s != null && s.toLowerCase().contains(k); }

    @GetMapping("/posts/by-tag")
    Map<String, Object> byTag(@RequestParam String tagName, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "10") int size,
                              @RequestParam(defaultValue = "publishedAt") String sort, @RequestParam(defaultValue = "desc") String order) {
        return list(store.posts.values().stream().filter(p -> p.tags.contains(tagName)), sort, order, page, size);
    }

    /** Tags counted over all posts, most used first. */
    @GetMapping("/posts/hot-tags")
    Map<String, Object> hotTags() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        store.posts.values().forEach(p -> p.tags.forEach(t -> counts.merge(t, 1, Integer::sum)));
        return ok(counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .limit(20).map(e -> Store.map("tagName", e.getKey(), "count", e.getValue())).toList());
    }

    @GetMapping("/users/{userId}/posts")
    Map<String, Object> userPosts(@PathVariable String userId, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size,
                                  @RequestParam(required = false) Integer status) {
        long id = store.user(userId).id;
        // Every stored post is published (status 1); there are no drafts on the server.
        return list(store.posts.values().stream().filter(p -> p.authorId == id && (status == null || status == 1)), null, "desc", page, size);
    }

    @GetMapping("/users/{userId}/favorites")
    Map<String, Object> userFavorites(@PathVariable String userId, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        return favorites(store.user(userId).id, page, size);
    }

    @GetMapping("/users/me/favorites")
    Map<String, Object> myFavorites(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        return favorites(store.me(), page, size);
    }

    private Map<String, Object> favorites(long userId, int page, int size) {
        Long viewer = store.viewer();
        List<Object> views = store.posts.values().stream().filter(p -> p.favorites.containsKey(userId))
                .sorted(Store.newestFirst(p -> p.favorites.get(userId))).map(p -> (Object) store.postView(p, viewer)).toList();
        return ok(Store.page(views, page, size));
    }

    @GetMapping("/users/me/history")
    Map<String, Object> history(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        long me = store.me();
        List<Object> views = new ArrayList<>();
        store.history.getOrDefault(me, Map.of()).keySet().stream().filter(store.posts::containsKey)
                .forEach(id -> views.add(0, store.postView(store.posts.get(id), me)));
        return ok(Store.page(views, page, size));
    }

    @DeleteMapping("/users/me/history")
    Map<String, Object> clearHistory() {
        store.history.remove(store.me());
        return ok(null);
    }

    // ─── one post ───
    @PostMapping("/posts")
    Map<String, Object> create(@RequestBody NewPost body) {
        long me = store.me();
        if (body.content() == null || body.content().isBlank()) throw new ApiException(200, "内容不能为空");
        Store.Post p = new Store.Post();
        p.id = store.ids.incrementAndGet();
        p.authorId = me;
        p.title = body.title();
        p.content = body.content();
        p.faction = body.faction();
        p.region = body.region();
        p.server = body.server();
        p.bodyType = body.bodyType();
        p.gameplay = body.gameplay();
        p.target = body.target();
        p.contactDetail = body.contactDetail();
        p.images = body.imageUrls() == null ? List.of() : List.copyOf(body.imageUrls());
        p.tags = body.tags() == null ? List.of() : body.tags().stream().filter(Objects::nonNull).map(String::trim)
                .filter(t -> !t.isEmpty()).distinct().toList();
        store.posts.put(p.id, p);
        return ok(store.postView(p, me));
    }

    /** Counts a view and, for a signed-in reader, moves the post to the top of the browsing history. */
    @GetMapping("/posts/{postId}")
    Map<String, Object> detail(@PathVariable String postId) {
        Long viewer = store.viewer();
        Store.Post p = store.post(postId);
        p.viewCount++;
        if (viewer != null) {
            Map<Long, Instant> h = store.history.computeIfAbsent(viewer, k -> new LinkedHashMap<>());
            h.remove(p.id);
            h.put(p.id, Instant.now());
        }
        return ok(store.postView(p, viewer));
    }

    @DeleteMapping("/posts/{postId}")
    Map<String, Object> delete(@PathVariable String postId) {
        Store.Post p = store.post(postId);
        if (p.authorId != store.me()) throw new ApiException(200, "只能删除自己的帖子");
        store.posts.remove(p.id);
        store.comments.values().removeIf(c -> c.postId == p.id);
        return ok(null);
    }

    @PostMapping("/posts/{postId}/like")
    Map<String, Object> like(@PathVariable String postId) {
        long me = store.me();
        Store.Post p = store.post(postId);
        p.likes.putIfAbsent(me, Instant.now());
        return ok(store.postView(p, me));
    }

    @DeleteMapping("/posts/{postId}/like")
    Map<String, Object> unlike(@PathVariable String postId) {
        long me = store.me();
        Store.Post p = store.post(postId);
        p.likes.remove(me);
        return ok(store.postView(p, me));
    }

    @PostMapping("/posts/{postId}/favorite")
    Map<String, Object> favorite(@PathVariable String postId) {
        store.post(postId).favorites.putIfAbsent(store.me(), Instant.now());
        return ok(null);
    }

    @DeleteMapping("/posts/{postId}/favorite")
    Map<String, Object> unfavorite(@PathVariable String postId) {
        store.post(postId).favorites.remove(store.me());
        return ok(null);
    }

    // ─── comments ───
    /** Root comments, oldest first, each with its replies. */
    @GetMapping("/posts/{postId}/comments")
    Map<String, Object> comments(@PathVariable String postId) {
        Long viewer = store.viewer();
        long id = store.post(postId).id;
        List<Object> roots = store.comments.values().stream().filter(c -> c.postId == id && c.parentId == null)
                .map(c -> (Object) store.commentView(c, viewer, true)).toList();
        return ok(Store.page(roots, 0, Math.max(1, roots.size())));
    }

    @GetMapping("/comments/{commentId}/replies")
    Map<String, Object> replies(@PathVariable String commentId) {
        Long viewer = store.viewer();
        long root = store.comment(commentId).id;
        List<Object> list = store.comments.values().stream().filter(c -> Objects.equals(c.rootId, root))
                .map(c -> (Object) store.commentView(c, viewer, false)).toList();
        return ok(Store.page(list, 0, Math.max(1, list.size())));
    }

    /** A reply (parentId set) hangs under its thread's root and is addressed to the parent's author. */
    @PostMapping("/posts/{postId}/comments")
    Map<String, Object> comment(@PathVariable String postId, @RequestBody NewComment body) {
        long me = store.me();
        Store.Post p = store.post(postId);
        if (body.content() == null || body.content().isBlank()) throw new ApiException(200, "评论内容不能为空");
        Store.Comment c = new Store.Comment();
        if (body.parentId() != null) {
            Store.Comment parent = store.comment(body.parentId().toString());
            if (parent.postId != p.id) throw new ApiException(200, "评论不存在");
            c.parentId = parent.id;
            c.rootId = parent.rootId != null ? parent.rootId : parent.id;
            c.replyToUserId = parent.userId;
        }
        c.id = store.ids.incrementAndGet();
        c.postId = p.id;
        c.userId = me;
        c.content = body.content().trim();
        store.comments.put(c.id, c);
        return ok(store.commentView(c, me, true));
    }

    @PutMapping("/comments/{commentId}")
    Map<String, Object> edit(@PathVariable String commentId, @RequestBody CommentEdit body) {
        long me = store.me();
        Store.Comment c = store.comment(commentId);
        if (c.userId != me) throw new ApiException(200, "只能修改自己的评论");
        if (body.content() == null || body.content().isBlank()) throw new ApiException(200, "评论内容不能为空");
        c.content = body.content().trim();
        c.updatedAt = Instant.now();
        return ok(store.commentView(c, me, true));
    }

    /** The comment's author or the post's author may delete it; replies below it go with it. */
    @DeleteMapping("/comments/{commentId}")
    Map<String, Object> deleteComment(@PathVariable String commentId) {
        long me = store.me();
        Store.Comment c = store.comment(commentId);
        Store.Post p = store.posts.get(c.postId);
        if (c.userId != me && (p == null || p.authorId != me)) throw new ApiException(200, "无权删除该评论");
        Map<Long, Boolean> gone = new HashMap<>(Map.of(c.id, true));
        store.comments.values().forEach(x -> { if (x.parentId != null && gone.containsKey(x.parentId)) gone.put(x.id, true); });
        store.comments.keySet().removeAll(gone.keySet());
        return ok(null);
    }

    @PostMapping("/comments/{commentId}/like")
    Map<String, Object> likeComment(@PathVariable String commentId) {
        store.comment(commentId).likes.putIfAbsent(store.me(), Instant.now());
        return ok(null);
    }

    @DeleteMapping("/comments/{commentId}/like")
    Map<String, Object> unlikeComment(@PathVariable String commentId) {
        store.comment(commentId).likes.remove(store.me());
        return ok(null);
    }
}
