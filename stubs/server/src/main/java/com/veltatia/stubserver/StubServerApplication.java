// Stand-in for the app's backend: start-up, the STOMP endpoint, the response envelope and one lock for all requests.
package com.veltatia.stubserver;

import jakarta.servlet.Filter;
import java.security.Principal;
import java.util.Map;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.ErrorResponse;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.server.HandshakeInterceptor;
import org.springframework.web.socket.server.support.DefaultHandshakeHandler;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Boots Spring and runs requests one at a time by locking on the Store. Exceptions become the
 * success/message/data envelope, with the status taken from ApiException or ErrorResponse,
 * otherwise 500. The STOMP handshake fails with 401 unless ?token maps to a live session, and each
 * session's principal is named after that user id.
 */
@SpringBootApplication
@EnableWebSocketMessageBroker
@RestControllerAdvice
public class StubServerApplication implements WebSocketMessageBrokerConfigurer {
    private final Store store;

    public StubServerApplication(Store store) { this.store = store; }

    public static void main(String[] args) { SpringApplication.run(StubServerApplication.class, args); }

    static Map<String, Object> ok(Object data) { return Store.map("success", true, "message", "", "data", data); }

    /** Requests change shared in-memory state; one at a time keeps it consistent. */
    @Bean
    Filter oneAtATime() {
        return (req, res, chain) -> { synchronized (store) { chain.doFilter(req, res); } };
    }

    @ExceptionHandler(Exception.class)
    ResponseEntity<Map<String, Object>> failed(Exception e) {
        int status = e instanceof ApiException a ? a.status : e instanceof ErrorResponse r ? r.getStatusCode().value() : 500;
        return ResponseEntity.status(status).body(Store.map("success", false, "message", String.valueOf(e.getMessage()), "data", null));
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        registry.enableSimpleBroker("/queue");
        registry.setApplicationDestinationPrefixes("/app");
        registry.setUserDestinationPrefix("/user");
    }

    /** ws://host/ws?token=<access token>; the token's user becomes the session's principal. */
    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/ws").setAllowedOriginPatterns("*")
                .addInterceptors(new HandshakeInterceptor() {
                    @Override
                    public boolean beforeHandshake(ServerHttpRequest req, ServerHttpResponse res, WebSocketHandler h, Map<String, Object> attrs) {
                        String token = UriComponentsBuilder.fromUri(req.getURI()).build().getQueryParams().getFirst("token");
                        Long id = store.userForToken(token);
                        if (id == null) { res.setStatusCode(HttpStatus.UNAUTHORIZED); return false; }
                        attrs.put("userId", id);
                        return true;
                    }

                    @Override
                    public void afterHandshake(ServerHttpRequest req, ServerHttpResponse res, WebSocketHandler h, Exception e) {}
                })
                .setHandshakeHandler(new DefaultHandshakeHandler() {
                    @Override
                    protected Principal determineUser(ServerHttpRequest req, WebSocketHandler h, Map<String, Object> attrs) {
                        String name = String.valueOf(attrs.get("userId"));
                        return () -> name;
                    }
                });
    }
}

/** A refusal: its status is the HTTP status (200 for a plain business refusal), its message goes to the envelope. */
class ApiException extends RuntimeException {
    final int status;

    ApiException(int status, String message) { super(message); this.status = status; }
}
