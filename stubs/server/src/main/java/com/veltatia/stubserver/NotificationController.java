// Stand-in for the app's backend: notifications derived from the comments, likes, favourites and follows that happened.
package com.veltatia.stubserver;

import static com.veltatia.stubserver.StubServerApplication.ok;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/notifications")
public class NotificationController {
    record Event(Instant at, Map<String, Object> body) {}

    private final Store store;

    public NotificationController(Store store) { this.store = store; }

    private static Map<String, Object> newestFirst(List<Event> events, int page, int size) {
        events.sort(Comparator.comparing(Event::at).reversed());
        return ok(Store.page(events.stream().map(Event::body).toList(), page, size));
    }

    private Map<String, Object> from(long userId, Instant at) {
        Store.User u = store.users.get(userId);
        return Store.map("fromUserId", userId, "fromNickname", u == null ? "" : u.nickname,
                "fromAvatarUrl", u == null ? null : u.avatarUrl, "createdAt", Store.iso(at));
    }

    /** Comments on the caller's posts ("comment") and replies to the caller ("reply"), by others. */
    @GetMapping("/comments")
    Map<String, Object> comments(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        long me = store.me();
        List<Event> events = new ArrayList<>();
        store.comments.values().forEach(c -> {
            Store.Post p = store.posts.get(c.postId);
            if (c.userId == me || p == null) return;
            String type = c.parentId == null ? (p.authorId == me ? "comment" : null) : (c.replyToUserId == me ? "reply" : null);
            if (type == null) return;
            Map<String, Object> body = Store.map("type", type, "postId", p.id, "postTitle", p.title, "commentId", c.id, "commentContent", c.content);
            body.putAll(from(c.userId, c.at));
            events.add(new Event(c.at, body));
        });
        return newestFirst(events, page, size);
    }

    /** Likes and favourites of the caller's posts and likes of the caller's comments, by others. */
    @GetMapping("/interactions")
    Map<String, Object> interactions(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        long me = store.me();
        List<Event> events = new ArrayList<>();
        store.posts.values().stream().filter(p -> p.authorId == me).forEach(p -> {
            p.likes.forEach((u, at) -> add(events, me, u, at, "post_like", p.id, p.title, p.id));
            p.favorites.forEach((u, at) -> add(events, me, u, at, "favorite", p.id, p.title, p.id));
        });
        store.comments.values().stream().filter(c -> c.userId == me)
                .forEach(c -> c.likes.forEach((u, at) -> add(events, me, u, at, "comment_like", c.id, c.content, c.postId)));
        return newestFirst(events, page, size);
    }

    private void add(List<Event> events, long me, long from, Instant at, String type, long targetId, String targetTitle, long postId) {
        if (from == me) return;
        Map<String, Object> body = Store.map("type", type, "targetId", targetId, "targetTitle", targetTitle, "postId", postId);
        body.putAll(from(from, at));
        events.add(new Event(at, body));
    }

    /** Everyone who follows the caller, newest first, and whether the caller follows them back. */
    @GetMapping("/followers")
    Map<String, Object> followers(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        long me = store.me();
        List<Event> events = new ArrayList<>();
        store.follows.stream().filter(f -> f.to() == me).forEach(f -> {
            Store.User u = store.users.get(f.from());
            events.add(new Event(f.at(), Store.map("userId", u.id, "nickname", u.nickname, "avatarUrl", u.avatarUrl,
                    "followedAt", Store.iso(f.at()), "followedBack", store.follows(me, u.id))));
        });
        return newestFirst(events, page, size);
    }
}
