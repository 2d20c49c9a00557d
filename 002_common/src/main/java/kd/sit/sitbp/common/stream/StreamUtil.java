/*
 * Static helpers that close resources quietly, or pass an input stream to the temporary file cache
 * (returning a download URL) or to the attachment file service (returning a stored path).
 */
package kd.sit.sitbp.common.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

/**
 * 流与文件工具
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    // 依次关闭，忽略空值与异常
    public static void closeSafely(Closeable... closeables) {
        // Each closeable is closed independently, so an IOException from one does not stop the
        // rest. Runtime exceptions still propagate.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 写入临时文件缓存，返回下载地址
     */
    public static String writeFile(String fileName, InputStream in) {
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, in, 10000);
    }

    /**
     * 存入附件文件服务，返回存储路径
     */
    public static String storeFile(String fileName, InputStream in) {
        // The random UUID directory keeps two uploads with the same file name on different paths.
        String path = "/sit/sitbp/" + UUID.randomUUID() + "/" + fileName;
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path, in));
    }
}
