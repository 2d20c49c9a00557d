/* Stand-in for the Kingdee Cosmic platform interface kd.bos.cache.TempFileCache: keeps a file's bytes for a while under a download URL and gives them back. */
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {

    // 保存文件内容，timeout 秒后失效，返回下载地址
    String saveAsUrl(String fileName, InputStream in, int timeout);

    // 按下载地址读回文件内容；不存在或已失效时返回 null
    InputStream getInputStream(String url);
}
