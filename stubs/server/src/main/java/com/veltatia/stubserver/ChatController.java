// Stand-in for the app's backend: conversations and messages over REST and STOMP.
package com.veltatia.stubserver;

import static com.veltatia.stubserver.StubServerApplication.ok;

import java.security.Principal;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.socket.config.WebSocketMessageBrokerStats;

@RestController
@RequestMapping("/api/v1/chat")
public class ChatController {
    record NewConversation(Long otherUserId) {}
    record NewMessage(String content, Integer type) {}
    record SocketMessage(long conversationId, String content, Integer type) {}

    /** A sender may recall a message within this many seconds, as the app offers it. */
    static final long RECALL_SECONDS = 120;

    private final Store store;
    private final SimpMessagingTemplate broker;
    private final WebSocketMessageBrokerStats stats;

    public ChatController(Store store, SimpMessagingTemplate broker, WebSocketMessageBrokerStats stats) {
        this.store = store;
        this.broker = broker;
        this.stats = stats;
    }

    private Store.Conversation conversation(long id, long me) {
        Store.Conversation c = store.conversations.get(id);
        if (c == null || (c.user1 != me && c.user2 != me)) throw new ApiException(200, "会话不存在");
        return c;
    }

    /** Stores the message and pushes it to the other member on /user/queue/messages. */
    private Map<String, Object> send(long me, long conversationId, String content, Integer type) {
        Store.Conversation c = conversation(conversationId, me);
        if (content == null || content.isBlank()) throw new ApiException(200, "消息内容不能为空");
        Store.Message m = new Store.Message();
        m.id = store.ids.incrementAndGet();
        m.conversationId = c.id;
        m.senderId = me;
        m.content = content;
        m.type = type == null ? 1 : type;
        store.messages.put(m.id, m);
        Map<String, Object> view = store.messageView(m);
        broker.convertAndSendToUser(String.valueOf(c.user1 == me ? c.user2 : c.user1), "/queue/messages", view);
        return view;
    }

    @GetMapping("/conversations")
    Map<String, Object> conversations(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        long me = store.me();
        List<Object> list = store.conversations.values().stream().filter(c -> c.user1 == me || c.user2 == me)
                .map(c -> store.conversationView(c, me))
                .sorted(Comparator.comparing((Map<String, Object> v) -> (String) v.get("lastMessageAt")).reversed())
                .map(v -> (Object) v).toList();
        return ok(Store.page(list, page, size));
    }

    /** Finds the caller's conversation with the other user, or opens one. */
    @PostMapping("/conversations")
    Map<String, Object> open(@RequestBody NewConversation body) {
        long me = store.me();
        if (body.otherUserId() == null || body.otherUserId() == me) throw new ApiException(200, "无法与该用户会话");
        long other = store.user(body.otherUserId()).id;
        Store.Conversation c = store.conversations.values().stream()
                .filter(x -> (x.user1 == me && x.user2 == other) || (x.user1 == other && x.user2 == me)).findFirst().orElse(null);
        if (c == null) {
            c = new Store.Conversation();
            c.id = store.ids.incrementAndGet();
            c.user1 = me;
            c.user2 = other;
            store.conversations.put(c.id, c);
        }
        return ok(store.conversationView(c, me));
    }

    /** Page 0 holds the newest messages; later pages go back in time. */
    @GetMapping("/conversations/{conversationId}/messages")
    Map<String, Object> messages(@PathVariable long conversationId, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
        long id = conversation(conversationId, store.me()).id;
        List<Object> list = store.messages.values().stream().filter(m -> m.conversationId == id)
                .sorted(Comparator.comparingLong((Store.Message m) -> m.id).reversed()).map(m -> (Object) store.messageView(m)).toList();
        return ok(Store.page(list, page, size));
    }

    @PostMapping("/conversations/{conversationId}/messages")
    Map<String, Object> post(@PathVariable long conversationId, @RequestBody NewMessage body) {
        return ok(send(store.me(), conversationId, body.content(), body.type()));
    }

    @PutMapping("/conversations/{conversationId}/read")
    Map<String, Object> read(@PathVariable long conversationId) {
        long me = store.me();
        long id = conversation(conversationId, me).id;
        store.messages.values().stream().filter(m -> m.conversationId == id && m.senderId != me && m.status != 0).forEach(m -> m.status = 3);
        return ok(null);
    }

    /** The sender recalls a recent message; the other member hears of it on /user/queue/system. */
    @DeleteMapping("/messages/{messageId}")
    Map<String, Object> recall(@PathVariable long messageId) {
        long me = store.me();
        Store.Message m = store.messages.get(messageId);
        if (m == null || m.senderId != me) throw new ApiException(200, "消息不存在");
        if (m.at.plusSeconds(RECALL_SECONDS).isBefore(Instant.now())) throw new ApiException(200, "超过2分钟的消息不能撤回");
        m.status = 0;
        Store.Conversation c = store.conversations.get(m.conversationId);
        broker.convertAndSendToUser(String.valueOf(c.user1 == me ? c.user2 : c.user1), "/queue/system",
                Store.map("type", "message_recall", "messageId", m.id));
        return ok(null);
    }

    // ─── STOMP ───
    @MessageMapping("/chat.send")
    void socketSend(@Payload SocketMessage body, Principal principal) {
        long me = Long.parseLong(principal.getName());
        Map<String, Object> view;
        synchronized (store) { view = send(me, body.conversationId(), body.content(), body.type()); }
        broker.convertAndSendToUser(principal.getName(), "/queue/ack", view);
    }

    @MessageMapping("/heartbeat")
    void heartbeat() {}

    /** The stand-in's own count of open sockets, all users together, for the tests; the app never asks. */
    @GetMapping("/sockets")
    Map<String, Object> sockets() { return ok(Store.map("open", stats.getWebSocketSessionStats().getWebSocketSessions())); }
}
