// Stand-in for the app's backend: uploads kept in memory and served back at their fileUrl.
package com.veltatia.stubserver;

import static com.veltatia.stubserver.StubServerApplication.ok;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Both upload endpoints need a logged-in caller. Each file is saved in the Store under the next
 * counter value plus the original extension, or ".jpg" when there is none. /files/{name} sends the
 * bytes back with the saved content type, or 404.
 */
@RestController
public class UploadController {
    private final Store store;

    public UploadController(Store store) { this.store = store; }

    private Map<String, Object> save(MultipartFile file, String category, String description) throws IOException {
        String original = file.getOriginalFilename() == null ? "file" : file.getOriginalFilename();
        int dot = original.lastIndexOf('.');
        String name = store.ids.incrementAndGet() + (dot >= 0 ? original.substring(dot) : ".jpg");
        String type = file.getContentType() != null && !file.getContentType().contains("*") ? file.getContentType()
                : MediaTypeFactory.getMediaType(name).orElse(MediaType.APPLICATION_OCTET_STREAM).toString();
        store.uploads.put(name, new Store.Upload(type, file.getBytes()));
        return Store.map("originalFilename", original, "storedFilename", name, "fileUrl", "/files/" + name,
                "fileSize", file.getSize(), "fileType", type, "uploadTime", Store.iso(Instant.now()),
                "category", category, "description", description);
    }

    @PostMapping("/api/v1/upload")
    Map<String, Object> upload(@RequestParam("file") MultipartFile file, @RequestParam String category,
                               @RequestParam(required = false) String description) throws IOException {
        store.me();
        return ok(save(file, category, description));
    }

    @PostMapping("/api/v1/upload/batch")
    Map<String, Object> uploadBatch(@RequestParam("files") List<MultipartFile> files, @RequestParam String category) throws IOException {
        store.me();
        List<Object> saved = new java.util.ArrayList<>();
        for (MultipartFile f : files) saved.add(save(f, category, null));
        return ok(saved);
    }

    @GetMapping("/files/{name}")
    ResponseEntity<byte[]> file(@PathVariable String name) {
        Store.Upload u = store.uploads.get(name);
        if (u == null) throw new ApiException(404, "文件不存在");
        return ResponseEntity.ok().contentType(MediaType.parseMediaType(u.contentType())).body(u.bytes());
    }
}
