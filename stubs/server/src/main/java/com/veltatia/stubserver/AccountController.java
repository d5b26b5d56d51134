// Stand-in for the app's backend: accounts, sessions, profiles, privacy and follows.
package com.veltatia.stubserver;

import static com.veltatia.stubserver.StubServerApplication.ok;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
public class AccountController {
    record Credentials(String phone, String password) {}
    record RefreshRequest(String refreshToken) {}
    record PasswordChange(String oldPassword, String newPassword) {}
    record ProfileUpdate(String nickname, String avatarUrl, String bio, Integer gender, String email) {}
    record PrivacyUpdate(Integer followingVisibility, Integer followerVisibility) {}

    private final Store store;

    public AccountController(Store store) { this.store = store; }

    // ─── auth ───
    @PostMapping("/auth/register")
    Map<String, Object> register(@RequestBody Credentials body) {
        if (body.phone() == null || !body.phone().matches("\\d{11}")) throw new ApiException(200, "请输入11位手机号");
        if (body.password() == null || body.password().length() < 6) throw new ApiException(200, "密码至少6位");
        if (store.users.values().stream().anyMatch(u -> u.phone.equals(body.phone()))) throw new ApiException(409, "该手机号已注册");
        Store.User u = new Store.User();
        u.id = store.ids.incrementAndGet();
        u.phone = body.phone();
        u.password = body.password();
        u.username = "u" + u.id;
        u.nickname = "用户" + body.phone().substring(7);
        store.users.put(u.id, u);
        return ok(store.issue(u));
    }

    @PostMapping("/auth/login")
    Map<String, Object> login(@RequestBody Credentials body) {
        Store.User u = store.users.values().stream()
                .filter(x -> x.phone.equals(body.phone()) && x.password.equals(body.password())).findFirst()
                .orElseThrow(() -> new ApiException(401, "手机号或密码错误"));
        return ok(store.issue(u));
    }

    /** Trades a refresh token for a new pair; each refresh token works once. */
    @PostMapping("/auth/refresh")
    Map<String, Object> refresh(@RequestBody RefreshRequest body) {
        Long id = body.refreshToken() == null ? null : store.refreshTokens.remove(body.refreshToken());
        if (id == null || !store.users.containsKey(id)) throw new ApiException(401, "登录已过期，请重新登录");
        store.sessions.values().removeIf(s -> s.refresh().equals(body.refreshToken()));
        return ok(store.issue(store.users.get(id)));
    }

    /** Ends the session of the token sent, if any (the app clears its own session first and may send none). */
    @PostMapping("/auth/logout")
    Map<String, Object> logout() {
        String token = Store.bearer();
        Store.Session s = token == null ? null : store.sessions.remove(token);
        if (s != null) store.refreshTokens.remove(s.refresh());
        return ok(null);
    }

    // ─── own account ───
    @PutMapping("/users/me/password")
    Map<String, Object> changePassword(@RequestBody PasswordChange body) {
        Store.User u = store.user(store.me());
        if (!u.password.equals(body.oldPassword())) throw new ApiException(200, "原密码错误");
        if (body.newPassword() == null || body.newPassword().length() < 6) throw new ApiException(200, "新密码至少6位");
        u.password = body.newPassword();
        return ok(null);
    }

    @DeleteMapping("/users/me")
    Map<String, Object> deleteAccount() {
        long me = store.me();
        store.users.remove(me);
        store.sessions.values().removeIf(s -> s.userId() == me);
        store.refreshTokens.values().removeIf(id -> id == me);
        store.follows.removeIf(f -> f.from() == me || f.to() == me);
        store.posts.values().removeIf(p -> p.authorId == me);
        store.comments.values().removeIf(c -> c.userId == me || !store.posts.containsKey(c.postId));
        store.posts.values().forEach(p -> { p.likes.remove(me); p.favorites.remove(me); });
        store.comments.values().forEach(c -> c.likes.remove(me));
        store.history.remove(me);
        return ok(null);
    }

