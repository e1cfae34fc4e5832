package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (notice, log collector, gateway), which can't be had here: one
 * local JDK HttpServer on 127.0.0.1, the address the app's string resources name. Run on its own
 * (main, port 18080 or the first argument) by the README's run command, or started in-process by
 * the tests that need it.
 */
public class StubServer {

    public static final int PORT = 18080;

    private static HttpServer sServer;

    /** Path prefix to handler: every stand-in service joins here. */
    static Map<String, HttpHandler> handlers() {
        Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
        handlers.put(NoticeService.PATH, new NoticeService(System.getProperty("notice.file")));
        handlers.put("/api/token", SignedService.TOKEN);
        LogCollectorService collector = new LogCollectorService();
        handlers.put("/cs/v1/applog/save_applaunch_info", collector);
        handlers.put("/cs/v1/applog/file/upload/txt", collector);
        handlers.put("/cs/v1/applog/save_applog_info", collector);
        LogTaskService logTasks = new LogTaskService();
        handlers.put("/cs/v1/applog/get_log_task", logTasks);
        handlers.put("/cs/v1/applog/save_log_list/", logTasks);
        handlers.put("/cs/v1/applog/upload_log/", logTasks);
        handlers.put("/stub/log_task", logTasks);
        DeployService deploy = new DeployService();
        handlers.put("/as/v1/build/version", deploy);
        handlers.put("/as/v1/build/apppkg", deploy);
        handlers.put(DeployService.FILES, deploy);
        handlers.put("/weex/", new WeexBundleHandler());
        return handlers;
    }

    /** Starts the server once per JVM. */
    public static synchronized HttpServer ensureStarted(int port) throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            for (Map.Entry<String, HttpHandler> entry : handlers().entrySet()) {
                sServer.createContext(entry.getKey(), entry.getValue());
            }
            sServer.setExecutor(Executors.newCachedThreadPool());
            sServer.start();
        }
        return sServer;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        ensureStarted(port);
        System.out.println("stub server on 127.0.0.1:" + port + " " + handlers().keySet());
    }
}
