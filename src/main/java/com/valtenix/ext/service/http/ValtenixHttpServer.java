/*
 * Runs an embedded JDK HTTP server whose contexts come from Listener callbacks registered before
 * startup. The constructor writes the properties and a fresh endpoint list into static fields, so
 * constructing another instance replaces both for every instance. Endpoints must be added before
 * run or myServer, because contexts are only created at startup. myServer reads the port and pool
 * size, mounts each endpoint at its path, then binds and starts.
 */
package com.valtenix.ext.service.http;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;

public class ValtenixHttpServer implements Runnable{

    private static Properties prop;

    private static List<Endpoint> endpoints;

    public abstract static class Listener{

        public abstract String get(String data);
        public abstract String post(String data);
        public abstract String put(String data);

    }

    public ValtenixHttpServer(Properties prop){
        this.prop = prop;
        endpoints = new ArrayList<>();
    }

    /**
     * The name becomes the context path, so createContext rejects it at startup unless it begins
     * with a slash.
     */
    public void endpoint(String name, Listener listener){
        Endpoint endpoint = new Endpoint();
        endpoint.setName(name);

        endpoint.setHandler(new ValtenixHttpHandler(listener));
        endpoints.add(endpoint);
    }

    public static void myServer(){
        try {


            int port = 9000;
            if (prop.getProperty("http.server.port") != null)
                port = Integer.valueOf(prop.getProperty("http.server.port"));

            // The port is bound only once the pool and contexts are set, so a failure leaves it free.
            HttpServer server = HttpServer.create();
            // Unlike the port, the pool size has no default, so a missing http.server.pool makes
            // the parse throw and the catch rethrows it.
            server.setExecutor(Executors.newFixedThreadPool(Integer.valueOf(prop.getProperty("http.server.pool"))));

            for (Endpoint e : endpoints){
                server.createContext(e.getName(), e.getHandler());
            }
            // A backlog of 0 leaves the queue length to the system default.
            server.bind(new InetSocketAddress(port), 0);
            server.start();

        } catch (Exception e) {
            // Any failure, including a null prop when no instance was constructed, is rethrown
            // unchecked.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    static class Endpoint{

        private String name;
        private HttpHandler handler;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public HttpHandler getHandler() {
            return handler;
        }

        public void setHandler(HttpHandler handler) {
            this.handler = handler;
        }
    }

    @Override
    public void run(){
        myServer();
    }
}
