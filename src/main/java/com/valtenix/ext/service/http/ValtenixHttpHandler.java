/*
 * Reads the whole request body as UTF-8, then chooses the listener method by HTTP method and
 * writes the returned string back with status 200. GET receives only the query string, while POST
 * and PUT receive the body. Any other method gets 405 with no body.
 */
package com.valtenix.ext.service.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Answers the requests of one endpoint through its Listener: GET with the query string, POST and
 * PUT with the body. The text the listener returns is the response body.
 */
public class ValtenixHttpHandler implements HttpHandler {

    private final ValtenixHttpServer.Listener listener;

    public ValtenixHttpHandler(ValtenixHttpServer.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The body is read for every method, GET included, before dispatch.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String response;
        switch (exchange.getRequestMethod()) {
            case "GET":
                // getQuery is null when the URI has no '?', so the listener then gets null; for
                // /hello?a=1 it gets "a=1".
                response = listener.get(exchange.getRequestURI().getQuery());
                break;
            case "POST":
                response = listener.post(body);
                break;
            case "PUT":
                response = listener.put(body);
                break;
            default:
                // A length of -1 sends no body, and the exchange is closed here because no
                // response stream is written.
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
                exchange.close();
                return;
        }
        // String.valueOf turns a null listener result into the text "null" instead of throwing.
        byte[] bytes = String.valueOf(response).getBytes(StandardCharsets.UTF_8);
        // The length is the byte count, not the character count, so non-ASCII text still gets a
        // correct Content-Length.
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
