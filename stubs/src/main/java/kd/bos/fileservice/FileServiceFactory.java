/* Stand-in for the Kingdee Cosmic platform class kd.bos.fileservice.FileServiceFactory: hands out the in-memory attachment file service. */
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService ATTACHMENT_FILE_SERVICE = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }
}
