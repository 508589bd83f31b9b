// A stand-in for the UTLF repository server: GET /<URL-encoded UTLF-ID> answers the file <dir>/<URL-encoded UTLF-ID>.utlf.
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UTLFRepositoryServer implements HttpHandler
{
  File		dir;

  UTLFRepositoryServer(File d) {
    dir	= d;
  }

  public void	handle(HttpExchange exchange) throws IOException {
    File	file	= new File(dir,exchange.getRequestURI().getRawPath().substring(1) + ".utlf");
    if(file.isFile()) {
      byte[]	bytes	= Files.readAllBytes(file.toPath());
      exchange.sendResponseHeaders(200,bytes.length);
      exchange.getResponseBody().write(bytes);
    } else {
      exchange.sendResponseHeaders(404,-1);
    }
    exchange.close();
  }

  public static void	main(String[] args) throws IOException {
    HttpServer	server	= HttpServer.create(new InetSocketAddress("127.0.0.1",Integer.parseInt(args[1])),0);
    server.createContext("/",new UTLFRepositoryServer(new File(args[0])));
    server.start();
  }
}
