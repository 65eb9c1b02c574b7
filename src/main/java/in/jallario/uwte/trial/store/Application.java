/*
 * Holds one record's fields as plain mutable state: each field has a getter that returns it and a
 * setter that replaces it, with no validation, copying or derived values. Nothing is set at
 * construction, so String fields read null and int fields read 0 until their setters run.
 * Instances are the element type of the list passed to FetchDataListener.onFetchComplete.
 */
package in.jallario.uwte.trial.store;

public class Application {
    private String AndroidVersion;
    /**
     * Exposed as getId and setId despite the upper-case field name; any int is accepted, and it
     * reads 0 until set.
     */
    private int ID;
    private String DownloadLink;
    private String IconLink;
    private String ModuleVersion;
    private String DevName;
    private String ModuleName;
    private String ThemeName;
    private String FolderName;
    private String WallPaperLink;
    /**
     * Stored exactly as passed to setDownloadsCount, so negative values are kept; reads 0 until
     * set.
     */
    private int DownloadsCount;

    public String getAndroidVersion() {
        return this.AndroidVersion;
    }

    public String getDevName() {
        return this.DevName;
    }

    public String getDownloadLink() {
        return this.DownloadLink;
    }

    public int getDownloadsCount() {
        return this.DownloadsCount;
    }

    public String getFolderName() {
        return this.FolderName;
    }

    public String getIconLink() {
        return this.IconLink;
    }

    public int getId() {
        return this.ID;
    }

    public String getModuleName() {
        return this.ModuleName;
    }

    public String getModuleVersion() {
        return this.ModuleVersion;
    }

    public String getThemeName() {
        return this.ThemeName;
    }

    public String getWallPaperLink() {
        return this.WallPaperLink;
    }

    public void setAndroidVersion(String androidVersion) {
        this.AndroidVersion = androidVersion;
    }

    public void setDevName(String devName) {
        this.DevName = devName;
    }

    public void setDownloadLink(String downloadLink) {
        this.DownloadLink = downloadLink;
    }

    public void setDownloadsCount(int downloadsCount) {
        this.DownloadsCount = downloadsCount;
    }

    public void setFolderName(String folderName) {
        this.FolderName = folderName;
    }

    public void setIconLink(String iconLink) {
        this.IconLink = iconLink;
    }

    public void setId(int id) {
        this.ID = id;
    }

    public void setModuleName(String moduleName) {
        this.ModuleName = moduleName;
    }

    public void setModuleVersion(String moduleVersion) {
        this.ModuleVersion = moduleVersion;
    }

    public void setThemeName(String themeName) {
        this.ThemeName = themeName;
    }

    public void setWallPaperLink(String wallPaperLink) {
        this.WallPaperLink = wallPaperLink;
    }
}
