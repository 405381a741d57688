package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

/**
 * Files the app downloads: the host info (hostwork.txt), pictures (drawn here for any picture
 * URL it is handed), the JS file, the resource patches and game packages (zipped from
 * data/stubserver/res/VERSION and game/ID/VERSION), the update apk, and the test hooks.
 */
final class Assets {

    private Assets() {
    }

    static void register() {
        Http.add("/hostwork.txt", req -> {
            JsonObject info = Data.json("hostwork.json").getAsJsonObject();
            info.addProperty("host", StubServer.HOST);
            return Http.Reply.json(info);
        });
        Http.add("/js/native.js", req -> new Http.Reply(200, "application/javascript; charset=utf-8", Data.bytes("web/native.js")));
        Http.add("/res/", Assets::resPatch);
        Http.add("/game/", Assets::game);
        Http.add("/app/booktime.apk", req -> new Http.Reply(200, "application/vnd.android.package-archive", apk()));
        Http.add("/images/", Assets::picture);
        Http.add("/cover/", Assets::picture);
        Http.add("/avatar/", Assets::picture);
        Http.add("/__test/reset", req -> {
            Data.reset();
            return Http.Reply.text("ok");
        });
        Http.add("/__test/smscode", req -> Http.Reply.text(AccountCommands.smsCode(req.p("mobile"))));
        Http.add("/__test/table", req -> Http.Reply.json(Json.of(Data.table(req.p("name")).all())));
        Http.add("/__test/push", req -> Http.Reply.text(String.valueOf(
                Session.push((int) req.n("uid"), (int) req.n("type"), Commands.parse(req.body)))));
    }

    /** A plain picture whose colours follow from its path, so each cover and avatar differs. */
    static Http.Reply picture(Http.Req req) throws IOException {
        boolean avatar = req.path.contains("avatar");
        boolean cover = req.path.contains("cover");
        int w = avatar ? 96 : cover ? 150 : 320;
        int h = avatar ? 96 : cover ? 200 : 180;
        int hash = (req.host + req.path).hashCode();
        Color base = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.75f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.brighter());
        if (avatar) {
            g.fillOval(w / 4, h / 6, w / 2, h / 2);
            g.fillOval(w / 8, h * 2 / 3, w * 3 / 4, h / 2);
        } else {
            g.fillRect(w / 10, h / 10, w * 8 / 10, h / 4);
            g.fillRect(w / 10, h * 3 / 5, w * 8 / 10, h / 20);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Http.Reply(200, "image/png", out.toByteArray());
    }

    /** /res/patchN.zip: the files of resource version N. */
    private static Http.Reply resPatch(Http.Req req) throws IOException {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (!name.matches("patch\\d+\\.zip")) {
            return resFile(req);
        }
        Map<String, File> files = Data.files("res/" + name.replaceAll("\\D", ""));
        return files.isEmpty() ? Http.Reply.notFound() : zipReply(files);
    }

    /** Any other path: the newest copy of that file among the resource versions. */
    static Http.Reply resFile(Http.Req req) throws IOException {
        File best = null;
        int bestVer = -1;
        for (Map.Entry<String, File> e : Data.files("res").entrySet()) {
            String key = e.getKey();
            int slash = key.indexOf('/');
            int ver = Integer.parseInt(key.substring(0, slash));
            if (key.substring(slash).equals(req.path) && ver > bestVer) {
                best = e.getValue();
                bestVer = ver;
            }
        }
        if (best == null) {
            return Http.Reply.notFound();
        }
        String type = best.getName().endsWith(".html") ? "text/html; charset=utf-8"
                : best.getName().endsWith(".js") ? "application/javascript; charset=utf-8"
                : best.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        return new Http.Reply(200, type, Files.readAllBytes(best.toPath()));
    }

    /**
     * /game/ID/info.json names the newest version, the full package and the folder of the
     * patches; /game/ID/full.zip holds every version's files, /game/ID/N.zip version N's.
     */
    private static Http.Reply game(Http.Req req) throws IOException {
        String[] parts = req.path.split("/");
        if (parts.length != 4) {
            return Http.Reply.notFound();
        }
        String id = parts[2];
        Map<String, File> all = Data.files("game/" + id);
        Map<String, File> full = new TreeMap<>();
        int newest = 0;
        for (Map.Entry<String, File> e : all.entrySet()) {
            int ver = Integer.parseInt(e.getKey().substring(0, e.getKey().indexOf('/')));
            newest = Math.max(newest, ver);
        }
        for (int v = 1; v <= newest; v++) {
            full.putAll(Data.files("game/" + id + "/" + v));
        }
        if (full.isEmpty()) {
            return Http.Reply.notFound();
        }
        String base = "http://" + req.host + "/game/" + id + "/";
        if (parts[3].equals("info.json")) {
            return Http.Reply.json(Json.obj("gameId", id, "version", newest, "full", base + "full.zip", "update", base));
        } else if (parts[3].equals("full.zip")) {
            return zipReply(full);
        }
        Map<String, File> patch = Data.files("game/" + id + "/" + parts[3].replace(".zip", ""));
        return patch.isEmpty() ? Http.Reply.notFound() : zipReply(patch);
    }

    /** The update package named in hostwork.txt; a zip like any apk. */
    private static byte[] apk() throws IOException {
        JsonObject update = Data.json("hostwork.json").getAsJsonObject()
                .getAsJsonObject("android").getAsJsonObject("update");
        // The package built here is a zip holding only assets/version.txt, with no
        // AndroidManifest.xml or compiled code, so unlike a real Android apk it cannot be
        // installed. Only its version line, built from verName and remoteVer in hostwork.json, can
        // be read back.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(("booktime " + Json.str(update, "verName") + " (" + Json.num(update, "remoteVer") + ")\n")
                .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private static Http.Reply zipReply(Map<String, File> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        java.util.Set<String> dirs = new java.util.HashSet<>();
        for (Map.Entry<String, File> e : files.entrySet()) {
            // folders come as entries of their own, as the app's unzip makes them only from those
            for (int i = e.getKey().indexOf('/'); i > 0; i = e.getKey().indexOf('/', i + 1)) {
                if (dirs.add(e.getKey().substring(0, i + 1))) {
                    zip.putNextEntry(new ZipEntry(e.getKey().substring(0, i + 1)));
                    zip.closeEntry();
                }
            }
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(Files.readAllBytes(e.getValue().toPath()));
            zip.closeEntry();
        }
        zip.close();
        return new Http.Reply(200, "application/zip", out.toByteArray());
    }
}
