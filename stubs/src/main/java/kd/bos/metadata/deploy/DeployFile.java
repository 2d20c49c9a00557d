/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.deploy.DeployFile: one deploy file of a form, its XML text. */
package kd.bos.metadata.deploy;

public class DeployFile {
    private final String fileContent;

    public DeployFile(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileContent() {
        return fileContent;
    }
}
