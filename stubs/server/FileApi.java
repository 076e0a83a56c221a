// Stand-in for the app's backend (AppApiService): uploads kept in memory and served back.
package server;

import com.google.gson.JsonObject;

/**
 * POST file/file/upFile and file/customize/{kind} take a multipart "file" part and answer
 * {"path":"files/<id>.<ext>"}; GET file/file/download?path=… and GET files/<name> give the bytes back
 * (no token needed, as image loaders send none).
 */
final class FileApi {
    private FileApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        Router.Handler upload = req -> {
            Request.Part part = req.file();
            if (part == null || part.bytes().length == 0) return Reply.fail("未上传文件");
            String path = store.putFile(part.filename(), part.contentType(), part.bytes());
            JsonObject o = new JsonObject();
            o.addProperty("path", path);
            return Reply.ok(o);
        };
        r.post("file/file/upFile", upload);
        r.post("file/customize/{kind}", upload);

        Router.Handler download = req -> {
            String path = req.pathVars.containsKey("name") ? "files/" + req.param("name") : req.param("path");
            Store.StoredFile f = store.file(path);
            return f == null ? Reply.error(404, "文件不存在", null) : Reply.bytes(f.contentType(), f.bytes());
        };
        r.open("GET", "file/file/download", download);
        r.open("GET", "files/{name}", download);
    }
}
