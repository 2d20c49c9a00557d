/* Stand-in for the Kingdee Cosmic platform class kd.bos.fileservice.FileService: stores uploaded files in memory by path and reads them back. */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileService {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    // 按 FileItem 的路径保存内容，返回存储路径
    public String upload(FileItem item) {
        try (InputStream in = item.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            files.put(item.getPath(), out.toByteArray());
            return item.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // 按存储路径读回内容；不存在时返回 null
    public InputStream getInputStream(String path) {
        byte[] bytes = path == null ? null : files.get(path);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
