/* Stand-in for the Kingdee Cosmic platform class kd.bos.cache.CacheFactory: hands out the in-memory temp-file cache. */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache = new MemoryTempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    // 内存临时文件：地址 -> (内容, 失效时间)
    private static class MemoryTempFileCache implements TempFileCache {

        private final Map<String, Object[]> files = new ConcurrentHashMap<>();

        @Override
        public String saveAsUrl(String fileName, InputStream in, int timeout) {
            String url = "tempfile://" + UUID.randomUUID() + "/" + fileName;
            files.put(url, new Object[]{readAll(in), System.currentTimeMillis() + timeout * 1000L});
            return url;
        }

        @Override
        public InputStream getInputStream(String url) {
            Object[] file = url == null ? null : files.get(url);
            if (file == null || (Long) file[1] < System.currentTimeMillis()) {
                return null;
            }
            return new ByteArrayInputStream((byte[]) file[0]);
        }
    }

    private static byte[] readAll(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
