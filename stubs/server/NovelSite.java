// Stand-in for the novel site that the app's Crawler reads: a plain HTML site under /site/ built from
// data/books.txt (search page, one catalogue page per book, one page per chapter). JDK only.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class NovelSite {

    static final class Book {
        String title, author, desc;
        final List<String> chapterTitles = new ArrayList<>();
        final List<List<String>> chapterParagraphs = new ArrayList<>();
    }

    /** Serves /site/search?q=…, /site/book/{n}/ and /site/book/{n}/{m}.html (n, m from 1). */
    public static void register(HttpServer s, Path dataDir) {
        s.createContext("/site/", ex -> {
            try {
                handle(ex, load(dataDir.resolve("books.txt")));
            } catch (Exception e) {
                send(ex, 500, "<p>" + esc(String.valueOf(e)) + "</p>");
            }
        });
    }

    /**
     * books.txt: "## title|author|description" starts a book, "### title" starts a chapter,
     * any other non-empty line (not starting with #) is a paragraph of the current chapter.
     */
    static List<Book> load(Path file) throws IOException {
        List<Book> books = new ArrayList<>();
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.startsWith("### ")) {
                Book b = books.get(books.size() - 1);
                b.chapterTitles.add(line.substring(4));
                b.chapterParagraphs.add(new ArrayList<>());
            } else if (line.startsWith("## ")) {
                String[] f = line.substring(3).split("\\|", 3);
                Book b = new Book();
                b.title = f[0];
                b.author = f.length > 1 ? f[1] : "";
                b.desc = f.length > 2 ? f[2] : "";
                books.add(b);
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                Book b = books.get(books.size() - 1);
                b.chapterParagraphs.get(b.chapterParagraphs.size() - 1).add(line);
            }
        }
        return books;
    }

    static void handle(HttpExchange ex, List<Book> books) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/site/".length());
        String[] p = path.split("/");
        if (path.equals("search")) {
            String q = "";
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    if (kv.startsWith("q=")) q = URLDecoder.decode(kv.substring(2), StandardCharsets.UTF_8).trim();
                }
            }
            StringBuilder sb = new StringBuilder("<h1>搜索：" + esc(q) + "</h1><ul id=\"results\">");
            for (int i = 0; i < books.size(); i++) {
                Book b = books.get(i);
                if (!q.isEmpty() && (b.title.contains(q) || b.author.contains(q))) {
                    sb.append("<li class=\"book\"><a class=\"title\" href=\"book/").append(i + 1).append("/\">")
                      .append(esc(b.title)).append("</a><span class=\"author\">").append(esc(b.author))
                      .append("</span><p class=\"desc\">").append(esc(b.desc)).append("</p></li>");
                }
            }
            send(ex, 200, sb.append("</ul>").toString());
            return;
        }
        Book b = p.length >= 2 && p[0].equals("book") ? find(books, p[1]) : null;
        if (b != null && p.length == 2) {
            StringBuilder sb = new StringBuilder("<h1>" + esc(b.title) + "</h1><ul id=\"chapters\">");
            for (int i = 0; i < b.chapterTitles.size(); i++) {
                sb.append("<li><a href=\"").append(i + 1).append(".html\">").append(esc(b.chapterTitles.get(i)))
                  .append("</a></li>");
            }
            send(ex, 200, sb.append("</ul>").toString());
            return;
        }
        int c = b != null && p.length == 3 && p[2].matches("\\d+\\.html") ? Integer.parseInt(p[2].replace(".html", "")) : 0;
        if (c >= 1 && c <= b.chapterTitles.size()) {
            StringBuilder sb = new StringBuilder("<h1>" + esc(b.chapterTitles.get(c - 1)) + "</h1><div id=\"content\">");
            for (String para : b.chapterParagraphs.get(c - 1)) sb.append("<p>").append(esc(para)).append("</p>");
            send(ex, 200, sb.append("</div>").toString());
            return;
        }
        send(ex, 404, "<p>not found</p>");
    }

    static Book find(List<Book> books, String id) {
        if (!id.matches("\\d+")) return null;
        int n = Integer.parseInt(id);
        return n >= 1 && n <= books.size() ? books.get(n - 1) : null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
            .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