    @PutMapping("/users/me")
    Map<String, Object> updateProfile(@RequestBody ProfileUpdate body) {
        long me = store.me();
        Store.User u = store.user(me);
        if (body.nickname() != null) {
            if (body.nickname().isBlank()) throw new ApiException(200, "昵称不能为空");
            u.nickname = body.nickname().trim();
        }
        if (body.avatarUrl() != null) u.avatarUrl = body.avatarUrl();
        if (body.bio() != null) u.bio = body.bio();
        if (body.gender() != null) u.gender = body.gender();
        if (body.email() != null) u.email = body.email();
        return ok(store.userView(u, me));
    }

    @GetMapping("/users/me/privacy")
    Map<String, Object> privacy() {
        Store.User u = store.user(store.me());
        return ok(Store.map("followingVisibility", u.followingVisibility, "followerVisibility", u.followerVisibility));
    }

    @PutMapping("/users/me/privacy")
    Map<String, Object> updatePrivacy(@RequestBody PrivacyUpdate body) {
        Store.User u = store.user(store.me());
        if (body.followingVisibility() != null) u.followingVisibility = body.followingVisibility() == 0 ? 0 : 1;
        if (body.followerVisibility() != null) u.followerVisibility = body.followerVisibility() == 0 ? 0 : 1;
        return privacy();
    }

    // ─── users ───
    @GetMapping("/users/search")
    Map<String, Object> search(@RequestParam String keyword, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        Long viewer = store.viewer();
        String k = keyword.trim().toLowerCase();
        List<Object> found = store.users.values().stream()
                .filter(u -> !k.isEmpty() && (contains(u.nickname, k) || contains(u.username, k) || String.valueOf(u.id).equals(k)))
                .map(u -> (Object) store.userView(u, viewer)).toList();
        return ok(Store.page(found, page, size));
    }

    private static boolean contains(String s, String k) { return s != null && s.toLowerCase().contains(k); }

    @GetMapping("/users/{userId}")
    Map<String, Object> userInfo(@PathVariable String userId) {
        Long viewer = store.viewer();
        return ok(store.userView(store.user(userId), viewer));
    }

    @GetMapping("/users/{userId}/following-status")
    Map<String, Object> followingStatus(@PathVariable String userId) {
        return ok(store.follows(store.me(), store.user(userId).id));
    }

    @PostMapping("/users/{userId}/follow")
    Map<String, Object> follow(@PathVariable String userId) {
        long me = store.me(), other = store.user(userId).id;
        if (me == other) throw new ApiException(200, "不能关注自己");
        if (!store.follows(me, other)) store.follows.add(new Store.Follow(me, other, Instant.now()));
        return ok(null);
    }

    @DeleteMapping("/users/{userId}/follow")
    Map<String, Object> unfollow(@PathVariable String userId) {
        long me = store.me(), other = store.user(userId).id;
        store.follows.removeIf(f -> f.from() == me && f.to() == other);
        return ok(null);
    }

    @GetMapping("/users/{userId}/followers")
    Map<String, Object> followers(@PathVariable String userId, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        return followList(userId, false, page, size);
    }

    @GetMapping("/users/{userId}/following")
    Map<String, Object> following(@PathVariable String userId, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        return followList(userId, true, page, size);
    }

    private Map<String, Object> followList(String userId, boolean following, int page, int size) {
        Long viewer = store.viewer();
        Store.User u = store.user(userId);
        if (!Objects.equals(viewer, u.id) && (following ? u.followingVisibility : u.followerVisibility) == 0)
            throw new ApiException(200, following ? "由于该用户隐私设置，关注列表不可见" : "由于该用户隐私设置，粉丝列表不可见");
        List<Object> list = store.follows.stream().filter(f -> (following ? f.from() : f.to()) == u.id)
                .sorted(Comparator.comparing(Store.Follow::at).reversed())
                .map(f -> (Object) store.userView(store.users.get(following ? f.to() : f.from()), viewer)).toList();
        return ok(Store.page(list, page, size));
    }
}
